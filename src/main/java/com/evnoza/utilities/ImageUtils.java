package com.evnoza.utilities;

import android.graphics.BitmapFactory;

public final class ImageUtils {

	private ImageUtils() {}

	/**
	 * The largest power of two that keeps both sides of the decoded image at least as large as
	 * the requested size; for example 400x300 asked at 100x100 gives 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 1 means decode at full size; this is the answer whenever half the image is already
		// smaller than the request.
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Halving first keeps each side at or above the request: 200x200 asked at 50x50 has halves
		// of 100 and gives 4 (100/4 = 25 stops the loop), decoding to 50x50.
		while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
