// Stand-in for the AppsFlyer SDK's AppsFlyerProperties: only the members this project calls.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    // The install referrer the SDK has kept in its preferences, null if none.
    public String getReferrer(Context context) {
        return context.getSharedPreferences(AppsFlyerLib.PREFERENCES, Context.MODE_PRIVATE).getString("referrer", null);
    }
}
