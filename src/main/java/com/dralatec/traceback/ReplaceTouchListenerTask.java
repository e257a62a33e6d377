package com.dralatec.traceback;

import android.view.View;

// Has the agent put a connector's touch listener in place on the main thread.
final class ReplaceTouchListenerTask extends SafeRunnable {
    private final ConnectorAdListener listener;
    private final View target;
    private final View.OnTouchListener replacement;

    ReplaceTouchListenerTask(ConnectorAdListener listener, View target, View.OnTouchListener replacement) {
        this.listener = listener;
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public void safeRun() {
        listener.getAgent().replaceOnTouchListener(target, replacement);
    }
}
