/*
 * Shared base of the AdMob ad listener. captureAdUnitId walks an ad object's fields through the
 * agent's field search and stores the first String shaped like an ad unit id on the
 * AdMobAdIntegration subclass. buildExtrasData and extractExtraObject turn the ad's extras into
 * JSON and find the object that carries destination data. buildEventData and handleAdClick merge
 * these into one event and send it, and postOnMainThread queues work for the main looper.
 */
package com.dralatec.traceback.integrations.admob;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AdMob ad listener's helpers: the ad unit id search, the ad's extras and the event data.
 */
abstract class AdIntegrationBase extends ConnectorAdListener {

    static final String EVENT_KEY_AD_UNIT_ID = "ad_unit_id";
    /**
     * Whole-string match: "ca-app-pub-123/456" matches, but the same text with a leading space or
     * an extra trailing segment does not.
     */
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    AdIntegrationBase(IntegrationAgent agent) {
        super(agent);
    }

    // The packages whose objects the field searches descend into.
    static List<String> adUnitPattern() {
        return Arrays.asList("com.google.android.gms.ads");
    }

    static boolean isAdUnitId(String value) {
        return AD_UNIT_ID.matcher(value).matches();
    }

    // Sets the listener's ad unit id from the first String field under source that holds one.
    final void captureAdUnitId(Object source) {
        // The cast means this method only works when the runtime class is AdMobAdIntegration; any
        // other subclass fails here with ClassCastException.
        AdMobAdIntegration integration = (AdMobAdIntegration) this;
        // Once an id is stored it is kept. Later calls return at once, so the first id found wins.
        if (integration.adUnitId != null || source == null) {
            return;
        }
        ObjectField field = getAgent().getObjectField(source, new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField objectField) {
                return objectField.getField().getType().equals(String.class)
                        && objectField.getValue() != null && isAdUnitId((String) objectField.getValue());
            }
        }, new FieldGetter() {
            @Override
            public Field[] get(Object object) {
                return getAgent().getFields(object, true);
            }
        }, adUnitPattern(), 4);
        if (field != null) {
            integration.adUnitId = (String) field.getValue();
        }
    }

    // The ad's extras: a JSON object, or a String that holds one; anything else gives null.
    static JSONObject buildExtrasData(Object source) {
        try {
            if (source instanceof JSONObject) {
                // Rebuilt from its text, so the result is a separate object and later puts into
                // the event cannot change the caller's extras.
                return new JSONObject(source.toString());
            }
            // The brace test on the trimmed text keeps plain strings from being parsed. A string
            // that starts with a brace but is malformed is logged at debug level and gives null.
            if (source instanceof String && ((String) source).trim().startsWith("{")) {
                return new JSONObject((String) source);
            }
        } catch (JSONException e) {
            LogUtils.LogDebug(AdIntegrationBase.class.getSimpleName(), "extras are not JSON: " + e.getLocalizedMessage());
        }
        return null;
    }

    // The first JSON object among the extras that tells where the ad leads.
    static JSONObject extractExtraObject(JSONObject extras) {
        // Depth-first search. The object itself is returned if it holds any of the three keys;
        // otherwise each nested object is searched in the order keys() yields them, and the first
        // hit wins. For example, {"a": {"b": {destination url key: ...}}} returns the innermost
        // object. extras must not be null.
        if (extras.has(EVENT_KEY_DESTINATION_URL) || extras.has(EVENT_KEY_FINAL_URL) || extras.has(EVENT_KEY_ADVERTISER_ID)) {
            return extras;
        }
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            JSONObject inner = extras.optJSONObject(keys.next());
            JSONObject found = inner == null ? null : extractExtraObject(inner);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    final JSONObject buildEventData(JSONObject data, Advertising.AdType adType, String adUnitId, JSONObject extras) {
        // Extras are copied in first, so the fixed keys put below take precedence over entries of
        // the same name. With org.json, a null adUnitId or adType removes that key rather than
        // storing null.
        getAgent().copyJSONEntries(data, extras);
        try {
            data.put(EVENT_KEY_AD_UNIT_ID, adUnitId);
            data.put(EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            data.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            data.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            data.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(AdIntegrationBase.class.getSimpleName(), "can't build event data: " + e.getLocalizedMessage());
        }
        return data;
    }

    final void handleAdClick(JSONObject userInfo, Advertising.AdType adType, String adUnitId, JSONObject extras, JSONObject extraData) {
        // Entries are layered in this order: userInfo, then extraData, then extras and the fixed
        // keys inside buildEventData.
        JSONObject clickData = getAgent().copyJSONObject(userInfo);
        getAgent().copyJSONEntries(clickData, extraData);
        sendEvent(EVENT_AD_CLICKED, buildEventData(clickData, adType, adUnitId, extras));
    }

    final void postOnMainThread(Runnable runnable) {
        // A new Handler on the main looper is made per call. The runnable runs later through the
        // queue, not inline, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
