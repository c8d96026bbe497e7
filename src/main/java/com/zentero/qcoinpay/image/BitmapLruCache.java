package com.zentero.qcoinpay.image;

import android.util.LruCache;

/**
 * LruCache that can be emptied in one call.
 */
public class BitmapLruCache<K, V> extends LruCache<K, V> {
	/**
	 * maxSize counts entries, since sizeOf is not overridden here.
	 */
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	public void clear() {
		evictAll();
	}
}
