/*
 * Every method is static and forwards the given tag and message to android.util.Log. logDebug is a
 * public static field that any code can set to switch debug and warning output at runtime.
 */
package com.dralatec.traceback;

import android.util.Log;

// The agent's log: debug and warning lines only while logDebug is set, errors always.
public final class LogUtils {
    public static boolean logDebug = false;

    private LogUtils() {
    }

    public static void LogDebug(String tag, String message) {
        if (logDebug) Log.d(tag, message);
    }

    public static void LogDebug(String tag, String message, Throwable error) {
        if (logDebug) Log.d(tag, message, error);
    }

    /**
     * Warnings share the debug flag, so while logDebug is false a warning is dropped just like a
     * debug line.
     */
    public static void LogWarning(String tag, String message) {
        if (logDebug) Log.w(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /**
     * Writes the same error-level line as the two-argument LogError, with no flag check.
     */
    public static void ExtLogError(String tag, String message) {
        Log.e(tag, message);
    }
}
