/*
 * Wraps a Keeva store opened for a given version and database, and forwards plain-key and query
 * reads and writes to it. putWithTimestamp and isExpired share a companion key. That key is the
 * entry key plus a suffix decoded by transformKey, and it holds the time from
 * ReflectionUtils.currentTime as a decimal string.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

public final class KeyValueStore {
	public KeyValueStore(Context context, String version, String database) {
		// The OR can only enable Keeva debug logging and never turns off a setting that is already
		// on.
		KeevaConfig.logDebug |= LogUtils.logDebug;
		this.store = new Keeva(context, version, database);
	}

	public int countEntries(String query) {return this.store.countForNonEncryptedQuery(query);}

	public HashMap<String, String> getMap(String query)
	{return this.store.getForNonEncryptedQuery(
						query);}

	public HashMap<String, String> getMapLimited
			(String
					 query, int limit) {return this.store.getForNonEncryptedQuery(
									query, limit);}

	public String get(String key) {return this.store.getForNonEncryptedKey(key);}

	public void remove(String key) {this.store.removeForNonEncryptedKey(key);}

	public void put(String key, String value) {
		this.store.putForNonEncryptedKey(key, value);
	}

	public void putWithTimestamp(String key, String value) {
		this.store.putForNonEncryptedKey(key, value);
		// The value and its timestamp are written as two separate puts, not as one atomic write.
		String timeKey = key + transformKey("").intern();
		String timeVal = Long.toString(ReflectionUtils.currentTime());
		this.store.putForNonEncryptedKey(timeKey, timeVal);
	}

	public boolean isExpired(String key, long expiration) {
		String timeKey = key + transformKey("").intern();
		String timeVal = this.store.getForNonEncryptedKey(timeKey);

		// An entry is expired when no timestamp exists or the elapsed time is at least expiration.
		// For example, stored 1000 and now 1500 give 500, so expiration 600 is not expired and
		// expiration 500 is. A non-numeric stored value makes parseLong throw.
		if (!(timeVal != null
				&&
				(ReflectionUtils.currentTime() - Long.parseLong(timeVal)) < expiration)) {
			return true;
		}

		return false;
	}

	// Decodes an encrypted string two chars at a time; the first decoded char holds the length.
	private static String transformKey(String plainText) {
		char[] unencrypted = plainText.toCharArray();
		char[] result = new char[unencrypted.length];
		char[] buffer = new char[2];

		for (int i = 0; i < unencrypted.length; i += 2) {
			buffer[0] = unencrypted[i];
			buffer[1] = unencrypted[i + 1];
			// The keys are passed in the order B, A, C, D.
			com.dralatec.traceback.integrations.facebookan.TeaCharDecryptor.decryptBlock(buffer, keyB, keyA, keyC, keyD);
			result[i] = buffer[0];
			result[i + 1] = buffer[1];
		}

		char finalLength = result[0];
		String finalString = new String(result, 1, finalLength);

		return finalString;
	}

	private Keeva store;


	private static char keyA = '\u9420';
	private static char keyB = '\u5c35';
	private static char keyC = '\u5bdb';
	private static char keyD = '\ufcf8';
}
