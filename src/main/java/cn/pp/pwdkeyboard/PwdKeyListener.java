/*
 * Closes the keyboard with close type 3 when the back key reaches the dialog.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class PwdKeyListener implements DialogInterface.OnKeyListener {
	public final PPKeyboard keyboard;
	public PwdKeyListener(PPKeyboard keyboard) {
		this.keyboard=keyboard;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 返回键关闭密码键盘，关闭方式为3
		if (keyCode == 4) {
			PPKeyboard.closeKeyboard(keyboard, 3);
		}
        // Returning false leaves the event unconsumed, so the dialog still handles it in its usual
        // way.
        return false;
    }
}
