/*
 * Re-wraps one native ad's listener on the main thread, posted by WeakMapPutRunnable after its own
 * wrap of that ad succeeds.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class NativeAdHookRunnable extends SafeRunnable {
	private FacebookNativeAdIntegration owner;
	private NativeAd ad;

	NativeAdHookRunnable(FacebookNativeAdIntegration owner,
			final NativeAd ad) {
		this.owner = owner;
		this.ad = ad;
	}

	@Override
	public final void safeRun() {
		final Field field = owner.findListenerField(ad);
		// With no listener field found by type, it falls back to scanning the ad's fields; either
		// path leaves an existing wrapper alone.
		if (field == null) {
			owner.wrapListenerViaScan(ad);
		} else {
			owner.wrapListenerField(ad, field);
		}
	}

}
