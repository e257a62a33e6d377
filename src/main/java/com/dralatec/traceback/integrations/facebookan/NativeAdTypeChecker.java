package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * Checks for a class field which holds a facebook {@link NativeAd} instance
 */
final class NativeAdTypeChecker implements ObjectFieldChecker {
	private FacebookNativeAdIntegration owner;

	NativeAdTypeChecker(FacebookNativeAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public final boolean check(ObjectField ofield) {
		return ofield.getField().getType().equals(NativeAd.class);
	}
}
