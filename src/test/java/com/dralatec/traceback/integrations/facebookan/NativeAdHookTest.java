/*
 * Checks the Facebook Audience Network integrations against the com.facebook.ads classes. Building
 * FacebookNativeAdIntegration and NativeAdIntegration puts a WeakMapHook into NativeAd's static
 * registeredViews and a ViewTrackingMap into NativeAdBase$AdController's. A listener wrapper
 * placed on an ad keeps passing callbacks to the app's own listener. Each connector runs on
 * TestAgent, and the main looper is idled after every step so anything queued there has run before
 * the checks.
 */
package com.dralatec.traceback.integrations.facebookan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dralatec.traceback.TestAgent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdHookTest {

    /** The app's listener: records each callback it receives. */
    private static class AppListener implements NativeAdListener {
        /**
         * Kept in call order, which the last test's expected list depends on.
         */
        final List<String> calls = new ArrayList<>();
        public void onError(Ad ad, AdError adError) { calls.add("onError"); }
        public void onAdLoaded(Ad ad) { calls.add("onAdLoaded"); }
        public void onAdClicked(Ad ad) { calls.add("onAdClicked"); }
        public void onLoggingImpression(Ad ad) { calls.add("onLoggingImpression"); }
        public void onMediaDownloaded(Ad ad) { calls.add("onMediaDownloaded"); }
    }

    private static TracebackFacebookAN connector() {
        return new TracebackFacebookAN(RuntimeEnvironment.getApplication(), TestAgent.create());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // setAccessible lets the tests read private fields, and get(null) below reads the static
        // ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void integrationsInstallTheirViewMapHooks() throws Exception {
        // Construction alone installs the hooks; no method of either integration is called.
        new FacebookNativeAdIntegration(connector());
        new NativeAdIntegration(connector());
        idle();
        assertTrue(field(NativeAd.class, "registeredViews").get(null) instanceof WeakMapHook);
        Class<?> controller = Class.forName("com.facebook.ads.NativeAdBase$AdController");
        assertTrue(field(controller, "registeredViews").get(null) instanceof ViewTrackingMap);
    }

    @Test
    public void registeringViewWrapsAppListenerAndAppStillGetsCallbacks() throws Exception {
        new FacebookNativeAdIntegration(connector());
        idle();
        AppListener app = new AppListener();
        NativeAd ad = new NativeAd("placement");
        ad.setAdListener(app);
        View view = new View(RuntimeEnvironment.getApplication());
        ad.registerViewForInteraction(view);
        idle();

        // The hooked map, read as a WeakHashMap, now holds the view as a key.
        assertTrue(((WeakHashMap) field(NativeAd.class, "registeredViews").get(null)).containsKey(view));
        Object listener = field(NativeAd.class, "adListener").get(ad);
        assertTrue(listener instanceof FacebookNativeAdIntegration.NativeAdListenerWrapper);
        // The wrapper's delegate is the app's listener instance itself, not a copy.
        assertSame(app, ((FacebookNativeAdIntegration.NativeAdListenerWrapper) listener).delegate);
        view.performClick();
        idle();
        // A click on the registered view reaches the app as a single onAdClicked and no other
        // callback.
        assertEquals(List.of("onAdClicked"), app.calls);
    }

    // A NativeAdBase's listener is wrapped through hidden strings (defaultFieldNames), which are not
    // decoded here: the wrapper is set by hand.
    @Test
    public void nativeAdBaseWrapperPassesCallbacksToAppListener() {
        NativeAdIntegration integration = new NativeAdIntegration(connector());
        idle();
        AppListener app = new AppListener();
        NativeAdBase ad = new NativeAdBase("placement");
        // integration.new binds the inner wrapper class to this integration instance.
        NativeAdIntegration.NativeAdListenerWrapper wrapper = integration.new NativeAdListenerWrapper(app);
        ad.setAdListener(wrapper);
        View view = new View(RuntimeEnvironment.getApplication());
        ad.registerViewForInteraction(view);
        idle();

        // Called straight on the wrapper before the click, so the expected list has
        // onMediaDownloaded first.
        wrapper.onMediaDownloaded(ad);
        view.performClick();
        idle();

        assertEquals(List.of("onMediaDownloaded", "onAdClicked"), app.calls);
    }
}
