package com.dralatec.traceback;

import org.json.JSONObject;

// Adds data to an event before the agent sends it.
public interface EventExpander {
    JSONObject getDataToExpand(JSONObject event);
}
