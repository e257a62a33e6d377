package com.dralatec.traceback;

// Receives a value that the agent fetched later.
public interface OnValueReceivedListener {
    void onValueReceived(String key, String value);
}
