package com.zentero.qcoinpay.pay;

import android.view.ViewGroup;

/**
 * Host of the mobile-password pages.
 */
public interface PageHost {
	void goBack();

	ViewGroup getRootViewGroup();

	void handleExit();

	/**
	 * Moves on to confirming the new password, passing sec along.
	 */
	void gotoConfirmMobilePwd(String sec);
}
