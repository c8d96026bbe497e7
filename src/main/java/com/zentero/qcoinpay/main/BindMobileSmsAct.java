package com.zentero.qcoinpay.main;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.payview.setpwd.SetMobilePwdPage;
import com.zentero.qcoinpay.utils.ToastUtils2;

import org.json.JSONObject;

/**
 * The SMS step of binding a phone (isReset false) or of recovering the mobile pay password (isReset
 * true): the right code gives the token that lets a new mobile password be set.
 */
public class BindMobileSmsAct {
	public final QcoinActivity host;
	public final String phone;
	public String bindSmsLabel;
	public boolean isReset;

	public BindMobileSmsAct(QcoinActivity host, String phone, boolean isReset) {
		this.host = host;
		this.phone = phone;
		this.isReset = isReset;
	}

	public void goBack() {
		host.goBack();
	}

	public void handleExit() {
		host.handleExit();
	}

	public void clickRequestSMSCode(String scene) {
		// Always uses the phone given at construction.
		host.clickRequestSMSCode(scene, phone);
	}

	public void clickVerifySMSCode(String code) {
		// Exactly six digits, or the code is refused locally.
		if (!code.matches("\\d{6}")) {
			ToastUtils2.show(host, StringRes.getString(StringKey.error_set_identify));
			return;
		}
		QcoinUtil.call("/qcoin/verify_sms", new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				if (errorCode != null) {
					ToastUtils2.show(host, errorMessage);
					return;
				}
				// Token and state are stored on the host before the password page is built.
				host.mobileToken = data.optString("token");
				// isReset picks recovery, otherwise first setting. The RESET or BIND scene sent
				// below follows the same flag.
				host.manState = isReset ? QcoinActivity.MAN_RECOVER : QcoinActivity.MAN_SET;
				host.showPage(new SetMobilePwdPage(host, host));
			}
		}, host.authPairs("phone", phone, "code", code, "scene", isReset ? "RESET" : "BIND"));
	}
}
