/*
 * A runnable that, when run, sends one event payload through the tracker's package-private
 * sendEvent; the tracker's text67 handler posts it with a 5 ms delay. Its event name comes from
 * decodeString, which reads input codes from last to first, maps each through charTable at an
 * offset and subtracts shift.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

final class DelayedSendTask extends SafeRunnable {
    private static boolean useBytes = true;
    private static int shift = 19;
    private static boolean useChars = true;
    private static char[] charTable = {};
    private AdEventTracker tracker;
    private JSONObject data;

    DelayedSendTask(AdEventTracker host, JSONObject payload) {
        super();
        tracker = host;
        data = payload;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        // Only the byte input is given and the other two are null, so this relies on useBytes
        // selecting the byte path.
        String eventName = decodeString("", null, null, 127).intern();
        tracker.sendEvent(eventName, data);
    }

    // Decodes a string from bytes, chars or codes, read in reverse order through the character table.
    private static String decodeString(String bytes, String chars, int[] codes, int offset) throws UnsupportedEncodingException {
        char[] charInput = chars != null ? chars.toCharArray() : null;
        byte[] byteInput = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
        char[] table = charTable;
        int n = shift;
        // useBytes selects the byte path; otherwise useChars picks between the char and int-code
        // paths. The byte path adds offset to each code, while the other two subtract it.
        if (useBytes) {
            int length = byteInput.length;
            char[] buffer = new char[length];
            for (int i = 0; i < length; i++) {
                buffer[i] = (char) (table[byteInput[length - 1 - i] + offset] - n);
            }
            return new String(buffer);
        }
        if (!useChars) {
            int length = codes.length;
            char[] buffer = new char[length];
            for (int i = 0; i < length; i++) {
                buffer[i] = (char) (table[codes[length - 1 - i] - offset] - n);
            }
            return new String(buffer);
        }
        int length = charInput.length;
        char[] buffer = new char[length];
        for (int i = 0; i < length; i++) {
            buffer[i] = (char) (table[charInput[length - 1 - i] - offset] - n);
        }
        return new String(buffer);
    }
}
