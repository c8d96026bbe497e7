/*
 * Builds and parses the request that confirms a bank-card payment for an order. The user id,
 * access token and payment password come from the Intent given to the constructor. buildRequest's
 * params supply the order id, SMS code and card password in that order. These fields, two session
 * cookie values and the app key are signed with the app secret and always encrypted under a fresh
 * random key, so only k and d are sent. parseResponse maps the reply to a ConfirmPayResult
 * carrying code, message and order id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ConfirmPayTask extends RequestCallback {
	/**
	 * Read by buildRequest; when it is null, the build logs and returns null.
	 */
	public Intent intent;

	@Override
	public Map<String, String> buildRequest(Context context, String... params) {
		if (intent == null) {
			TraceLog.error("MMBankCardConfirmPayTask", "Intent is null!");
			return null;
		}

		// Fewer than three params throws rather than returning null. Callers must therefore pass
		// all three positions even when the SMS code or card password is empty.
		if (params == null || params.length < 3) {
			throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
		}

		String qid = intent.getStringExtra("qihoo_user_id");
		if (TextUtils.isEmpty(qid)) {
			TraceLog.error("MMBankCardConfirmPayTask", "Qid is null!");
			return null;
		}

		String accessToken = intent.getStringExtra("access_token");
		if (TextUtils.isEmpty(accessToken)) {
			TraceLog.error("MMBankCardConfirmPayTask", "Access token is null!");
			return null;
		}
		// An empty order id is logged but does not stop the build, and order_id is still put with
		// the value getParam returned.
		String oid = getParam(0, params);
		if (TextUtils.isEmpty(oid)) {
			TraceLog.error("MMBankCardConfirmPayTask", "Order Id is null!");
		}
		String smsCode = getParam(1, params);
		String cardPwd = getParam(2, params);
		String confirmPwd = intent.getStringExtra("pay_pwd");
		// Only whether the password is empty is logged, not its value.
		TraceLog.error("MMBankCardConfirmPayTask", "confirm pwd:" + (TextUtils.isEmpty(confirmPwd) ? "empty" : "******"));
		
			
		// 获取cookie
		String[] cookies = AccountInfo.getCookies();
		// qt and tt stay "" when the matching cookie entry is empty, so qcookie and tcookie are
		// then sent as empty strings. Otherwise the first two characters of each entry are
		// dropped.
		String qt = ""; 
		String tt = ""; 
		if (!TextUtils.isEmpty(cookies[0])) { 
			qt = cookies[0].substring(2); 
		} 
		if (!TextUtils.isEmpty(cookies[1])) {
			tt = cookies[1].substring(2); 
			}
		TreeMap<String, String> requestBodys = new TreeMap<String, String>();
		requestBodys.put("user_id", qid); //user id
		requestBodys.put("access_token",accessToken); //认证信息
		requestBodys.put("order_id", oid); //订单号
		requestBodys.put("app_key", CommonUtils.getAppKey(context));
		// yaphonepwd, qcookie and tcookie are always put, even when empty. smscode and cardpwd
		// below are added only when non-empty.
		requestBodys.put("yaphonepwd", confirmPwd);
		requestBodys.put("qcookie", qt);
		requestBodys.put("tcookie", tt);

		if (!TextUtils.isEmpty(smsCode)) {
			requestBodys.put("smscode", smsCode);
		}

		if (!TextUtils.isEmpty(cardPwd)) {
			requestBodys.put("cardpwd", cardPwd);
		}

		final String params2 = CommonUtils.buildSignedParams(requestBodys, CommonUtils.getAppSecret(context));
		// There is no isSigned check here, so the signed string is always encrypted; the random
		// key is also kept in the inherited key field.
		final String r = CipherUtils.encrypt(params2,key = CommonUtils.generateRandomKey());

		String encryptRandom = KeyEncryptor.getInstance().encrypt(key);

		TreeMap<String, String> requestParams = new TreeMap<String, String>();
		requestParams.put("k", encryptRandom);
		requestParams.put("d", r);
		TraceLog.debug("MMBankCardConfirmPayTask", getUrl(),"?k=",encryptRandom,"&d=",r );
		return requestParams;
	}

	@Override
	public Object parseResponse(JSONObject response) {

		return parseConfirmPayResult(response);
	}

	/**
	 * Returns null for a null reply. error_code defaults to -1 when missing. Unlike the other
	 * tasks, the message is read only from error, with no error_msg fallback.
	 */
	public ConfirmPayResult parseConfirmPayResult(JSONObject json) {
		ConfirmPayResult result = null;
		if (json != null) {
			result = new ConfirmPayResult();
			ConfirmPayResult.setErrorCode(result, json.optInt("error_code", -1));
			ConfirmPayResult.setErrorMessage(result, json.optString("error"));			
			ConfirmPayResult.setOrderId(result, json.optString("order_id"));
			
		}

		return result;
	}

	public ConfirmPayTask(Context context, Intent intent, ResponseCallback callback) {
		super(context, callback, true);
		this.intent = intent;	
	}

	@Override
	public String getUrl() {
		return "https://pay-api.example/bankpay/confirmpay.json";
	}

	@Override
	public String buildParams(Context context, String... paramas) {
		return null;
	}


	/**
	 * errorCode starts at -1, so a result reads as failed until a code is parsed.
	 */
	public static class ConfirmPayResult {
		public int errorCode = -1;
		public String errorMessage;
		public String orderId;

		public static String setOrderId(ConfirmPayResult result, String orderId) {
			result.orderId = orderId;
			return orderId;
		}

		public static String setErrorMessage(ConfirmPayResult result, String errorMessage) {
			result.errorMessage = errorMessage;
			return errorMessage;
		}

		public static int setErrorCode(ConfirmPayResult result, int errorCode) {
			result.errorCode = errorCode;
			return errorCode;
		}

		public boolean isSuccess() {
			return this.errorCode == 0;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public String getOrderId() {
			return orderId;
		}
		
		/**
		 * Only 600116 and 600122 count as retryable. Any other nonzero code, including -1 for a
		 * missing code, does not.
		 */
		public boolean isRetryableError() {
			return errorCode == 600116 || errorCode == 600122;
		}
		
	}

}
