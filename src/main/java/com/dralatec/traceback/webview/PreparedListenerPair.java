/*
 * Fans one MediaPlayer prepared event out to two listeners in order. A null first listener is
 * skipped, and any exception from the first propagates. Any exception from the second, including
 * the NullPointerException from a null second listener, is caught and logged through DebugLogger.
 */
package com.dralatec.traceback.webview;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

public final class PreparedListenerPair implements OnPreparedListener {
	private OnPreparedListener firstListener;
	private OnPreparedListener secondListener;

	public PreparedListenerPair(OnPreparedListener firstListener, OnPreparedListener secondListener) {
		this.firstListener = firstListener;
		this.secondListener = secondListener;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		if (firstListener != null) {firstListener.onPrepared(mp);}

		try {
			secondListener.onPrepared(mp);
		} catch (Exception e) {
			// The tag and message are consecutive table slices, 0 to 27 and 27 to 58.
			DebugLogger.logError(decodeString('\u0420', 27, 0).intern(),
					decodeString('\u2928', 31, 27).intern(), e, false);
		}
	}

	// Decodes an XOR-obfuscated string from the embedded character table.
	private static String decodeString(char obfusKey, int charCount, int offset)
	{
		char[] obfusChar = new char[charCount];
		for (int i = 0; i < charCount; i++) {
			obfusChar[i] = ((char) (table[(i
					+ offset)]
					^ i
					* secretKey
					^ obfusKey));
		}

		return new String(obfusChar);
	}

	private static long secretKey = -3600663364953009209L;

	private static char[]


			table = {

	};



}
