/*
 * Sends the password typed on the secure keyboard to the verify endpoint. On success it stores the
 * returned token on the host, marks the host as modifying, and opens the page for the new mobile
 * password.
 */
package com.zentero.qcoinpay.main;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.payview.setpwd.SetMobilePwdPage;
import com.zentero.qcoinpay.utils.ToastUtils2;

import org.json.JSONObject;

/**
 * Verifies the current mobile pay password before it is changed; the server's token lets the new
 * one be set.
 */
public class MimaConfirmAct {
	public final QcoinActivity host;

	public MimaConfirmAct(QcoinActivity host) {
		this.host = host;
	}

	/**
	 * keyboard.getSec() is read when the request is built, before the callback resets the
	 * keyboard.
	 */
	public void getToken(final TokenKeyboardView keyboard) {
		QcoinUtil.call("/qcoin/verify_mobile_pwd", new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				// The keyboard is cleared before the error check, so it is emptied whether the
				// check passed or failed.
				keyboard.reset();
				if (errorCode != null) {
					ToastUtils2.show(host, errorMessage);
					return;
				}
				host.mobileToken = data.optString("token");
				host.manState = QcoinActivity.MAN_MODIFY;
				host.showPage(new SetMobilePwdPage(host, host));
			}
		}, host.authPairs("pwd", keyboard.getSec()));
	}
}
