package com.zentero.qcoinpay.callback;

/**
 * The mobile pay password menu's choices.
 */
public interface MobilePwdCallback {
	/**
	 * Leaving the menu. QcoinActivity then reports set_state and man_state.
	 */
	void handleExit();

	void modifyMobilePwd();

	void forgetMobilePwd();

	void gotoSetMobilePwd();
}
