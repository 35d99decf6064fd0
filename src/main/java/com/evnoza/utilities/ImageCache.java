package com.evnoza.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by path, the least recently used dropped first once the cache holds an eighth of the
 * heap.
 */
public class ImageCache {

	/**
	 * The limit and sizeOf are both in bytes: with a 64 MB heap the cache holds up to 8 MB of
	 * pixels.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes entries by their pixel bytes, so a 200x200 ARGB_8888 bitmap counts as 160,000
			// and not as one entry.
			return bitmap.getByteCount();
		}
	};

	public Bitmap getBitmapFromCache(String path) {
		// A null path is a miss, never a lookup.
		return path == null ? null : cache.get(path);
	}

	/**
	 * A failed decode (null bitmap) is not cached, so the next load tries again.
	 */
	public void addBitmapToCache(String path, Bitmap bitmap) {
		// Null paths are skipped as well, so no entry is ever stored under a null key.
		if (path != null && bitmap != null) {
			cache.put(path, bitmap);
		}
	}
}
