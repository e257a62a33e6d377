package com.dralatec.traceback.webview;

import android.view.ViewGroup;

// Adds the touch overlay over a view group and keeps it in place when the group lays out again.
final class OverlayRunnable implements Runnable {
    private final TouchOverlayManager owner;
    private final ViewGroup group;
    private final OverlayLayout overlay;
    private final OverlayLayoutListener layoutListener;

    OverlayRunnable(TouchOverlayManager owner, ViewGroup group, OverlayLayout overlay, OverlayLayoutListener layoutListener) {
        this.owner = owner;
        this.group = group;
        this.overlay = overlay;
        this.layoutListener = layoutListener;
    }

    @Override
    public final void run() {
        group.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        group.removeOnLayoutChangeListener(layoutListener);
        group.addOnLayoutChangeListener(layoutListener);
    }
}
