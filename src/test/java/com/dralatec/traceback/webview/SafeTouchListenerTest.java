/*
 * Checks that SafeTouchListener hands one touch to both wrapped listeners, the second before the
 * first, and returns what the first one answers.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeTouchListenerTest {

    @Test
    public void touchReachesBothListenersAndReturnsTheFirstListenersAnswer() {
        final List<String> calls = new ArrayList<>();
        // List.add returns true, so the first listener answers true and the second false; a true
        // result shows that the first listener's answer wins.
        SafeTouchListener listener = new SafeTouchListener(
                (v, e) -> calls.add("first"), (v, e) -> !calls.add("second"));

        // MotionEvent.obtain builds a single down event at (1, 1).
        boolean handled = listener.onTouch(new View(RuntimeEnvironment.getApplication()),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertTrue(handled);
        assertEquals(Arrays.asList("second", "first"), calls);
    }
}
