/*
 * Redeems a coupon code for the given user. buildLocalParams checks three positional params (user
 * id, access token, code), adds the app key and a timestamp in seconds, and returns a signed GET
 * URL, or null if any param is empty. buildRequest returns null, so no request map is built.
 * parseResponse turns the JSON reply into a CouponExchangeResult, which holds a Coupon only on
 * success.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponExchangeTask extends RequestCallback {
	/**
	 * Ends with "?" so the signed query can be appended directly; the test host is fixed when the
	 * class loads.
	 */
	public static final String EXCHANGE_URL = "https://api" + (TraceLog.isEnabled() ? ".test" : "") + ".gamebox.360.cn/9/coupon/exchange" + "?";

	/** 
     * 查询红包结果
     */
    public static class CouponExchangeResult {
		public String errorMessage;
		public Coupon data;
		
		public int errno;
		public String time;
		
		public static Coupon setData(CouponExchangeResult result, Coupon coupon) {
			result.data = coupon;
			return coupon;
		}
		public static int setErrno(CouponExchangeResult result, int errno) {
			result.errno = errno;
			return errno;
		}
		public static String setErrorMessage(CouponExchangeResult result, String msg) {
			result.errorMessage = msg;
			return msg;
		}
		public static String setTime(CouponExchangeResult result, String time) {
			result.time = time;
			return time;
		}
		
		/**
		 * Because parseResponse defaults errno to -1, a reply without errno counts as a failure.
		 */
		public boolean isSuccess() {
			return errno == 0;
		}
		/**
		 * 获取消息
		 * 
		 * @return String 错误消息
		 */
		public String getErrorMessage() {
			return this.errorMessage;
		}
		
		/**
		 * 获取优惠券Coupon
		 * 
		 * @return Coupon
		 */
		public Coupon getData() {
			return this.data;
		}	
    }
    
	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 * @param callback http请求处理后的结束回调
	 * @param local
	 * 
	 */
	public CouponExchangeTask(Context context, ResponseCallback callback, boolean local) {
		// The local argument isn't passed on; the superclass always gets false.
		super(context, callback, false);
	}

	@Override
	public String buildLocalParams(Context context, String... params) {
		// 获取参数
		final String qihooId = getParam(0, params);
		// The params are checked in order, and the first empty one ends the method with null.
		if (TextUtils.isEmpty(qihooId)) {
			TraceLog.logError("CouponExchangeTask", "CouponExchangeTask: qihooId is null!");
			return null;
		}

		final String accessToken = getParam(1, params);
		if (TextUtils.isEmpty(accessToken)) {
			TraceLog.logError("CouponExchangeTask", "CouponExchangeTask: access token is null!");
			return null;
		}

		final String type = getParam(2, params);
		if (TextUtils.isEmpty(type)) {
			TraceLog.logError("CouponExchangeTask", "CouponExchangeTask: type is null!");
			return null;
		}

		// 生成请求参数
		TreeMap<String, String> params2 = new TreeMap<String, String>();
		params2.put("user_id", qihooId);
		params2.put("app_key", CommonUtils.getAppKey(context));
		params2.put("access_token", accessToken);
		params2.put("code", type);
		// Seconds, not milliseconds: for example, 1700000000123 ms becomes "1700000000".
		params2.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));

        // 生成待签名字符串
		String url = EXCHANGE_URL + CommonUtils.buildSignedQuery(params2, CommonUtils.getSignKey(context));
		TraceLog.log("CouponExchangeTask", "req url = " + url);
		 
		return url;
	}

	@Override
	public Map buildRequest(Context context, String... params) {
		// Returns null because buildLocalParams supplies the full request URL.
		return null;
	}

	@Override
	public String getUrl() {
		return EXCHANGE_URL;
	}

	@Override
	public boolean needsEncrypt() {
		return true;
	}

	@Override
	public CouponExchangeResult parseResult(JSONObject response) {
		return parseResponse(response);
	}
	
    public CouponExchangeResult parseResponse(JSONObject response) {
        // A null response gives null, not a failed result, so callers must null-check before
        // isSuccess.
        if (response != null) {
            TraceLog.log("CouponExchangeTask", "getHttpResp remoteContent=" + response.toString());
            CouponExchangeResult result = new CouponExchangeResult();
            CouponExchangeResult.setErrno(result, response.optInt("errno", -1));
            CouponExchangeResult.setErrorMessage(result, response.optString("errmsg"));
            CouponExchangeResult.setTime(result, response.optString("time"));
            
            // On failure the result keeps data null, so check isSuccess before getData.
            if(!result.isSuccess()) {
                return result;
            }
            
            try {
            	// getJSONObject throws if "data" is missing; the catch below then returns a result
            	// with errno 0 but no Coupon.
            	JSONObject dataJson = response.getJSONObject("data");
            	TraceLog.log("CouponExchangeTask", "getHttpResp data=" + dataJson.toString());

            	Coupon data = new Coupon();
            	data.setBalance(dataJson.optString("balance"));
            	data.setLimit(dataJson.optString("coupon_limit"));
            	data.setValidBegin(dataJson.optString("valid_begin"));
            	data.setValidEnd(dataJson.optString("valid_end"));

            	//状态转换 1 可用 2 未来可用 3 即将过期
            	String state = dataJson.optString("coupon_status");
            	TraceLog.log("CouponExchangeTask", "state=" + state);
            	// Only "1", "2" and "3" are mapped. Any other value such as "4" passes through as
            	// it is, and a missing field gives "".
            	if (state.equals("1")) {
            		state = "using";
            	} else if (state.equals("2")) {
            		state = "future";
            	} else if (state.equals("3")) {
            		state = "soon";
            	}
            	data.setStatus(state);

            	// getJSONArray throws if valid_apps is absent, so the Coupon already filled in is
            	// never attached to the result.
            	JSONArray array = dataJson
            			.getJSONArray("valid_apps");
            	// An empty array leaves validApps unset rather than setting an empty array.
            	if (array != null && array.length() > 0) {
            		String[] apps = new String[array.length()];
            		for (int i = 0; i < array.length(); ++i) {
            			// Each element is stringified, so a number like 1001 becomes "1001".
            			apps[i] = array.get(i).toString();
            		}
            		data.setValidApps(apps);
            	}
            	CouponExchangeResult.setData(result, data);
            } catch (JSONException e) {
				e.printStackTrace();
			}
            return result;
        }
        return null;
    }
}
