/*
 * Queries a user's payment risk limits. buildRequest takes the user id, access token and a
 * has-mobile-password flag as params, and adds two session cookie values and the app key. It signs
 * the sorted map with the app secret, then replaces it with the encrypted k/d pair. parseResponse
 * fills a QueryRiskLimitResult with the error code and message. On success it also fills the pin
 * amount, limit switch, password flag and list of valid amounts, with defaults where the reply
 * omits them.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRiskLimitTask extends RequestCallback {
	@Override
	public Map<String, String> buildRequest(Context context, String... params) {
		return buildQueryRiskLimitRequest(context, params);
	}

	/**
	 * The user id and access token are required; an empty one ends the build with null. The
	 * has-mobile-password flag is only logged when empty and is still sent as has_mobilepwd.
	 */
	private Map<String, String> buildQueryRiskLimitRequest(Context context, String... params) {
		String qid = getParam(0, params);
        if (TextUtils.isEmpty(qid)) {
            TraceLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qihooId is null!");
            return null;
        }
        
        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            TraceLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: access token is null!");
            return null;
        }
        
        String hasMobilePwd = getParam(2, params);
        if (TextUtils.isEmpty(hasMobilePwd)) {
            TraceLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: hasMobilePwd is null!");
        }

		//获取cookie
		String[] qtCookies = AccountInfo.getCookies();
        // A null cookie array stops the build with null. Otherwise an empty entry leaves qt or tt
        // as "", and a non-empty entry loses its first two characters.
        if (qtCookies == null) {
        	TraceLog.error("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qtCookies is null!");
            return null;
        }
        
        String qt = ""; 
        String tt = "";
        if (!TextUtils.isEmpty(qtCookies[0])) { 
            qt = qtCookies[0].substring(2); 
        } 
        if (!TextUtils.isEmpty(qtCookies[1])) {
            tt = qtCookies[1].substring(2); 
        }
        
        // requestParams first holds the plain fields for signing. Because isSigned always returns
        // true here, the variable is then reassigned to a new map, so the returned map contains
        // only k and d.
        TreeMap<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("user_id", qid); //user id
        requestParams.put("app_key", CommonUtils.getAppKey(context));
        requestParams.put("access_token",accessToken); //认证信息
        requestParams.put("qcookie",qt);
        requestParams.put("tcookie",tt);
        requestParams.put("has_mobilepwd",hasMobilePwd);

        String paramsStr = CommonUtils.buildSignedParams(requestParams, CommonUtils.getAppSecret(context));
        TraceLog.debug("MMQueryRiskLimitTask", "params built");
		
        String r;
        if (isSigned()) {
            r = CipherUtils.encrypt(paramsStr, key = CommonUtils.generateRandomKey());
            String encryptRandom = KeyEncryptor.getInstance().encrypt(key);

            requestParams = new TreeMap<String, String>();
            requestParams.put("k", encryptRandom);
            requestParams.put("d", r);
            TraceLog.debug("MMQueryRiskLimitTask", getUrl(),"?k=",encryptRandom,"&d=",r );
        }
        return requestParams;
	}

	@Override
	public Object parseResponse(JSONObject response) {
		return parseQueryRiskLimitResult(response);
	}
	
	/**
	 * Returns null for a null reply. error_code defaults to -1, and the message comes from error,
	 * falling back to error_msg when error is empty.
	 */
	public QueryRiskLimitResult parseQueryRiskLimitResult(JSONObject json) {
		TraceLog.debug("jw", "json:" + json);
		QueryRiskLimitResult result = null;
		if (json != null) {
			result = new QueryRiskLimitResult();
			QueryRiskLimitResult.setErrorCode(result, json.optInt("error_code", -1));
			QueryRiskLimitResult.setErrorMessage(result, json.optString("error"));
			if (TextUtils.isEmpty(QueryRiskLimitResult.getErrorMessage(result))) {
				QueryRiskLimitResult.setErrorMessage(result, json.optString("error_msg"));
			}

			// These fields are read only on success. Absent pin_amount becomes 20000 and absent
			// limit_switch becomes 0. A failed reply leaves the Java defaults of 0 and null.
			if (result.isSuccess()) {
				QueryRiskLimitResult.setPinAmount(result, json.optLong("pin_amount", 20000));
				QueryRiskLimitResult.setLimitSwitch(result, json.optInt("limit_switch", 0));
				QueryRiskLimitResult.setHasMobilePwd(result, json.optString("has_mobilepwd"));
				// validAmounts stays null when valid_amounts is absent; otherwise it gets one slot
				// per element. An element that cannot be read as a long becomes -1. Example:
				// [1000, "x", 5000] gives {1000, -1, 5000}.
				JSONArray amountArray = json.optJSONArray("valid_amounts");
				if (amountArray != null) {
					int len = amountArray.length();
					QueryRiskLimitResult.setValidAmounts(result,new long[len]);
					for (int i = 0; i < len; i++) {
						QueryRiskLimitResult.getValidAmounts(result)[i] = amountArray.optLong(i, -1);
					}
				}
			}
		}
		return result;
	}

	public QueryRiskLimitTask(Context context, ResponseCallback callback) {
		super(context, callback, true);
	}
	
	@Override
	public String getUrl() {
		return "https://pay-api.example/bankpay/query_limit.json";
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
	 * errorCode starts at -1 and the other fields take Java defaults, so a failed reply leaves
	 * pinAmount 0, limitSwitch 0, and hasMobilePwd and validAmounts null.
	 */
	public static class QueryRiskLimitResult {
		public int errorCode = -1;
		public String errorMessage;
		public long pinAmount;
		public long[] validAmounts; //可用的限额列表
		public int limitSwitch;
		public String hasMobilePwd;
		
		public static int setErrorCode(QueryRiskLimitResult result, int errorCode) {
			result.errorCode = errorCode;
			return errorCode;
		}
		
		public static String setErrorMessage(QueryRiskLimitResult result,String errorMessage) {
			result.errorMessage = errorMessage;
			return errorMessage;
		}
		
		public static long setPinAmount(QueryRiskLimitResult result,long pinAmount){
			result.pinAmount = pinAmount;
			return pinAmount;
		}
		
		public static int setLimitSwitch(QueryRiskLimitResult result,int limitSwitch){
			result.limitSwitch = limitSwitch;
			return limitSwitch;
		}
		
		public static String setHasMobilePwd(QueryRiskLimitResult result,String hasMobilePwd){
			result.hasMobilePwd = hasMobilePwd;
			return hasMobilePwd;
		}
		
		public static long[] setValidAmounts(QueryRiskLimitResult result, long[] validAmounts) {
			result.validAmounts = validAmounts;
			return validAmounts;
		}
		
		
		public boolean isSuccess() {
			return errorCode == 0;
		}
		
		public static String getErrorMessage(QueryRiskLimitResult result) {
			return result.errorMessage;
		}
		
		public long getPinAmount() {
			return pinAmount;
		}
		
		/**
		 * Only the value 1 counts as on; 0, which is the parse default, and any other value count
		 * as off.
		 */
		public boolean isLimitSwitchOn(){
			return limitSwitch == 1;
		}
		
		/**
		 * True only when the stored flag is exactly "1". A successful reply with has_mobilepwd
		 * absent stores "" and so reads as not set.
		 */
		public boolean isMobilePwdSet(){
			return hasMobilePwd.equals("1");
		}
		
		/**
		 * The static and instance getters return the same array reference, so the parser's loop
		 * writes straight into the stored array.
		 */
		public static long[] getValidAmounts(QueryRiskLimitResult result) {
			return result.validAmounts;
		}

		public long[] getValidAmounts() {
			return validAmounts;
		}
		
		
	}

}
