/*
 * Asks the server to unbind a user's bank card. buildRequest needs the user id, access token, bind
 * id and sub-bank code as its first four params. The bind id and sub-bank code go into a
 * quick-info string, which is signed along with the user fields and then encrypted into the k/d
 * pair. parseResponse builds an UnbindCreditCardResult only when the reply carries an error code.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UnbindCreditCardTask extends RequestCallback{

	@Override
	public Map<String, String> buildRequest(Context context, String... params) {
		// All four params are required, and the first empty one is logged and ends the build with
		// null.
		String qid = getParam(0, params);
		if (TextUtils.isEmpty(qid)) {
			TraceLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: qihooId is null!");
			return null;
		}

		String accessToken = getParam(1, params);
		if (TextUtils.isEmpty(accessToken)) {
			TraceLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: access token is null!");
			return null;
		}

		String bindId = getParam(2, params);
		if (TextUtils.isEmpty(bindId)) {
			TraceLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: pin bindId is null!");
			return null;
		}
		
		String subBankCode = getParam(3, params);
		if (TextUtils.isEmpty(subBankCode)) {
			TraceLog.error("MMUnbindCreditCardTask", "UnbindCreditCard: pin subBankCode is null!");
			return null;
		}

		TreeMap<String, String> requestParams = new TreeMap<String, String>();
		requestParams.put("user_id", qid); //user id
		requestParams.put("app_key", CommonUtils.getAppKey(context));
		requestParams.put("access_token",accessToken); //认证信息
		
		// quick_info is added only when the provider returns a non-empty string. Otherwise the
		// signed body holds just user_id, app_key and access_token.
		String units = PayInfoProvider.buildUnbindQuickInfo(context, bindId, subBankCode);
		TraceLog.debug("MMUnbindCreditCardTask", "quickInfo=", units);
		if(!TextUtils.isEmpty(units)){
			requestParams.put("quick_info", units);
		}

		String paramsStr = CommonUtils.buildSignedParams(requestParams, CommonUtils.getAppSecret(context));
		TraceLog.debug("MMUnbindCreditCardTask", "params built");

		String r;
		// isSigned always returns true here, so the plain map is replaced by one holding only k
		// and d. The random key is also kept in the inherited key field.
		if (isSigned()) {
			r = CipherUtils.encrypt(paramsStr, key = CommonUtils.generateRandomKey());
			String encryptRandom = KeyEncryptor.getInstance().encrypt(key);

			requestParams = new TreeMap<String, String>();
			requestParams.put("k", encryptRandom);
			requestParams.put("d", r);
			TraceLog.debug("MMUnbindCreditCardTask", getUrl(),"?k=",encryptRandom,"&d=",r );
		}
		return requestParams;
	}

	@Override
	public Object parseResponse(JSONObject response) {
		return parseUnbindCreditCardResult(response);
	}

	/**
	 * Returns null for a null reply, and also when error_code is missing or equals -1, since -1 is
	 * the default. Example: {"error_code":0,"bind_id":"b1"} gives a successful result, while
	 * {"error_msg":"x"} gives null. Missing error_msg and bind_id become "".
	 */
	public UnbindCreditCardResult parseUnbindCreditCardResult(JSONObject json) {
		UnbindCreditCardResult result = null;
		if (json != null) {
			int errorCode = json.optInt("error_code",-1);
			String errorMsg = json.optString("error_msg","");
			String bindId = json.optString("bind_id");
			if(errorCode != -1){
				result = new UnbindCreditCardResult();
				result.setErrorCode(errorCode);
				result.setErrorMessage(errorMsg);
				result.setBindId(bindId);
			}
		}
		return result;
	}

	public UnbindCreditCardTask(Context context, ResponseCallback callback) {
		super(context, callback, true);
	}

	@Override
	public String getUrl() {
		return "https://pay-api.example/bankpay/unbind_card.json";
	}

	@Override
	public String buildParams(Context context, String... paramas) {
		return null;
	}

	@Override
	public boolean isSigned() {
		return true;
	}

	/**
	 * errorCode defaults to 0 here, not -1, so a fresh result reads as success until setErrorCode
	 * runs; the parser always calls it before returning a result.
	 */
	public static class UnbindCreditCardResult{
		public int errorCode;
		public String errorMessage;
		public String bindId;
		
		public boolean isSuccess() {
			return errorCode == 0;
		}


		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public void setBindId(String bindId) {
			this.bindId = bindId;
		}

	}

}
