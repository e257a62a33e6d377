package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class FacebookAnAdapter$10 implements ObjectFieldChecker {
    private static char xorKey = 0x05;
    private static int initialSeed = 1;
    private static int seedModifier = 0;
    private static char[] charArray = {};
    private FacebookAnAdapter adapter;

    FacebookAnAdapter$10(final FacebookAnAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean check(final ObjectField objectField) {
        checkValue: {
            if (objectField.getField().getType().equals(String.class)) {
                int next = seedModifier + 35;
                initialSeed = next % 128;
                if (next % 2 == 0) {
                    Object rawValue = objectField.getValue();
                    int unused = 15 / 0;
                    if (rawValue == null) {
                        break checkValue;
                    }
                } else if (objectField.getValue() == null) {
                    break checkValue;
                }
                initialSeed = (seedModifier + 47) % 128;
                final String s = (String) objectField.getValue();
                if (s.contains(unscrambleText(0x05, "", (byte) 93).intern())
                        || s.startsWith(unscrambleText(0x0D, "", (byte) 16).intern())) {
                    return true;
                }
                seedModifier = (initialSeed + 21) % 128;
                if (s.startsWith(unscrambleText(0x11, "", (byte) 22).intern())) {
                    return true;
                }
            }
        }
        int next = seedModifier + 73;
        initialSeed = next % 128;
        if (next % 2 == 0) {
            ((FacebookAnAdapter$10) null).superHashCode();
        }
        return false;
    }

    // Decodes character pairs through a grid lookup, similar to a Playfair cipher.
    private static String unscrambleText(int n, final String s, final byte b) {
        seedModifier = (initialSeed + 117) % 128;
        final char[] array = (s != null) ? s.toCharArray() : null;
        final char[] charArray = FacebookAnAdapter$10.charArray;
        final char xorKey = FacebookAnAdapter$10.xorKey;
        final char[] array2 = new char[n];
        if (n % 2 != 0) {
            n--;
            array2[n] = (char) (array[n] - b);
        }
        if (n > 1) {
            initialSeed = (seedModifier + 97) % 128;
            for (int i = 0; i < n; i += 2) {
                int next = seedModifier + 75;
                initialSeed = next % 128;
                char first;
                char second;
                samePair: {
                    if (next % 2 != 0) {
                        first = array[i];
                        second = array[i + 1];
                        if (first == second) {
                            break samePair;
                        }
                    } else {
                        first = array[i];
                        second = array[i / 0];
                        if (first == second) {
                            break samePair;
                        }
                    }
                    final int divide = ModularIndex.divide(first, xorKey);
                    final int remainder = ModularIndex.remainder(first, xorKey);
                    final int divide2 = ModularIndex.divide(second, xorKey);
                    final int remainder2 = ModularIndex.remainder(second, xorKey);
                    if (remainder != remainder2) {
                        if (divide != divide2) {
                            final int linearIndex5 = ModularIndex.linearIndex(divide, remainder2, xorKey);
                            final int linearIndex6 = ModularIndex.linearIndex(divide2, remainder, xorKey);
                            array2[i] = charArray[linearIndex5];
                            array2[i + 1] = charArray[linearIndex6];
                            continue;
                        }
                        final int wrapIndex3 = ModularIndex.wrapIndex(remainder, xorKey);
                        final int wrapIndex4 = ModularIndex.wrapIndex(remainder2, xorKey);
                        final int linearIndex3 = ModularIndex.linearIndex(divide, wrapIndex3, xorKey);
                        final int linearIndex4 = ModularIndex.linearIndex(divide2, wrapIndex4, xorKey);
                        array2[i] = charArray[linearIndex3];
                        array2[i + 1] = charArray[linearIndex4];
                        continue;
                    }
                    seedModifier = (initialSeed + 33) % 128;
                    final int wrapIndex = ModularIndex.wrapIndex(divide, xorKey);
                    final int wrapIndex2 = ModularIndex.wrapIndex(divide2, xorKey);
                    final int linearIndex = ModularIndex.linearIndex(wrapIndex, remainder, xorKey);
                    final int linearIndex2 = ModularIndex.linearIndex(wrapIndex2, remainder2, xorKey);
                    array2[i] = charArray[linearIndex];
                    array2[i + 1] = charArray[linearIndex2];
                    continue;
                }
                array2[i] = (char) (first - b);
                array2[i + 1] = (char) (second - b);
            }
        }
        return new String(array2);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
