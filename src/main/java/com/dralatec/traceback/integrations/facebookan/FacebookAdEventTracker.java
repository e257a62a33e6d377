/*
 * Enriches event JSON with connector details and finds an ad string inside a Facebook Audience
 * Network ad view for a connector-based listener. findAdString asks the agent to walk the ad
 * view's declared fields up to a depth of 4. It stops at the first field whose value gives a
 * result from extractAdString. extractAdString reads the first regex-matching string held by a
 * DisplayAdController, or, if that class cannot be loaded, tests a String value against the same
 * regex. Two static checks accept a url by its prefix and reject it when its decoded form starts
 * with other prefixes. Every literal comes from decodeString, and the static counters are
 * rewritten along many of these paths.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

abstract class FacebookAdEventTracker extends ConnectorAdListener {
    // Control-flow counters updated along the code paths
    private static int flowCounter = 1;
    /**
     * Multiplied by each character's index in decodeString, so the character at index 0 gets no
     * contribution from this key.
     */
    private static long xorKey = -4929777096873733927L;
    private static int flowIndex;
    private static char[] stringTable = {};
    Map<String, JSONObject> eventCache = new HashMap<>();

    /**
     * Static bridge that lets the anonymous checker in findAdString reach the private
     * extractAdString on a given tracker; it returns whatever that call returns.
     */
    static String extractAdStringOf(FacebookAdEventTracker tracker, Object objectToCheck) {
        int step = flowCounter + 67;
        flowIndex = step % 128;
        String result;
        if (step % 2 != 0) {
            result = tracker.extractAdString(objectToCheck);
            // Deliberate fault on this branch
            ((FacebookAdEventTracker) null).superHashCode();
        } else {
            result = tracker.extractAdString(objectToCheck);
        }
        int step2 = flowCounter + 19;
        flowIndex = step2 % 128;
        return result;
    }

    FacebookAdEventTracker(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Fills eventJSON in place and returns the same object: a decoded key mapped to vId, the ad
     * type's numeric value, the connector name, a decoded constant under EVENT_KEY_IV, and the SDK
     * version. When adType is null, null is put under EVENT_KEY_AD_TYPE, which with org.json
     * removes that key instead of storing a value.
     */
    final JSONObject addEventParams(JSONObject eventJSON, Advertising.AdType adType, String vId) {
        int step = flowCounter + 75;
        flowIndex = step % 128;
        try {
            eventJSON.put(decodeString('\0', 0, 11).intern(), vId);
            String str = EVENT_KEY_AD_TYPE;
            Integer adTypeValue = null;
            if (adType != null) {
                int step2 = flowIndex + 13;
                flowCounter = step2 % 128;
                if (step2 % 2 != 0) {
                    adTypeValue = adType.getValue();
                } else {
                    adTypeValue = adType.getValue();
                    ((FacebookAdEventTracker) null).superHashCode();
                }
                int step3 = flowIndex + 77;
                flowCounter = step3 % 128;
            }
            eventJSON.put(str, adTypeValue);
            eventJSON.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            eventJSON.put(EVENT_KEY_IV, decodeString('\uac36', 11, 5).intern());
            eventJSON.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
            return eventJSON;
        } catch (JSONException e) {
            // A JSONException is logged and the partly filled object is still returned, so entries
            // put before the failing put remain.
            LogUtils.LogError(decodeString('\u7cd2', 16, 25).intern(),
                    decodeString('\ufa6a', 41, 27).intern() + e.getLocalizedMessage());
        }
        return eventJSON;
    }

    /**
     * A null or empty url returns false at once. Otherwise it must start with one of two decoded
     * prefixes, and isUrlEncodedMatch must report no match, for the result to be true.
     */
    static boolean isAcceptableUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith(decodeString('\0', 68, 12).intern())) {
                int step = flowIndex + 7;
                flowCounter = step % 128;
                if (!url.startsWith(decodeString('\0', 80, 16).intern())) {
                    return false;
                }
            }
            if (!isUrlEncodedMatch(url)) {
                int step = flowCounter + 85;
                flowIndex = step % 128;
                return true;
            }
        }
        return false;
    }

    /**
     * The charset name passed to URLDecoder is picked from the string table by the parity of the
     * counter step.
     */
    static boolean isUrlEncodedMatch(String url) {
        int step = flowIndex + 63;
        flowCounter = step % 128;
        String str;
        if (step % 2 == 0) {
            str = decodeString('\0', 35, 4).intern();
        } else {
            str = decodeString('\0', 96, 5).intern();
        }
        try {
            // If decoding throws, for example on a malformed percent escape or an unknown charset
            // name, the url is tested exactly as it was passed in.
            url = URLDecoder.decode(url, str);
        } catch (Exception e) {
            // keep the undecoded url
        }
        if (!TextUtils.isEmpty(url)) {
            int step2 = flowIndex + 11;
            flowCounter = step2 % 128;
            boolean prefixMatch;
            if (step2 % 2 == 0) {
                prefixMatch = url.startsWith(decodeString('\0', 11, 106).intern());
            } else {
                prefixMatch = url.startsWith(decodeString('\0', 101, 58).intern());
            }
            // A match on either prefix alternative or on the third decoded prefix makes
            // isAcceptableUrl reject the url.
            if (prefixMatch || url.startsWith(decodeString('\0', 159, 59).intern())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the string extractAdString reads from the first field value the agent's search
     * accepts, or null when no field qualifies.
     */
    final String findAdString(Object adView) {
        final FacebookAdEventTracker tracker = this;
        ObjectFieldChecker discoveryChecker = new ObjectFieldChecker() {
            @Override
            public final boolean check(ObjectField field) {
                return field.getValue() != null && extractAdStringOf(tracker, field.getValue()) != null;
            }
        };
        // The getter lists only each object's own declared fields, not inherited ones. One decoded
        // name is passed in a list, and 4 is the last argument.
        ObjectField objField = getAgent().getObjectField(adView, discoveryChecker, new FieldGetter() {
            @Override
            public final Field[] get(Object o) {
                return o.getClass().getDeclaredFields();
            }
        }, Arrays.asList(new String[]{decodeString('\0', 218, 13).intern()}), 4);
        if (objField != null) {
            int step = flowCounter + 11;
            flowIndex = step % 128;
            // extractAdString runs again on the found value because the checker only reports that
            // a match exists, not the string itself.
            return extractAdString(objField.getValue());
        }
        int step = flowIndex + 79;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            return null;
        }
        int fault = 50 / 0;
        return null;
    }

    /**
     * The regex is picked from the string table by the parity of the counter step.
     */
    private String extractAdString(Object objectToCheck) {
        int step = flowIndex + 65;
        flowCounter = step % 128;
        String regex;
        if (step % 2 == 0) {
            regex = decodeString('\ufed6', 26965, 24).intern();
        } else {
            regex = decodeString('\ufed6', 231, 12).intern();
        }
        try {
            // While DisplayAdController loads, any object that is not one yields null without
            // reaching the String fallback.
            if (!DisplayAdController.class.isInstance(objectToCheck)) {
                return null;
            }
            String extraInfo = getAgent().getFirstString(objectToCheck, regex);
            int step2 = flowIndex + 101;
            flowCounter = step2 % 128;
            if (step2 % 2 == 0) {
                ((FacebookAdEventTracker) null).superHashCode();
            }
            return extraInfo;
        } catch (NoClassDefFoundError e) {
            // Facebook SDK class unavailable: fall back to matching the value itself
        }
        // Reached only after NoClassDefFoundError. The candidate is then returned when the whole
        // of it matches the regex, because matches() needs a full match.
        if (String.class.isInstance(objectToCheck)) {
            String candidate = (String) objectToCheck;
            if (Pattern.compile(regex).matcher(candidate).matches()) {
                int step3 = flowCounter + 75;
                flowIndex = step3 % 128;
                if (step3 % 2 != 0) {
                    ((FacebookAdEventTracker) null).superHashCode();
                }
                return candidate;
            }
        }
        return null;
    }

    // Decodes an entry of the string table
    private static String decodeString(char initialValue, int startPos, int len) {
        char[] carr = new char[len];
        int index = 0;
        while (index < len) {
            int step = flowIndex + 71;
            flowCounter = step % 128;
            // Each character is the table entry at startPos plus index, XORed with index times
            // xorKey and with initialValue, then cut to 16 bits by the char cast.
            carr[index] = (char) (int) (stringTable[startPos + index] ^ index * xorKey ^ initialValue);
            index++;
            int step2 = flowIndex + 109;
            flowCounter = step2 % 128;
        }
        return new String(carr);
    }

    /**
     * Calls the superclass hashCode directly, so no override in a subclass is used.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
