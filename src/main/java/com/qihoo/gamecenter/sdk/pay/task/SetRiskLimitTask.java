/*
 * Sends a new pin amount for a user. buildRequest takes the user id, access token and pin amount
 * as its first three params, and signs them with the app key under the app secret. It then
 * replaces the map with the encrypted k/d pair. parseResponse reads only the error code and
 * message into a SetRiskLimitResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SetRiskLimitTask extends RequestCallback {
	@Override
	public Map<String, String> buildRequest(Context context, String... params) {
		return buildSetRiskLimitRequest(context, params);
	}

	/**
	 * Each of the three params is required, and the first empty one is logged and ends the build
	 * with null. The pin amount is passed on as a string with no numeric check here.
	 */
	private Map<String, String> buildSetRiskLimitRequest(Context context, String... params) {
		String qid = getParam(0, params);
        if (TextUtils.isEmpty(qid)) {
            TraceLog.error("MMSetRiskLimitTask", "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        
        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            TraceLog.error("MMSetRiskLimitTask", "SetRiskLimitTask: access token is null!");
            return null;
        }
        
        String pinAmount = getParam(2, params);
        if (TextUtils.isEmpty(pinAmount)) {
            TraceLog.error("MMSetRiskLimitTask", "SetRiskLimitTask: pin amount is null!");
            return null;
        }

        TreeMap<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("user_id", qid); //user id
        requestParams.put("app_key", CommonUtils.getAppKey(context));
        requestParams.put("access_token",accessToken); //认证信息
        requestParams.put("pin_amount", pinAmount);

        // The signature covers exactly four fields in sorted key order: access_token, app_key,
        // pin_amount, user_id.
        String paramsStr = CommonUtils.buildSignedParams(requestParams, CommonUtils.getAppSecret(context));
        TraceLog.debug("MMSetRiskLimitTask", "params built");
		
        String r;
        // isSigned always returns true for this task, so the returned map holds only k, the
        // KeyEncryptor-encrypted random key, and d, the encrypted signed string. The random key is
        // also stored in the inherited key field.
        if (isSigned()) {
            r = CipherUtils.encrypt(paramsStr, key = CommonUtils.generateRandomKey());
            String encryptRandom = KeyEncryptor.getInstance().encrypt(key);

            requestParams = new TreeMap<String, String>();
            requestParams.put("k", encryptRandom);
            requestParams.put("d", r);
            TraceLog.debug("MMSetRiskLimitTask", getUrl(),"?k=",encryptRandom,"&d=",r );
        }
        return requestParams;
	}

	@Override
	public Object parseResponse(JSONObject response) {
		return parseSetRiskLimitResult(response);
	}
	
	/**
	 * Returns null for a null reply. error_code defaults to -1, and the message comes from error,
	 * falling back to error_msg when error is empty.
	 */
	public SetRiskLimitResult parseSetRiskLimitResult(JSONObject json) {
		SetRiskLimitResult result = null;
		if (json != null) {
			result = new SetRiskLimitResult();
			SetRiskLimitResult.setErrorCode(result, json.optInt("error_code", -1));
			SetRiskLimitResult.setErrorMessage(result, json.optString("error"));
			if (TextUtils.isEmpty(SetRiskLimitResult.getErrorMessage(result))) {
				SetRiskLimitResult.setErrorMessage(result, json.optString("error_msg"));
			}
		}
		return result;
	}

	public SetRiskLimitTask(Context context, ResponseCallback callback) {
		super(context, callback, true);
	}
	
	@Override
	public String getUrl() {
		return "https://pay-api.example/bankpay/set_limit.json";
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
	 * errorCode starts at -1, and isSuccess is true only for 0, so a missing code reads as
	 * failure.
	 */
	public static class SetRiskLimitResult {
		public int errorCode = -1;
		public String errorMessage;

		public static int setErrorCode(SetRiskLimitResult result, int errorCode) {
			result.errorCode = errorCode;
			return errorCode;
		}
		
		public static String setErrorMessage(SetRiskLimitResult result,String errorMessage) {
			result.errorMessage = errorMessage;
			return errorMessage;
		}
		
		public boolean isSuccess() {
			return errorCode == 0;
		}
		
		public static String getErrorMessage(SetRiskLimitResult result) {
			return result.errorMessage;
		}
	}

}
