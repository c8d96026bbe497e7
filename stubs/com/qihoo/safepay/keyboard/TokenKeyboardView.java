/*
 * Stand-in for the vendor's secure PIN keyboard (outside code that can't be had): the keyboard
 * used to confirm the current PIN; it works as KeyboardView.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;

public class TokenKeyboardView extends KeyboardView {
	public TokenKeyboardView(Context context) {
		super(context);
	}
}
