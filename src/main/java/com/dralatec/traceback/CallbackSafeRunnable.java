package com.dralatec.traceback;

// A SafeRunnable handed to a connector's callback threads (ConnectorAdListener.onCallbackReceived).
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
