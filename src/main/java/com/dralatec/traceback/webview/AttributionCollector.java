/*
 * Polls the Adjust SDK for the install attribution and, once it exists, hands it to a Traceback as
 * a map of field names to string values together with the Adjust device id. startTracking stores a
 * retry task and posts a first attempt on the main looper. collectAttribution either reports and
 * then drops the handler and the retry task, or re-posts the task five seconds later while
 * retryEnabled is set. collectFields reads the attribution object reflectively, and decodeString
 * rebuilds string arguments at run time with BlockMixer.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AttributionCollector implements AttributionProvider {
    /**
     * Re-runs collectAttribution with the Traceback given to startTracking; it is nulled after a
     * successful report.
     */
    Runnable retryRunnable;

    @Override
    public final void startTracking(final Context context, final Traceback traceback) {
        final AttributionCollector attributionCollector = this;
        // Stored before the first attempt is posted, so a first attempt that finds no attribution
        // can re-post it.
        attributionCollector.retryRunnable = new SafeRunnable() {
            @Override
            public final void safeRun() {
                collectAttribution(attributionCollector, traceback);
            }
        };
        // The first attempt is posted rather than run inline, so it runs later on the main
        // looper's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                collectAttribution(AttributionCollector.this, traceback);
            }
        });
        int sequence = nextSequence + 83;
        lastSequence = sequence % 128;
        if (sequence % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }

    /**
     * Read under the class lock before each re-post; while it is true, polling goes on until
     * attribution exists.
     */
    boolean retryEnabled = true;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    // Reports the Adjust attribution once available, otherwise retries after a delay.
    static void collectAttribution(AttributionCollector collector, Traceback traceback) {
        try {
            AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
            if (attribution != null) {
                traceback.reportAttribution(decodeString('\ua035', "\0\0\0\0", "", "", 0).intern(), collectFields(attribution), fetchAdid());
                // Dropping both references ends polling, since this path returns before any retry
                // is posted.
                collector.mainHandler = null;
                collector.retryRunnable = null;
                return;
            }
            synchronized (AttributionCollector.class) {
                if (collector.retryEnabled) {
                    // Example: if attribution appears 12 seconds after startTracking, attempts run
                    // at about 0, 5, 10 and 15 seconds, and the fourth one reports.
                    collector.mainHandler.postDelayed(collector.retryRunnable, 5000L);
                }
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Reads only fields declared on the object's own class, not inherited ones. Null values are
     * skipped. A field that cannot be accessed, or that holds a non-String value, throws inside
     * the try and is simply left out of the map.
     */
    static Map<String, String> collectFields(Object obj) {
        Map<String, String> hashMap = new HashMap<>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            int sequence = nextSequence + 31;
            lastSequence = sequence % 128;
            try {
                Object value = field.get(obj);
                if (sequence % 2 == 0) {
                    ((AttributionCollector) null).superHashCode();
                }
                if (value != null) {
                    // The value is read a second time here; the String cast throws
                    // ClassCastException for other types.
                    hashMap.put(field.getName(), (String) field.get(obj));
                }
            } catch (Exception unused) {
            }
            nextSequence = (lastSequence + 17) % 128;
        }
        lastSequence = (nextSequence + 31) % 128;
        return hashMap;
    }

    private static int nextSequence;
    private static int lastSequence = 1;

    /**
     * Returns Adjust's device id. Any Throwable from the SDK is logged and turned into null, so
     * the report still goes ahead without an id.
     */
    static String fetchAdid() {
        int sequence = lastSequence + 9;
        nextSequence = sequence % 128;
        try {
            String adid;
            if (sequence % 2 != 0) {
                adid = Adjust.getAdid();
                ((AttributionCollector) null).superHashCode();
            } else {
                adid = Adjust.getAdid();
            }
            return adid;
        } catch (Throwable th) {
            LogUtils.LogError(decodeString('\0', "\0\0\0\0", "", "", 0).intern(),
                    decodeString('\0', "\0\0\0\0", "", "", 0).intern(), th);
            return null;
        }
    }

    private static char cipherKey = '\u79b9';

    static String decodeString(char seed, String counter, String data, String state, int offset) {
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] counterChars = null;
        if (counter != null) {
            int sequence = lastSequence + 95;
            nextSequence = sequence % 128;
            if (sequence % 2 != 0) {
                counterChars = counter.toCharArray();
                Object[] objArr = null;
                int length = objArr.length;
            } else {
                counterChars = counter.toCharArray();
            }
            nextSequence = (lastSequence + 67) % 128;
        }
        // Working copies leave the callers' arrays unchanged. A null state or counter makes clone
        // throw, so both must be given; state needs at least one char and counter at least three.
        char[] workState = stateChars.clone();
        char[] workCounter = counterChars.clone();
        workState[0] = (char) (seed ^ workState[0]);
        workCounter[2] = (char) (workCounter[2] + offset);
        char[] result = new char[dataChars.length];
        int index = 0;
        while (index < dataChars.length) {
            BlockMixer.mixBlock(workState, workCounter, index);
            // Each output char is the data char XORed with state slot (index+3)%4 after BlockMixer
            // updates the state, and then XORed with cipherKey; index 0 uses slot 3 and index 1
            // uses slot 0.
            result[index] = (char) ((long) (dataChars[index] ^ workState[(index + 3) % 4]) ^ cipherKey);
            index++;
        }
        String decoded = new String(result);
        int sequence = nextSequence + 105;
        lastSequence = sequence % 128;
        if (sequence % 2 == 0) {
            int zero = 68 / 0;
        }
        return decoded;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
