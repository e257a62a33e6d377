package com.dralatec.traceback.webview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dralatec.traceback.FrameListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's resumed activity: its window's root view is added when the activity resumes
 * and removed when it pauses, and each frame it draws is told to the frame listeners.
 */
public final class FrameViewTracker implements Application.ActivityLifecycleCallbacks, ViewTreeObserver.OnPreDrawListener {

    public interface ViewListener {
        void onViewAdded(View view);

        void onViewRemoved(View view);
    }

    private final List<ViewListener> viewListeners = new CopyOnWriteArrayList<>();
    private final List<FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private Activity current;

    public FrameViewTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    final void addViewListener(ViewListener listener) {
        viewListeners.add(listener);
        if (current != null) {
            listener.onViewAdded(current.getWindow().getDecorView());
        }
    }

    final void addFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    final void removeFrameListener(FrameListener listener) {
        frameListeners.remove(listener);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        current = activity;
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnPreDrawListener(this);
        for (ViewListener listener : viewListeners) {
            listener.onViewAdded(root);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().removeOnPreDrawListener(this);
        if (current == activity) {
            current = null;
        }
        for (ViewListener listener : viewListeners) {
            listener.onViewRemoved(root);
        }
    }

    @Override
    public final boolean onPreDraw() {
        Activity activity = current;
        if (activity != null) {
            for (FrameListener listener : frameListeners) {
                listener.onFrame(activity);
            }
        }
        return true;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
