package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class WebViewTracker2 extends JsBridge {

    private WeakHashMap<View, Boolean> trackedViews = new WeakHashMap<>();
    private Class targetClass;
    private String tagName;

    public WebViewTracker2(Context context, FrameViewTracker frameViewTracker, RemoteConfig remoteConfig, String targetClassName, String tag) {
        super(context, remoteConfig, tag);
        try {
            targetClass = Class.forName(targetClassName);
        } catch (ClassNotFoundException e) {
            LogUtils.LogDebug(decodeLiteral(-1708204750, -1907374199, -91, (byte) 64, (short) 0).intern(), new StringBuilder(decodeLiteral(-1708204723, -1907374213, -88, (byte) 43, (short) 0).intern()).append(targetClassName).append(decodeLiteral(-1708204693, -1907374224, -117, (byte) -68, (short) 0).intern()).append(e.getLocalizedMessage()).toString());
            return;
        }
        FrameViewTracker.ViewListener viewListener = new FrameViewTracker.ViewListener() {
            @Override
            public final void onViewAdded(View view) {
                View targetView = findChildOfType(view, targetClass);
                if (targetView == null || trackedViews.containsKey(targetView) || trackedViews.put(targetView, true) != null) {
                    return;
                }
                trackView(targetView);
            }

            @Override
            public final void onViewRemoved(View view) {
                View targetView = findChildOfType(view, targetClass);
                if (targetView == null || trackedViews.remove(targetView) == null) {
                    return;
                }
                untrackView(targetView);
            }
        };
        new Handler(Looper.getMainLooper()).post(new RegisterListenerTask(frameViewTracker, viewListener));
    }

    final void configure(String apiToken, boolean loadEnabled, boolean legacyMode, List<String> scripts, String webViewTag, boolean deferInjection, boolean ignoreErrors, List<String> blockedUrls) {
        super.configure(apiToken, loadEnabled, legacyMode, scripts, blockedUrls, deferInjection, ignoreErrors, null, true);
        tagName = webViewTag;
    }

    private View findChildOfType(View view, Class type) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (type.isAssignableFrom(child.getClass())) {
                    return child;
                }
                View nested = findChildOfType(child, type);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    private WebView findWebView(View view) {
        List webViews = ViewFinder.collectViews(view, WebView.class, tagName, true, false, null);
        return (webViews == null || !(webViews.size() > 0)) ? null : (WebView) webViews.get(0);
    }

    @Override
    protected final void injectScripts(WebView webView) {
        if (hasApiToken()) {
            super.injectScripts(webView);
        }
    }

    @Override
    protected final boolean hasTrackingEnded() {
        return trackedViews.isEmpty();
    }

    @Override
    protected final boolean isViewSource() {
        return true;
    }

    @Override
    protected final String wrapJsCall(String s) {
        return buildScriptUrl(s);
    }

    private void trackView(final View view) {
        WebView webView;
        clearWebView();
        setViewId(Integer.toHexString(view.hashCode()));
        if (hasApiToken() || isLoadEnabled() || isLegacyMode()) {
            webView = findWebView(view);
            if (webView == null) {
                // Wait for the web view to appear in the layout before attaching to it.
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        try {
                            WebView webView = findWebView(view);
                            if (webView == null) {
                                return;
                            }
                            view.removeOnLayoutChangeListener(this);
                            attachWebView(webView);
                        } catch (Throwable error) {
                            DebugLogger.logError(decodeLayoutLiteral("", "\u0000\u0000\u0000\u0000", "", 0, '\ub6da').intern(), decodeLayoutLiteral("", "\u0000\u0000\u0000\u0000", "", -1427547957, '\u0000').intern(), error, false);
                        }
                    }
                });
                postAdDisplayed(null, view);
                return;
            }
            attachWebView(webView);
            postAdDisplayed(webView, view);
            return;
        }
        postAdDisplayed(null, view);
    }

    private void untrackView(View view) {
        postAdClosed(getWebView(), view);
    }

    // Decodes an obfuscated string literal from the byte table.
    private static String decodeLiteral(int index, int start, int lengthSeed, byte mask, short shift) {
        StringBuilder sb = new StringBuilder();
        int length = lengthSeed + decodeShift;
        boolean fromTable = length == -1;
        length = fromTable ? ((decodeBytes != null) ? (byte) (decodeBytes[decodeKeyB + index] + decodeShift) : (short) (((short[]) null)[decodeKeyB + index] + decodeShift)) : length;
        if (length > 0) {
            int position = index + length - 2 + decodeKeyB + (fromTable ? 1 : 0);
            char item = (char) (start + decodeKeyA);
            sb.append(item);
            for (int i = 1; i < length; i++) {
                if (decodeBytes != null) {
                    item += (byte) (decodeBytes[position--] + shift) ^ mask;
                } else {
                    item += (short) (((short[]) null)[position--] + shift) ^ mask;
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    // Decodes an obfuscated string literal with a key stream built from the key and counter.
    private static String decodeLayoutLiteral(String data, String counter, String key, int counterDelta, char keyMask) {
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] counterChars = counter != null ? counter.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] state = keyChars.clone();
        char[] block = counterChars.clone();
        state[0] = (char) (keyMask ^ state[0]);
        block[2] += (char) counterDelta;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            BlockMixer.mixBlock(state, block, i);
            result[i] = (char) ((long) (dataChars[i] ^ state[(i + 3) % 4]) ^ layoutKey);
        }
        return new String(result);
    }

    @Override
    protected final void putAttachedState(JSONObject json, WebView webView) {

    }

    private static int decodeKeyA = 1907374282;
    private static int decodeKeyB = 1708204750;
    private static int decodeShift = 119;
    private static byte[] decodeBytes = {};
    private static char layoutKey = '\u8996';
}
