package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class FacebookNativeAdIntegration extends FacebookAdsIntegration {
	private static char key0 = '\udd6b';
	private static char key1 = '\u30c6';
	private static Field listenerField;
	private static char key2 = '\u2665';
	private static char key3 = '\ueaa2';

	FacebookNativeAdIntegration(AbstractFacebookIntegration parent) {
		super(parent);
		runOnMainThread(new WeakMapHookRunnable(this));
	}

	final Field findWeakMapField() {
		try {
			// look for a WeakHashMap field directly on the native ad class
			Field f =
				getAgent().getFirstFieldOfType
					(NativeAd.class, WeakHashMap.class, 8, 0);
			if (f != null) {
				return f;
			}
			// otherwise look for it inside the type of the first object field
			// of the native ad class
			f = getAgent().getFirstFieldOfType(NativeAd.class, Object.class, false);
			return f == null ? null :
				getAgent().getFirstFieldOfType(f.getType(), WeakHashMap.class, 8, 0);
		} catch (Exception e) {
			getAgent().sendErrorForIntegration(decodeString("").intern(),
				decodeString("").intern(), decodeString("").intern(), e);
		}
		return null;
	}

	Field findListenerField(final NativeAd ad) {
		// try to first locate the field that holds the public
		// AdListener
		if (listenerField == null) {
			listenerField =
				getAgent().getFirstFieldOfType(ad, AdListener.class);
			if (listenerField != null) {
				listenerField.setAccessible(true);
			}
		}
		return listenerField;
	}

	final boolean wrapListenerField(NativeAd ad, Field f) {
		try {
			final AdListener listener = (AdListener) f.get(ad);
			if (!(listener instanceof NativeAdListenerWrapper)) {
				f.set(ad, new NativeAdListenerWrapper(listener));
			}
			return true;
		} catch (Exception e) {
			getAgent().sendErrorForIntegration(decodeString("").intern(),
				decodeString("").intern(), decodeString("").intern(), e);
			return false;
		}
	}

	final boolean wrapListenerViaScan(final NativeAd ad) {
		try {
			final ObjectField ofield =
				getAgent().getObjectField(ad,
					new ObjectFieldChecker() {
						@Override
						public final boolean check(ObjectField ofield) {
							return ofield.getField().getType().equals(AdListener.class);
						}
					},
					new NativeAdFieldGetter(this),
					defaultFieldNames(), 3);
			if (ofield != null) {
				ofield.getField().setAccessible(true);
				AdListener listener = (AdListener) ofield.getValue();
				// only report success when a new wrapper was installed
				if (!(listener instanceof NativeAdListenerWrapper)) {
					ofield.setValue(new NativeAdListenerWrapper(listener));
					return true;
				}
			}
		} catch (Exception e) {
			getAgent().sendErrorForIntegration(decodeString("").intern(),
				decodeString("").intern(), decodeString("").intern(), e);
			return false;
		}
		return false;
	}

	// decodes an encoded string two chars at a time; the first decoded char holds the length
	private static String decodeString(String s) {
		char[] encoded = s != null ? s.toCharArray() : null;
		char[] decoded = new char[encoded.length];
		char[] pair = new char[2];
		int i = 0;
		while (i < encoded.length) {
			pair[0] = encoded[i];
			pair[1] = encoded[i + 1];
			TeaCharDecryptor.decryptBlock(pair, key0, key1, key2, key3);
			decoded[i] = pair[0];
			decoded[i + 1] = pair[1];
			i += 2;
		}
		return new String(decoded, 1, decoded[0]);
	}

	@Override
	public final void register() {

	}

	@Override
	public final void setupListeners() {
		// we let the regular WeakNativeMap hooking + capture of native ad object
		// re-wrap listener - do it for us. so we don't install any callback
		// here.
	}

	@Override
	public final void destroy() {

	}

	final class NativeAdListenerWrapper extends ForwardingAdListener {
		NativeAdListenerWrapper(AdListener wrappedListener) {
			super(wrappedListener);
		}

		@Override
		public final boolean isTrackedAd(Ad ad) {
			return ad instanceof NativeAd;
		}
	}

}
