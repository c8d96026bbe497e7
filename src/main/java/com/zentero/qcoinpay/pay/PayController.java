package com.zentero.qcoinpay.pay;

import android.view.ViewGroup;

/**
 * Host of the page that confirms a new mobile pay password.
 */
public interface PayController {
	void goBack();

	ViewGroup getRootViewGroup();

	void handleExit();

	/**
	 * Receives the confirmed password as sec together with secMd5.
	 */
	void clickSetMobilePwd(String sec, String secMd5);
}
