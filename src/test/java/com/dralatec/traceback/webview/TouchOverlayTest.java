/*
 * Runs the touch overlay end to end under Robolectric: a TouchOverlayManager built on a
 * FrameViewTracker is installed before any activity exists, then an activity with one button is
 * shown, and a tap sent to the window's decor view must be recorded by the overlay and still click
 * the button once. The main looper is idled after install, after showing the activity and after
 * the tap, so posted work has run before each check.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The touch overlay as the start joins it: FrameViewTracker, TouchOverlayManager.installOverlay.
@RunWith(RobolectricTestRunner.class)
public class TouchOverlayTest {

    @Test
    public void overlayRecordsTouchesAndAppStillGetsThem() {
        TouchOverlayManager overlayManager = new TouchOverlayManager(new FrameViewTracker(RuntimeEnvironment.getApplication()));
        overlayManager.installOverlay();
        // Idling here lets any work posted by installOverlay run before the activity is created.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        final List<String> clicks = new ArrayList<>();
        FrameLayout content = new FrameLayout(controller.get());
        Button button = new Button(controller.get());
        button.setOnClickListener(v -> clicks.add("app"));
        content.addView(button, new FrameLayout.LayoutParams(200, 100));
        controller.get().setContentView(content);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        android.view.View root = controller.get().getWindow().getDecorView();
        // The overlay is found in the decor view by its id, so it was added to this activity's
        // window.
        assertNotNull(root.findViewById(TouchOverlayManager.TOUCH_OVERLAY_ID));

        // The tap lands 50 and 40 pixels inside the 200 by 100 button, in window coordinates, so
        // it hits the button.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        int x = at[0] + 50;
        int y = at[1] + 40;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make one tap that passes through the
        // decor view.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The overlay's recorded coordinates must equal the ones sent, and the single click shows
        // the tap was not swallowed.
        assertEquals(x, overlayManager.rawX);
        assertEquals(y, overlayManager.rawY);
        assertEquals(1, clicks.size());
    }
}
