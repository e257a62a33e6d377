// Stand-in for the Singular SDK's AttributionDataHandler: receives the attribution data.
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject data);
}
