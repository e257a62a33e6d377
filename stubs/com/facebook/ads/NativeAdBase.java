// Stand-in for the Facebook Audience Network SDK: only the members this project calls.
package com.facebook.ads;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

// Newer native ad: its first Object field is a controller whose class keeps the static WeakHashMap of
// registered views; a NativeAdListener field holds the app's listener.
public class NativeAdBase implements Ad {
    private final AdController controller = new AdController(this);
    private final String placementId;
    private NativeAdListener adListener;

    public NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    // Registers the ad's view: clicks on it reach the ad's listener.
    public void registerViewForInteraction(View view) {
        AdController.registeredViews.put(view, new WeakReference<>(controller));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAdBase.this);
                }
            }
        });
    }

    static final class AdController {
        private static WeakHashMap<View, WeakReference<AdController>> registeredViews = new WeakHashMap<>();
        private final NativeAdBase ad;

        AdController(NativeAdBase ad) {
            this.ad = ad;
        }
    }
}
