package com.dralatec.traceback.webview;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * A source of named values: returns the value known now and hands later values to the listener.
 */
interface ValueFetcher {
    String fetchValue(String name, String version, OnValueReceivedListener listener);
}
