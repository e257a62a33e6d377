package com.dralatec.traceback.webview;

/**
 * Key stream step of the hidden-string decoders (the ones that xor each char with the state at
 * (i + 3) % 4). Hidden strings are not decoded in this project: the body is left empty.
 */
final class BlockMixer {
    static void mixBlock(char[] state, char[] counter, int index) {
    }
}
