/*
 * Checks that PreparedListenerPair passes one onPrepared call to both wrapped listeners in their
 * given order, first then second, unlike the completion and click wrappers, which run the second
 * first.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreparedListenerPairTest {

    @Test
    public void preparedReachesBothListeners() {
        final List<String> calls = new ArrayList<>();

        new PreparedListenerPair(mp -> calls.add("first"), mp -> calls.add("second")).onPrepared(null);

        assertEquals(Arrays.asList("first", "second"), calls);
    }
}
