package cn.pp.pwdkeyboard;

/**
 * What the caller of PPKeyboard hears.
 */
public interface IPwdKeyboard {
	/**
	 * The close types skip 2, and PasswordKeyboard itself only ever sends 1.
	 */
	void onShow();

	/**
	 * @param index the digit slot that changed
	 * @param count the number of digits now entered
	 */
	void onPwdChange(int index, int count);

	/**
	 * @param cipher the ciphertext of six digits, else ""
	 * @param count the number of digits entered
	 * @param closeType 1 confirm, 3 back key, 4 closed by the caller
	 */
	void onDismiss(String cipher, int count, int closeType);
}
