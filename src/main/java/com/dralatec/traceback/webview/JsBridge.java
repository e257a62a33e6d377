package com.dralatec.traceback.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the web view trackers. It holds the web view found in the tracked activity or view,
 * injects the configured scripts into it and posts the tracker's events (web view attached, ad
 * displayed, ad closed) as local events named after the tracker's tag, with the web view and the
 * tracked activity or view as parameters.
 */
abstract class JsBridge {
    private final Context context;
    private final String tag;
    private WeakReference<WebView> webView = new WeakReference<>(null);
    private String viewId;

    private String apiToken;
    private boolean loadEnabled;
    private boolean legacyMode;
    private List<String> scripts = new ArrayList<>();
    private List<String> blockedUrls = new ArrayList<>();
    private boolean deferInjection;
    private boolean ignoreErrors;
    private JSONObject extraData;
    private boolean inlineScripts;

    JsBridge(Context context, RemoteConfig config, String tag) {
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    // scripts are script code when inlineScripts is set, else script URLs; nothing is injected
    // into pages whose URL starts with a blocked prefix; extraData goes into every event.
    void configure(String apiToken, boolean loadEnabled, boolean legacyMode, List<String> scripts,
                   List<String> blockedUrls, boolean deferInjection, boolean ignoreErrors,
                   JSONObject extraData, boolean inlineScripts) {
        this.apiToken = apiToken;
        this.loadEnabled = loadEnabled;
        this.legacyMode = legacyMode;
        this.scripts = scripts != null ? scripts : new ArrayList<String>();
        this.blockedUrls = blockedUrls != null ? blockedUrls : new ArrayList<String>();
        this.deferInjection = deferInjection;
        this.ignoreErrors = ignoreErrors;
        this.extraData = extraData;
        this.inlineScripts = inlineScripts;
    }

    // Whether the source of the events is a view (rather than an activity).
    protected abstract boolean isViewSource();

    protected abstract String wrapJsCall(String jsCall);

    protected abstract void putAttachedState(JSONObject state, WebView webView);

    // Whether tracking has ended: events found late are then dropped.
    protected abstract boolean hasTrackingEnded();

    final boolean hasApiToken() {
        return !TextUtils.isEmpty(apiToken);
    }

    final boolean isLoadEnabled() {
        return loadEnabled;
    }

    final boolean isLegacyMode() {
        return legacyMode;
    }

    final boolean shouldIgnoreErrors() {
        return ignoreErrors;
    }

    final WebView getWebView() {
        return webView.get();
    }

    final void clearWebView() {
        webView.clear();
    }

    final void setViewId(String viewId) {
        this.viewId = viewId;
    }

    final void attachWebView(WebView view) {
        if (view == null) {
            return;
        }
        webView = new WeakReference<>(view);
        JSONObject state = new JSONObject();
        putAttachedState(state, view);
        post(LocalEventConsts.EVENT_INTG_WEBVIEW_ATTACHED, state, view, null);
        injectScripts(view);
    }

    // A javascript: URL that runs the script code, or loads the script from its URL.
    final String buildScriptUrl(String script) {
        if (inlineScripts) {
            return "javascript:" + script;
        }
        return "javascript:(function(){var s=document.createElement('script');s.src=" + JSONObject.quote(script)
                + ";document.head.appendChild(s);})()";
    }

    protected void injectScripts(final WebView view) {
        String url = view.getUrl();
        for (String prefix : blockedUrls) {
            if (url != null && url.startsWith(prefix)) {
                return;
            }
        }
        for (final String script : scripts) {
            Runnable load = new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(wrapJsCall(script));
                }
            };
            if (deferInjection) {
                view.post(load);
            } else {
                load.run();
            }
        }
    }

    protected void postAdDisplayed(WebView view, Object source) {
        postAdDisplayedWithData(new JSONObject(), view, source);
    }

    final void postAdDisplayedWithData(JSONObject data, WebView view, Object source) {
        post(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA, data, view, source);
    }

    // An event for a web view found after tracking began; dropped once tracking has ended.
    final void postCustomEvent(JSONObject data, WebView view, Activity activity) {
        if (!hasTrackingEnded()) {
            postAdDisplayedWithData(data, view, activity);
        }
    }

    protected void postAdClosed(WebView view, Object source) {
        post(LocalEventConsts.EVENT_INTG_AD_CLOSED, new JSONObject(), view, source);
    }

    private void post(String event, JSONObject data, WebView view, Object source) {
        try {
            data.put(JsonKeys.VIEW_ID, viewId);
            if (source != null) {
                data.put(isViewSource() ? JsonKeys.VIEW_CLASS : JsonKeys.ACTIVITY_CLASS, source.getClass().getName());
            }
        } catch (JSONException e) {
            LogUtils.LogError(getClass().getSimpleName(), e.toString());
        }
        LocalEventManager.post(context, event + tag, JsonUtils.merge(data, extraData), view, source);
    }
}
