package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

final class WeakMapPutRunnable extends SafeRunnable {
	private WeakMapHook w;
	private WeakReference<NativeAd> nativeAdWeakReference;

	WeakMapPutRunnable(WeakMapHook wrapper,
			WeakReference<NativeAd> nativeAdWeakReference) {
		w = wrapper;
		this.nativeAdWeakReference = nativeAdWeakReference;
	}

	@Override
	public final void safeRun() {
		if (nativeAdWeakReference == null) {
			return;
		}

		final Object value = nativeAdWeakReference.get();
		if (value == null) {
			// can happen sometimes (probably it's GCed)
			return;
		}

		FacebookNativeAdIntegration integration = w.owner.owner;

		// find the native ad
		NativeAd ad;

		if (value instanceof NativeAd) {
			ad = (NativeAd) value;
		} else {
			ObjectField ofield =
					integration.getAgent().getObjectField(value,
							new NativeAdTypeChecker(integration), new NativeAdFieldGetter(integration),
							integration.defaultFieldNames(), 2);
			ad = ofield != null ? (NativeAd) ofield.getValue() : null;
		}
		if (ad == null) {
			return;
		}

		boolean success = true;
		final Field field = integration.findListenerField(ad);
		if (field == null) {
			success = integration.wrapListenerViaScan(ad);
		} else {
			// we found the field holding the listener of this
			// native ad. re-wrap listener via this field
			if (!integration.wrapListenerField(ad, field)) {
				success = false;
			}
		}

		// wrap the listener of this native ad once more on the main thread
		if (success) {
			integration.postOnMainThread(new NativeAdHookRunnable(integration, ad));
		}
	}
}
