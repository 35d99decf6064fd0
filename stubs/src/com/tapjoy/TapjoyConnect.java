// Stand-in for Tapjoy's TapjoyConnect (an ad service, not rebuilt): it keeps the app id it was
// started with.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {
	public static String appId;

	private TapjoyConnect() {}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyConnect.appId = appId;
	}
}
