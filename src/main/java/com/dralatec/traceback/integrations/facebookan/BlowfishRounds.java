/*
 * Runs Blowfish-style Feistel rounds on a 64-bit block held as two ints, using a caller-supplied
 * subkey array and four 256-entry S-boxes. The output goes into the caller's result array.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class BlowfishRounds {

    public static void decipherBlock(int left, int right, boolean reverse, int rounds, int[] pArray, int[][] sBoxes, int[] result) {
        // When reverse is false, the subkeys are flipped in place so round keys are read from the
        // end, then flipped back afterwards; rounds must not exceed pArray.length.
        if (!reverse) {
            reverseArray(pArray);
        }

        for (int i = 0; i < rounds; i++) {
            int temp = left ^ pArray[i];
            int sValue = sBoxes[0][temp >>> 24] + sBoxes[1][(temp >>> 16) & 0xFF];
            left = right ^ ((sValue ^ sBoxes[2][(temp >>> 8) & 0xFF]) + sBoxes[3][temp & 0xFF]);
            right = temp;
        }

        left ^= pArray[pArray.length - 2];
        right ^= pArray[pArray.length - 1];

        if (!reverse) {
            reverseArray(pArray);
        }

        // The halves are written swapped, and result needs at least two slots.
        result[0] = right;
        result[1] = left;
    }

    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
}
