package com.dralatec.traceback.webview;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Package lookups for the ad events: whether an advertised app is installed, and the records of
 * ads whose app is not installed yet, kept in a store under the package name.
 */
public final class PackageInfoHelper {
    // How long the record of an ad for a package not yet installed is kept.
    static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final Context context;
    private final KeyValueStore store;

    public PackageInfoHelper(Context context, KeyValueStore store) {
        this.context = context.getApplicationContext();
        this.store = store;
    }

    final boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    final void saveRecord(String packageName, JSONObject record) {
        store.put(packageName, record.toString());
    }

    // The host app's user id, -1 when unknown.
    final int getPackageUid() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
