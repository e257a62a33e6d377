/*
 * Watches connectivity broadcasts, keeps a synchronized connected flag and re-broadcasts the
 * outcome through BroadcastRegistry. A no-connectivity intent clears the flag at once. Otherwise a
 * new thread asks ConnectivityManager for the active network and sends one of two StringTable2
 * intents. The action, extra, service and log strings come from decodeString, which reads
 * consecutive slices of charTable.
 */
package com.dralatec.traceback.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

public final class ConnectivityReceiver extends BroadcastReceiver {

	public ConnectivityReceiver(Context context) {
		// Holding the application context lets the worker thread and isNetworkConnected keep
		// running after the context passed to onReceive is gone.
		this.appContext = context.getApplicationContext();
	}


	private boolean connected = false;


	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(decodeString('\0', 36, 0).intern())) {

			LogUtils.LogDebug(tag,
					decodeString('\0', 27, 36).intern());
			// A missing extra counts as false, so the receiver falls through to the network check.
			boolean noConnectivity = intent.getBooleanExtra(
					decodeString('\0', 14, 63).intern()
					, false
			);

			if (noConnectivity) {
				LogUtils.LogDebug(tag, decodeString('\u9d4f', 31, 77).intern());
				BroadcastRegistry.getInstance(context.getApplicationContext()).
						sendBroadcast(new Intent(StringTable2.text16));
				setConnected(false);
			} else {

				// The connectivity check runs off the main thread.
				Thread networkCheckThread = new Thread() {
					@Override
					public void run() {
						// The flag is set before each broadcast, so a listener that calls
						// isConnected sees the new value.
						if (isNetworkConnected()) {
							setConnected(true);
							BroadcastRegistry.getInstance(context.getApplicationContext()).
									sendBroadcast(new Intent(StringTable2.text15));
						} else {
							setConnected(false);
							BroadcastRegistry.getInstance(context.getApplicationContext()).
									sendBroadcast(new Intent(StringTable2.text16));
						}
					}
				};networkCheckThread.start();
			}
		}
	}

	/**
	 * Synchronized because the flag is written both from the receiver thread and from worker
	 * threads.
	 */
	public synchronized boolean isConnected() {
		return connected;
	}

	private synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(
				decodeString('\u83cd', 12, 127).intern());
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (!(networkInfo != null
				&& networkInfo.isConnected()
		)) {
			return false;
		}

		LogUtils.LogDebug(tag, new StringBuilder().append(decodeString('\0', 8, 108).intern())
				.append(networkInfo.getTypeName())
				.append(decodeString('\0', 11, 116).intern()).toString());

		return true;


	}

	private Context appContext;
	private static long secretKey = -1317333661414546766L;
	private static char[] charTable = {

	};

	/**
	 * This runs at class initialization, so it must stay below secretKey and charTable, which
	 * initialize first in textual order.
	 */
	private static
	String tag = decodeString('\0', 27, 139).intern();

	// Decodes an XOR-obfuscated string from the embedded character table.
	private static String decodeString(char obfusKey, int charCount, int offset) {char[] obfusChar =
			new char[charCount]; for(int
			i = 0; i < charCount; i++) {
		// Each char is table[offset + i] XOR (i * secretKey) XOR the key, cast to char.
		obfusChar
				[
				i
				]
				=
				((char)
						(charTable
								[i
										+
										offset] ^ i * (secretKey) ^ obfusKey));
	}


		return new String(obfusChar);}
}
