package com.dralatec.traceback.webview;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class aa$3 extends SafeRunnable {
    private aa ˏ;
    private Traceback ˊ;

    aa$3(aa tracker, Traceback traceback) {
        this.ˏ = tracker;
        this.ˊ = traceback;
    }

    @Override // com.dralatec.traceback.SafeRunnable
    public final void safeRun() {
        if (aa.access$7200(ˏ) && !aa.access$7100(ˏ)) {
            try {
                aa.access$6900(ˏ);
                aa.access$7300(ˏ, ˊ);
            } catch (Exception e) {
                // Retries every 5 seconds, at most 20 times.
                if (e instanceof RuntimeException && aa.access$7000(ˏ) < 20) {
                    new Handler().postDelayed(this, 5000L);
                }
            }
        }
    }
}
