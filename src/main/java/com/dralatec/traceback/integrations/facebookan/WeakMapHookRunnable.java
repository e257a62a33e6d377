/*
 * Swaps the static view-to-ad map it finds on the native ad class for a WeakMapHook that wraps the
 * current map. FacebookNativeAdIntegration's constructor runs it on the main thread. Any failure
 * is reported through the agent.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class WeakMapHookRunnable extends SafeRunnable {
	private static int charOffset = 168;
	private static boolean decodeChars = true;
	private static boolean decodeBytes = true;
	private static char[] charTable = {};
	final FacebookNativeAdIntegration owner;

	WeakMapHookRunnable(FacebookNativeAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public final void safeRun() throws UnsupportedEncodingException {
		try {
			// find the field holding the WeakMap instance
			Field wField = owner.findWeakMapField();
			// The field was found neither on the native ad class nor on the type of that class's
			// first object field, so nothing is hooked.
			if (wField == null) {
				return;
			}

			// The field is then read and written with a null target, which Java reflection allows
			// only for static fields. setAccessible is called first so that a private field can be
			// accessed.
			wField.setAccessible(true);
			// and get the current value (WeakMap instance), to wrap it
			@SuppressWarnings("unchecked")
			WeakHashMap<View, WeakReference<NativeAd>> wMap =
					(WeakHashMap<View, WeakReference<NativeAd>>) wField.get(null);

			// set a wrapper for it
			wField.set(null, new WeakMapHook(this, wMap));
		} catch (Exception e) {
			owner.getAgent().sendErrorForIntegration(decodeString(null, 127, null, "").intern(),
					decodeString(null, 127, null, "").intern(),
					decodeString(null, 127, null, "").intern(), e);
		}
	}

	// decodes an encoded string by looking up its reversed units in the char table
	private static String decodeString(String chars, int shift, int[] codes, String bytes)
			throws UnsupportedEncodingException {
		byte[] byteInput = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
		char[] charInput = chars != null ? chars.toCharArray() : null;
		char[] table = charTable;
		int offset = charOffset;
		int i = 0;
		// decodeBytes picks the byte input. Otherwise decodeChars picks between the code array and
		// the char string, so only one of the three inputs is used.
		if (decodeBytes) {
			int length = byteInput.length;
			char[] result = new char[length];
			for (; i < length; i++) {
				// Input is read back to front, so for a length of 3, result[0] comes from
				// byteInput[2]. Each unit plus shift indexes the table, and offset is taken from
				// the entry found.
				result[i] = (char) (table[byteInput[length - 1 - i] + shift] - offset);
			}
			return new String(result);
		}
		if (!decodeChars) {
			int length = codes.length;
			char[] result = new char[length];
			for (; i < length; i++) {
				result[i] = (char) (table[codes[length - 1 - i] - shift] - offset);
			}
			return new String(result);
		}
		int length = charInput.length;
		char[] result = new char[length];
		while (i < length) {
			result[i] = (char) (table[charInput[length - 1 - i] - shift] - offset);
			i++;
		}
		return new String(result);
	}

}
