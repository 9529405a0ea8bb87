package com.cyvomex.recognizer.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, read through the ConnectivityManager a dialog sets. Without one, nothing says the
 * network is down.
 */
public final class NetCheck {

	public static ConnectivityManager connectivity = null;

	public static boolean isNetActive() {
		if (connectivity == null) {
			return true;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiActive() {
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
