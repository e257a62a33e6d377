package com.dralatec.traceback.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dralatec.traceback.LogUtils;

/**
 * Chrome client of the bridge's hidden web view: its console output goes to the debug log.
 */
final class ChromeClient extends WebChromeClient {
    private final JsWebViewBridge bridge;

    ChromeClient(JsWebViewBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        LogUtils.LogDebug(bridge.getClass().getSimpleName(), message.message() + " (" + message.sourceId() + ':' + message.lineNumber() + ')');
        return true;
    }
}
