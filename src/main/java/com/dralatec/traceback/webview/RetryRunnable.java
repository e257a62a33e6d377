/*
 * Retries install reporting from locally loaded parameters when the AppsFlyer conversion callback
 * has not delivered data, rescheduling itself every 5000 ms after a RuntimeException until twenty
 * attempts have been made.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class RetryRunnable extends SafeRunnable {
	private AppsFlyerTracker owner;
	private Context appContext;
	private Traceback callback;

	RetryRunnable(AppsFlyerTracker owner, Context appContext, Traceback callback) {
		this.owner = owner;
		this.appContext = appContext;
		this.callback = callback;
	}

	@Override
	public final void safeRun() {
		// Nothing to do if wrapping the listener failed or install data was already reported.
		if (!owner.listenerRegistered || owner.dataLoaded) {
			return;
		}

		try {
			owner.retryCount++;
			AppsFlyerTracker.reportInstall(owner, appContext, AppsFlyerTracker.loadParams(appContext), callback);
		} catch (Exception ex) {
			// loadParams throws RuntimeException when no usable referrer or stored JSON exists;
			// retryCount lives on the shared owner, so the twentieth failure stops reposting.
			if (ex instanceof RuntimeException && owner.retryCount < 20) {
				new Handler().postDelayed(this, 5000);
			} else {
				return;
			}
		}
	}
}
