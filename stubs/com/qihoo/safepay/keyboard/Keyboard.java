/*
 * Stand-in for the vendor's secure PIN keyboard (outside code that can't be had): the keyboard
 * model, which only knows its height.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {
	public final KeyboardInfo info;

	public Keyboard(Context context, KeyboardInfo info) {
		this.info = info;
	}

	public int getHeight() {
		return info.height;
	}
}
