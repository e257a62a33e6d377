/*
 * Posts ad lifecycle events through LocalEventManager as JSON payloads built from the ad object
 * and its type. An impression posts a base payload and a provider payload, while clicks and closes
 * post only the provider payload. Provider payloads extend the base payload with the provider name
 * and the package-name advertiser id type, so every event for one ad object carries the same hash
 * key.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventReporter {

    /**
     * Context passed to every LocalEventManager.post call for the life of the reporter.
     */
    private Context context;
    public AdEventReporter(Context context) {
        this.context = context;
    }

    public final void reportImpression(Object obj, Advertising.AdType AdType, String providerName) {
        LocalEventManager.post(context, Constants.EVENT_IMPRESSION, buildBaseEvent(obj, AdType));
        LocalEventManager.post(context, Constants.EVENT_PROVIDER_IMPRESSION, buildEvent(obj, AdType, providerName));
    }

    public final void reportClick(Object obj, Advertising.AdType AdType, String providerName) {
        LocalEventManager.post(context, Constants.EVENT_PROVIDER_CLICK, buildEvent(obj, AdType, providerName));
    }

    public final void reportClose(Object obj, Advertising.AdType AdType, String providerName) {
        LocalEventManager.post(context, Constants.EVENT_PROVIDER_CLOSE, buildEvent(obj, AdType, providerName));
    }

    private static JSONObject buildBaseEvent(Object obj, Advertising.AdType AdType) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Hex form of obj.hashCode() links the events from one ad object; a hash of 255 is
            // stored as "ff".
            jsonObject.put(Constants.KEY_HASH_CODE, Integer.toHexString(obj.hashCode()));
            // A null type reaches put as a null value, which org.json treats as removing the key
            // rather than storing it.
            jsonObject.put(Constants.KEY_AD_TYPE, AdType != null ? AdType.getValue() : null);
            jsonObject.put(Constants.KEY_SOURCE, decode("", false, 259, 2, 10).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decode("", false, 245, 10, 29).intern(), decode("", false, 246, 11, 25).intern(), e);
        }
        return jsonObject;
    }

    private static JSONObject buildEvent(Object obj, Advertising.AdType AdType, String providerName) {
        JSONObject jsonObject = buildBaseEvent(obj, AdType);
        try {
            jsonObject.put(Constants.KEY_PROVIDER, providerName);
            jsonObject.put(Constants.KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(decode("", false, 245, 10, 29).intern(), decode("", false, 247, 19, 29).intern(), e);
        }
        return jsonObject;
    }

    // Shifts each char, rotates the result left by start positions and optionally reverses it.
    private static String decode(String s, boolean reverse, int shift, int start, int len) {
        char[] ch = s != null ? s.toCharArray() : null;
        char[] data = new char[len];
        for (int i = 0; i < len; i++) {
            data[i] = (char) (ch[i] + shift);
            // Per char, the net effect is adding shift minus 148, wrapping within the char range.
            data[i] -= 148;
        }
        // With len 5 and start 2, "abcde" becomes "cdeab"; a start of 0 leaves the order
        // unchanged.
        if (start > 0) {
            char[] chars2 = new char[len];
            System.arraycopy(data, 0, chars2, 0, len);
            int length = len - start;
            System.arraycopy(chars2, 0, data, length, start);
            System.arraycopy(chars2, start, data, 0, length);
        }
        // Reversal runs after the rotation, so "cdeab" would become "baedc".
        if (reverse) {
            char[] tmp = new char[len];
            for (int i = 0; i < len; i++) {
                tmp[i] = data[(len - i) - 1];
            }
            data = tmp;
        }
        return new String(data);
    }
}
