package com.dralatec.traceback;

import android.media.MediaPlayer;
import android.view.View;

// Has the agent put a connector's completion listener in place on the main thread.
final class ReplaceViewCompletionListenerTask extends SafeRunnable {
    private final ConnectorAdListener listener;
    private final View target;
    private final MediaPlayer.OnCompletionListener replacement;

    ReplaceViewCompletionListenerTask(ConnectorAdListener listener, View target, MediaPlayer.OnCompletionListener replacement) {
        this.listener = listener;
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public void safeRun() {
        listener.getAgent().replaceOnMediaCompletionListener(target, replacement);
    }
}
