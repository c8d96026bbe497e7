/*
 * Callbacks that the pay form and the pay-password pages make to their host: buying with a chosen
 * method, opening sub-windows, setting, resetting or recovering pay passwords, requesting SMS
 * codes, and going back or out.
 */
package com.zentero.qcoinpay.listener;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What the platform-coin pay form and the pay-password pages ask of their host.
 */
public interface PayListener2 {
	void clickBuy(TextView button, String payMethod, String bankCode, String pwd, String extra, boolean isMobilePwd);

	void clickSetMobilePwd(String account, String token, String extra, boolean forgot);

	void showNewWindow(String type, String loginName, TextView button);

	void showNewWindow(String type, String loginName, String account, String token, String extra, TextView button);

	ViewGroup getRootViewGroup();

	void showExitPop();

	void goBack(String pageClassName, int code);

	void clickSetPwd(String loginPwd, String payPwd, String questionId, String answer);

	void clickResetPwd(String pwd, String smsCode);

	/**
	 * The second reset form takes a token and a security answer, where the other takes an SMS
	 * code.
	 */
	void clickResetPwd(String pwd, String token, String answer);

	void clickRequestSMSCode(String scene, String phone);
}
