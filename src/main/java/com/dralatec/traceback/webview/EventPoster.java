/*
 * Posts a payload as a local event under a name built from a shared prefix, a decoded string and
 * the tag given at construction. Each call to post logs a debug message, then passes the
 * application context, that name, an empty JSON object and the payload to LocalEventManager. Every
 * string it uses comes from decode, which reads its input back to front, looks each value up in a
 * static table and subtracts a fixed offset. Static counters are updated on each call and shared
 * by all instances.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class EventPoster {   
	private static int counter;
	private static int pairCounter = 1;
	private static boolean useChars = true;
	private static int charOffset = 140;
	private static boolean useBytes = true;
	private static char[] decodeTable = {};
	
    private Context context;
    private String eventTag;

    public EventPoster(Context context, String eventTag) {
        // Holding the application context instead of the caller's context keeps a short-lived
        // context, such as an activity, from being retained by this object.
        this.context = context.getApplicationContext();
        this.eventTag = eventTag;
    }

    /**
     * Logs and posts the given payload as a local event.
     * 
     */
    protected final void post(Object payload) throws UnsupportedEncodingException {
        LogUtils.LogDebug(decode(null, "", null, 127).intern(), decode(null, "", null, 127).intern());
        // The event name is EVENT_PREFIX, then the decoded string, then eventTag, in that order,
        // and the JSON object passed next to the payload is always empty here.
        LocalEventManager.post(this.context, EventConstants.EVENT_PREFIX + decode(null, "", null, 127).intern() + eventTag, new JSONObject(), payload);
    	int n = counter + 67;
    	// pairCounter, like counter, stays within 0 to 127 because each update takes the sum
    	// modulo 128.
    	pairCounter = n % 128;
    }

	// Decodes an obfuscated string by looking up each character, in reverse order, in the decode table.
	private static String decode(String decodeInChars, String decodeInBytes, int[] decodeInInts, int shift) throws UnsupportedEncodingException {
		Object baselineData = decodeInBytes;
		Object indexData = decodeInChars;
		int step = counter + 75;
		pairCounter = step % 128;
		int parity = step % 2;
		convert: {
			if (parity == 0) {
				((EventPoster) null).superHashCode();
				if (decodeInBytes == null) {
					break convert;
				}
			} else if (decodeInBytes == null) {
				break convert;
			}
			int next = pairCounter + 35;
			counter = next % 128;
			if (next % 2 != 0) {
				baselineData = decodeInBytes.getBytes("ISO-8859-1");
				int trap = 10 / 0;
			} else {
				baselineData = decodeInBytes.getBytes("ISO-8859-1");
			}
		}
		byte[] lines = (byte[]) baselineData;

		if (decodeInChars != null) {
			indexData = decodeInChars.toCharArray();
			int next = counter + 91;
			pairCounter = next % 128;
		}
		char[] pattern = (char[]) indexData;
		char[] font = decodeTable;
		int offset = charOffset;

		// Nothing in this class assigns useBytes or useChars, so the byte path runs and the char
		// and int paths are reached only if those flags are false.
		if (useBytes) {
			int length = lines.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				// Output is reversed: for three input bytes, result[0] comes from lines[2] and
				// result[2] from lines[0]. Bytes are signed, so the table index runs from shift
				// minus 128 to shift plus 127.
				result[i] = (char) (font[lines[length - 1 - i] + shift] - offset);
			}
			return new String(result);
		}
		if (useChars) {
			int length = pattern.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				// The char and int paths subtract shift from each value instead of adding it as
				// the byte path does.
				result[i] = (char) (font[pattern[length - 1 - i] - shift] - offset);
			}
			return new String(result);
		}
		int length = decodeInInts.length;
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char) (font[decodeInInts[length - 1 - i] - shift] - offset);
		}
		return new String(result);
	}

	/**
	 * Returns the identity hash from Object.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
