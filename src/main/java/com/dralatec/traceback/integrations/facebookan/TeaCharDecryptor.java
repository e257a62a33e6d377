/*
 * Decrypts a two-char block in place with 16 rounds of a 16-bit TEA-style cipher keyed by four
 * chars.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class TeaCharDecryptor {

    public static void decryptBlock(char[] block, char k0, char k1, char k2, char k3) {
        char delta = 0x9E37;
        // Sum starts at delta*16, truncated to 16 bits, and drops by delta each round.
        char sum = (char) (delta * 16);

        for (int i = 0; i < 16; i++) {
            block[1] -= (((block[0] << 4) + k2) ^ (block[0] + sum) ^ ((block[0] >>> 5) + k3));
            block[0] -= (((block[1] << 4) + k0) ^ (block[1] + sum) ^ ((block[1] >>> 5) + k1));
            sum -= delta;
        }
    }
}
