package com.dralatec.traceback;

import android.media.MediaPlayer;
import android.view.View;

// Has the agent put a connector's prepared listener in place on the main thread.
final class ReplaceViewPreparedListenerTask extends SafeRunnable {
    private final ConnectorAdListener listener;
    private final View target;
    private final MediaPlayer.OnPreparedListener replacement;

    ReplaceViewPreparedListenerTask(ConnectorAdListener listener, View target, MediaPlayer.OnPreparedListener replacement) {
        this.listener = listener;
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public void safeRun() {
        listener.getAgent().replaceOnMediaPreparedListener(target, replacement);
    }
}
