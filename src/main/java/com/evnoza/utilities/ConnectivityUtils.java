package com.evnoza.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helpers only; the private constructor stops instances.
 */
public final class ConnectivityUtils {

	private ConnectivityUtils() {}

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isConnected(Context context) {
		// getSystemService can return null, for example where the service is absent, so the
		// manager is checked before use.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, as in airplane mode, counts as not connected rather than failing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
