package com.dralatec.traceback.webview;

// Told by the ActivityTracker when the app goes to the background.
interface Callback2 {
    void onAppBackground();
}
