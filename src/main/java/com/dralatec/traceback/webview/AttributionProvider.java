package com.dralatec.traceback.webview;

import android.content.Context;

// An attribution SDK's tracker: started by the agent when the SDK is present.
public interface AttributionProvider {
    void startTracking(Context context, Traceback traceback);
}
