/*
 * Stand-in for the vendor's secure PIN keyboard (outside code that can't be had): the size of a
 * digit keyboard for portrait (type 1) or landscape (type 2).
 */
package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

public class KeyboardInfo {
	public final int type;
	public final int height;

	KeyboardInfo(int type, int height) {
		this.type = type;
		this.height = height;
	}

	public static KeyboardInfo newStandardInstance(Context context, int type) {
		float density = context.getResources().getDisplayMetrics().density;
		return new KeyboardInfo(type, (int) ((type == 2 ? 180 : 230) * density));
	}
}
