// Stand-in for the AppsFlyer SDK's AppsFlyerLib: only the members this project calls.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Map;

public class AppsFlyerLib {
    static final String PREFERENCES = "appsflyer-data";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    // The app's conversion listener.
    static AppsFlyerConversionListener ˏॱ;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        ˏॱ = listener;
    }

    // The install's id: made on first use and kept in the SDK's preferences.
    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uid = preferences.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            ˋ(context, "AF_INSTALLATION", uid);
        }
        return uid;
    }

    // Saves a value in the SDK's preferences.
    static void ˋ(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // Hands deep-link attribution data to the conversion listener.
    static void access$8700(Map<String, String> data) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(data);
        }
    }
}
