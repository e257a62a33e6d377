/*
 * A static map links each event name to a list of listeners. register appends to the list for that
 * name. unregister removes a listener from every name's list. post copies the list under the lock
 * and then delivers it on the main thread through a new Handler. Every method locks the one map,
 * so calls from any thread are serialised.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// The agent's in-process event bus: events posted under a name reach, on the main thread, every
// LocalEvent registered under that name.
public final class LocalEventManager {
    private static final Map<String, List<LocalEvent>> listeners = new HashMap<>();

    private LocalEventManager() {
    }

    public static void register(Context context, String name, LocalEvent event) {
        synchronized (listeners) {
            List<LocalEvent> named = listeners.get(name);
            if (named == null) {
                named = new ArrayList<>();
                listeners.put(name, named);
            }
            // There is no duplicate check. Registering the same event twice under one name
            // delivers each post to it twice, while one unregister call removes only the first
            // occurrence from each list.
            named.add(event);
        }
    }

    public static void unregister(Context context, LocalEvent event) {
        synchronized (listeners) {
            for (List<LocalEvent> named : listeners.values()) {
                named.remove(event);
            }
        }
    }

    public static void post(Context context, String name, final JSONObject json, final Object... params) {
        final List<LocalEvent> targets;
        synchronized (listeners) {
            List<LocalEvent> named = listeners.get(name);
            // With no listeners under the name, nothing is posted to the main thread at all.
            if (named == null || named.isEmpty()) {
                return;
            }
            // The copy lets delivery run outside the lock. An event unregistered after this point
            // still gets this post, and one registered later does not.
            targets = new ArrayList<>(named);
        }
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                for (LocalEvent event : targets) {
                    event.onEvent(json, params);
                }
            }
        });
    }
}
