// Stand-in for the Adjust SDK's Adjust: only the members this project calls.
package com.adjust.sdk;

public class Adjust {
    private static AdjustInstance defaultInstance;

    public static synchronized AdjustInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new AdjustInstance();
        }
        return defaultInstance;
    }

    // The device's Adjust id, which comes with the attribution; null until then.
    public static String getAdid() {
        AdjustAttribution attribution = getDefaultInstance().getAttribution();
        return attribution == null ? null : attribution.adid;
    }
}
