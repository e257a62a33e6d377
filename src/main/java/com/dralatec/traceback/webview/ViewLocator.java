package com.dralatec.traceback.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

/**
 * Looks up the views the integrations ask the agent for.
 */
final class ViewLocator {

    // The web view at or under the activity's view with the given id, tagged with name when a
    // name is given.
    static WebView findWebView(Activity activity, int id, String name) {
        View root = activity.findViewById(id);
        return root == null ? null : findFirst(root, WebView.class, name, false);
    }

    // The first view of the type at or under root; only shown views when shownOnly is set.
    static <E extends View> E findView(View root, Class<E> type, boolean shownOnly) {
        return findFirst(root, type, null, shownOnly);
    }

    private static <E extends View> E findFirst(View root, Class<E> type, String tag, boolean shownOnly) {
        List<E> views = ViewFinder.collectViews(root, type, tag, true, shownOnly, null);
        return views.isEmpty() ? null : views.get(0);
    }
}
