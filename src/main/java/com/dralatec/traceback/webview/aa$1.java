package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

// Starts the Singular tracking on the main thread: asks Singular for its attribution data.
final class aa$1 extends SafeRunnable {
    private aa ˏ;
    private Traceback ˊ;

    aa$1(aa tracker, Traceback traceback) {
        this.ˏ = tracker;
        this.ˊ = traceback;
    }

    @Override
    public final void safeRun() {
        aa.access$7300(ˏ, ˊ);
    }
}
