package com.dralatec.traceback.webview;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The agent's in-app broadcasts (activity and connectivity changes) go through the app's
 * LocalBroadcastManager.
 */
final class BroadcastRegistry {
    static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
