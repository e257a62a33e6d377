/*
 * A WeakHashMap subclass that stores entries normally, but first schedules a ViewRefRunnable on
 * the main thread for each value put into it.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class ViewTrackingMap extends WeakHashMap {
    final CacheMapInstaller installer;

    ViewTrackingMap(CacheMapInstaller cacheMapInstaller, Map map) {
        super(map);
        installer = cacheMapInstaller;
    }

    @Override
    public final Object put(Object key, Object value) {
        // Keys must be Views and values must be WeakReferences, or these casts throw before
        // anything is stored.
        View view = (View) key;
        WeakReference weakReference = (WeakReference) value;
        installer.owner.runOnMainThread(new ViewRefRunnable(this, weakReference));
        return super.put(view, weakReference);
    }
}
