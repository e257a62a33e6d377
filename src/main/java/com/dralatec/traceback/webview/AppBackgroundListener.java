package com.dralatec.traceback.webview;

// Told by the ActivityTracker when the app goes to the background.
interface AppBackgroundListener {
    void onAppBackground();
}
