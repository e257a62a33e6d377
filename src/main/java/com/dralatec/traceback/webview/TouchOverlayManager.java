/*
 * Puts an invisible touch-recording layer into activity view hierarchies and reports the last
 * recorded touch as JSON. installOverlay posts a RegisterListenerTask to the main looper, which
 * gives FrameViewTracker a view listener. For each added ViewGroup, that listener picks a target
 * group relative to the activity's content view. It then either removes the overlay with
 * TOUCH_OVERLAY_ID when tracing is enabled, or adds a new OverlayLayout with an
 * OverlayLayoutListener. OverlayLayout writes rawX, rawY, touchTime and touchUptime under the
 * class lock, and toJson reads them under the same lock. touchTime stays -1 until the first touch,
 * which is what makes toJson emit placeholders.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchOverlayManager {

    /**
     * Shared view id used with findViewById by this class, OverlayLayout and
     * OverlayLayoutListener, both to find the overlay for removal and to avoid adding a second
     * one.
     */
    static final int TOUCH_OVERLAY_ID = 160766228;

    /**
     * Key and counters used only by decodeString; the counters are shared static state that each
     * call changes.
     */
    private static int sCipherKey = 79;

    
    static int sCounterA = 1;
    static int sCounterB;

    /**
     * Tracker that receives the view listener once the registration task runs.
     */
    private FrameViewTracker host;
    
    public TouchOverlayManager(FrameViewTracker host) {
        this.host = host;
    }
    
    /**
     * Returns at once; registration happens later on the main thread, so views added before that
     * task runs are not seen by this listener.
     */
    public final void installOverlay() {
        final TouchOverlayManager owner = this;
        final FrameViewTracker.ViewListener viewListener =
                new FrameViewTracker.ViewListener () {
                    @Override
                    public final void onViewAdded(View v) {
                        // Views that are not ViewGroups are ignored, since an overlay child cannot
                        // be added to them.
                        if (v instanceof ViewGroup) {
                            ViewGroup group = (ViewGroup)v;
                            // Outside an Activity context, or when no content view exists, the
                            // added view itself becomes the target group.
                            if (group.getContext() instanceof Activity) {
                                ViewGroup rootContent = (ViewGroup) (
                                        (Activity)group.getContext())
                                        .findViewById(android.R.id.content);

                                // Walk up from the content view towards the given view
                                if (rootContent != null) {
                                    // The loop only ends through a break, including when a parent
                                    // is null. If the added view is an ancestor of the content
                                    // view, the target is the view two levels below it on the
                                    // path, or the content view when it is only one or two levels
                                    // down. For example, with group, A, B, content, the target is
                                    // B. If the climb reaches a parent that is not a ViewGroup,
                                    // the topmost ViewGroup becomes the target.
                                    ViewGroup parent = rootContent, prev = rootContent;
                                    while (parent != null) {
                                        ViewParent newParent = parent.getParent();
                                        if (newParent == group) {
                                            if (prev != parent) {
                                                group = prev;
                                            } else {
                                                group = parent;
                                            }
                                            break;
                                        } else if (!(newParent instanceof ViewGroup)) {
                                            group = parent;
                                            break;
                                        }
                                        prev = parent;
                                        parent = (ViewGroup) newParent;
                                    }
                                }
                            }
                            // Enabled tracing means no overlay: any existing one is removed and
                            // none is added.
                            if (TracebackManager.getInstance().isEnabled()) {
                                if (group != null &&
                                        group.findViewById(TOUCH_OVERLAY_ID) != null) {
                                    group.removeView(group.findViewById(
                                            TOUCH_OVERLAY_ID));
                                }
                            } else {
                                // Adds only when no overlay exists yet and the group has a child
                                // that is not a TextView, or has no children at all.
                                if (group != null &&
                                        group.findViewById(TOUCH_OVERLAY_ID) == null &&
                                        !hasOnlyTextChildren(group)) {

                                    OverlayLayout touchDeterminingOverlay =
                                            new OverlayLayout(owner,
                                                    group.getContext(), group);

                                    touchDeterminingOverlay.setId(TOUCH_OVERLAY_ID);

                                    // Each new overlay gets its own OverlayLayoutListener, which
                                    // then re-applies the same add or remove rule on later layout
                                    // changes of the group.
                                    final Runnable addOverlayRunnable = new OverlayRunnable(owner,
                                            group, touchDeterminingOverlay,
                                            new OverlayLayoutListener(owner, group));

                                    // First tries to add synchronously; if that throws an
                                    // Exception, the same runnable is handed to OverlayFallback on
                                    // the main thread's queue.
                                    try {
                                        addOverlayRunnable.run();
                                    } catch (Exception ex) {
                                        Handler newHandler = new Handler(
                                                Looper.getMainLooper());
                                        newHandler.post(new OverlayFallback(
                                                owner, addOverlayRunnable));
                                    }
                                }
                            }
                        }
                    }

                    // Removals are ignored; overlays are removed only by the enabled checks.
                    @Override
                    public final void onViewRemoved(View v) {}
                };
        
        // Registration is posted to the main looper so that the tracker is touched from the UI
        // thread whatever thread calls installOverlay.
        Handler myHandler = new Handler(Looper.getMainLooper());
        myHandler.post(new RegisterListenerTask(host, viewListener));
    }

    /**
     * Raw screen coordinates of the last intercepted touch, rounded to ints, written by
     * OverlayLayout under the class lock.
     */
    int rawX;
    int rawY;
    /**
     * Timestamp and uptime of the last touch from ReflectionUtils; -1 means no touch has been
     * recorded yet.
     */
    long touchTime = -1;
    long touchUptime = -1;

    public final JSONObject toJson() {
        // The latest touch recorded by the overlay, or -1 values if there is none yet
        JSONObject retJson = new JSONObject();
        try {
            synchronized (TouchOverlayManager.class) {
                // Both branches write the same four keys, so the JSON shape is fixed; before any
                // touch all four values are -1.
                if (touchTime > -1) {
                    retJson.put(
                            decodeString("", 1, 199, true, 1).intern(),
                            rawX);
                    retJson.put(
                            decodeString("", 1, 200, true, 1).intern(),
                            rawY);
                    retJson.put(
                            decodeString("", 1, 195, false, 1).intern(),
                            touchTime);
                    retJson.put(
                            decodeString("", 1, 196, true, 1).intern(),
                            touchUptime);
                } else {
                    retJson.put(
                            decodeString("", 1, 199, true, 1).intern(),
                            -1);
                    retJson.put(
                            decodeString("", 1, 200, true, 1).intern(),
                            -1);
                    retJson.put(
                            decodeString("", 1, 195, false, 1).intern(),
                            -1);
                    retJson.put(
                            decodeString("", 1, 196, true, 1).intern(),
                            -1);
                }
            }
        } catch (JSONException e) {
            // A JSONException is logged and the object is returned with whatever keys were already
            // put.
            LogUtils.LogError(
                    decodeString("", 4, 157, false, 4).intern(),
                    decodeString("", 28, 170, false, 24).intern() +
                            e.getLocalizedMessage());
        }

        return retJson;
    }

    /**
     * Returns true only when the group has at least one child and every child is a TextView or a
     * subclass such as Button. An empty group returns false. Any exception during the scan is
     * logged and also returns false, so callers then add an overlay.
     */
    static boolean hasOnlyTextChildren(ViewGroup group) {
        try {
            if (group.getChildCount() != 0) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (!(group.getChildAt(i) instanceof TextView)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        } catch (Throwable th) {
            LogUtils.LogError(
                    decodeString("", 26, 172, true, 14).intern(),
                    decodeString("", 51, 175, true, 10).intern());
            return false;
        }
    }

    /**
     * Same scheme as OverlayLayout's decoder, but with sCipherKey. Each of the first forShuffle
     * input characters is offset by cipherKey minus the key, then the result is rotated left by
     * rotation and optionally reversed.
     */
    private static String decodeString(String input, int forShuffle, int cipherKey,
                                       boolean reverse, int rotation) {
        int step = sCounterA + 99;
        sCounterB = step % 128;
        char[] resultA;
        if (input == null) {
            resultA = null;
        } else {
            resultA = input.toCharArray();
        }

        char[] resultC = new char[forShuffle];
        for (int j = 0; j < forShuffle; j++) {
            // Char arithmetic wraps modulo 65536, so a negative offset cannot produce an
            // out-of-range character.
            resultC[j] = (char) (resultA[j] + cipherKey);

            resultC[j] -= sCipherKey;

        }
        if (rotation > 0) {
            char[] newChars = new char[forShuffle];
            System.arraycopy(resultC, 0, newChars, 0, forShuffle);
            // Left rotation, e.g. forShuffle 4 with rotation 1 turns wxyz into xyzw.
            System.arraycopy(newChars, 0, resultC, forShuffle - rotation, rotation);
            System.arraycopy(newChars, rotation, resultC, 0, forShuffle - rotation);
        }

        char[] newChars2;
        if (reverse) {
            step = sCounterA + 47;
            sCounterB = step % 128;
            newChars2 = new char[forShuffle];
            int i = 0;
            while (i < forShuffle) {
                step = sCounterB + 23;
                sCounterA = step % 128;
                if (step % 2 != 0) {
                    newChars2[i] = resultC[(forShuffle - i) - 1];
                    i++;
                } else {
                    newChars2[i] = resultC[(i + forShuffle) / 0];
                    i += 15;
                }
            }
            step = sCounterB + 59;
            sCounterA = step % 128;
        } else {
            newChars2 = resultC;
        }

        return new String(newChars2);
    }


}
