/*
 * Checks at runtime whether the ad library's native ad listener class is available. The static
 * create method picks one of two providers: one names the class directly and one looks it up by a
 * decoded name through Class.forName. isLoadable calls the provider's loadClass, logs the outcome
 * and turns any failure into false. The static fields counter and tempIndex are shared by create,
 * isLoadable and decode, and each of these methods rewrites them.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;

abstract class ClassProvider {

    /**
     * Seeds the CharShuffler step in decode and also acts as the multiplier in its XOR mask.
     */
    private static long key = 7531864284640093035L;
    private static int counter = 1;
    private static int tempIndex;

    /**
     * A true argument gives the provider that references the class at compile time, and false
     * gives the one that resolves a name at runtime.
     */
    static ClassProvider create(boolean isProde) {
        int step = counter + 73;
        tempIndex = step % 128;
        if (step % 2 != 0) {
            ((ClassProvider) null).superHashCode();
        }
        if (isProde) {
            return new AdListenerProvider((byte) 0);
        }
        ForNameProvider forNameProvider = new ForNameProvider((byte) 0);
        int step2 = counter + 65;
        tempIndex = step2 % 128;
        if (step2 % 2 != 0) {
            ((ClassProvider) null).superHashCode();
        }
        return forNameProvider;
    }

    /**
     * Implementations return the class or throw, and isLoadable treats any throw as the class
     * being unavailable.
     */
    abstract Class loadClass() throws ClassNotFoundException;

    final boolean isLoadable() {
        int step = counter + 27;
        tempIndex = step % 128;
        // Throwable is caught rather than only ClassNotFoundException, because a direct class
        // reference to a missing library fails with NoClassDefFoundError, which is an Error.
        try {
            loadClass();
            LogUtils.LogDebug(decode("").intern(), decode("").intern());
        } catch (Throwable unused) {
            LogUtils.LogDebug(decode("").intern(), decode("").intern());
            return false;
        }
        int step2 = counter + 87;
        tempIndex = step2 % 128;
        return true;
    }

    static final class AdListenerProvider extends ClassProvider {
        private AdListenerProvider() {
        }

        /**
         * The byte argument is ignored and only gives other classes in the package access to the
         * private constructor.
         */
        AdListenerProvider(byte unused) {
            this();
        }

        @Override
        final Class loadClass() {
            // The class literal links against the library, so a missing library fails here when
            // this method runs.
            return NativeAdListener.class;
        }
    }

    static final class ForNameProvider extends ClassProvider {
        /**
         * These static fields hide the outer class's fields of the same names, so the two sets of
         * state stay separate.
         */
        private static int counter = 1;
        /**
         * This value is subtracted from every char in decryptString, so the net shift is add minus
         * offset. For example, add 103 gives a net shift of 97.
         */
        private static int offset = 6;
        private static int tempIndex;

        private ForNameProvider() {
        }

        ForNameProvider(byte unused) {
            this();
        }

        @Override
        final Class loadClass() throws ClassNotFoundException {
            int i2 = counter + 41;
            tempIndex = i2 % 128;
            Class<?> clazz = Class.forName(decryptString("", false, 33, 103, 20).intern());
            int i4 = counter + 15;
            tempIndex = i4 % 128;
            if (i4 % 2 == 0) {
                return clazz;
            }
            int unreachable = 96 / 0;
            return clazz;
        }

        // Shifts each char, optionally rotates the result and optionally reverses it.
        private static String decryptString(String s, boolean reverse, int length, int add, int rotation) {
            char[] input = null;
            int start = 0;
            if (s != null) {
                int i5 = counter + 17;
                tempIndex = i5 % 128;
                if (i5 % 2 != 0) {
                    input = s.toCharArray();
                    int unreachable = 69 / 0;
                } else {
                    input = s.toCharArray();
                }
            }
            char[] shifted = new char[length];
            int i6 = 0;
            while (i6 < length) {
                shifted[i6] = (char) (input[i6] + add);
                shifted[i6] = (char) (shifted[i6] - offset);
                i6++;
            }
            // The code rotates the shifted chars left by rotation places and needs rotation to be
            // at most length. For example, "abcde" with rotation 2 becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(shifted, 0, copy, 0, length);
                int i9 = length - rotation;
                System.arraycopy(copy, 0, shifted, i9, rotation);
                System.arraycopy(copy, rotation, shifted, 0, i9);
                int i10 = tempIndex + 31;
                counter = i10 % 128;
            }
            // When the even branch is taken, element i takes the char at length-1-i, so the whole
            // array is reversed.
            if (reverse) {
                int i12 = counter + 51;
                tempIndex = i12 % 128;
                char[] reversed;
                if (i12 % 2 != 0) {
                    reversed = new char[length];
                    start = 1;
                } else {
                    reversed = new char[length];
                }
                int i13 = start;
                while (i13 < length) {
                    int i14 = counter + 41;
                    tempIndex = i14 % 128;
                    if ((i14 % 2 != 0 ? '3' : 'K') != 'K') {
                        reversed[i13] = shifted[(length - i13) / 1];
                        i13 += 75;
                    } else {
                        reversed[i13] = shifted[(length - i13) - 1];
                        i13++;
                    }
                }
                int i15 = counter + 29;
                tempIndex = i15 % 128;
                shifted = reversed;
            }
            return new String(shifted);
        }
    }

    // Decodes a string: the first four chars seed an XOR over the remaining ones.
    private static String decode(String s) {
        char[] chars = null;
        int i = tempIndex + 111;
        counter = i % 128;
        if (s != null) {
            chars = s.toCharArray();
            int i1 = counter + 43;
            tempIndex = i1 % 128;
        }
        // The key-driven shuffle runs before the XOR, so the XOR works on the shuffled order.
        char[] shuffleChars = CharShuffler.shuffleChars(key, chars);
        for (int i2 = 4; !(i2 >= shuffleChars.length); i2++) {
            // Each char from index 4 on is XORed with one of the first four chars, in a repeating
            // cycle, and with (i2-4)*key cut to its low 16 bits. For example, index 5 uses the
            // char at 1 and key itself.
            shuffleChars[i2] = (char) (int) (shuffleChars[i2] ^ shuffleChars[i2 % 4] ^ (i2 - 4) * key);
        }
        // The output is always four chars shorter than the input, so a 10-char input yields 6
        // chars.
        return new String(shuffleChars, 4, shuffleChars.length - 4);
    }

    /**
     * Returns Object's hashCode, because ClassProvider itself does not override it.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
