package com.zentero.qcoinpay;

/**
 * The payer's state shared by the pay pages.
 */
public class PayData {
	/**
	 * The fields are static, so a value set by one flow stays for the rest of the process.
	 */
	public static class UserInfo {
		/** "Y" when a mobile pay password is set. */
		public static String mobilePwdFlag;
	}
}
