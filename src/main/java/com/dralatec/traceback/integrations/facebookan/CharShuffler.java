package com.dralatec.traceback.integrations.facebookan;

public final class CharShuffler {

    // Characters picked by the seed bits fill the first four slots; the rest follow.
    public static char[] shuffleChars(long seed, char[] source) {
        char[] target = new char[source.length];
        int sLeft = 0, sRight = 4;

        for (int i = 0; i < source.length; i++) {
            if (((seed >>> i) & 1) == 1 && sLeft < 4 || sRight >= target.length) {
                target[sLeft++] = source[i];
            } else {
                target[sRight++] = source[i];
            }
        }

        return target;
    }
}
