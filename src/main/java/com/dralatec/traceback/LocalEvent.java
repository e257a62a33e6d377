package com.dralatec.traceback;

import org.json.JSONObject;

// A listener of the agent's in-process events (LocalEventManager).
public abstract class LocalEvent {
    public abstract void onEvent(JSONObject json, Object... params);

    public Object getParam(int index, Object[] params) {
        return params != null && index >= 0 && index < params.length ? params[index] : null;
    }
}
