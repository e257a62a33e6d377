/*
 * Checks that a DualClickListener set on a plain View hands one click to both wrapped listeners,
 * the second before the first, with performClick driving the click as a tap would.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DualClickListenerTest {

    @Test
    public void clickReachesTheSecondListenerThenTheFirst() {
        final List<String> calls = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new DualClickListener(v -> calls.add("first"), v -> calls.add("second")));

        view.performClick();

        assertEquals(Arrays.asList("second", "first"), calls);
    }
}
