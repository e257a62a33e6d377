/*
 * Combines two completion listeners into one so a player can notify both. When playback completes,
 * onCompletion first runs the added listener and logs any Exception it throws. It then runs the
 * original listener if one was given.
 */
package com.dralatec.traceback.webview;

import android.media.MediaPlayer;

/**
 * A utility class to wrap and call 2 specified {@link MediaPlayer.OnCompletionListener}s.
 */
public final class ChainedCompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * May be null, in which case only the added listener runs.
     */
    private MediaPlayer.OnCompletionListener mOriginalListener;
    private MediaPlayer.OnCompletionListener mAddedListener;

    public ChainedCompletionListener(MediaPlayer.OnCompletionListener original, MediaPlayer.OnCompletionListener added) {
        mOriginalListener = original;
        mAddedListener = added;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        try {
            // The added listener runs first. Any Exception it throws is logged, including a
            // NullPointerException when it is null, and the original listener still runs.
            mAddedListener.onCompletion(mp);
        } catch (Exception e) {
            DebugLogger.logError(decodeString("").intern(), decodeString("").intern(), e, false);
        }
        if (mOriginalListener != null) {
            mOriginalListener.onCompletion(mp);
        }
    }

    private static int sCounter = 1;
    private static int sDecodeIndex = 0;
    private static long sDecodeKey = -8666904402421645166L;

    // Decodes an obfuscated string: the first 4 chars act as a key for the XOR of the rest.
    private static String decodeString(String encodedChars) {
        int decodeIndex = sCounter + 57;
        sDecodeIndex = decodeIndex % 128;
        char[] chars = null;
        if (encodedChars != null) {
            decodeIndex = sDecodeIndex + 67;
            sCounter = decodeIndex % 128;
            chars = encodedChars.toCharArray();
        }
        // The characters are reordered with the fixed key before the XOR loop.
        chars = com.dralatec.traceback.integrations.facebookan.CharShuffler.shuffleChars(sDecodeKey, chars);

        for (int i = 4; i < chars.length; ++i) {
            decodeIndex = sCounter + 5;
            sDecodeIndex = decodeIndex % 128;
            chars[i] ^= chars[i % 4] ^ (i - 4) * sDecodeKey;
        }

        // The four leading characters serve only as key material and are left out of the result.
        return new String(chars, 4, chars.length - 4);
    }
}
