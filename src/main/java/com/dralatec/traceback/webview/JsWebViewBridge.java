package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

/**
 * A Bridge that implements the JS <-> Java interaction via a WebView.
 */
public final class JsWebViewBridge {

	private static long decodeKey = 4861320422124263837L;
	private static char[] decodeChars = {};

	HashMap<String, JsCallback> callbacks = new HashMap<String, JsCallback>();
	String lastError;
	WebView webView;
	private Handler mainHandler;
	private boolean released;

	public JsWebViewBridge(final Context context) {
		synchronized (this) {

			mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new SafeRunnable() {
				@Override
				public final void safeRun() {
					if (!released) {
						webView = createWebView(context);
					}
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private WebView createWebView(Context context) {
		WebView result = null;
		try {
			result = new WebView(context);
		} catch(Exception ex) {
			lastError = (ex.getClass().getName() + decodeString('\u0000', 2, 0).intern() + ex.getLocalizedMessage());
			return null;
		}
		result.setWillNotDraw(true);

		WebSettings settings = result.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName(decodeString('\u4edd', 5, 2).intern());

		result.setWebChromeClient(new ChromeClient(this));
		result.addJavascriptInterface(new JsInterfaceBridge(this), decodeString('\u7178', 13, 7).intern());

		result.loadUrl(decodeString('\u0000', 11, 20).intern());

		return result;
	}

	final void runOnMain(Runnable runnable) {
		Handler threadHandler = getHandler();
		if (threadHandler == null) {
			return;
		}
		boolean onMainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
		if (onMainThread) {
			runnable.run();
		} else {
			threadHandler.post(runnable);
		}
	}

	final void callJs(JsCallback callback, String jsFunction, Object... args) {
		final String script = MessageFormatter.format(jsFunction, args);

		runOnMain(new ScriptCallRunnable(this, script, callback));
	}

	private synchronized Handler getHandler() {
		return mainHandler;
	}

	public final void release() {
		released = true;
		if (webView == null) {
			return;
		}
		webView.removeJavascriptInterface(decodeString('\u7178', 13, 7).intern());
		webView.loadUrl(decodeString('\u0000', 11, 20).intern());
		webView.stopLoading();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			webView.freeMemory();
		webView.clearHistory();
		webView.removeAllViews();
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
	}

	/**
	 * Escapes the script and wraps it into the call that reports its result under the given callback id.
	 */
	static String buildCallScript(String callbackId, String script) {
		String escapedScript = script.replace(decodeString('\u0000', 1, 31).intern(), decodeString('\u0000', 2, 32).intern())
				.replace(decodeString('\u0000', 1, 34).intern(), decodeString('\u0000', 2, 35).intern())
				.replace(decodeString('\u0000', 2, 37).intern(), decodeString('\u0000', 3, 39).intern())
				.replace(decodeString('\ufd9f', 1, 42).intern(), decodeString('\u401e', 3, 43).intern());
		return String.format(decodeString('\u0000', 126, 46).intern(), decodeString('\u7178', 13, 7).intern(), callbackId, escapedScript,
				decodeString('\u42c2', 22, 172).intern(), decodeString('\u7178', 13, 7).intern(), callbackId, decodeString('\u42c2', 22, 172).intern());
	}

	// Decodes an obfuscated string constant.
	static String decodeString(char seed, int length, int offset) {
		char[] decoded = new char[length];
		for (int i = 0; i < length; i++) {
			decoded[i] = (char) (decodeChars[offset + i] ^ i * decodeKey ^ seed);
		}
		return new String(decoded);
	}

	/**
	 * Builds a JS call from a function and its arguments.
	 */
	static final class MessageFormatter {
		private static long decodeKey = 5052671796882744822L;
		private static char[] decodeChars = {};

		public static String format(String function, Object... args) {
			StringBuilder arguments = new StringBuilder();
			for (int i = 0; i < args.length; i++) {
				Object arg = args[i];
				if (i > 0) {
					arguments.append(decodeString('\u0000', 2, 0).intern());
				}
				arguments.append(arg != null ? toJsValue(arg) : "null");
			}
			return String.format(decodeString('\u03e6', 6, 2).intern(), function, arguments);
		}

		// Strings are escaped and quoted, numbers are kept, anything else becomes null.
		private static String toJsValue(Object value) {
			String result = "null";
			if (!(value instanceof String)) {
				try {
					Double.parseDouble(value.toString());
					result = value.toString();
				} catch (NumberFormatException e) {}
			} else {
				String escaped = ((String) value).replace(decodeString('\uf18c', 1, 8).intern(), decodeString('\u0000', 2, 9).intern())
						.replace(decodeString('\u653f', 1, 11).intern(), decodeString('\u8f58', 2, 12).intern())
						.replace(decodeString('\u0000', 1, 14).intern(), decodeString('\ua3c3', 2, 15).intern())
						.replace(decodeString('\u0000', 1, 17).intern(), decodeString('\u500d', 2, 18).intern());
				result = String.format(decodeString('\u66b5', 4, 20).intern(), escaped);
			}
			return result;
		}

		// Decodes an obfuscated string constant.
		private static String decodeString(char seed, int length, int offset) {
			char[] decoded = new char[length];
			for (int i = 0; i < length; i++) {
				decoded[i] = (char) (decodeChars[offset + i] ^ i * decodeKey ^ seed);
			}
			return new String(decoded);
		}
	}
}
