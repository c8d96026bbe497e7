/*
 * Turns the coin server's order and account object into plain string fields, one per snake_case
 * key, through fromJson. Each field is read with optString, so a missing key gives an empty string
 * rather than null, and a number or flag comes through as its text.
 */
package com.zentero.qcoinpay.json.models;

import org.json.JSONObject;

/**
 * What the coin server says about an order and the payer's account.
 */
public class PayInfo {
	public String amount;
	public String balance;
	public String specialFlag;
	public String onlyQcoinFlag;
	public String payType;
	public String loginName;
	public String qcoinAmount;
	public String resetAccount;
	public String resetToken;
	public String resetExtra;
	public String mobilePwdAccount;
	public String mobilePwdToken;
	public String mobilePwdExtra;

	/**
	 * Needs a non-null object; for example {"amount": 10} yields amount "10" and every other field
	 * "".
	 */
	public static PayInfo fromJson(JSONObject json) {
		PayInfo info = new PayInfo();
		info.amount = json.optString("amount");
		info.balance = json.optString("balance");
		info.specialFlag = json.optString("special_flag");
		info.onlyQcoinFlag = json.optString("only_qcoin_flag");
		info.payType = json.optString("pay_type");
		info.loginName = json.optString("login_name");
		info.qcoinAmount = json.optString("qcoin_amount");
		info.resetAccount = json.optString("reset_account");
		info.resetToken = json.optString("reset_token");
		info.resetExtra = json.optString("reset_extra");
		info.mobilePwdAccount = json.optString("mobile_pwd_account");
		info.mobilePwdToken = json.optString("mobile_pwd_token");
		info.mobilePwdExtra = json.optString("mobile_pwd_extra");
		return info;
	}
}
