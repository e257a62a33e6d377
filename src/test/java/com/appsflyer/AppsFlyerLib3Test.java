/*
 * Builds AppsFlyerLib$3 over a live map holding install_time and over a weak reference to the
 * application, after registering a conversion listener that records each argument it is handed.
 * Each test calls ˎ once, with a map or with a string. It then checks the map, the
 * deeplinkAttribution JSON in AppsFlyerLib.PREFERENCES and what the listener recorded.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLib3Test {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> received = new ArrayList<>();
    private final Map<String, String> data = new HashMap<>();
    private AppsFlyerLib$3 callback;

    @Before
    public void setUp() {
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            public void onInstallConversionDataLoaded(Map<String, String> d) { received.add(d); }
            public void onInstallConversionFailure(String m) { received.add(m); }
            // Recorded as a copy, so later changes to the map it was given cannot alter the
            // assertion.
            public void onAppOpenAttribution(Map<String, String> d) { received.add(new HashMap<>(d)); }
            public void onAttributionFailure(String m) { received.add(m); }
        });
        data.put("install_time", "2024-01-01");
        callback = new AppsFlyerLib$3(AppsFlyerLib.getInstance(), data, new WeakReference<Object>(context));
    }

    @After
    public void tearDown() {
        // Resets the static field after each test, so nothing set in one test reaches the next.
        AppsFlyerLib.ˏॱ = null;
    }

    /**
     * Parses the stored deeplinkAttribution string afresh on each call.
     */
    private JSONObject saved() throws Exception {
        return new JSONObject(context.getSharedPreferences(AppsFlyerLib.PREFERENCES, Context.MODE_PRIVATE)
                .getString("deeplinkAttribution", null));
    }

    @Test
    public void deepLinkDataIsMergedSavedAndHandedOn() throws Exception {
        callback.ˎ(Collections.singletonMap("af_dp", "app://offer"));

        Map<String, String> merged = new HashMap<>();
        merged.put("install_time", "2024-01-01");
        merged.put("af_dp", "app://offer");
        // data itself now holds both entries, so the map given to the constructor is the one that
        // changed.
        assertEquals(merged, data);
        assertEquals("app://offer", saved().getString("af_dp"));
        assertEquals("2024-01-01", saved().getString("install_time"));
        assertEquals(Arrays.<Object>asList(merged), received);
    }

    @Test
    public void failureSavesTheDataAndTellsTheConversionListener() throws Exception {
        callback.ˎ("timeout");

        // install_time is stored even though this call carried no map.
        assertEquals("2024-01-01", saved().getString("install_time"));
        assertEquals(Arrays.<Object>asList("timeout"), received);
    }
}
