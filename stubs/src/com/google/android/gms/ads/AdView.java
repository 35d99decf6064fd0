// Stand-in for AdMob's banner AdView (an ad service, not rebuilt): it serves no ads, draws a
// plain placeholder, and tells its listener after loadAd returns, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;
	public int requests;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No ad size or unit id is checked, unlike the real view, which throws.
	 */
	public void loadAd(AdRequest request) {
		requests++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	public void setAdListener(AdListener listener) { this.listener = listener; }

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(224, 224, 224));
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.65f, paint);
	}
}
