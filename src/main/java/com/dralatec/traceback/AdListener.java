package com.dralatec.traceback;

// Told by the agent when an ad is displayed and closed.
public interface AdListener {
    void adDisplayed(String adUnitId, Advertising.AdType adType);
    void adClosed(String adUnitId, Advertising.AdType adType);
}
