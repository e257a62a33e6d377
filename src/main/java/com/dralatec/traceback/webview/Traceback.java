/*
 * reportEvent and logEventWithParamsAndId build a JSONObject and pass it to logRaw. logRaw may add
 * groups, writes a debug line and posts the object through LocalEventManager under the event name,
 * using the Context given at construction.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's event log: every event, report and attribution is logged and posted as a local
 * event under its name, where the agent's listeners pick it up.
 */
public final class Traceback {
    private static final String TAG = "Traceback";
    private final Context context;

    public Traceback(Context context) {
        this.context = context;
    }

    /**
     * A non-null content is changed in place and gains the groups key, while a null content starts
     * empty. A failure while adding groups is logged, and the event is still posted.
     */
    public final void logRaw(String event, JSONObject content, JSONObject groups, boolean immediate) {
        JSONObject data = content != null ? content : new JSONObject();
        try {
            if (groups != null) {
                data.put("groups", groups);
            }
        } catch (JSONException e) {
            LogUtils.LogError(TAG, event, e);
        }
        LogUtils.LogDebug(TAG, event + ' ' + data);
        LocalEventManager.post(context, event, data, immediate);
    }

    /**
     * The category is used as the event name, and skipEventDispatcher true means immediate false.
     * putOpt leaves out a null data.
     */
    public final void reportEvent(String category, String action, String label, String userLabel,
                                  JSONObject data, boolean skipEventDispatcher) {
        JSONObject event = new JSONObject();
        try {
            event.put("category", category).put("action", action).put("label", label)
                    .put("user_label", userLabel).putOpt("data", data);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, category, e);
        }
        logRaw(category, event, null, !skipEventDispatcher);
    }

    /**
     * params is copied, so the caller's map stays unchanged. A non-null id overrides any "id"
     * entry from params.
     */
    public final void logEventWithParamsAndId(String event, Map params, String id) {
        JSONObject data = params != null ? new JSONObject(params) : new JSONObject();
        try {
            data.putOpt("id", id);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, event, e);
        }
        logRaw(event, data, null, true);
    }

    public final void reportAttribution(String name, Map attribution, String id) {
        logEventWithParamsAndId(name, attribution, id);
    }
}
