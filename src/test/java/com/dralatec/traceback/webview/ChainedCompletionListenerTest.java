/*
 * Checks that ChainedCompletionListener passes one completion to both wrapped listeners, calling
 * the second before the first. The lambdas ignore their player argument, so null is enough here.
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
public class ChainedCompletionListenerTest {

    @Test
    public void completionReachesTheSecondListenerThenTheFirst() {
        final List<String> calls = new ArrayList<>();

        new ChainedCompletionListener(mp -> calls.add("first"), mp -> calls.add("second")).onCompletion(null);

        assertEquals(Arrays.asList("second", "first"), calls);
    }
}
