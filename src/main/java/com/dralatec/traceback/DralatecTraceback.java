package com.dralatec.traceback;

import android.app.Application;

import com.dralatec.traceback.webview.TracebackManager;

// The agent's public start: a host app calls DralatecTraceback.start(this) from its Application.
public final class DralatecTraceback {
    private DralatecTraceback() {
    }

    public static void start(Application application) {
        TracebackManager.getInstance().start(application);
    }
}
