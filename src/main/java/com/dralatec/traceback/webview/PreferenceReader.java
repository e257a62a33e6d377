/*
 * Reads one string from the app's private SharedPreferences and keeps it in a static field for
 * later calls. On first use it picks a storage name by trying to load a class with Class.forName.
 * It reads the preference only when that name matches an expected value. Otherwise the result
 * stays null.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceReader {

	private static int seedA = 1;
	private static int seedB = 0;
	private static String cachedValue = null;
	private static String storageName = null;
private static long decodeKey = 8278617144707830232L;
static {
        seedB = (seedA + 45) % 128;
        if ((seedB % 2  != 0 ? 92: 5) == 92) {
            Object[] objectArr = null;
            int num = objectArr.length;
        }
    }

/**
 * A missing preference leaves cachedValue null, so later calls read it again, while storageName is
 * settled only once.
 */
public static String getStoredValue(Context context) {
        if (cachedValue == null) {

            seedB = (seedA + 95) % 128;

            if (storageName == null) {
                seedB = (seedA + 17) % 128;

                try {
                    Class.forName(decodeString("").intern());
                    storageName = decodeString("").intern();
                } catch (Throwable ignored) {
                    storageName = decodeString("").intern();
                }
            }

            if ((storageName.equals(decodeString("").intern()) ? 1 : 0) == 1) {
                SharedPreferences sp = context.getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
                cachedValue = sp.getString(decodeString("").intern(), null);
                seedB = (seedA + 31) % 128;
            }
        }
        return cachedValue;
    }

    /**
     * Shuffles the input with CharShuffler using decodeKey. From index 4 on, each char is XORed
     * with one of the first four chars and with (i-4)*decodeKey. Those four leading chars are left
     * out of the returned string.
     */
    private static String decodeString(String str) {
        char[] cArray0 = (char[]) (str != null ? str.toCharArray() : str);

        char[] cArray1 = com.dralatec.traceback.integrations.facebookan.CharShuffler.shuffleChars(decodeKey, cArray0);

        for (int i = 4; i  < cArray1.length ? true : false;)
        {
            seedA = (seedB + 73) % 128;
            long num = (i - 4) * decodeKey;
            cArray1[i] = (char)(int)(cArray1[i] ^ cArray1[i % 4] ^ num);
            i++;
            seedB = (seedA + 53) % 128;
        }
        return new String(cArray1, 4, cArray1.length - 4);
    }

}
