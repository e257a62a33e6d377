/*
 * Replaces a static WeakHashMap held inside the ad SDK with a ViewTrackingMap built from the old
 * map's entries, so that later puts into that map reach this package. The field comes from
 * NativeAdIntegration.findCacheField and is read and written with a null target, which works only
 * for a static field. Any exception during lookup, read or write is reported through the agent
 * instead of being thrown.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * CacheMapInstaller is the class that installs the ViewTrackingMap class that tracks Facebook native
 * ads.
 *
 */
final class CacheMapInstaller extends SafeRunnable {
    /**
     * ViewTrackingMap and ViewRefRunnable reach the agent and the main-thread helpers through this
     * reference.
     */
    final NativeAdIntegration owner;

    CacheMapInstaller(NativeAdIntegration nativeAdIntegration) {
        super();
        owner = nativeAdIntegration;
    }

    @Override
    public final void safeRun() {
        WeakHashMap weakHashMap = null;
        Field cacheField = null;
        try {
            cacheField = owner.findCacheField();
            // A null field means the lookup failed or found nothing, so the SDK's map is left
            // untouched.
            if (cacheField != null) {
                cacheField.setAccessible(true);
                weakHashMap = (WeakHashMap) cacheField.get(null);
                cacheField.set(null, new ViewTrackingMap(this, weakHashMap));
            }
        } catch (Exception ex) {
            owner.getAgent().sendErrorForIntegration(decipher("").intern(), decipher("").intern(), decipher("").intern(), ex);
        }
    }


    private static int counterA = 1;

    private static int counterB = 0;

    // Deciphers an obfuscated string two characters at a time; the first deciphered char is the length.
    private static String decipher(String encoded) {
        int counter = counterA + 19;
        counterB = counter % 128;
        int parity = counter % 2;
        char[] cipherText = (char [])((encoded != null ? 97 : 56) == 97 ? encoded.toCharArray() : encoded);
        char[] resultChars = new char[cipherText.length];

        char[] key = new char[2];
        // Characters are read in pairs at i and i+1, so the input length is expected to be even.
        for (int i = 0; (i < cipherText.length ? 50 : 70) == 50; i += 2) {
            counter = counterA + 41;
            counterB = counter % 128;
            parity = counter % 2;
            key[0] = cipherText[i];
            key[1] = cipherText[i + 1];
            TeaCharDecryptor.decryptBlock(key, keyD, keyC, keyB, keyA);
            resultChars[i] = key[0];
            resultChars[i + 1] = key[1];
        }

        // The result takes that many characters starting at index 1, so the first character must
        // not exceed the array length minus one.
        int length = resultChars[0];
        String plain = new String(resultChars, 1, length);
        counter = counterB + 59;
        counterA = counter % 128;
        parity = counter % 2;

        return plain;
    }

    private static char keyA = 33005;

    private static char keyB = 9196;

    private static char keyC = 36706;

    private static char keyD = 30192;

}
