package com.zentero.qcoinpay.main;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.payview.setpwd.BindMobileSmsPage;
import com.zentero.qcoinpay.utils.ToastUtils2;

import org.json.JSONObject;

/**
 * Binding a phone before the first mobile pay password: the number is checked by the server, then
 * the SMS page proves it.
 */
public class BindMobileAct {
	public final QcoinActivity host;
	/** Text over the phone field; empty shows the default hint. */
	public String bindLabel;

	public BindMobileAct(QcoinActivity host) {
		this.host = host;
	}

	public void goBack() {
		host.goBack();
	}

	public void handleExit() {
		host.handleExit();
	}

	public void checkAccountExist(final String phone) {
		// Only 11 digits starting with 1 pass, and the whole string must match. Spaces or a
		// country prefix are refused before any server call.
		if (phone == null || !phone.matches("1\\d{10}")) {
			ToastUtils2.show(host, StringRes.getString(StringKey.enter_mobile_hint));
			return;
		}
		QcoinUtil.call("/qcoin/check_mobile", new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				// Any error code keeps the user here with the server's message.
				if (errorCode != null) {
					ToastUtils2.show(host, errorMessage);
					return;
				}
				// isReset false and scene BIND mark this as a first binding.
				BindMobileSmsAct act = new BindMobileSmsAct(host, phone, false);
				host.showPage(new BindMobileSmsPage(host, act, "BIND", phone));
			}
		}, host.authPairs("phone", phone));
	}
}
