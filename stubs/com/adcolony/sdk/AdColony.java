// Stand-in for the AdColony SDK: only the members this project calls.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColony {
    private static final Map<String, AdColonyZone> zones = new HashMap<>();
    private static AdColonyAppOptions appOptions = new AdColonyAppOptions();
    private static AdColonyRewardListener rewardListener;

    public static synchronized AdColonyZone getZone(String zoneId) {
        AdColonyZone zone = zones.get(zoneId);
        if (zone == null) {
            zone = new AdColonyZone(zoneId, false);
            zones.put(zoneId, zone);
        }
        return zone;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * This stub always returns one fixed version string, while the real SDK reports the version of
     * its own build.
     */
    public static String getSDKVersion() {
        return "3.3.0";
    }
}
