package com.dralatec.traceback.webview;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class aa$5 implements AttributionDataHandler {
    private static int ˎ;
    private static int ᐝ = 1;
    private static long ॱ = 8738205418208766996L;
    private static char[] ˏ = {};
    private aa ˊ;
    private Traceback ˋ;

    aa$5(aa tracker, Traceback traceback) {
        this.ˊ = tracker;
        this.ˋ = traceback;
    }

    public final void handle(JSONObject data) {
        int step = ˎ + 5;
        ᐝ = step % 128;
        int parity = step % 2;
        try {
            aa.access$7400(ˊ, JsonUtils.toStringMap(data), ˋ);
        } catch (Throwable th) {
            DebugLogger.logError(ˎ((char) 0, 24, 0).intern(), ˎ((char) 55914, 31, 24).intern(), th, false);
            return;
        }
        int after = ˎ + 37;
        ᐝ = after % 128;
        if ((after % 2 == 0 ? 32 : 61) != 61) {
            ((aa$5) null).super$hashCode();
        }
    }

    // Decodes n chars of the table starting at offset n2.
    private static String ˎ(char c, int n, int n2) {
        char[] chars = new char[n];
        int i = 0;
        while ((i < n ? 1 : 0) != 0) {
            int step = ˎ + 53;
            ᐝ = step % 128;
            int parity = step % 2;
            chars[i] = (char) (int) (ˏ[n2 + i] ^ i * ॱ ^ c);
            i++;
            int after = ˎ + 47;
            ᐝ = after % 128;
            if (after % 2 == 0) {}
        }
        return new String(chars);
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
