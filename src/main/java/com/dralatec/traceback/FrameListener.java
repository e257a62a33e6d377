package com.dralatec.traceback;

import android.app.Activity;

// Told each time the current activity draws a frame.
public interface FrameListener {
    void onFrame(Activity activity);
}
