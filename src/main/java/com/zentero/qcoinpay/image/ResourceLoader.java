/*
 * Loads images by packed integer id from one asset file of concatenated encoded images, scaling
 * each to the screen density and caching it in a shared ImageCache sized at half the VM's maximum
 * memory. getDrawable checks that cache, else decodeDrawable picks a density variant from the id's
 * upper bits, finds its bytes through the file's offset table, and decodes a bitmap or nine-patch.
 * release clears the cache and nulls the statics so the next getInstance rebuilds them.
 */
package com.zentero.qcoinpay.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.qcoinpay.utils.SdkInfo;

import java.io.DataInputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ResourceLoader {
	public static final String TAG = "LoadResource";

	public static ResourceLoader s;

	public static ImageCache imageCache;

	public Context context;

	public static Lock lock;

	public static final int MASK_SHORT = 0x0000FFFF;

	public static final int MASK_HIGH_NIBBLE = 0x0F000000;

	public static final int MASK_MID_NIBBLE = 0x00F00000;

	public static final int MASK_LOW_NIBBLE = 0x000F0000;

	public static final int SHIFT_HIGH_NIBBLE_BITS = 8;

	public static final int SHIFT_MID_NIBBLE_BITS = 4;

	public static final int SHIFT_LOW_NIBBLE_BITS = 3;

	public static int densityScale = 0;

	public static int densityDpi = 0;

	public static int[] densityShifts = null;

	public static ResourceLoader getInstance(Context context) {
		if (s == null) {
			lock = new ReentrantLock();
			try {
				lock.lock();
				if (s == null) {
					s = new ResourceLoader(context);
				}
			} finally {
				lock.unlock();
			}
		}
		if (imageCache == null) {
			ImageCache.ImageCacheConfig cacheConfig = new ImageCache.ImageCacheConfig();
			cacheConfig.setMemCacheSizePercent(0.5f);
			// ImageCache.getInstance returns any existing instance, so this config only applies
			// when that cache is first built.
			imageCache = ImageCache.getInstance(cacheConfig);
		}

		return s;
	}

	public void release() {
		imageCache.clear();
		lock = null;
		s = null;
		imageCache = null;
	}

	public ResourceLoader(Context context) {
		this.context = context;
	}

	public void loadIntoImageView(ImageView imageView, int resId) {
		try {
			imageView.setImageDrawable(getDrawable(resId));
		} catch (Exception e) {
			TraceLog.log(TAG, "", e);
		}
	}

	public void loadIntoBackground(View view, int resId) {
		try {
			view.setBackgroundDrawable(getDrawable(resId));
		} catch (Exception e) {
			TraceLog.log(TAG, "--Exception--", e);
		}
	}

	public Drawable getDrawable(int resId) {
		String hash = String.valueOf(resId);
		if (imageCache != null) {
			Drawable cachedDrawable = imageCache.get(hash);
			if (cachedDrawable != null) {
				// A hit returns a new drawable built from the cached one's shared state, so views
				// do not share one drawable's bounds or state.
				return cachedDrawable.getConstantState().newDrawable();
			} else {
				Drawable drawable = decodeDrawable(context, resId);
				// ImageCache.put skips a null drawable, so a failed decode is retried on each
				// call.
				imageCache.put(hash, drawable);
				return drawable;
			}
		}
		return decodeDrawable(context, resId);
	}

	public void setStateBackground(View view, int nrDr, int pdDr, int dmDr) {
		try {
			Drawable le = getDrawable(nrDr);
			Drawable fo = getDrawable(pdDr);
			Drawable dmFo = getDrawable(dmDr);
			// StateListDrawable uses the first entry whose states all match, so pressed or focused
			// while enabled shows pdDr, plain enabled shows nrDr, and the empty set catches the
			// rest with dmDr.
			StateListDrawable States = new StateListDrawable();
			States.addState(new int[]{android.R.attr.state_pressed,
					android.R.attr.state_enabled}, fo);
			States.addState(new int[]{android.R.attr.state_enabled,
					android.R.attr.state_focused}, fo);
			States.addState(new int[]{android.R.attr.state_enabled}, le);
			States.addState(new int[]{android.R.attr.state_focused}, fo);
			States.addState(new int[]{}, dmFo);
			view.setBackgroundDrawable(States);
		} catch (Exception e) {
			TraceLog.log(TAG, "", e);
		}
	}

	private Drawable decodeDrawable(Context context, int resId) {
		if (resId == 0) {
			return null;
		}

		if (densityDpi == 0) {
			initDensity(context);
		}

		boolean ninePatchDrawable = false;
		int index = 0;
		int tmpResId = 0;
		// density the packed image was made for; chosen by the nibble that matches
		int inDensity = DisplayMetrics.DENSITY_HIGH;

		// look for the first density nibble of the id that fits this screen
		for (int i = 0, j = densityShifts.length; i < j; i++) {
			// Each shift moves the screen's marker bit by whole nibbles; on a high-density screen
			// shifts 0,1,2,3 give masks 0x40000000, 0x04000000, 0x00400000 and 0x00040000, tried
			// in that order.
			int mask = densityShifts[i] > 0 ? (densityScale >> (densityShifts[i] * SHIFT_MID_NIBBLE_BITS))
					: (densityScale << (-densityShifts[i] * SHIFT_MID_NIBBLE_BITS));
			mask <<= 16;
			// A set marker bit means that variant exists; if none matches, index stays 0 and the
			// file's first image is read at high density.
			if ((resId & mask) == mask) {
				tmpResId = resId & MASK_SHORT;
				int mid = 0;
				// The matching nibble sets the source density and is shifted down into mid, so its
				// bits 0-1 add to the table index and bit 3 flags a nine-patch.
				if ((MASK_HIGH_NIBBLE & mask) == mask) {
					mid = resId >> 24;
					inDensity = DisplayMetrics.DENSITY_XHIGH;
				} else if ((MASK_MID_NIBBLE & mask) == mask) {
					mid = resId >> 20;
					inDensity = DisplayMetrics.DENSITY_XXHIGH;
				} else if ((MASK_LOW_NIBBLE & mask) == mask) {
					mid = resId >> 16;
					inDensity = DisplayMetrics.DENSITY_XXXHIGH;
				} else {
					mid = resId >> 28;
				}

				index = tmpResId + (mid & 0x0003);

				ninePatchDrawable = ((mid & 0x0008) == 0x0008);
				break;
			}
		}

		DataInputStream dis = null;

		try {
			dis = new DataInputStream(context.getAssets().open(
					TextUtils.isEmpty(SdkInfo.resourcePath) ? "360sdk_res/res7.dat"
							: SdkInfo.resourcePath));
			// the file starts with a table of int start offsets, one per image
			long offset = (long) (index * 4);
			// Moves to the entry for index; e.g. index 3 skips 12 bytes and reads the starts of
			// images 3 and 4, leaving the stream at byte 20.
			dis.skip(offset);

			int fPos = dis.readInt();
			int rPos = dis.readInt();
			int len = rPos - fPos;
			// The stream sits just past the two ints, so this lands on fPos counted from the file
			// start.
			dis.skip(fPos - (offset + 8));
			byte[] bArr = new byte[len];
			int bpos = 0;
			do {
				int iLen = dis.read(bArr, bpos, len - bpos);
				if (-1 == iLen) {
					break;
				}
				bpos += iLen;
			} while (bpos != len);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding scales from the variant's density to the screen's; e.g. a 96 px wide xhdpi
			// image on a 480 dpi screen comes out 144 px wide.
			options.inTargetDensity = densityDpi;
			options.inDensity = inDensity;
			Bitmap bitmap = BitmapFactory.decodeByteArray(bArr, 0, bArr.length,
					options);

			if (bitmap == null) {
				return null;
			}

			if (ninePatchDrawable) {
				byte[] chunk = bitmap.getNinePatchChunk();
				Rect pading = new Rect();
				readNinePatchPadding(chunk, pading);
				return new NinePatchDrawable(context.getResources(), bitmap,
						chunk, pading, null);
			}

			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception i) {
				i.printStackTrace();
			}

		}
	}

	/**
	 * Sets how decodeDrawable ranks the four packed variants: an xxhdpi screen (0x40, shifts
	 * 0,-2,-1,1) tries xxhdpi, hdpi, xhdpi then xxxhdpi, while low and medium screens start at
	 * hdpi and go up.
	 */
	public static void initDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		densityDpi = metrics.densityDpi;
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW : {
				densityScale = 0x400000;
				densityShifts = new int[]{2, 3, 4, 5};
				break;
			}
			case DisplayMetrics.DENSITY_MEDIUM : {
				densityScale = 0x40000;
				densityShifts = new int[]{1, 2, 3, 4};
				break;
			}
			case DisplayMetrics.DENSITY_HIGH : {
				densityScale = 0x4000;
				densityShifts = new int[]{0, 1, 2, 3};
				break;
			}
			case DisplayMetrics.DENSITY_XHIGH : {
				densityScale = 0x400;
				densityShifts = new int[]{0, -1, 1, 2};
				break;
			}
			case DisplayMetrics.DENSITY_XXHIGH : {
				densityScale = 0x40;
				densityShifts = new int[]{0, -2, -1, 1};
				break;
			}
			case DisplayMetrics.DENSITY_XXXHIGH : {
				densityScale = 0x4;
				densityShifts = new int[]{0, -3, -2, -1};
				break;
			}
			default : {
				densityScale = 0x4000;
				densityShifts = new int[]{0, 2, 1, 3};
				break;
			}
		}
	}

	/**
	 * Reads left, right, top and bottom padding as the four little-endian ints at bytes 12 to 27
	 * of the nine-patch chunk.
	 */
	public static void readNinePatchPadding(byte[] data, Rect pading) {
		pading.left = readInt(data, 12);
		pading.right = readInt(data, 16);
		pading.top = readInt(data, 20);
		pading.bottom = readInt(data, 24);
	}

	public static int readInt(byte[] chunk, int offset) {
		return (chunk[offset + 0] & 0xFF) | (chunk[offset + 1] & 0xFF) << 8
				| (chunk[offset + 2] & 0xFF) << 16 | chunk[offset + 3] << 24;
	}

}
