/*
 * AdColony connector. initialize registers an AdColonyAdListener built around this connector. The
 * getters report its name, its own version, the minimum agent version and the span of AdColony SDK
 * versions it declares support for. The SDK's actual version is read from AdColony at call time.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;

/**
 * Traceback integration with AdColony: adds the AdColony ad listener.
 */
public final class TracebackAdColony extends DralatecConnector {

    public static final String CONNECTOR_VERSION = "3.0.3";
    public static final String MIN_AGENT_VERSION = "3.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "3.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "4.99.9";

    public TracebackAdColony(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        addAdListener(new AdColonyAdListener(this));
    }

    @Override
    public String getConnectorName() {
        return "AdColony";
    }

    @Override
    public String getConnectorDisplayName() {
        return "AdColony";
    }

    @Override
    public String getConnectorVersion() {
        return CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // Asked of the AdColony SDK on each call rather than stored, so it reflects the library
        // bundled with the app.
        return AdColony.getSDKVersion();
    }

    @Override
    public String getMinAgentVersion() {
        return MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return SDK_MAX_SUPPORTED_VERSION;
    }
}
