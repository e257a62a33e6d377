// Stand-in for the Facebook Audience Network SDK: only the members this project calls.
package com.facebook.ads;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

// Older native ad: a static WeakHashMap holds the registered views, an AdListener field the app's listener.
public class NativeAd implements Ad {
    private static WeakHashMap<View, WeakReference<NativeAd>> registeredViews = new WeakHashMap<>();
    private final String placementId;
    private AdListener adListener;

    public NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    // Registers the ad's view: clicks on it reach the ad's listener.
    public void registerViewForInteraction(View view) {
        registeredViews.put(view, new WeakReference<>(this));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }
}
