/*
 * Hands a script result coming back from the page to the JsCallback stored under its key in the
 * callbacks map shared through the bridge. safeRun takes the callback out of that map, then routes
 * the response either to onError or to onResult, so each key is answered at most once.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class JsResponseRunnable extends SafeRunnable {
	private JsInterfaceBridge bridge;
	private String key;
	private String response;

	JsResponseRunnable(JsInterfaceBridge bridge, String key, String response) {
		this.bridge = bridge;
		this.key = key;
		this.response = response;
	}

	@Override
	public final void safeRun() throws UnsupportedEncodingException {
		// Removing the entry instead of reading it means a second response for the same key, or a
		// response for an unknown key, returns here without calling anything.
		JsCallback callback = bridge.webBridge.callbacks.remove(key);
		if (callback == null) return;

		// A response carrying the error prefix is reported as an error without the prefix.
		if (response != null && response.startsWith(decodeString(null, "", null, 127).intern())) {
			callback.onError(response.substring(decodeString(null, "", null, 127).intern().length()));
			return;
		}

		// A null response skips the prefix check and reaches onResult as null.
		callback.onResult(response);
	}

	private static boolean useChars = true;
	private static boolean useBytes = true;
	private static int seedOffsetDiff = 71-257+224;
	private static char[] decodeTable = {
};

	// Decodes an obfuscated string constant from bytes, chars or ints, read in reverse order.
	private static String decodeString(String decodeInChars, String decodeInBytes, int[] decodeInInts, int field) throws UnsupportedEncodingException {
		byte[] byteDecodeIn = decodeInBytes != null ? decodeInBytes.getBytes("") : null;
		char[] charDecodeIn = decodeInChars != null ? decodeInChars.toCharArray() : null;
		char[] decodeLookup = decodeTable;
		int actualSeedOffsetDiff = seedOffsetDiff;
		// The byte path is checked first, so while useBytes is true the char and int inputs are
		// not read. Each path walks its input from the last element back, shifts the element by
		// field, looks it up in decodeTable and subtracts seedOffsetDiff.
		if (useBytes) {
			char[] decodeOut = new char[byteDecodeIn.length];
			for (int index = 0; index < decodeOut.length; ++index) {
				decodeOut[index] = (char)(decodeLookup[byteDecodeIn[byteDecodeIn.length - index - 1] + field] - actualSeedOffsetDiff);
			}
			return new String(decodeOut);
		}
		if (useChars) {
			char[] decodeOut = new char[charDecodeIn.length];
			for (int index = 0; index < decodeOut.length; ++index) {
				decodeOut[index] = (char)(decodeLookup[charDecodeIn[charDecodeIn.length - index - 1] - field] - actualSeedOffsetDiff);
			}
			return new String(decodeOut);
		}
		char[] decodeOut = new char[decodeInInts.length];
		for (int index = 0; index < decodeOut.length; ++index) {
			decodeOut[index] = (char)(decodeLookup[decodeInInts[decodeInInts.length - index - 1] - field] - actualSeedOffsetDiff);
		}
		return new String(decodeOut);
	}

}
