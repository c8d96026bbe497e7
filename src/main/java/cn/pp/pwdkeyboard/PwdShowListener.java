/*
 * Passes the dialog's show event on to the listener registered on PPKeyboard, with no null check.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;

public class PwdShowListener implements DialogInterface.OnShowListener {
    public final PPKeyboard keyboard;
	public PwdShowListener(PPKeyboard keyboard) {
		this.keyboard=keyboard;
	}

	@Override
	public void onShow(DialogInterface dialog) {
    	PPKeyboard.getListener(this.keyboard).onShow();
	}

}
