/*
 * Handles one view entry added to the replaced cache map. On run it resolves the weak reference,
 * then searches the view's fields for a NativeAdBase using NativeAdFieldChecker and
 * AgentFieldGetter, and wraps that ad's listener. When this first wrap succeeds, it posts a second
 * attempt to the main thread through ListenerWrapRunnable. A cleared reference or a search with no
 * match ends the task without any effect.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;

/**
 * ViewRefRunnable is an internal class that is designed to contain all information required to safely
 * track and wrap ads for any View that was added to the cache field.
 *
 */
final class ViewRefRunnable extends SafeRunnable {
    /**
     * The reference comes from the map value, so a view collected before the task runs yields null
     * and is skipped.
     */
    private WeakReference viewRef;

    ViewTrackingMap parent;

    ViewRefRunnable(ViewTrackingMap viewTrackingMap, WeakReference weakReference) {
        super();
        parent = viewTrackingMap;
        viewRef = weakReference;
    }

    @Override
    public final void safeRun() {
        if (viewRef != null) {
            NativeAdBase nativeAdBase = null;
            Object viewObject = viewRef.get();
            if (viewObject != null) {
                NativeAdIntegration parentIntegration = parent.installer.owner;
                ObjectField nativeAdObjectField = parentIntegration.getAgent().getObjectField(viewObject, new NativeAdFieldChecker(parentIntegration),
                        new AgentFieldGetter(parentIntegration), FacebookAdsIntegration.defaultFieldNames(),
                        3);
                if (nativeAdObjectField != null) {
                    nativeAdBase = (NativeAdBase) nativeAdObjectField.getValue();
                }
                // The cast above relies on NativeAdFieldChecker having accepted only NativeAdBase
                // values.
                if (nativeAdBase != null) {
                    boolean wrapped = parentIntegration.wrapListenerField(nativeAdBase);
                    if (wrapped) {
                        parentIntegration.postOnMainThread(new ListenerWrapRunnable(parentIntegration, nativeAdBase));
                    }
                }
            }
        }
    }
}
