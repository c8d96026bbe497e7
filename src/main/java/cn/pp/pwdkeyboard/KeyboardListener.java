package cn.pp.pwdkeyboard;

/**
 * Key events from PasswordKeyboard.
 */
public interface KeyboardListener {
	/**
	 * From PasswordKeyboard, value is always one label from "0" to "9".
	 */
	void onDigitInput(String value);

	void onDelete();

	/**
	 * @param type the close type passed on to IPwdKeyboard.onDismiss
	 */
	void onClose(int type);
}
