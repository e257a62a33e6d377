// Stand-in for the Facebook Audience Network SDK: only the members this project calls.
package com.facebook.ads;

// The integrations find the listener through its InterstitialAdListener field.
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
