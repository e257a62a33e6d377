/*
 * Public AdMob entry point. It adds only the version constants that IntegrationAgent's getters
 * return, and passes context and agent straight to it.
 */
package com.dralatec.traceback.integrations.admob;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback integration with AdMob.
 */
public final class TracebackAdMob extends IntegrationAgent {

    public static final String CONNECTOR_VERSION = "3.0.3";
    public static final String MIN_AGENT_VERSION = "3.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "11.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "17.2.1";

    public TracebackAdMob(Context context, IAgent agent) {
        super(context, agent);
    }
}
