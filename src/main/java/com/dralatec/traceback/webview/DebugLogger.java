package com.dralatec.traceback.webview;

import android.util.Log;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/**
 * The agent's reports of its own errors, written to the log through LogUtils. An external report
 * is shown to the app's developer even when debug logging is off.
 */
public final class DebugLogger {

    public static void logError(String tag, String message, Throwable error, boolean external) {
        log(tag, message, error, external);
    }

    public static void logDebugWithJson(String integration, String message, String details, Throwable error, JSONObject extra) {
        LogUtils.LogDebug(integration, message + ' ' + details + (extra != null ? " " + extra : "") + '\n' + Log.getStackTraceString(error));
    }

    // The caller's file and line are added to the message when withLine is set.
    public static void logWithLineNumber(String tag, String message, Throwable error, boolean external, boolean withLine) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log(tag, withLine ? message + " (" + caller.getFileName() + ':' + caller.getLineNumber() + ')' : message, error, external);
    }

    public static void logDebug(String tag, String message, String stackTrace, Throwable error) {
        LogUtils.LogDebug(tag, message + ' ' + stackTrace + '\n' + Log.getStackTraceString(error));
    }

    private static void log(String tag, String message, Throwable error, boolean external) {
        if (external) {
            LogUtils.ExtLogError(tag, error != null ? message + ": " + error : message);
        } else {
            LogUtils.LogError(tag, message, error);
        }
    }
}
