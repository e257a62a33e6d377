package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.Singular;

public final class aa
        implements AttributionProvider {
    boolean ॱ = false;
    boolean ˋ = false;
    int ˏ = 0;
    // Counters used only to scramble control flow.
    static int ˎ;
    static int ʼ = 1;
    private static long ˊ = 8317474558419889921L;

    static int access$6900(aa tracker) {
        int step = ˎ + 41;
        ʼ = step % 128;
        int previous;
        int next;
        if ((step % 2 == 0 ? 70 : 57) != 70) {
            previous = tracker.ˏ;
            next = previous + 1;
        } else {
            previous = tracker.ˏ;
            next = previous + 0;
        }
        tracker.ˏ = next;
        int after = ˎ + 45;
        ʼ = after % 128;
        int parity = after % 2;
        return previous;
    }

    static int access$7000(aa tracker) {
        int step = ʼ + 89;
        ˎ = step % 128;
        int parity = step % 2;
        int count = tracker.ˏ;
        int after = ˎ + 13;
        ʼ = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 0) {
            ((aa) null).super$hashCode();
        }
        return count;
    }

    static boolean access$7100(aa tracker) {
        int step = ʼ + 21;
        ˎ = step % 128;
        int parity = step % 2;
        boolean done = tracker.ॱ;
        int after = ˎ + 119;
        ʼ = after % 128;
        if ((after % 2 == 0 ? 0 : 1) != 0) {
            return done;
        }
        int length = ((Object[]) null).length;
        return done;
    }

    static boolean access$7200(aa tracker) {
        int step = ˎ + 43;
        ʼ = step % 128;
        int parity = step % 2;
        boolean attempted = tracker.ˋ;
        int after = ˎ + 93;
        ʼ = after % 128;
        int afterParity = after % 2;
        return attempted;
    }

    @Override
    public final void startTracking(Context context, Traceback traceback) {
        new Handler(Looper.getMainLooper()).post(new aa$1(this, traceback));
        new Handler(Looper.getMainLooper()).postDelayed(new aa$3(this, traceback), 5000L);
        int step = ˎ + 95;
        ʼ = step % 128;
        int parity = step % 2;
    }

    // Reads Singular's boolean flag and, if set, requests its attribution data.
    static void access$7300(aa tracker, Traceback traceback) {
        int step = ʼ + 39;
        ˎ = step % 128;
        int parity = step % 2;
        fetch: {
            try {
                if ((parity != 0 ? 11 : 68) != 11) {
                    Field field = ReflectionUtils.getFieldOfType(Singular.class, boolean.class);
                    field.setAccessible(true);
                    boolean singularReady = (Boolean) field.get(field.getName());
                    tracker.ˋ = true;
                    if (!singularReady) {
                        break fetch;
                    }
                } else {
                    Field field = ReflectionUtils.getFieldOfType(Singular.class, boolean.class);
                    field.setAccessible(false);
                    boolean singularReady = (Boolean) field.get(field.getName());
                    tracker.ˋ = true;
                    if (!singularReady) {
                        break fetch;
                    }
                }
                Singular.getAttributionData(new aa$5(tracker, traceback));
            } catch (Throwable e) {
                DebugLogger.logDebugWithJson(ˋ("").intern(), ˋ("").intern(), ˋ("").intern(), e, null);
                return;
            }
        }
        int after = ˎ + 35;
        ʼ = after % 128;
        int afterParity = after % 2;
    }

    static void access$7400(aa tracker, Map map, Traceback traceback) {
        int step = ˎ + 11;
        ʼ = step % 128;
        int parity = step % 2;
        traceback.reportAttribution(ˋ("").intern(), map, null);
        tracker.ॱ = true;
        int after = ˎ + 67;
        ʼ = after % 128;
        if ((after % 2 == 0 ? 93 : 85) != 93) {
            return;
        }
        int unreachable = 98 / 0;
    }

    // Decodes an encoded string; the first char is the key.
    static String ˋ(String s) {
        Object source = s;
        int step = ˎ + 103;
        ʼ = step % 128;
        if (step % 2 == 0) {
            ((aa) null).super$hashCode();
            if (s != null) {
                source = s.toCharArray();
            }
        } else if ((s != null ? 21 : 24) != 24) {
            source = s.toCharArray();
        }
        char[] chars = (char[]) source;
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        int next = ʼ + 99;
        ˎ = next % 128;
        if (next % 2 != 0) {}
        int index = 1;
        while ((index < chars.length ? 1 : 0) != 0) {
            int loopStep = ˎ + 75;
            ʼ = loopStep % 128;
            if (loopStep % 2 == 0) {
                decoded[index / 0] = (char) (int) ((chars[index] & index >>> key) * ˊ);
                index += 105;
                continue;
            }
            decoded[index - 1] = (char) (int) (chars[index] ^ index * key ^ ˊ);
            index++;
        }
        return new String(decoded);
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
