package com.dralatec.traceback;

import org.json.JSONObject;

// Hands a local event received on the main thread on to its connector's callback thread.
final class LocalEventWrapper extends LocalEvent {
    private final ConnectorAdListener listener;
    private final LocalEvent event;

    LocalEventWrapper(ConnectorAdListener listener, LocalEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void onEvent(final JSONObject json, final Object... params) {
        listener.onCallbackReceived(new CallbackSafeRunnable() {
            @Override
            public void safeRun() {
                event.onEvent(json, params);
            }
        });
    }
}
