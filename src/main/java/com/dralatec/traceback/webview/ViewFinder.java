package com.dralatec.traceback.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views of a class (the web views the trackers hook) in a view tree.
 */
final class ViewFinder {

    // Views of the type in the activity's window, at most limit of them when limit > 0; null when
    // the activity has no window content yet.
    static <T extends View> List<T> findViewsInActivity(Activity activity, Class<T> type, int limit, String tag,
                                                        boolean firstOnly, boolean shownOnly, List<T> exclude) {
        if (activity.getWindow() == null || activity.getWindow().peekDecorView() == null) {
            return null;
        }
        List<T> views = collectViews(activity.getWindow().getDecorView(), type, tag, firstOnly, shownOnly, exclude);
        return limit > 0 && views.size() > limit ? views.subList(0, limit) : views;
    }

    // Views of the type in the tree under root (root included), in depth-first order. A tag, when
    // given, must equal the view's tag; excluded views are skipped.
    static <T extends View> List<T> collectViews(View root, Class<T> type, String tag, boolean firstOnly,
                                                 boolean shownOnly, List<T> exclude) {
        List<T> found = new ArrayList<>();
        collect(root, type, tag, firstOnly, shownOnly, exclude, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, String tag, boolean firstOnly,
                                                 boolean shownOnly, List<T> exclude, List<T> found) {
        if (view == null || (firstOnly && !found.isEmpty()) || (shownOnly && !view.isShown())) {
            return;
        }
        if (type.isInstance(view) && (TextUtils.isEmpty(tag) || tag.equals(view.getTag()))
                && (exclude == null || !exclude.contains(view))) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, tag, firstOnly, shownOnly, exclude, found);
            }
        }
    }
}
