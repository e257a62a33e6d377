/*
 * Records where and when the user last touched a view group, without changing where the touch
 * goes. A RelativeLayout placed in a view group sees touch events before its children do. For each
 * intercepted event it writes rounded raw screen coordinates and two timestamps into its
 * TouchOverlayManager. It does this under the TouchOverlayManager class lock, which is the lock
 * toJson reads them under. When tracing reports enabled, it first removes the overlay carrying
 * TOUCH_OVERLAY_ID from its group, and it still records the current event.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralatec.traceback.LogUtils;

final class OverlayLayout extends RelativeLayout {

    /**
     * Static counters and key used only by decodeString.
     */
    private static int sKey = 53;
    private static int sCounterB = 0;
    private static int sCounterC = 1;

    /**
     * Manager whose touch fields this overlay overwrites on every intercepted event.
     */
    private TouchOverlayManager owner;
    /**
     * Group the overlay was created for; removal looks up the overlay id inside it, so a null
     * group skips removal.
     */
    private ViewGroup group;

    OverlayLayout(TouchOverlayManager owner, Context context, ViewGroup group) {
        super(context);
        this.owner = owner;
        this.group = group;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // The view removed here can be this overlay itself; the event being handled is still
            // recorded below.
            if (TracebackManager.getInstance().isEnabled()) {
                if (group != null &&
                        group.findViewById(TouchOverlayManager.TOUCH_OVERLAY_ID) != null) {
                    group.removeView(group.findViewById(TouchOverlayManager.TOUCH_OVERLAY_ID));
                }
            }
            // Holding the class lock while writing all four fields lets toJson never see x and y
            // from one touch with times from another.
            synchronized (TouchOverlayManager.class) {
                // Raw coordinates are floats in screen space and are rounded to the nearest int,
                // e.g. 120.6 becomes 121 and 120.4 becomes 120.
                owner.rawX = Math.round(event.getRawX());
                owner.rawY = Math.round(event.getRawY());
                owner.touchTime = ReflectionUtils.getTimestamp();
                owner.touchUptime = ReflectionUtils.getUptime();

                if (LogUtils.logDebug && TracebackManager.getInstance().isReady()) {
                    LogUtils.LogDebug(
                            decodeString( "", 26, 146, false, 8).intern(),
                            decodeString( "", 19, 147, false, 6).intern() +
                            owner.rawX + decodeString( "", 2, 91, false, 2).intern() +
                            owner.rawY + decodeString( "", 1, 94, false, 1).intern() );
                }
            }
        } catch (Throwable th) {
            // Any Throwable from removal, recording or logging is logged and swallowed, so the
            // touch still reaches the superclass call below.
            DebugLogger.logError(
                    decodeString( "", 26, 146, false, 8).intern(),
                    decodeString( "", 30, 152, false, 6).intern(),
                    th, false);
        }
        // Deferring to RelativeLayout, which normally returns false, leaves the event to flow on
        // to the children instead of being consumed by the overlay.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Builds a string of length characters by offsetting each input character by cipherKey minus
     * sKey, then rotating and optionally reversing; its static counters change on every call.
     */
    private static String decodeString(String input, int length, int cipherKey,
                                       boolean reverse, int rotation) {
        char[] ar = null;
        int step = sCounterC + 47;
        sCounterB = step % 128;
        if (input != null) {
            step = sCounterC + 95;
            sCounterB = step % 128;
            ar = input.toCharArray();
        }
        char[] newArray = new char[length];
        int i = 0;
        while (i < length) {
            step = sCounterC + 25;
            sCounterB = step % 128;
            if (step % 2 != 0) {
                newArray[i] = (char) (cipherKey << ar[i]);
                newArray[i] = (char) (newArray[i] / sKey);
                i += 53;
            } else {
                newArray[i] = (char) (ar[i] + cipherKey);
                newArray[i] -= sKey;
                i++;
            }
        }
        // Rotates left by rotation places, e.g. length 5, rotation 2 turns abcde into cdeab.
        if (rotation > 0) {
            char[] newChars = new char[length];
            System.arraycopy(newArray, 0, newChars, 0, length);
            System.arraycopy(newChars, 0, newArray, length - rotation, rotation);
            System.arraycopy(newChars, rotation, newArray, 0, length - rotation);
        }
        char[] result;
        // Reversal is applied after rotation, so the two steps do not commute.
        if (reverse) {
            result = new char[length];
            for (int j = 0; j < length; j++) {
                step = sCounterB + 29;
                sCounterC = step % 128;
                result[j] = newArray[length - j - 1];
            }
        } else {
            result = newArray;
        }
        return new String(result);
    }

}
