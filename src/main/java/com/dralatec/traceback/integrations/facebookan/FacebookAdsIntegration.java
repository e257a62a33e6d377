/*
 * Wraps Facebook ad listeners so that clicks and logged impressions are reported as native-ad
 * events before the app's own listener is called. Each event payload starts from createAdInfo,
 * which records a hex hash of the ad and its class's simple name. Impressions also search the ad's
 * fields by reflection for a Uri, store the result in eventCache under that hash, and clicks later
 * merge the cached entry back in. Errors along the way are reported through the agent rather than
 * thrown, and the three static decode helpers supply the string constants used as keys, prefixes
 * and error texts.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Meant to abstract away common functionality of the various Facebook ad integrations.
 */
abstract class FacebookAdsIntegration extends FacebookAdEventTracker {

    /**
     * XOR key for decryptString; it is multiplied by the character index, so it has no effect on
     * the first character of each string.
     */
    private static long stringKey = 2057699576657441456L;
    private static char[] encodedStrings = {};

    /**
     * Flags checked in order by decryptReversed: the first one that is true picks which input is
     * read, and with both set to true the byte input is the one used.
     */
    private static boolean uriCipherUsesBytes = true;
    private static boolean uriCipherUsesChars = true;
    /**
     * Subtracted from each table lookup in decryptReversed after the index is formed.
     */
    private static int uriCipherShift = 172;
    private static char[] uriCipherTable = {};

    /**
     * Key for the block cipher; decryptBlocks hands the cipher a clone, so the shared array itself
     * is never passed in.
     */
    private static int[] blockCipherKey = {};

    FacebookAdsIntegration(DralatecConnector agent) {
        super(agent);
    }

    /**
     * Base for listeners handed to the Facebook SDK; subclasses decide through isTrackedAd which
     * ads count, and each callback is still forwarded to delegate when it is non-null.
     */
    abstract class ForwardingAdListener implements AdListener {

        AdListener delegate;
        /**
         * Remembers only the most recent ad whose impression was reported, weakly, so the ad can
         * still be garbage collected.
         */
        private WeakReference<Ad> lastAdRef;

        ForwardingAdListener(AdListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Errors and loads are forwarded only and produce no event.
         */
        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            // The click payload merges the entry cached by buildDestinationInfo for the same hash,
            // so a click on an ad whose impression found a URL carries the destination fields too.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    JSONObject adInfo = createAdInfo(ad);
                    // Copy from cached entries
                    getAgent().copyJSONEntries(adInfo, eventCache.get(adInfo.optString(EVENT_KEY_AD_HASH)));
                    sendEvent(EVENT_AD_CLICKED,
                            addEventParams(adInfo,
                                    Advertising.AdType.NATIVE, ad.getPlacementId()));
                }
            }, true);

            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // Ads the subclass does not track produce an integration error and no display
                    // event.
                    if (!isTrackedAd(ad)) {
                        getOuter().getAgent().sendErrorForIntegration(decryptBlocks(new int[]{}, 33).intern(),
                                decryptBlocks(new int[]{}, 58).intern(),
                                decryptBlocks(new int[]{}, 8).intern(), null);
                        return;
                    }

                    // We're going to track per ad object, not per ad event.
                    if (lastAdRef != null && lastAdRef.get() == ad) {
                        return;
                    }
                    // Impressions for ads A, A, B, A send three events: only the repeat straight
                    // after A is dropped, because a single reference is kept.
                    lastAdRef = new WeakReference<>(ad);

                    // Collect destination information
                    JSONObject adInfo = createAdInfo(ad);
                    // Copy from destination info!
                    getAgent().copyJSONEntries(adInfo, buildDestinationInfo(ad));
                    sendEvent(EVENT_AD_DISPLAYED,
                            addEventParams(adInfo, Advertising.AdType.NATIVE, ad.getPlacementId()));
                }
            });

            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        public abstract boolean isTrackedAd(Ad ad);

        /**
         * Lets the anonymous runnable reach the enclosing integration explicitly.
         */
        final FacebookAdsIntegration getOuter() {
            return FacebookAdsIntegration.this;
        }
    }

    /**
     * Builds a fresh object on each call; for example, hashCode 255 gives the key value "ff" and
     * -1 gives "ffffffff". A failing put is reported, and the partly filled object is still
     * returned.
     */
    private JSONObject createAdInfo(Ad ad) {
        JSONObject adInfo = new JSONObject();
        try {
            adInfo.put(EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            adInfo.put(decryptString(4, 114, '\0').intern(), ad.getClass().getSimpleName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString(33, 26, '\0').intern(),
                    decryptString(29, 118, '\ubbd9').intern(), decryptString(8, 87, '\0').intern(),
                    e);
        }

        return adInfo;
    }

    /**
     * Removes any cached entry for this hash first, so an ad with no destination URL leaves
     * nothing cached and returns null.
     */
    private JSONObject buildDestinationInfo(Ad ad) {
        JSONObject adInfo = createAdInfo(ad);
        eventCache.remove(adInfo.optString(EVENT_KEY_AD_HASH));

        String destinationUrl = findDestinationUrl(ad);
        if (destinationUrl != null) { // We have destination
            try {
                adInfo.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
                // Only URLs with the decoded prefix have a query parameter URL-decoded into the
                // final URL; a decode failure is reported but keeps the destination URL already
                // stored.
                if (destinationUrl.startsWith(decryptString(17, 0, '\0').intern())) {
                    try {
                        adInfo.put(EVENT_KEY_FINAL_URL, URLDecoder.decode(getAgent().getQueryParameter(destinationUrl, decryptString(4, 17, '\0').intern()), decryptString(5, 21, '\0').intern()));
                    } catch (Exception e) {
                        getAgent().sendErrorForIntegration(decryptString(33, 26, '\0').intern(), decryptString(28, 59, '\0').intern(), decryptString(8, 87, '\0').intern(), e);
                    }
                }
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decryptString(33, 26, '\0').intern(), decryptString(28, 59, '\0').intern(), decryptString(8, 87, '\0').intern(), e);
            }

            // Cached even if a put above failed, so a later click still finds whatever was
            // recorded.
            eventCache.put(adInfo.optString(EVENT_KEY_AD_HASH), adInfo);
            return adInfo;
        } else {
            return null;
        }
    }

    /**
     * A null ad or no match returns null; exceptions from the reflective search are reported and
     * also yield null.
     */
    private String findDestinationUrl(Ad ad) {
        if (ad != null) {
            try {
                ObjectField fieldWithValue = getAgent().getObjectField(ad, new ObjectFieldChecker() {
                    @Override
                    public boolean check(ObjectField objectField) throws UnsupportedEncodingException {
                        // The field type must equal Uri exactly, so fields declared as a subtype
                        // or as Object are skipped even when they hold a Uri.
                        if (!objectField.getField().getType().equals(Uri.class)) {
                            return false;
                        }

                        Uri uri = (Uri)objectField.getValue();
                        return uri != null && uri.toString().startsWith(decryptReversed(null, 127, null, "").intern());
                    }
                }, new FieldGetter() {
                    @Override
                    public Field[] get(Object object) {
                        return getAgent().getFields(object, true);
                    }
                }, defaultFieldNames(), 3);
                if (fieldWithValue != null) {
                    return ((Uri)fieldWithValue.getValue()).toString();
                }
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decryptString(33, 26, '\0').intern(), decryptString(19, 95, '\u32c3').intern(), decryptString(8, 87, '\0').intern(), e);
            }
        }

        return null;
    }

    /**
     * Returns a fixed-size list of one decoded name, passed to getObjectField alongside the
     * checker.
     */
    static List<String> defaultFieldNames() {
        return Arrays.asList(new String[]{decryptString(17, 147, '\0').intern()});
    }

    // Decodes an obfuscated string from the packed character table.
    private static String decryptString(int length, int offset, char mask) {
        // Reads length chars starting at offset; with mask 0, index 0 is the table char itself
        // because 0 * stringKey is 0, while later indices XOR in the low 16 bits of i * stringKey.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedStrings[offset + i] ^ i * stringKey ^ mask);
        }
        return new String(chars);
    }

    // Decodes an obfuscated string stored in reverse order, from bytes, chars or codes.
    private static String decryptReversed(int[] codes, int offset, String chars, String bytesText)
            throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char up to 255 to one byte, but Java bytes are signed, so a char
        // such as 200 becomes -56 before offset is added.
        byte[] bytes = bytesText != null ? bytesText.getBytes("ISO-8859-1") : null;
        char[] charCodes = chars != null ? chars.toCharArray() : null;
        int i = 0;
        if (uriCipherUsesBytes) {
            int length = bytes.length;
            char[] result = new char[length];
            for (; i < length; i++) {
                // Output index i reads the input from its end, so the result comes out in reverse
                // order.
                result[i] = (char) (uriCipherTable[bytes[length - 1 - i] + offset] - uriCipherShift);
            }
            return new String(result);
        }
        if (uriCipherUsesChars) {
            int length = charCodes.length;
            char[] result = new char[length];
            for (; i < length; i++) {
                result[i] = (char) (uriCipherTable[charCodes[length - 1 - i] - offset] - uriCipherShift);
            }
            return new String(result);
        }
        int length = codes.length;
        char[] result = new char[length];
        for (; i < length; i++) {
            result[i] = (char) (uriCipherTable[codes[length - 1 - i] - offset] - uriCipherShift);
        }
        return new String(result);
    }

    // Decodes an obfuscated string packed as pairs of ints, four chars per block.
    private static String decryptBlocks(int[] packed, int length) {
        char[] block = new char[4];
        // Each int holds two chars, high 16 bits first; for example, 4 ints give 8 chars, and
        // length then trims the padding from the last block.
        char[] result = new char[packed.length << 1];
        int[] key = blockCipherKey.clone();
        // The input is expected to have an even length, since the second int of each pair is read
        // at i + 1.
        for (int i = 0; i < packed.length; i += 2) {
            block[0] = (char) (packed[i] >> 16);
            block[1] = (char) packed[i];
            int next = i + 1;
            block[2] = (char) (packed[next] >> 16);
            block[3] = (char) packed[next];
            com.dralatec.traceback.webview.CharBlockCipher.process(block, key, false);
            // Int index i starts its chars at 2i, so the pair at ints 2 and 3 fills result
            // positions 4 to 7.
            int position = i << 1;
            result[position] = block[0];
            result[position + 1] = block[1];
            result[position + 2] = block[2];
            result[position + 3] = block[3];
        }
        return new String(result, 0, length);
    }
}
