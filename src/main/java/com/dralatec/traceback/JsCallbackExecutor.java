/*
 * Wraps a connector's JsCallback, so that both the result and the error reach it on the connector
 * thread through onCallbackReceived. Without the wrapper they would arrive on whatever thread the
 * JsContext answered on. ConnectorAdListener.callUtilsJsFunction adds this wrapper to every call.
 */
package com.dralatec.traceback;

// Hands a JS function's answer on to its connector's callback thread.
final class JsCallbackExecutor implements JsCallback {
    private final ConnectorAdListener listener;
    private final JsCallback callback;

    JsCallbackExecutor(ConnectorAdListener listener, JsCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void onResult(final String result) {
        listener.onCallbackReceived(new CallbackSafeRunnable() {
            @Override
            public void safeRun() {
                callback.onResult(result);
            }
        });
    }

    @Override
    public void onError(final String error) {
        listener.onCallbackReceived(new CallbackSafeRunnable() {
            @Override
            public void safeRun() {
                callback.onError(error);
            }
        });
    }
}
