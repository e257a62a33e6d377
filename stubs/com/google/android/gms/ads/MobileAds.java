// Stand-in for the Google Mobile Ads SDK: only the members this project calls.
package com.google.android.gms.ads;

public class MobileAds {
    public static String getVersionString() {
        return "17.2.0";
    }
}
