/*
 * Counts how many caches and views hold a bitmap drawable and recycles its bitmap once both counts
 * are zero or below. Counts change under the object's lock before recycleIfUnused checks them; a
 * drawable never marked cached is never recycled here, so display counting alone cannot free it.
 */
package com.zentero.qcoinpay.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class CountingBitmapDrawable extends BitmapDrawable {
	public static final String TAG = "CountingBitmapDrawable";

	public boolean wasCached;

	public int displayCount = 0;

	public int cacheCount = 0;

	public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheCount++;
				wasCached = true;
			} else {
				cacheCount--;
			}
		}
		recycleIfUnused();
	}

	public void setDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayCount++;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}

	private synchronized void recycleIfUnused() {
		if (displayCount <= 0 && cacheCount <= 0 && wasCached
				&& hasValidBitmap()) {
			TraceLog
					.log(
							TAG,
							"No longer being used or cached so recycling. "
									+ toString());
			// After this the bitmap cannot be drawn, so no holder may still use it.
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
