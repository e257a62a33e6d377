// Stand-in for the Singular SDK: only the members this project calls.
package net.singular.sdk;

import org.json.JSONObject;

public class Singular {
    // Whether the SDK is initialized; the project reads it by reflection (the only boolean field).
    private static boolean initialized;
    // The attribution data received from Singular, null until then.
    static JSONObject attributionData;

    public static void getAttributionData(AttributionDataHandler handler) {
        if (attributionData != null) {
            handler.handle(attributionData);
        }
    }
}
