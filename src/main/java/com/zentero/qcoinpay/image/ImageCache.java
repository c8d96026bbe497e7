package com.zentero.qcoinpay.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * In-memory LRU cache of drawables keyed by string; with caching disabled, memoryCache stays null
 * and every call is a no-op.
 */
public class ImageCache {
	public static final String TAG = "ImageCache";

	public static final int DEFAULT_MAX_SIZE = 1024 * 1024 * 5;

	public static final boolean DEFAULT_ENABLED = true;

	public BitmapLruCache<String, Drawable> memoryCache;

	public ImageCacheConfig config;

	public static ImageCache sInstance;

	/**
	 * The config only takes effect on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static ImageCache getInstance(ImageCacheConfig cacheConfig) {
		if (sInstance == null) {
			sInstance = new ImageCache(cacheConfig);
		}
		return sInstance;
	}

	public ImageCache(ImageCacheConfig cacheConfig) {
		initMemoryCache(cacheConfig);
	}

	public void put(String key, Drawable drawable) {
		if (key != null && drawable != null && memoryCache != null) {
			// A CountingBitmapDrawable counts as cached while it sits in the cache, and
			// entryRemoved undoes this.
			if (CountingBitmapDrawable.class.isInstance(drawable)) {
				((CountingBitmapDrawable) drawable).setCached(true);
			}
			memoryCache.put(key, drawable);
		}
	}

	public Drawable get(String key) {
		if (memoryCache != null) {
			return memoryCache.get(key);
		}
		return null;
	}

	public void clear() {
		if (memoryCache != null) {
			memoryCache.clear();
			TraceLog.log(TAG, "Memory cache cleared");
		}
	}

	private void initMemoryCache(ImageCacheConfig cacheConfig) {
		this.config = cacheConfig;
		if (cacheConfig.memCacheEnabled) {
			memoryCache = new BitmapLruCache<String, Drawable>(cacheConfig.memCacheSize) {
				@Override
				public int sizeOf(String key, Drawable drawable) {
					int size = ImageCache.sizeOf(drawable);
					// Entries are never sized as zero, so even an empty bitmap occupies one unit
					// of the budget.
					return size == 0 ? 1 : size;
				}

				@Override
				public void entryRemoved(boolean evicted, String key,
						Drawable oldValue, Drawable newValue) {
					if (CountingBitmapDrawable.class.isInstance(oldValue)) {
						((CountingBitmapDrawable) oldValue).setCached(false);
					}
				}
			};
		}
	}

	/**
	 * Returns the bitmap's byte footprint, e.g. 100x100 ARGB_8888 gives 400 * 100 = 40000 bytes.
	 */
	public static int sizeOf(Drawable drawable) {
		Bitmap bitmap = null;
		if (BitmapDrawable.class.isInstance(drawable)) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = ViewUtils.toBitmap(drawable);
		}

		if (VersionUtils.isKitKatOrLater()) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static class ImageCacheConfig {

		public int memCacheSize = DEFAULT_MAX_SIZE;

		public boolean memCacheEnabled = DEFAULT_ENABLED;

		/**
		 * Set the memory cache size based on a percentage of the max available
		 * VM memory. Eg. setting percent to 0.2 would set the memory cache to
		 * 20% of the application's available memory.<br>
		 * Throws {@link IllegalArgumentException} if percent is < 0.05 or
		 * percent is > 0.8.<br>
		 * This value should be set between 0.05 and 0.8
		 * 
		 * @param percent
		 *            Percent of available app memory to use to size memory
		 *            cache
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.05f || percent > 0.8f) {
				throw new IllegalArgumentException(
						"setMemCacheSizePercent - "
								+ "percent must be "
								+ "between 0.05 and 0.8 (inclusive)");
			}
			// The size is in bytes, e.g. 0.5 of a 64 MB heap gives 33554432.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
