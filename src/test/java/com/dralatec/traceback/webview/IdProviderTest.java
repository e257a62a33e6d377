package com.dralatec.traceback.webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdProviderTest {

    // The lookup waits for the service, which answers on the main thread: there it must refuse.
    @Test(expected = IllegalStateException.class)
    public void refusesToWaitOnTheMainThread() throws Exception {
        IdProvider.getInstance(RuntimeEnvironment.getApplication()).getAdvertisingId();
    }
}
