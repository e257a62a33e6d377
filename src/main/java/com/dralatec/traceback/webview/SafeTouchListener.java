/*
 * Combines two touch listeners into one. The secondary listener is called first on each event, and
 * any Exception it throws is logged and swallowed. The primary listener then decides the return
 * value, and a null primary reports the event as unhandled.
 */
package com.dralatec.traceback.webview;

import android.view.MotionEvent;
import android.view.View;

public final class SafeTouchListener implements View.OnTouchListener {
    private View.OnTouchListener secondaryListener;
    private View.OnTouchListener primaryListener;
    private static long maskKey;
    private static int rotateIndexG;
    private static int rotateIndexH;

    private static char[] keyChars;

    static {
        rotateIndexG = 0;
        rotateIndexH = 1;
        keyChars = new char[0];
        maskKey = 4467597734994698565L;
    }

    public SafeTouchListener(View.OnTouchListener first, View.OnTouchListener second) {
        this.primaryListener = first;
        this.secondaryListener = second;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int step = rotateIndexH + 29;
        rotateIndexG = step % 128;
        try {
            // The secondary listener's return value is ignored; only the primary's result is
            // returned.
            this.secondaryListener.onTouch(v, event);
            if (step % 2 != 0) {
                ((SafeTouchListener) null).hashCode();
            }
        } catch (Exception e) {
            DebugLogger.logError(decodeChars('\uf506', 23, 0).intern(), decodeChars('\u888b', 28, 23).intern(), e, false);
        }
        // With no primary listener the event is never reported as handled.
        if (this.primaryListener == null) {
            return false;
        }
        // Exceptions from the primary listener are not caught here and reach the caller.
        boolean handled = this.primaryListener.onTouch(v, event);
        int next = rotateIndexH + 93;
        rotateIndexG = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return handled;
    }

    // Decodes an obfuscated string constant by XOR with the mask key
    private static String decodeChars(char key, int len, int offset) {
        int counter = rotateIndexG + 45;
        rotateIndexH = counter % 128;
        char[] ret;
        int i;
        if (counter % 2 == 0) {
            ret = new char[len];
            i = 1;
        } else {
            ret = new char[len];
            i = 0;
        }
        while (i < len) {
            // Each output char is the table char at offset + i XORed with i times maskKey and with
            // key, cut to 16 bits; offset + len must stay within keyChars.
            ret[i] = (char) (int) (keyChars[offset + i] ^ i * maskKey ^ key);
            i++;
            rotateIndexH = (rotateIndexG + 43) % 128;
        }
        return new String(ret);
    }
}
