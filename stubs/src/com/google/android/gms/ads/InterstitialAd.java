// Stand-in for AdMob's InterstitialAd (an ad service, not rebuilt): it shows nothing; `shown`
// counts show() calls, and the listener is told after loadAd returns, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	public static int shown;
	private AdListener listener;

	public InterstitialAd(Context context) {}

	/**
	 * Ignored here; the real class needs it set before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	public void setAdListener(AdListener listener) { this.listener = listener; }

	public void show() { shown++; }
}
