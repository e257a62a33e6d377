/*
 * Hooks native ads so that their listener callbacks pass through a forwarding wrapper. The
 * constructor schedules CacheMapInstaller on the main thread, and that installer calls
 * findCacheField. The replaced map then creates ViewRefRunnable tasks, which locate each view's
 * NativeAdBase and call wrapListenerField. register, destroy and setupListeners do nothing, so all
 * hooking starts from the constructor. Reflection failures are reported through the agent's
 * sendErrorForIntegration and turned into null or false results rather than exceptions.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * NativeAdIntegration impelements a FacebookAdsIntegration for Native ads.
 *
 */
final class NativeAdIntegration extends FacebookAdsIntegration {
    NativeAdIntegration(DralatecConnector connector) {
        super(connector);
        // Each constructed instance schedules its own installer, so a map replacement is attempted
        // once per integration object.
        runOnMainThread(new CacheMapInstaller(this));
    }

    @Override
    public final void register() {
        // Nothing to do for native ads.
    }

    /**
     * Finds the static weak hash map that the Facebook SDK keeps for native ads. It is found through
     * the type of the first Object field of NativeAdBase, and is later replaced by a map whose keys
     * are the views.
     */
    final Field findCacheField() {
        Field fieldOfType = null;
        try {
            // The second search runs on the declared type of the field found here, not on
            // NativeAdBase itself.
            fieldOfType = getAgent().getFirstFieldOfType(NativeAdBase.class, Object.class, false);
        } catch (Exception e) {
            // A failure leaves fieldOfType null, so the method falls through to return null.
            getAgent().sendErrorForIntegration(decode(29, (byte) 2, "").intern(),
                    decode(25, (byte) 101, "").intern(), decode(8, (byte) 8, "").intern(), e);
        }

        if (fieldOfType != null) {
            Field field;
            try {
                field = getAgent().getFirstFieldOfType(fieldOfType.getType(),
                        WeakHashMap.class, 8, 0);
            } catch (Exception e) {
                // The field is reset to null, so a failed second lookup also yields null.
                field = null;
                getAgent().sendErrorForIntegration(decode(29, (byte) 2, "").intern(),
                        decode(25, (byte) 101, "").intern(), decode(8, (byte) 8, "").intern(), e);
            }
            return field;
        }
        return null;
    }

    /**
     * Wraps the listener of a native ad unless it is already wrapped. Returns true only when a new
     * wrapper was set.
     */
    final boolean wrapListenerField(NativeAdBase nativeAdBase) {
        // The boxed result stays null when no listener field is found or an exception occurs, and
        // the final check maps that to false.
        Boolean result = null;

        try {
            // The checker matches only fields whose declared type is exactly NativeAdListener, not
            // subtypes or AdListener.
            ObjectField listenerObjectField = getAgent().getObjectField(nativeAdBase, new ObjectFieldChecker() {
                @Override
                public final boolean check(ObjectField objectField) {
                    return objectField.getField().getType().equals(NativeAdListener.class);
                }
            }, new FieldGetter() {
                @Override
                public final Field[] get(Object o) {
                    return getAgent().getFields(o, true);
                }
            }, defaultFieldNames(), 4);

            if (listenerObjectField != null) {
                // Access is opened before the value is read and replaced, since the listener field
                // may be private.
                listenerObjectField.getField().setAccessible(true);
                NativeAdListener originalListener = (NativeAdListener) listenerObjectField.getValue();
                // Skipping listeners that are already wrapped keeps repeated calls for the same ad
                // from stacking wrappers.
                if (originalListener instanceof NativeAdListenerWrapper) {
                    return false;
                }

                // A null listener is still wrapped; onMediaDownloaded below then skips forwarding.
                NativeAdListenerWrapper wrapper = new NativeAdListenerWrapper(originalListener);
                listenerObjectField.setValue(wrapper);
                result = true;
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode(29, (byte) 2, "").intern(),
                    decode(43, (byte) 112, "").intern(), decode(8, (byte) 8, "").intern(), e);
        }

        return result != null && result;
    }

    @Override
    public final void destroy() {
        // Nothing to do for native ads.
    }

    @Override
    public final void setupListeners() {
        // Nothing to do for native ads.
    }

    // Decodes an obfuscated string pair by pair over the character table.
    private static String decode(int length, byte shift, String encoded) {
        char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        char[] table = charTable;
        char key = charKey;
        char[] output = new char[length];
        // An odd length leaves the last character unpaired, so it is shifted on its own and the
        // loop covers only the even prefix. For example, length 29 handles index 28 here and then
        // pairs indices 0 to 27.
        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = input[i];
                char second = input[i + 1];
                // Equal characters in a pair are only shifted; unequal ones are mapped through the
                // table by row and column under charKey.
                if (first == second) {
                    output[i] = (char) (first - shift);
                    output[i + 1] = (char) (second - shift);
                } else {
                    // Row and column come from dividing by charKey and taking the remainder.
                    int firstRow = ModularIndex.divide(first, key);
                    int firstColumn = ModularIndex.remainder(first, key);
                    int secondRow = ModularIndex.divide(second, key);
                    int secondColumn = ModularIndex.remainder(second, key);
                    // With the same column, each row is moved by wrapIndex while the column stays.
                    if (firstColumn == secondColumn) {
                        int firstIndex = ModularIndex.linearIndex(ModularIndex.wrapIndex(firstRow, key), firstColumn, key);
                        int secondIndex = ModularIndex.linearIndex(ModularIndex.wrapIndex(secondRow, key), secondColumn, key);
                        output[i] = table[firstIndex];
                        output[i + 1] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        int firstIndex = ModularIndex.linearIndex(firstRow, ModularIndex.wrapIndex(firstColumn, key), key);
                        int secondIndex = ModularIndex.linearIndex(secondRow, ModularIndex.wrapIndex(secondColumn, key), key);
                        output[i] = table[firstIndex];
                        output[i + 1] = table[secondIndex];
                    } else {
                        int firstIndex = ModularIndex.linearIndex(firstRow, secondColumn, key);
                        int secondIndex = ModularIndex.linearIndex(secondRow, firstColumn, key);
                        output[i] = table[firstIndex];
                        output[i + 1] = table[secondIndex];
                    }
                }
            }
        }
        return new String(output);
    }

    /**
     * This ForwardingAdListener forwards native ad callbacks and treats NativeAdBase ads as tracked ads.
     */
    final class NativeAdListenerWrapper extends ForwardingAdListener implements NativeAdListener {
        public NativeAdListenerWrapper(AdListener adListener) {
            super(adListener);
        }

        @Override
        public final void onMediaDownloaded(Ad ad) {
            // The cast holds because wrapListenerField builds wrappers only from NativeAdListener
            // values.
            if (delegate != null) {
                ((NativeAdListener) delegate).onMediaDownloaded(ad);
            }
        }

        @Override
        public final boolean isTrackedAd(Ad ad) {
            // Other ad types passing through this listener are not tracked.
            return ad instanceof NativeAdBase;
        }
    }

    /**
     * decode reads this table at the indices ModularIndex.linearIndex computes, and charKey is the
     * divisor for rows and columns.
     */
    private static char[] charTable = {};
    private static char charKey = 6;
}
