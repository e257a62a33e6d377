package com.dralatec.traceback.webview;

/**
 * Block step of the hidden-string decoders that read four chars from each pair of ints with an
 * int key table. Hidden strings are not decoded in this project: the body is left empty.
 */
public final class CharBlockCipher {
    public static void process(char[] block, int[] key, boolean encrypt) {
    }
}
