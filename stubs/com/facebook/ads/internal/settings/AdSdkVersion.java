// Stand-in for the Facebook Audience Network SDK: only the members this project calls.
package com.facebook.ads.internal.settings;

// The connector reads the SDK version from the class's first String field.
public class AdSdkVersion {
    public static final String BUILD = "4.99.1";
}
