package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

// Starts the AppsFlyer tracking on the main thread: wraps the app's conversion listener.
final class InitRunnable extends SafeRunnable {
	private AppsFlyerTracker owner;
	private Context appContext;
	private Traceback callback;

	InitRunnable(AppsFlyerTracker owner, Context appContext, Traceback callback) {
		this.owner = owner;
		this.appContext = appContext;
		this.callback = callback;
	}

	@Override
	public final void safeRun() {
		AppsFlyerTracker.registerConversionListener(owner, appContext, callback);
	}
}
