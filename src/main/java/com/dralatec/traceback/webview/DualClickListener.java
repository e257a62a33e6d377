package com.dralatec.traceback.webview;

import android.view.View;

public final class DualClickListener implements View.OnClickListener {
    private static char decodeChar = '\u0005';
    private static char[] decodeTable = {};
    private View.OnClickListener firstListener;
    private View.OnClickListener secondListener;

    public DualClickListener(View.OnClickListener firstListener, View.OnClickListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public final void onClick(View view) {
        try {
            secondListener.onClick(view);
        } catch (Exception e) {
             DebugLogger.logError(decodePairs(24, (byte) 30, "").intern(), decodePairs(28, (byte) 25, "").intern(), e, false);
        }
        if (firstListener == null) {
            return;
        }
        firstListener.onClick(view);
    }

    // Decodes an obfuscated string literal two characters at a time using the lookup table.
    private static String decodePairs(int length, byte shift, String encoded) {
        char[] text = encoded != null ? encoded.toCharArray() : null;
        char[] textChars = decodeTable;
        char keyChar = decodeChar;
        char[] result = new char[length];
        int offset = 0;
        boolean odd = (length % 2) != 0;
        if (odd) {
            length--;
            int index = length;
            result[index] = (char) (text[length] - shift);
        }
        if (length > 1) {
            while (offset < length) {
                char item = text[offset];
                int nextOffset = offset + 1;
                char nextItem = text[nextOffset];
                if (item == nextItem) {
                    result[offset] = (char) (item - shift);
                    result[nextOffset] = (char) (nextItem - shift);
                } else {
                    int div1 = IntMath.divide(item, keyChar);
                    int mod1 = IntMath.remainder(item, keyChar);
                    int div2 = IntMath.divide(nextItem, keyChar);
                    int mod2 = IntMath.remainder(nextItem, keyChar);
                    if (mod1 == mod2) {
                        int prevRow1 = IntMath.previousIndex(div1, keyChar);
                        int prevRow2 = IntMath.previousIndex(div2, keyChar);
                        int index1 = IntMath.multiplyAdd(prevRow1, mod1, keyChar);
                        int index2 = IntMath.multiplyAdd(prevRow2, mod2, keyChar);
                        result[offset] = textChars[index1];
                        result[nextOffset] = textChars[index2];
                    } else if (div1 == div2) {
                        int prevCol1 = IntMath.previousIndex(mod1, keyChar);
                        int prevCol2 = IntMath.previousIndex(mod2, keyChar);
                        int index1 = IntMath.multiplyAdd(div1, prevCol1, keyChar);
                        int index2 = IntMath.multiplyAdd(div2, prevCol2, keyChar);
                         result[offset] = textChars[index1];
                         result[nextOffset] = textChars[index2];
                    } else {
                        int index1 = IntMath.multiplyAdd(div1, mod2, keyChar);
                        int index2 = IntMath.multiplyAdd(div2, mod1, keyChar);
                        result[offset] = textChars[index1];
                        result[nextOffset] = textChars[index2];
                    }
                }
                offset += 2;
            }
        }
        return new String(result);
    }
}
