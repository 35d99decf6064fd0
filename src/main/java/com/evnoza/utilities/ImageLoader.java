/*
 * Loads image files into ImageViews off the main thread, checking a shared ImageCache first. While
 * a load runs, the view shows the placeholder wrapped in a LoadedDrawable that weakly points back
 * to the running task, so the view itself records which load owns it. A new request for the same
 * view cancels a task for another path but keeps one for the same path. A finished task caches its
 * result and updates the view only if that view still belongs to it.
 */
package com.evnoza.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader {

	private static final String LOG_TAG = "ImageLoader";
	private ImageCache cache;
	private Bitmap placeholder;
    /**
     * -1 means unset. Subsampling is applied only when both width and height have been set.
     */
    private int imageWidth  = -1;
    private int imageHeight = -1;

	public ImageLoader(ImageCache cache, Bitmap placeholder) {
		super();
		this.cache = cache;
		this.placeholder = placeholder;
	}
	
	public void setImageWidth(final int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public void setImageHeight(final int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void load(final String path, final ImageView imageView) {
		final Bitmap bitmap = cache.getBitmapFromCache(path);
		
		if(bitmap == null) {
            forceLoad(path, imageView);
		} else {
			// A cache hit still cancels any pending load for a different path, so that load cannot
			// later overwrite this bitmap.
			cancelPotentialLoad(path, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

    public void forceLoad(final String path, final ImageView imageView) {
        if(path == null) {
            imageView.setImageDrawable(null);
        } else {
            if (cancelPotentialLoad(path, imageView)) {
                final BitmapLoaderTask task = new BitmapLoaderTask(imageView);
                final LoadedDrawable loadedDrawable = new LoadedDrawable(placeholder, task);

                imageView.setImageDrawable(loadedDrawable);
                // Reserves 156 pixels of height while the placeholder shows.
                imageView.setMinimumHeight(156);

                task.execute(path);
            }
        }
    }

	/**
	 * Returns false only when the view's running task already targets the same path, so no
	 * duplicate task starts. A task whose path is still null, because doInBackground has not
	 * begun, is cancelled as well.
	 */
	private static boolean cancelPotentialLoad(final String path, final ImageView imageView) {
		final BitmapLoaderTask bitmapLoaderTask = getBitmapLoaderTask(imageView);

		if (bitmapLoaderTask != null) {
			final String bitmapPath = bitmapLoaderTask.path;
			if ((bitmapPath == null) || (!bitmapPath.equals(path))) {
				bitmapLoaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}
	
	private static BitmapLoaderTask getBitmapLoaderTask(final ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadedDrawable) {
				final LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getBitmapLoaderTask();
			}
		}
		return null;
	}
	
	class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {
		private String path;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapLoaderTask(final ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}
		
		@Override
		protected Bitmap doInBackground(final String... params) {
			path = params[0];
			return loadBitmap(path);
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			// Caching happens before the ownership check, so the result is stored even when the
			// view has since been given another load.
			cache.addBitmapToCache(path, bitmap);
			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapLoaderTask bitmapLoaderTask = getBitmapLoaderTask(imageView);
				// If the view was recycled for another path or garbage-collected, its drawable no
				// longer points to this task, and the view is left alone. A cancelled or failed
				// load shows the placeholder.
				if ((this == bitmapLoaderTask) && (imageView != null)) {
					imageView.post(new Runnable() {
						
						@Override
						public void run() {
							if(isCancelled() || bitmap == null) {
								imageView.setImageBitmap(placeholder);					
							} else {
								imageView.setImageBitmap(bitmap);								
							}
						}
					});
				}
			}
		}

	}

	static class LoadedDrawable extends BitmapDrawable {
		private final WeakReference<BitmapLoaderTask> bitmapLoaderTaskReference;

		public LoadedDrawable(final Bitmap placeholder, final BitmapLoaderTask bitmapLoaderTask) {
			super(placeholder);
			bitmapLoaderTaskReference =
					new WeakReference<BitmapLoaderTask>(bitmapLoaderTask);
		}

		public BitmapLoaderTask getBitmapLoaderTask() {
			return bitmapLoaderTaskReference.get();
		}
	}

	/**
	 * Decode the image file at the given path, subsampled to the configured size if one is set.
	 *
	 * @param path The path of the image file to decode.
	 * @return The decoded bitmap or null if decoding failed.
	 */
	Bitmap loadBitmap(final String path) {

		// Decodes twice. The first pass, with inJustDecodeBounds, reads only the dimensions into
		// options. The second pass decodes the image with the sample size ImageUtils derives from
		// them. Any exception leaves the result null.
		Bitmap bm = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            if(imageWidth!=-1 && imageHeight!=-1) {
                // Calculate inSampleSize
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, imageWidth, imageHeight);
            }
            bm = BitmapFactory.decodeFile(path, options);
		} catch (final Exception e) {
            e.printStackTrace();
        }
		return bm;
	}
	
}
