package cn.pp.custom;

/**
 * Thrown when the password keyboard can't be shown.
 */
public class PwdKeyboardException extends Exception {
	/**
	 * Carries only a message; no cause is attached.
	 */
	public PwdKeyboardException(String message) {
		super(message);
	}
}
