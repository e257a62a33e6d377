/*
 * Registers a recording AppsFlyerConversionListener with AppsFlyerLib, starts AppsFlyerTracker
 * with a null Traceback, then reads the object in AppsFlyerLib's static field by reflection. The
 * test expects that object to differ from the app's listener and to pass each callback on to it
 * unchanged. It also expects the object to stay in place when the tracker is asked to register
 * again.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Object listener() throws Exception {
        Field field = AppsFlyerLib.class.getDeclaredField("ˏॱ");
        field.setAccessible(true);
        return field.get(null);
    }

    @After
    public void tearDown() {
        // Registers null again, so the listener set here does not carry into other tests.
        AppsFlyerLib.getInstance().registerConversionListener(context, null);
    }

    @Test
    public void wrapsTheAppsConversionListenerOnceAndPassesItsCallbacksOn() throws Exception {
        final List<Object> received = new ArrayList<>();
        AppsFlyerConversionListener app = new AppsFlyerConversionListener() {
            public void onInstallConversionDataLoaded(Map<String, String> d) { received.add(d); }
            public void onInstallConversionFailure(String m) { received.add(m); }
            public void onAppOpenAttribution(Map<String, String> d) { received.add(d); }
            public void onAttributionFailure(String m) { received.add(m); }
        };
        AppsFlyerLib.getInstance().registerConversionListener(context, app);
        AppsFlyerTracker tracker = new AppsFlyerTracker();

        tracker.startTracking(context, null);
        // The result of startTracking is checked only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        AppsFlyerConversionListener wrapper = (AppsFlyerConversionListener) listener();
        assertNotSame(app, wrapper);
        assertTrue(tracker.listenerRegistered);
        Map<String, String> open = Collections.singletonMap("af_dp", "app://offer");
        wrapper.onAppOpenAttribution(open);
        wrapper.onAttributionFailure("no link");
        wrapper.onInstallConversionFailure("no install data");
        // The same map and strings arrive in the order they were sent.
        assertEquals(Arrays.<Object>asList(open, "no link", "no install data"), received);

        // Called with a null listener after the tracker has registered, this leaves the field
        // holding the same wrapper.
        AppsFlyerTracker.registerConversionListener(tracker, context, null);
        assertSame(wrapper, listener());
    }
}
