package com.dralatec.traceback.webview;

import android.webkit.JavascriptInterface;

/**
 * The object the bridge's web view calls back with the result of each script call; the result
 * goes to the call's callback on the main thread.
 */
final class JsInterfaceBridge {
    final JsWebViewBridge webBridge;

    JsInterfaceBridge(JsWebViewBridge webBridge) {
        this.webBridge = webBridge;
    }

    @JavascriptInterface
    public final void onResult(String key, String response) {
        webBridge.runOnMain(new JsResponseRunnable(this, key, response));
    }
}
