/*
 * Queries a user's balance. buildLocalParams checks the user id and access token, signs a sorted
 * parameter map, and returns the complete request URL with the signed string as its query;
 * buildRequest and getUrl both return null. The JSON reply goes from parseResult to parseResponse,
 * which packs the error code, message, timestamp and balance into a BalanceResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 获取余额任务实体类。
 * 
 */
public class BalanceTask extends RequestCallback {

	/**
	 * Holds one parsed balance reply. errorCode starts at -1, so a result whose code was never set
	 * reports isSuccess as false.
	 */
	public static class BalanceResult {
		public long balance;

		public long timestamp;

		public String errorMsg;

		public int errorCode = -1;

		/**
		 * @param result
		 *            结果对象
		 * @param code
		 *            the errorCode to set
		 * @return 设置后的错误码
		 */
		public static int setErrorCode(BalanceResult result, int code) {
			result.errorCode = code;
			return result.errorCode;
		}

		/**
		 * @param result
		 *            结果对象
		 * @param timestamp
		 *            the timestamp to set
		 * @return 设置后的时间戳
		 */
		public static long setTimestamp(BalanceResult result, long timestamp) {
			result.timestamp = timestamp;
			return result.timestamp;
		}

		/**
		 * @param result
		 *            结果对象
		 * @param msg
		 *            the errorMsg to set
		 * @return 设置后的错误信息
		 */
		public static String setErrorMsg(BalanceResult result, String msg) {
			result.errorMsg = msg;
			return result.errorMsg;
		}

		/**
		 * @param result
		 *            结果对象
		 * @param balance
		 *            the balance to set
		 * @return 设置后的余额
		 */
		public static long setBalance(BalanceResult result, long balance) {
			result.balance = balance;
			return result.balance;
		}

		/**
		 * Only an error code of exactly 0 counts as success; any other value, including the -1
		 * default, is a failure.
		 */
		public boolean isSuccess() {
			return errorCode == 0;
		}

		/**
		 * @return the errorCode
		 */
		public int getErrorCode() {
			return errorCode;
		}

		public long getBalance() {
			return balance;
		}
	}

	public BalanceTask(Context c, ResponseCallback callback) {
		super(c, callback, false);
	}

	@Override
	public String buildLocalParams(Context activity, String... args) {
		// Both arguments are required: if the qid or the token is null or empty, the method logs
		// an error and returns null instead of a URL.
		String qid = getArg(0, args);
		if (TextUtils.isEmpty(qid)) {
			TraceLog.error("GetQihooBiBalanceTask", "GetBalanceTask: Qid is null!");
			return null;
		}

		String accessToken = getArg(1, args);
		if (TextUtils.isEmpty(accessToken)) {
			TraceLog.error("GetQihooBiBalanceTask", "GetBalanceTask: Access Token is null!");
			return null;
		}

		// 查询余额请求参数
		String appKey = CommonUtils.getAppKey(activity);
		String userId = qid;
		String isMd5 = "1";
		String atoken = accessToken;

		// A TreeMap iterates its keys in alphabetical order whatever order they were put in, so
		// the string handed to signParams always lists the keys in the same order.
		final Map params = new TreeMap();
		params.put("app_key", appKey);
		params.put("user_id", userId);
		params.put("sign_attr", isMd5);
		params.put("access_token", atoken);

		final String signData = CommonUtils.signParams(params,
				CommonUtils.getSignKey(activity));
		String pathBalance = "https://api.example/internal/pay_user_balance_v2.json";

		// Unlike the map-based tasks, this result is a whole URL: the endpoint, a question mark,
		// then the signed parameter string.
		return  pathBalance + "?" + signData;
	}

	@Override
	public Object parseResult(JSONObject response) {
		return parseResponse(response);
	}

	@Override
	public Map buildRequest(Context activity, String... args) {
		// 不使用此方法
		return null;
	}

	public BalanceResult parseResponse(JSONObject response) {
		// A null response yields null rather than a failed result object.
		if (response != null) {
			// 解析返回结果
			int errno = response.optInt("error_code", -1);
			String errMsg = response.optString("error"); // 错误描述
			long timestamp = response.optLong("timestamp",
					System.currentTimeMillis());
			long balanceNum = response.optLong("balance", 0);

			BalanceResult ret = new BalanceResult();
			BalanceResult.setErrorCode(ret, errno);
			BalanceResult.setErrorMsg(ret, errMsg);
			BalanceResult.setTimestamp(ret, timestamp);
			BalanceResult.setBalance(ret, balanceNum);

			return ret;
		}
		return null;
	}

	@Override
	public String getUrl() {
		// 不使用此方法
		return null;
	}
}
