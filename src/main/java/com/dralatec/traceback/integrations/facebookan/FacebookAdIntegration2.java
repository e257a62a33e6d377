package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.DralatecConnector;

/**
 * The second Facebook ad listener that AbstractFacebookIntegration.initialize adds. Its caller gives it
 * no work of its own: the interstitial (FacebookAnAdapter) and native ads (FacebookNativeAdIntegration,
 * NativeAdIntegration) are tracked by the others, so it installs no listener.
 */
final class FacebookAdIntegration2 extends FacebookAdsIntegration {

    FacebookAdIntegration2(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void register() {
    }

    @Override
    public void destroy() {
    }
}
