package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

// Registers a view listener with the FrameViewTracker on the main thread.
final class RegisterListenerTask extends SafeRunnable {
    private final FrameViewTracker tracker;
    private final FrameViewTracker.ViewListener listener;

    RegisterListenerTask(FrameViewTracker tracker, FrameViewTracker.ViewListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        tracker.addViewListener(listener);
    }
}
