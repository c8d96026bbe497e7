/*
 * Dismiss callback that PPKeyboard attaches to its dialog; it holds the keyboard but reacts to
 * nothing.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;

public class PwdDismissListener implements DialogInterface.OnDismissListener {
	public final PPKeyboard keyboard;


public PwdDismissListener(PPKeyboard keyboard) {
		this.keyboard=keyboard;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
