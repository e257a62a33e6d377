package com.dralatec.traceback;

// Calls functions of the agent's JS utilities.
public interface JsContext {
    void callFunction(JsCallback callback, String method, Object... args);
}
