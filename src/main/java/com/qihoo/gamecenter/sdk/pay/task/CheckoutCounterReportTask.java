/*
 * Posts a report request that carries the app key, the access token and a health_sign signature to
 * a fixed endpoint, and returns the raw response. The signature comes from a separate sorted map
 * that also includes the user id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 收银台的http请求
 */
public class CheckoutCounterReportTask extends BaseRequestTask {
    public Context context;
    public OkHttpExecutor request;
	/**
	 * Evaluated once when the class loads, so TraceLog being enabled at that moment picks the test
	 * host for the rest of the process.
	 */
	public static final String URL = TraceLog.isEnabled() ? "https://relation.test.gamebox.360.cn/9/ucenter/bulletin"
			: "https://relation.gamebox.360.cn/9/ucenter/bulletin";

	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 */
	public CheckoutCounterReportTask(Context context) {
        super(context, null);
        this.context = context;
        request = new OkHttpExecutor(context);
    }
	

	@Override
	public String doRequest(String... params) {
		// Only these two entries plus health_sign are posted, so key order doesn't matter here.
		Map<String, String> paramMap = new HashMap<String, String>();
		
		
		String appKey = CommonUtils.getAppKey(context);
		String accessToken = AccountInfo.getAccessToken();
		String userID = AccountInfo.getUserId();
		
		TraceLog.debug("", "CheckoutCounterReportTask", "URL = " + URL);
		TraceLog.debug("", "CheckoutCounterReportTask", "appKey = " + appKey);
		TraceLog.debug("", "CheckoutCounterReportTask", "accessToken is empty = " + TextUtils.isEmpty(accessToken));
		TraceLog.debug("", "CheckoutCounterReportTask", "user_id = " + userID);

		paramMap.put("appkey", appKey);
		paramMap.put("access_token", accessToken);
		
		// The signature covers user_id as well, although user_id isn't posted, and it uses the key
		// app_key where the posted map uses appkey.
		TreeMap<String, String> sign_param = new TreeMap<String, String>();
		
		sign_param.put("app_key", appKey);
		sign_param.put("access_token", accessToken);
		sign_param.put("user_id", userID);
		// 签名结果会写入sign_param的"sign"字段
		CommonUtils.buildSignedQuery(sign_param, CommonUtils.getSignKey(context));
		
		// If no "sign" entry was written, this is null and health_sign is posted with a null
		// value.
		String sign = sign_param.get("sign");
		TraceLog.debug("", "CheckoutCounterReportTask", "health_sign = " + sign);
		paramMap.put("health_sign", sign);
		
		String res = request.post(URL, paramMap );
		return res; 
	}

}
