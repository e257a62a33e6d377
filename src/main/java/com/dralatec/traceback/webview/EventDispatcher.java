package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.ViewFilter;

import org.json.JSONObject;

/**
 * Sends the connectors' data through EventSender, each kind under its own event name, and
 * keeps their frame listeners on the FrameViewTracker.
 */
final class EventDispatcher {
    private final FrameViewTracker frameViewTracker;
    private final EventSender eventSender;

    EventDispatcher(Context context, FrameViewTracker frameViewTracker, RemoteConfig agentInfo,
                    ActivityTracker activityTracker, EventSender eventSender) {
        this.frameViewTracker = frameViewTracker;
        this.eventSender = eventSender;
    }

    final void dispatchEvent(JSONObject event, EventExpander expander) {
        if (expander != null) {
            JSONObject expanded = expander.getDataToExpand(event);
            if (expanded != null) {
                JsonUtils.merge(event, expanded);
            }
        }
        eventSender.postEvent("event", event);
    }

    final void dispatchUserData(JSONObject user) {
        eventSender.postEvent("user", user);
    }

    final void dispatchSessionData(JSONObject session) {
        eventSender.postEvent("session", session);
    }

    final void dispatchDeviceData(JSONObject device) {
        eventSender.postEvent("device", device);
    }

    final void dispatchScreenData(JSONObject screen) {
        eventSender.postEvent("screen", screen);
    }

    final void dispatchViewData(JSONObject view, ViewFilter viewFilter) {
        eventSender.postEvent("view", view);
    }

    final void dispatchAppData(JSONObject app) {
        eventSender.postEvent("app", app);
    }

    final void registerFrameListener(FrameListener listener) {
        frameViewTracker.addFrameListener(listener);
    }

    final void unregisterFrameListener(FrameListener listener) {
        frameViewTracker.removeFrameListener(listener);
    }
}
