// Stand-in for the Facebook Audience Network SDK: only the members this project calls.
package com.facebook.ads.internal;

// Older location of the SDK version: the connector reads the class's first String field.
public class AdSdkVersion {
    public static final String BUILD = "4.22.0";
}
