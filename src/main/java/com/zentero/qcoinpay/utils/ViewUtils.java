/*
 * Static helpers for the pay pages: density conversion, orientation and status-bar lookups, hiding
 * the soft keyboard, animated scrolling, checking a new pay password and turning a drawable into a
 * bitmap. Each alias calls a single implementation, so changing that implementation changes every
 * name.
 */
package com.zentero.qcoinpay.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

/**
 * View helpers of the pay pages. One thing stands under several names here (dp to px, hide the
 * soft keyboard, scroll) because the pages call it so.
 */
public class ViewUtils {

	/**
	 * Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	public static Configuration getConfiguration(Activity activity) {
		return activity.getResources().getConfiguration();
	}

	/** 1 for the portrait keyboard, 2 for the landscape one. */
	public static int getKeyboardType(Activity activity) {
		// Any orientation other than landscape, including undefined, counts as portrait.
		return getConfiguration(activity).orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the system dimension by name in the android package; the result is 0 when the
		// platform has none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight(Activity activity) {
		// The cast picks the Context overload; without it the call would resolve to this method
		// and recurse without end.
		return getStatusBarHeight((Context) activity);
	}

	public static void hideSoftInput(Activity activity) {
		// With nothing focused there is no window token to use, so nothing is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public static void exit(Activity activity) {
		hideSoftInput(activity);
	}

	/** Scrolls to y in the given time. */
	public static void smoothScrollTo(Activity activity, ScrollView scrollView, int y, int millis) {
		if (scrollView != null) {
			// Animates the scrollY property, which the animator sets through setScrollY; a null
			// view is ignored.
			ObjectAnimator.ofInt(scrollView, "scrollY", y).setDuration(millis).start();
		}
	}

	public static void animateScroll(Activity activity, ScrollView scrollView, int y, int millis) {
		smoothScrollTo(activity, scrollView, y, millis);
	}

	/** Scrolls by dy in the given time. */
	public static void smoothScrollBy(Activity activity, ScrollView scrollView, int dy, int millis) {
		if (scrollView != null) {
			// The target is the current offset plus dy: at 100 with dy -40, it animates to 60.
			smoothScrollTo(activity, scrollView, scrollView.getScrollY() + dy, millis);
		}
	}

	/**
	 * Checks a new pay password and its repetition; returns the error text, or "" when it is
	 * acceptable.
	 */
	public static String checkPayPassword(String pwd, String confirm, String loginName, String loginPwd) {
		// The order of the checks decides the message: "12345" with confirm "12346" reports the
		// length rule, not the mismatch.
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirm)) {
			return "请输入支付密码";
		}
		if (pwd.length() < 6 || pwd.length() > 18) {
			return "支付密码为6-18位";
		}
		if (!pwd.equals(confirm)) {
			return "两次输入的密码不一致";
		}
		if (pwd.equals(loginName) || pwd.equals(loginPwd)) {
			return "支付密码不能与账号或登录密码相同";
		}
		return "";
	}

	public static Bitmap toBitmap(Drawable drawable) {
		// Drawables with no intrinsic size report -1, so the bitmap is at least 1 by 1 pixel.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, because draw paints only within them.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
