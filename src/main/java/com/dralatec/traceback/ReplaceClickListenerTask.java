package com.dralatec.traceback;

import android.view.View;

// Has the agent put a connector's click listener in place on the main thread.
final class ReplaceClickListenerTask extends SafeRunnable {
    private final ConnectorAdListener listener;
    private final View target;
    private final View.OnClickListener replacement;

    ReplaceClickListenerTask(ConnectorAdListener listener, View target, View.OnClickListener replacement) {
        this.listener = listener;
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public void safeRun() {
        listener.getAgent().replaceOnClickListener(target, replacement);
    }
}
