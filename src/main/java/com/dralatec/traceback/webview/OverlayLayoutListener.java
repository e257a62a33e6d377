/*
 * Re-checks a view group on every layout change so that the touch overlay is added or removed to
 * match the current tracing state. It follows the same rule as TouchOverlayManager's view
 * listener. When tracing is enabled, it removes the overlay found by TOUCH_OVERLAY_ID. Otherwise,
 * if the overlay is missing and the group is not made only of TextViews, it builds a new
 * OverlayLayout and hands it, with this listener, to an OverlayRunnable. That runnable is run
 * directly first, or else passed to OverlayFallback on the main thread.
 */
package com.dralatec.traceback.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

final class OverlayLayoutListener implements View.OnLayoutChangeListener {
    private static int sCounterA = 1;
    private static int sCounterB = 0;
    /**
     * Manager shared with every overlay this listener creates, so all of them write to the same
     * touch fields.
     */
    private TouchOverlayManager owner;
    /**
     * Group checked on each layout change; the view passed to onLayoutChange is not used.
     */
    private ViewGroup group;

    OverlayLayoutListener(TouchOverlayManager owner, ViewGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            if (TracebackManager.getInstance().isEnabled()) {
                if (group != null &&
                        group.findViewById(TouchOverlayManager.TOUCH_OVERLAY_ID) != null) {
                    group.removeView(group.findViewById(
                            TouchOverlayManager.TOUCH_OVERLAY_ID));
                }
            } else if (group != null &&
                    group.findViewById(TouchOverlayManager.TOUCH_OVERLAY_ID) == null &&
                    !TouchOverlayManager.hasOnlyTextChildren(group)) {

                OverlayLayout touchDeterminingOverlay =
                        new OverlayLayout(owner,
                                group.getContext(),
                                group);
                touchDeterminingOverlay.setId(TouchOverlayManager.TOUCH_OVERLAY_ID);

                // Passing this listener rather than a new one lets re-adds reuse the same listener
                // object.
                final Runnable addOverlayRunnable = new OverlayRunnable(owner,
                        group,
                        touchDeterminingOverlay,
                        this);

                // Only Exception triggers the main-thread fallback; an Error falls through to the
                // outer Throwable catch and is just logged.
                try {
                    addOverlayRunnable.run();
                } catch (Exception ex) {
                    new Handler(Looper.getMainLooper()).post(
                            new OverlayFallback(owner, addOverlayRunnable));
                }
            }
            return ;

        } catch (Throwable th) {
            // Failures are logged and swallowed so a layout pass is never aborted by this
            // listener.
            DebugLogger.logError(
                    decodeString("").intern(),
                    decodeString("").intern(),
                    th, false);
        }
    }


    /**
     * Seed used only by decodeString below.
     */
    private static long sSeed = -5315370137702169949L;

    /**
     * Uses the first input character as a key and XORs each later character with its index times
     * that key and with sSeed, so the output is one character shorter than the input.
     */
    private static String decodeString(String input) {
        char[] obj = null;
        int step = sCounterA + 101;
        sCounterB = step % 128;
        if (step % 2 != 0) {
            int unreachable = 33 / 0;
            if (input != null) {
                obj = input.toCharArray();
            }
        } else if (input != null) {
            obj = input.toCharArray();
        }
        char cipherKey = obj[0];
        char[] newArray = new char[obj.length - 1];
        int i = 1;
        while (i < obj.length) {
            step = sCounterB + 83;
            sCounterA = step % 128;
            if (step % 2 != 0) {
                newArray[i - 1] = (char) ((int) ((obj[i] ^ (i * cipherKey)) ^ sSeed));
                i++;
            } else {
                newArray[i] = (char) ((int) ((obj[i] & (i >>> cipherKey)) / sSeed));
                i += 38;
            }
        }
        return new String(newArray);
    }
}
