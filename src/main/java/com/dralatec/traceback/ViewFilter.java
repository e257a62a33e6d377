package com.dralatec.traceback;

import android.view.View;

// Chooses the views whose listeners the agent sets up.
public interface ViewFilter {
    boolean accept(View view);
}
