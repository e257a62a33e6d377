/*
 * Stands in for the native-ad view map, so that every put first schedules a listener wrap for the
 * stored ad on the main thread and then stores the entry as usual.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.view.View;

import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class WeakMapHook extends WeakHashMap<View, WeakReference<NativeAd>> {
	final WeakMapHookRunnable owner;

	WeakMapHook(WeakMapHookRunnable owner, Map<View, WeakReference<NativeAd>> view) {
		// Copying the old map's entries keeps ads that were registered before the hook in place.
		super(view);
		this.owner = owner;
	}

	@Override
	public final WeakReference<NativeAd> put(final View adView,
			final WeakReference<NativeAd> nativeAdWeakReference) {
		// attach listener on the main thread
		owner.owner.runOnMainThread(new WeakMapPutRunnable(this, nativeAdWeakReference));
		return super.put(adView, nativeAdWeakReference);
	}


}
