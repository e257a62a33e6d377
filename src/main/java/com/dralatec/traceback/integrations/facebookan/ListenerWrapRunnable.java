/*
 * Defers a listener wrap for one native ad. When run, it hands the stored ad to
 * NativeAdIntegration.wrapListenerField, which leaves an already wrapped listener alone.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.SafeRunnable;

final class ListenerWrapRunnable extends SafeRunnable {
    private NativeAdBase adBase;
    private NativeAdIntegration owner;

    ListenerWrapRunnable(NativeAdIntegration nativeAdIntegration, NativeAdBase nativeAdBase) {
        super();
        owner = nativeAdIntegration;
        adBase = nativeAdBase;
    }

    @Override
    public final void safeRun() {
        owner.wrapListenerField(adBase);
    }
}
