/*
 * Returns the width or height in pixels, taken from the display metrics of the activity's
 * resources.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;

public class ScreenUtils {
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
