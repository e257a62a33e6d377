package com.dralatec.traceback;

// The answer of a JS function called through a JsContext.
public interface JsCallback {
    void onResult(String result);
    void onError(String error);
}
