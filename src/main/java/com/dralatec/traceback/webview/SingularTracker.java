/*
 * Fetches install attribution data from the Singular SDK and reports it through Traceback.
 * startTracking posts an immediate request to the main thread and a retry five seconds later. Each
 * request reads the first boolean field declared on Singular by reflection and marks the attempt;
 * if the flag is true, it asks Singular for the data with an AttributionReceiver. The receiver
 * turns the JSON into a map, reports it and sets dataLoaded. The retry repeats the request only if
 * an attempt was made and no data has arrived. The flags and retry count are shared per tracker
 * between these tasks, and the static counters cursor and counter change on every call.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.AttributionDataHandler;
import net.singular.sdk.Singular;

import org.json.JSONObject;

public final class SingularTracker
        implements AttributionProvider {
    /**
     * Set once reportAttribution has returned; stops further retries.
     */
    boolean dataLoaded = false;
    /**
     * Set on every request that reads Singular's flag, even if the flag is false.
     */
    boolean requestAttempted = false;
    /**
     * Compared against 20 after a failed retry.
     */
    int retryCount = 0;
    // Counters used only to scramble control flow.
    static int cursor;
    static int counter = 1;
    private static long scrambleKey = 8317474558419889921L;

    /**
     * Returns the count from before the call. It adds one only when cursor + 41 is odd, and
     * otherwise stores the same value again.
     */
    static int countRetry(SingularTracker tracker) {
        int step = cursor + 41;
        counter = step % 128;
        int previous;
        int next;
        if ((step % 2 == 0 ? 70 : 57) != 70) {
            previous = tracker.retryCount;
            next = previous + 1;
        } else {
            previous = tracker.retryCount;
            next = previous + 0;
        }
        tracker.retryCount = next;
        int after = cursor + 45;
        counter = after % 128;
        return previous;
    }

    static int getRetryCount(SingularTracker tracker) {
        int step = counter + 89;
        cursor = step % 128;
        int count = tracker.retryCount;
        int after = cursor + 13;
        counter = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 0) {
            ((SingularTracker) null).super$hashCode();
        }
        return count;
    }

    /**
     * Returns dataLoaded as it stands.
     */
    static boolean isDataLoaded(SingularTracker tracker) {
        int step = counter + 21;
        cursor = step % 128;
        boolean done = tracker.dataLoaded;
        int after = cursor + 119;
        counter = after % 128;
        if ((after % 2 == 0 ? 0 : 1) != 0) {
            return done;
        }
        int length = ((Object[]) null).length;
        return done;
    }

    /**
     * Returns requestAttempted and changes no tracker state.
     */
    static boolean isRequestAttempted(SingularTracker tracker) {
        int step = cursor + 43;
        counter = step % 128;
        boolean attempted = tracker.requestAttempted;
        int after = cursor + 93;
        counter = after % 128;
        return attempted;
    }

    @Override
    public final void startTracking(Context context, Traceback traceback) {
        // Both tasks run on the main looper. The retry runs 5000 ms later and only acts if the
        // first request ran but no data has been reported.
        new Handler(Looper.getMainLooper()).post(new AttributionRequest(this, traceback));
        new Handler(Looper.getMainLooper()).postDelayed(new AttributionRetry(this, traceback), 5000L);
        int step = cursor + 95;
        counter = step % 128;
    }

    // Reads Singular's boolean flag and, if set, requests its attribution data.
    static void requestAttribution(SingularTracker tracker, Traceback traceback) {
        int step = counter + 39;
        cursor = step % 128;
        int parity = step % 2;
        fetch: {
            try {
                if ((parity != 0 ? 11 : 68) != 11) {
                    // Uses getFieldOfType's defaults: the first field whose type is exactly
                    // boolean, any modifiers, superclasses included. With no such field the value
                    // is null, the next line throws, and the catch below logs it.
                    Field field = ReflectionUtils.getFieldOfType(Singular.class, boolean.class);
                    field.setAccessible(true);
                    // The argument is ignored for a static field; for an instance field Field.get
                    // throws, which the catch below handles.
                    boolean singularReady = (Boolean) field.get(field.getName());
                    // The attempt is marked before the flag is checked, so a false flag still lets
                    // the delayed retry try again.
                    tracker.requestAttempted = true;
                    if (!singularReady) {
                        break fetch;
                    }
                } else {
                    Field field = ReflectionUtils.getFieldOfType(Singular.class, boolean.class);
                    field.setAccessible(false);
                    boolean singularReady = (Boolean) field.get(field.getName());
                    tracker.requestAttempted = true;
                    if (!singularReady) {
                        break fetch;
                    }
                }
                // The data arrives later through AttributionReceiver.handle, not as a return
                // value.
                Singular.getAttributionData(new AttributionReceiver(tracker, traceback));
            } catch (Throwable e) {
                // Any Throwable is logged and the method returns, so callers never see the
                // exception.
                DebugLogger.logDebugWithJson(decode("").intern(), decode("").intern(), decode("").intern(), e, null);
                return;
            }
        }
        int after = cursor + 35;
        counter = after % 128;
    }

    static void reportAttribution(SingularTracker tracker, Map map, Traceback traceback) {
        int step = cursor + 11;
        counter = step % 128;
        // dataLoaded is set only after the report returns; if the report throws, the flag stays
        // false and a later retry may request again.
        traceback.reportAttribution(decode("").intern(), map, null);
        tracker.dataLoaded = true;
        int after = cursor + 67;
        counter = after % 128;
        if ((after % 2 == 0 ? 93 : 85) != 93) {
            return;
        }
        int unreachable = 98 / 0;
    }

    // Decodes an encoded string; the first char is the key.
    static String decode(String s) {
        // The first char serves as the key. Each later char is XORed with its index times the key
        // and with the low bits of scrambleKey, then narrowed to a char.
        Object source = s;
        int step = cursor + 103;
        counter = step % 128;
        if (step % 2 == 0) {
            ((SingularTracker) null).super$hashCode();
            if (s != null) {
                source = s.toCharArray();
            }
        } else if ((s != null ? 21 : 24) != 24) {
            source = s.toCharArray();
        }
        char[] chars = (char[]) source;
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        int next = counter + 99;
        cursor = next % 128;
        if (next % 2 != 0) {}
        int index = 1;
        while ((index < chars.length ? 1 : 0) != 0) {
            int loopStep = cursor + 75;
            counter = loopStep % 128;
            if (loopStep % 2 == 0) {
                decoded[index / 0] = (char) (int) ((chars[index] & index >>> key) * scrambleKey);
                index += 105;
                continue;
            }
            decoded[index - 1] = (char) (int) (chars[index] ^ index * key ^ scrambleKey);
            index++;
        }
        return new String(decoded);
    }

    private int super$hashCode() {
        return super.hashCode();
    }

    // Starts the Singular tracking on the main thread: asks Singular for its attribution data.
    static final class AttributionRequest extends SafeRunnable {
        private SingularTracker tracker;
        private Traceback traceback;

        AttributionRequest(SingularTracker tracker, Traceback traceback) {
            this.tracker = tracker;
            this.traceback = traceback;
        }

        @Override
        public final void safeRun() {
            requestAttribution(tracker, traceback);
        }
    }

    static final class AttributionRetry extends SafeRunnable {
        private SingularTracker tracker;
        private Traceback traceback;

        AttributionRetry(SingularTracker tracker, Traceback traceback) {
            this.tracker = tracker;
            this.traceback = traceback;
        }

        @Override // com.dralatec.traceback.SafeRunnable
        public final void safeRun() {
            // Runs only when a request was made and no data has arrived.
            if (isRequestAttempted(tracker) && !isDataLoaded(tracker)) {
                try {
                    countRetry(tracker);
                    requestAttribution(tracker, traceback);
                } catch (Exception e) {
                    // Retries every 5 seconds, at most 20 times.
                    if (e instanceof RuntimeException && getRetryCount(tracker) < 20) {
                        // The Handler binds to the current looper, which is the main one because
                        // this task was posted there. The same instance is posted again, so the
                        // count lives in the tracker, not in the task.
                        new Handler().postDelayed(this, 5000L);
                    }
                }
            }
        }
    }

    /**
     * Given to Singular as the receiver for its attribution data; it holds the tracker so a report
     * can set the tracker's dataLoaded flag.
     */
    static final class AttributionReceiver implements AttributionDataHandler {
        private static int cursor;
        private static int counter = 1;
        private static long scrambleKey = 8738205418208766996L;
        private static char[] table = {};
        private SingularTracker tracker;
        private Traceback traceback;

        AttributionReceiver(SingularTracker tracker, Traceback traceback) {
            this.tracker = tracker;
            this.traceback = traceback;
        }

        public final void handle(JSONObject data) {
            int step = cursor + 5;
            counter = step % 128;
            try {
                // Failures in converting the data or in reporting it are logged, and dataLoaded
                // stays false.
                reportAttribution(tracker, JsonUtils.toStringMap(data), traceback);
            } catch (Throwable th) {
                DebugLogger.logError(decode((char) 0, 24, 0).intern(), decode((char) 55914, 31, 24).intern(), th, false);
                return;
            }
            int after = cursor + 37;
            counter = after % 128;
            if ((after % 2 == 0 ? 32 : 61) != 61) {
                ((AttributionReceiver) null).super$hashCode();
            }
        }

        // Decodes n chars of the table starting at offset n2.
        private static String decode(char c, int n, int n2) {
            // Builds n chars from the table starting at n2. Each is XORed with its index times
            // scrambleKey and with c, then narrowed to a char.
            char[] chars = new char[n];
            int i = 0;
            while ((i < n ? 1 : 0) != 0) {
                int step = cursor + 53;
                counter = step % 128;
                chars[i] = (char) (int) (table[n2 + i] ^ i * scrambleKey ^ c);
                i++;
                int after = cursor + 47;
                counter = after % 128;
                if (after % 2 == 0) {}
            }
            return new String(chars);
        }

        private int super$hashCode() {
            return super.hashCode();
        }
    }
}
