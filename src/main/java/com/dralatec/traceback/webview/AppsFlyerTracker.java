package com.dralatec.traceback.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppsFlyerTracker implements AttributionProvider {
	int retryCount = 0;
    boolean dataLoaded = false;
    boolean listenerRegistered = false;

    @Override
    public final void startTracking(Context appContext, Traceback callback) {
		new Handler(Looper.getMainLooper()).post(new InitRunnable(this, appContext, callback));
		new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this, appContext, callback), 5000);
	}

	// Wraps the conversion listener already set on AppsFlyer, unless it is already wrapped.
	static void registerConversionListener(AppsFlyerTracker provider, Context context, Traceback callback) {
		try {
			Field field = ReflectionUtils.getFieldOfType(AppsFlyerLib.getInstance(), AppsFlyerConversionListener.class);
			field.setAccessible(true);
			AppsFlyerConversionListener listener = (AppsFlyerConversionListener) field.get(AppsFlyerLib.getInstance());
			if (!(listener instanceof ConversionListener)) {
				AppsFlyerLib.getInstance().registerConversionListener(context,
						provider.new ConversionListener(context, listener, callback));
			}
			provider.listenerRegistered = true;
		} catch (Throwable ex) {
			DebugLogger.logDebugWithJson(
					unscramble(25, 3, '\u6a1e').intern(),
					unscramble(28, 226, '\u4e26').intern(),
					unscramble(9, 82, '\u009c').intern(),
					ex,
					null
			);
		}
	}

	@SuppressWarnings("unchecked")
	static Map loadParams(Context appContext) throws RuntimeException {
		SharedPreferences preferences = appContext.getSharedPreferences(unscramble(14, 91, '\ud98c'), Context.MODE_PRIVATE);

		String referrer = AppsFlyerProperties.getInstance().getReferrer(appContext);
		if (referrer != null && referrer.length() > 0 && referrer.contains(unscramble(9, 105, '\ud70c'))) {
			return parseReferrer(appContext, referrer);
		}

		String jsonParams = preferences.getString(unscramble(13, 114, '\u0000'), null);
		if(jsonParams != null && jsonParams.length() > 0) {
			return parseJsonParams(jsonParams);
		}

		throw new RuntimeException();
	}

	static void reportInstall(AppsFlyerTracker provider, Context context, Map conversionData, Traceback callback) {
		callback.logEventWithParamsAndId(unscramble(2, 224, '\u83c1'), conversionData, getAppsFlyerUid(context));
		provider.dataLoaded = true;
	}

	public static void addAppsFlyerUid(Context appContext, JSONObject properties) {
		try {
			properties.put(unscramble(3, 0, '\u0000').intern(),
					AppsFlyerTracker.getAppsFlyerUid(appContext));
		} catch (JSONException e) {
			LogUtils.LogError(unscramble(25, 3, '\u6a1e').intern(),
					unscramble(27, 28, '\u548c').intern(), e);
		}
	}

	static String getAppsFlyerUid(Context context) {
		String id = null;
		try {
			AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
			id = appsFlyer.getAppsFlyerUID(context);
		} catch (Throwable ex) {
			DebugLogger.logDebugWithJson(
					unscramble(25, 3, '\u6a1e').intern(),
					unscramble(27, 55, '\ud568').intern(),
					unscramble(9, 82, '\u009c').intern(),
					ex,
					null
			);
		}
		return id;
	}

	static Map<String, String> parseReferrer(Context context, String referrer) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		String[] args = referrer.split(unscramble(1, 127, '\u0000'));

		boolean hasMediaSourceParam = false;
		for (String arg: args) {
			int idx = arg.indexOf(unscramble(1, 128, '\ucdb9'));

			String key;
			if (idx > 0) {
				key = arg.substring(0, idx);
			} else {
				key = arg;
			}

			if (!parameters.containsKey(key)) {
				if (key.equals(unscramble(1, 129, '\u6f26'))) {
					key = unscramble(8, 130, '\u9db3');
				} else if (key.equals(unscramble(3, 138, '\u0000'))) {
					key = unscramble(12, 141, '\u0000');
				} else if (key.equals(unscramble(6, 153, '\u7ee8'))) {
					key = unscramble(6, 159, '\u1c34');
					hasMediaSourceParam = true;
				}

				parameters.put(key, "");
			}

			String value = null;
			if (idx > 0) {
				if (arg.length() > (idx + 1)) {
					value = arg.substring(idx + 1);
				}
			}

			parameters.put(key, value);
		}

		try {
			if(!parameters.containsKey(unscramble(12, 165, '\u6b22'))) {
				long installTimestamp = context
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0)
						.firstInstallTime;

				DateFormat dateFormat = new SimpleDateFormat(unscramble(19, 177, '\u0000'));
				parameters.put(unscramble(12, 165, '\u6b22'), dateFormat.format(new Date(installTimestamp)));
			}
		} catch (Exception ex) {
			//игнорируем
		}

		if(!parameters.containsKey(unscramble(9, 196, '\u47e1'))) {
			parameters.put(unscramble(9, 196, '\u47e1'), unscramble(11, 205, '\u99ff'));
		}

		if(hasMediaSourceParam) {
			parameters.remove((unscramble(12, 141, '\u0000')));
		}

		return parameters;
	}

	static Map<String, String> parseJsonParams(String jsonParams) {
		Map<String, String> parameters = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonParams);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				boolean isIgnore = Arrays.asList(new String[] {unscramble(8, 216, '\ue0a5') }).contains(key);
				if (!isIgnore) {
					parameters.put(key, jsonObject.getString(key));
				}
			}
		} catch (JSONException e) {
			return null;
		}

		return parameters;
	}

	final class ConversionListener implements AppsFlyerConversionListener {
		private Context appContext;
		private AppsFlyerConversionListener delegate;
		private AppsFlyerTracker provider = AppsFlyerTracker.this;
		private Traceback callback;

		ConversionListener(Context appContext, AppsFlyerConversionListener delegate, Traceback callback) {
			this.appContext = appContext.getApplicationContext();
			this.delegate = delegate;
			this.callback = callback;
		}

		@Override
		public final void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			try {
				AppsFlyerTracker.reportInstall(provider, appContext, conversionData, callback);
			} catch (Throwable ex) {
				DebugLogger.logError(
						unscrambleText("").intern(),
						unscrambleText("").intern(),
						ex,
						false
				);
			}

			if (delegate == null) return;
			delegate.onInstallConversionDataLoaded(conversionData);
		}

		@Override
		public final void onInstallConversionFailure(String errorMessage) {
			if (delegate == null) return;
			delegate.onInstallConversionFailure(errorMessage);
		}

		@Override
		public final void onAppOpenAttribution(Map<String, String> map) {
			if (delegate == null) { return; } else { delegate.onAppOpenAttribution(map); }
		}

		@Override
		public final void onAttributionFailure(String s) {
			if (delegate == null) return;
			delegate.onAttributionFailure(s);
		}

		private static long key = -4874513380856962034L;

		private static String unscrambleText(String scrambled) {
			char[] chars = scrambled != null ? scrambled.toCharArray() : null;
			chars = com.dralatec.traceback.integrations.facebookan.CharShuffler.shuffleChars(key, chars);
			for (int i = 4; (i < chars.length); i++) {
				chars[i] = (char)(chars[i] ^ chars[(i % 4)] ^ (i - 4) * key);
			}
			return new String(chars, 4, chars.length - 4);
		}
	}

	// Decodes an obfuscated string stored in the table.
	static String unscramble(int entry0, int entry1, char initKey) {
		char[] decoded = new char[entry0];
		for (int i=0; i < entry0; ++i) {
			decoded[i] = (char) (table[entry1 + i] ^ (i * key) ^ initKey);
		}
		return new String(decoded);
	}

	private static long key = 5808228590579040241L;
	private static char[] table = {};
}
