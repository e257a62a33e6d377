package com.dralatec.traceback;

import android.media.MediaPlayer;

// Has the agent put a connector's completion listener in place on the main thread.
final class ReplacePlayerCompletionListenerTask extends SafeRunnable {
    private final ConnectorAdListener listener;
    private final MediaPlayer target;
    private final MediaPlayer.OnCompletionListener replacement;

    ReplacePlayerCompletionListenerTask(ConnectorAdListener listener, MediaPlayer target, MediaPlayer.OnCompletionListener replacement) {
        this.listener = listener;
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public void safeRun() {
        listener.getAgent().replaceOnMediaCompletionListener(target, replacement);
    }
}
