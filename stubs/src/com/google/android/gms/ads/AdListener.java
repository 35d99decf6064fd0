// Stand-in for AdMob's AdListener (an ad service, not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
	/**
	 * Only onAdLoaded exists; the real class has more callbacks.
	 */
	public void onAdLoaded() {}
}
