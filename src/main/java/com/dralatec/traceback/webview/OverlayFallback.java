package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

// Tries adding the touch overlay again from the main thread's queue.
final class OverlayFallback extends SafeRunnable {
    private final TouchOverlayManager owner;
    private final Runnable addOverlay;

    OverlayFallback(TouchOverlayManager owner, Runnable addOverlay) {
        this.owner = owner;
        this.addOverlay = addOverlay;
    }

    @Override
    public final void safeRun() {
        addOverlay.run();
    }
}
