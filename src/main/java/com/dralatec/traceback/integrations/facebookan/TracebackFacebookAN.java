/*
 * Connects a Traceback agent to Facebook Audience Network by handing the Android context and agent
 * to the shared Facebook integration base class.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback integration with Facebook Audience Network.
 */
public final class TracebackFacebookAN extends AbstractFacebookIntegration {

    /**
     * The version bounds are only declared here, and this class makes no check against them.
     */
    public static final String CONNECTOR_VERSION = "3.0.3";
    public static final String MIN_AGENT_VERSION = "3.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "4.22.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "4.99.1";

    public TracebackFacebookAN(Context context, IAgent agent) {
        super(context, agent);
    }
}
