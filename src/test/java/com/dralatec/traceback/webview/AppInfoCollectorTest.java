/*
 * Checks that AppInfoCollector.hasPermission follows the shadow application's permission state for
 * one permission: false after denying it, true after granting it.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoCollectorTest {

    @Test
    public void hasPermissionFollowsWhatTheAppWasGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(AppInfoCollector.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));

        // The same permission is changed on the same application, so only the grant changes the
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(AppInfoCollector.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
