/*
 * Queries the server for a sign status and parses the reply into ZfbdkStatus. It stores "true" or
 * "false" in shared preferences, depending on whether the reply carried an account id. buildParams
 * needs only the user id and takes the access token from a refreshed AccountInfo. It adds a
 * return_url built from the package name, signs and encrypts the map, and then adds "m2".
 * parseResponse returns a status only when error_code is 0, and null otherwise.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ZfbdkStatusTask extends RequestCallback {

	/**
	 * The stored context is what parseResponse passes to saveStatus.
	 */
	public Context context;
	public static class ZfbdkStatus{
		private int errorCode = -1;
		private String errorMsg;
		private String signUrl;
		private String token;
		private String accountId;
		
		public boolean isSuccess(){
			return 0 == this.errorCode;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		
		public String getSignUrl() {
			return signUrl;
		}
		
		public String getToken() {
			return token;
		}
		
		public String getAccountId() {
			return accountId;
		}
	}

	public ZfbdkStatusTask(Context context,ResponseCallback callback) {
		super(context, callback, true);
		this.context = context;
	}

	@Override
	public String getUrl() {
		return "https://pay.gamecenter.example/zfbpay/query_sign_status.json";
	}


	@Override
	public String buildLocalParams(Context context, String... paramsArr) {
		return null;
	}

	@Override
	public Map buildRequest(Context context, String... paramsArr) {
		return this.buildParams(context, paramsArr);
	}

	@Override
	public boolean needsEncrypt() {
		return true;
	}	
	

	public Map buildParams(Context context, String... paramsArr) {
		Map params = null;
		String qihooId = this.getParam(0, paramsArr);
		if (TextUtils.isEmpty(qihooId)) {
			TraceLog.warn("GetZfbdkStatusTask", "GetZfbdkStatusTask: qihooId is null!");
			return params;
		}
		
		// AccountInfo is refreshed before its access token is read for the request.
		AccountInfo.refresh();
		params = new TreeMap();
		params.put("user_id", qihooId);
		params.put("app_key", CommonUtils.getAppKey(context));
		params.put("access_token", AccountInfo.getAccessToken());
		params.put("return_url", "qihooonlinepay://"+ context.getPackageName());

		// 添加校验码
		String content = CommonUtils.buildSignedParams(params, CommonUtils.getAppSecret(context));
		TraceLog.debug("GetZfbdkStatusTask", "params=", params.keySet());

		// 需要加密的参数
		if (this.needsEncrypt()) {
			String key = this.encryptKey = CommonUtils.randomKey();
			content = CipherUtils.encrypt(content, key);

			String kk = KeyEncryptor.getInstance().encode(key);
			params = new TreeMap();
			params.put("k", kk);
			params.put("d", content);
			TraceLog.debug("GetZfbdkStatusTask", this.getUrl(), "?k=", kk, "&d=", content);
		}
		// m2 is added after signing and encryption, so it travels in clear beside k and d and is
		// not covered by the signature.
		params.put("m2", CommonUtils.getM2(context));
		
		return params;
	}


	public ZfbdkStatus parseResponse(JSONObject paramJsonObject) {
		ZfbdkStatus accessToken = null;

		if (null != paramJsonObject) {
			TraceLog.debug("GetZfbdkStatusTask","getHttpResp remoteContent=" + paramJsonObject.toString());

			accessToken = new ZfbdkStatus();
			accessToken.errorCode = paramJsonObject.optInt("error_code",-1);
			accessToken.errorMsg = paramJsonObject.optString("error");
			// Unlike RechargeActConfigTask, an error reply yields null here rather than an object
			// carrying the error code.
			if (accessToken.isSuccess()) {
				JSONObject data = paramJsonObject.optJSONObject("sign_data");
				// Without "sign_data", a success status with null fields is returned and no
				// preference is written.
				if (null != data) {
					TraceLog.debug("GetZfbdkStatusTask", "getHttpResp data=" + data.toString());
					accessToken.signUrl = data.optString("sign_url");
					accessToken.token = data.optString("token");
					accessToken.accountId = data.optString("account_id");
					
					// An empty account id stores "false" and any other stores "true", under
					// "zfbdk" plus the current user id.
					if(TextUtils.isEmpty(accessToken.accountId)){
						saveStatus(context, "com.qihoo.sdk.setdefault", "zfbdk"+AccountInfo.getUserId(), "false");
					}else{
						saveStatus(context, "com.qihoo.sdk.setdefault", "zfbdk"+AccountInfo.getUserId(), "true");
					}
				}
				return accessToken;
			}
		}

		return null;
	}
	
	
	/**
	 * Writes nothing when value is empty or context is null; commit writes synchronously, and its
	 * boolean result is ignored.
	 */
	public static final void saveStatus(
			Context context, String tag, String key, String value){
		if (!TextUtils.isEmpty(value) && context != null){
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					tag, Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(key, value).commit();
		}
	}


	@Override
	public Object parseResult(JSONObject originJsonResp) {
		return parseResponse(originJsonResp);
	}

}
