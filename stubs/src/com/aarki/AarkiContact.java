// Stand-in for Aarki's AarkiContact (an ad service, not rebuilt): it keeps the key it was
// registered with.
package com.aarki;

import android.content.Context;

public final class AarkiContact {
	public static String key;

	private AarkiContact() {}

	public static void registerApp(Context context, String key, String tag) {
		AarkiContact.key = key;
	}
}
