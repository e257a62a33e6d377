/*
 * Base AdMob connector. initialize registers an AdMobAdIntegration around this connector, and the
 * version getters read the constants on TracebackAdMob. Changing the supported versions therefore
 * means editing that class, not this one.
 */
package com.dralatec.traceback.integrations.admob;

import android.content.Context;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.google.android.gms.ads.MobileAds;

/**
 * The AdMob connector: adds the AdMob ad listener and reports the Google Mobile Ads SDK's version.
 */
abstract class IntegrationAgent extends DralatecConnector {

    IntegrationAgent(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        addAdListener(new AdMobAdIntegration(this));
    }

    @Override
    public String getConnectorName() {
        return "AdMob";
    }

    @Override
    public String getConnectorDisplayName() {
        return "AdMob";
    }

    @Override
    public String getConnectorVersion() {
        return TracebackAdMob.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // Read from the Google Mobile Ads SDK on each call, so it reports the library actually
        // bundled.
        return MobileAds.getVersionString();
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackAdMob.MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackAdMob.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackAdMob.SDK_MAX_SUPPORTED_VERSION;
    }
}
