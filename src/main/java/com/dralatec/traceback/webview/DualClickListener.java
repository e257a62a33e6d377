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
                    int div1 = a.ˊ(item, keyChar);
                    int mod1 = a.ˏ(item, keyChar);
                    int div2 = a.ˊ(nextItem, keyChar);
                    int mod2 = a.ˏ(nextItem, keyChar);
                    if (mod1 == mod2) {
                        int i9 = a.ˋ(div1, keyChar);
                        int i10 = a.ˋ(div2, keyChar);
                        int i5 = a.ˋ(i9, mod1, keyChar);
                        int i6 = a.ˋ(i10, mod2, keyChar);
                        result[offset] = (char) textChars[i5];
                        result[nextOffset] = (char) textChars[i6];
                    } else if (div1 == div2) {
                        int i5 = a.ˋ(mod1, keyChar);
                        int i6 = a.ˋ(mod2, keyChar);
                        int i7 = a.ˋ(div1, i5, keyChar);
                        int i8 = a.ˋ(div2, i6, keyChar);
                         result[offset] = (char) textChars[i7];
                         result[nextOffset] = (char) textChars[i8];
                    } else {
                        int i7 = a.ˋ(div1, mod2, keyChar);
                        int i8 = a.ˋ(div2, mod1, keyChar);
                        result[offset] = (char) textChars[i7];
                        result[nextOffset] = (char) textChars[i8];
                    }
                }
                offset += 2;
            }
        }
        return new String(result);
    }
}
