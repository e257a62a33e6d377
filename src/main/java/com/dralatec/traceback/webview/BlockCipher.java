/*
 * Encrypts or decrypts one 64-bit block, held as two ints, with a Feistel network. Each round XORs
 * a schedule entry into the left half, mixes it through four byte-indexed tables and swaps the
 * halves. Decryption runs the same rounds with the schedule reversed in place, then restores it.
 */
package com.dralatec.traceback.webview;

public final class BlockCipher {

    public static void crypt(int left, int right, boolean forward,
                             int rounds, int[] schedule, int[][] sTables, int[] out) {

        if (!forward) {
            reverseInPlace(schedule);
        }

        for (int round = 0; round < rounds; round++) {
            int ls = left ^ schedule[round];
            int t = sTables[0][ls >>> 24] + sTables[1][ls >>> 16 & 0xff];
            int r = right ^ (sTables[2][ls >>> 8 & 0xff] ^ t) + sTables[3][ls & 0xff];
            right = ls;
            left = r;
        }

        // The last two entries whiten the output, so the schedule needs rounds + 2 entries.
        left = left ^ schedule[schedule.length - 2];
        right = right ^ schedule[schedule.length - 1];

        if (!forward) {
            reverseInPlace(schedule);
        }

        // Writing the halves swapped undoes the last round's swap.
        out[0] = right;
        out[1] = left;
    }

    private static void reverseInPlace(int[] a) {
        for (int i = 0; i < a.length / 2; i++) {
            int tmp = a[i];
            a[i] = a[a.length - i - 1];
            a[a.length - i - 1] = tmp;
        }
    }
}
