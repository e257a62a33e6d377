package com.dralatec.traceback.webview;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the host app.
 */
final class AppInfoCollector {
    // Whether the app holds the given permission.
    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
