/*
 * Checks PackageInfoHelper against the running test application: its own package counts as
 * installed, an unknown name does not, the uid matches the app's, and saveRecord stores a JSON
 * record in the given KeyValueStore under the package name.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoHelperTest {

    @Test
    public void tellsInstalledPackagesAndKeepsRecordsOfTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyValueStore store = new KeyValueStore(context, "1", "ads");
        PackageInfoHelper helper = new PackageInfoHelper(context, store);

        assertTrue(helper.isPackageInstalled(context.getPackageName()));
        assertFalse(helper.isPackageInstalled("com.example.notinstalled"));
        assertEquals(context.getApplicationInfo().uid, helper.getPackageUid());

        // The record is read back from the store as a string and parsed again, so it must be
        // stored as JSON text.
        helper.saveRecord("com.example.notinstalled", new JSONObject().put("ad", 1));
        assertEquals(1, new JSONObject(store.get("com.example.notinstalled")).getInt("ad"));
    }
}
