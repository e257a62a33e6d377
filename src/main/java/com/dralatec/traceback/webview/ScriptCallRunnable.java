/*
 * Sends one script to the owner's WebView and ties its eventual result to a callback. safeRun
 * files the callback under a fresh random UUID in the owner's callbacks map. It then loads a URL
 * built from a prefix and buildCallScript, which reports the result under that same id, so the
 * callback fires later when the response for that id arrives.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.util.UUID;

final class ScriptCallRunnable extends SafeRunnable {
	private JsWebViewBridge owner;
	private String script;
	private JsCallback callback;
	private static byte[] decodeBytes = {
}; private static int decodeSalt = -1136970829; private static int decodeLeft = 119; private static int decodeCharBase = -842175188;


	ScriptCallRunnable(JsWebViewBridge owner, String script, JsCallback callback) {
		this.owner = owner;
		this.script = script;
		this.callback = callback;
	}

	@Override
	public final void safeRun() {
		// An empty or null script returns without registering the callback or ever calling it.
		if (TextUtils.isEmpty(script)) {
			return;
		}
		String name = UUID.randomUUID().toString();
		owner.callbacks.put(name, callback);
		// The WebView is null when its creation failed, before creation has run, or after release.
		// The entry is removed again so it does not linger, and the error text carries the owner's
		// lastError.
		if (owner.webView == null) {
			owner.callbacks.remove(name);
			callback.onError(decodeString(1136970840, 842175297, -120, (byte) 0, (short) -31).intern() + owner.lastError);
			return;
		}

		String prefix = decodeString(1136970829, 842175294, -120, (byte) 0, (short) -50).intern();
		String suffix = JsWebViewBridge.buildCallScript(name, script);
		owner.webView.loadUrl(prefix + suffix);
	}

	// Decodes an obfuscated string constant; a length of -1 means the length is read from the table.
	private static String decodeString(int index, int charSeed, int lengthSeed, byte xor, short shift) {
		StringBuilder decoded = new StringBuilder();
		// Both call sites pass -120, which with decodeLeft 119 gives -1, so their length is read
		// from the table. Each later character is the previous one plus a table byte adjusted by
		// shift and xor, walking the table backwards from position.
		int length = lengthSeed + decodeLeft;
		final boolean lengthFromTable = length == -1;
		if (lengthFromTable) {
			if (decodeBytes != null) {
				length = (byte) (decodeBytes[decodeSalt + index] + decodeLeft);
			} else {
				length = (short) (((short[]) null)[decodeSalt + index] + decodeLeft);
			}
		}
		if (length > 0) {
			int position = index + length - 2 + decodeSalt + (lengthFromTable ? 1 : 0);
			char c = (char) (charSeed + decodeCharBase);
			decoded.append(c);
			for (int i = 1; i < length; i++) {
				if (decodeBytes != null) {
					c += (byte) (decodeBytes[position] + shift) ^ xor;
				} else {
					c += (short) (((short[]) null)[position] + shift) ^ xor;
				}
				position--;
				decoded.append(c);
			}
		}
		return decoded.toString();
	}
}
