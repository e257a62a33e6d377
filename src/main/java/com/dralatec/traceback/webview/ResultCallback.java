/*
 * Single-method callback through which a RemoteConfig result is handed back.
 */
package com.dralatec.traceback.webview;

public interface ResultCallback {
    void onResult(RemoteConfig config);
}
