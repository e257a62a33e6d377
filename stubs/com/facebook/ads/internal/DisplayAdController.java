// Stand-in for the Facebook Audience Network SDK: only the members this project calls.
package com.facebook.ads.internal;

// The connector reads the first String field matching its pattern from a controller instance.
public class DisplayAdController {
    private final String adData;

    public DisplayAdController(String adData) {
        this.adData = adData;
    }
}
