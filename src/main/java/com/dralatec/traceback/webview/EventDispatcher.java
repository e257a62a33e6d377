package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.ViewFilter;

import org.json.JSONObject;

/**
 * Sends the connectors' data through EventDispatcher2, each kind under its own event name, and
 * keeps their frame listeners on the FrameViewTracker.
 */
final class EventDispatcher {
    private final FrameViewTracker frameViewTracker;
    private final EventDispatcher2 eventDispatcher2;

    EventDispatcher(Context context, FrameViewTracker frameViewTracker, RemoteConfig agentInfo,
                    ActivityTracker activityTracker, EventDispatcher2 eventDispatcher2) {
        this.frameViewTracker = frameViewTracker;
        this.eventDispatcher2 = eventDispatcher2;
    }

    final void dispatchEvent(JSONObject event, EventExpander expander) {
        if (expander != null) {
            JSONObject expanded = expander.getDataToExpand(event);
            if (expanded != null) {
                JsonUtils.merge(event, expanded);
            }
        }
        eventDispatcher2.postEvent("event", event);
    }

    final void dispatchUserData(JSONObject user) {
        eventDispatcher2.postEvent("user", user);
    }

    final void dispatchSessionData(JSONObject session) {
        eventDispatcher2.postEvent("session", session);
    }

    final void dispatchDeviceData(JSONObject device) {
        eventDispatcher2.postEvent("device", device);
    }

    final void dispatchScreenData(JSONObject screen) {
        eventDispatcher2.postEvent("screen", screen);
    }

    final void dispatchViewData(JSONObject view, ViewFilter viewFilter) {
        eventDispatcher2.postEvent("view", view);
    }

    final void dispatchAppData(JSONObject app) {
        eventDispatcher2.postEvent("app", app);
    }

    final void registerFrameListener(FrameListener listener) {
        frameViewTracker.addFrameListener(listener);
    }

    final void unregisterFrameListener(FrameListener listener) {
        frameViewTracker.removeFrameListener(listener);
    }
}
