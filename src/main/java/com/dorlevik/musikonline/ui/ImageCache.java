/*
 * Keeps decoded bitmaps in three memory-bounded LRU caches behind a lazily created singleton.
 * getCover serves round covers sized to half the screen width. On a miss it decodes the file
 * through decodeScaled, and it falls back to a default cover drawable when that fails.
 */
package com.dorlevik.musikonline.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.application.AppManager;

public class ImageCache {

	private LruCache<String, Bitmap> thumbCache;
	private LruCache<String, Bitmap> listCache;
	private LruCache<String, Bitmap> coverCache;

	/**
	 * The holder class is initialised on the first getInstance call, and the JVM makes that
	 * initialisation thread-safe.
	 */
	private static class Holder {
		private static ImageCache instance = new ImageCache();
	}

	private ImageCache() {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Each cache is capped at an eighth of the heap limit in kilobytes, matching the kilobyte
		// units of sizeOf; a 256 MB limit gives 262144 KB and 32768 KB per cache.
		int cacheSize = maxMemory / 8;
		thumbCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return weigh(key, value);
			}

			protected int weigh(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}

		};

		listCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return weigh(key, value);
			}

			protected int weigh(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}

		};

		coverCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return weigh(key, value);
			}

			protected int weigh(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}

		};
	}

	public static ImageCache getInstance() {
		return Holder.instance;
	}

	public Bitmap getCover(String path) {
		Bitmap bitmap;

		if (TextUtils.isEmpty(path)) {
			// The default cover is cached under the key "null", so it is decoded only once and,
			// unlike file covers, is not made circular.
			bitmap = coverCache.get("null");

			if (bitmap == null) {
				bitmap = BitmapUtil.scaleAndCrop(BitmapFactory.decodeResource(AppManager.getContext().getResources(), R.drawable.play_page_default_cover), ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenWidth() / 2);
				coverCache.put("null", bitmap);
			}
		} else {
			bitmap = coverCache.get(path);

			if (bitmap == null) {
				Bitmap loadBitmap = decodeScaled(path, ScreenUtils.getScreenWidth() / 2);

				// When the file cannot be decoded, the default cover is used and cached under this
				// path, so the same file is not decoded again.
				if (loadBitmap == null) {
					bitmap = getCover(null);
				} else {
					bitmap = BitmapUtil.toCircle(BitmapUtil.scaleAndCrop(loadBitmap, ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenWidth() / 2));
				}

				coverCache.put(path, bitmap);
			}
		}

		return bitmap;
	}

	private Bitmap decodeScaled(String path, int maxSize) {
		Bitmap bmp;
		BitmapFactory.Options opt;
		int scale;
		opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		bmp = BitmapFactory.decodeFile(path, opt);
		// The first pass reads only the bounds, and the longer side divided by maxSize gives the
		// sample size. For example, 2000x1500 with maxSize 540 gives 3, which the decoder rounds
		// down to a power of two. Values below one, including those from an unreadable file,
		// become 1.
		scale = opt.outWidth > opt.outHeight ? opt.outWidth : opt.outHeight;
		scale /= maxSize;

		if (scale < 1) {
			scale = 1;
		}

		opt.inSampleSize = scale;
		opt.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(path, opt);
		return bmp;
	}
}
