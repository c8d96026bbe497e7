/*
 * Fetches one page of purchase-history records and hands the server's raw reply to an optional
 * HistoryCallback. The page number comes from how many records the caller already holds.
 * doInBackground runs fetchPage, which builds a sorted parameter map from the intent extras and
 * signs it with the app secret. It then encrypts the signed string with a fresh random key and
 * posts the encoded key and the payload. onPostExecute passes the reply through deliverResult,
 * first to the base class and then to the callback.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 历史消费记录
 */
public class HistoryRecordTask extends BaseRequestTask {
	public final int pageSize = 15;
	public int count;

	public interface HistoryCallback {
		public void onResult(String response);
	}

	public HistoryCallback callback;

	public HistoryRecordTask(Context activity, int count, Intent intent) {
		super(activity,intent);
		this.count = count;
	}

	public void setCallback(HistoryCallback callback) {
		this.callback = callback;
	}

	@Override
	public String fetchPage(String... params) {
		return buildHistoryRequest(params);
	}

	private String buildHistoryRequest(String... params) {
		// Page follows from count: 0 gives page 1, 15 gives 15/15=1 plus 1 = page 2, and 20 gives
		// 1 plus 2 = page 3.
		int page = count / pageSize;
		if (count == 0) {
			page = 1;
		} else {
			if (count % pageSize == 0) {
				page += 1;
			} else {
				page += 2;
			}
		}
		
		// The TreeMap keeps keys in alphabetical order when buildSignedParams reads them.
		Map requestParams = new TreeMap();
		requestParams.put("page",String.valueOf(page));
		requestParams.put("page_size", String.valueOf(pageSize));
		requestParams.put("app_key", CommonUtils.getAppKey(context));
		requestParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
		requestParams.put("access_token", intent.getStringExtra("access_token"));
		requestParams.put("order_type", intent.getStringExtra("order_type"));
		
		String typeString = intent.getStringExtra("Type");
		// The extra "Type" must be present; the value "all" sends no type field, and any other
		// value is sent as "type".
		if(!typeString.equals("all"))
			requestParams.put("type", typeString);
		
		// The millisecond timestamp is added before signing, so the signature covers it.
		requestParams.put("t", String.valueOf(System.currentTimeMillis()));
		
		TraceLog.debug("HistoryRecordTask", "count = ",count);
		TraceLog.debug("HistoryRecordTask", "page = ",page);
		
		String builtInString = CommonUtils.buildSignedParams(requestParams, CommonUtils.getAppSecret(context));
		String url = "https://pay.gamecenter.example/page/history_list_v2";
		TraceLog.debug("HistoryRecordTask", url, "?",requestParams.keySet());
		
		// A new key is made per request and kept in the inherited encryptKey; the same key is also
		// handed to httpHelper.post.
		encryptKey = CommonUtils.randomKey();
		
		//加密
		builtInString = CipherUtils.encrypt(builtInString, encryptKey);
		String kk = KeyEncryptor.getInstance().encode(encryptKey);
		HashMap beyond = new HashMap();
		beyond.put("k", kk);
		beyond.put("d", builtInString);
		
		String result = httpHelper.post(beyond,url, encryptKey);
		
		return result;
	}

	@Override
	public void deliverResult(String result) {
		super.deliverResult(result);
		if (callback != null) {
			callback.onResult(result);
		}
	}

	@Override
	public Object doInBackground(Object... params) {
		// The varargs array must really be a String[], or this cast throws ClassCastException.
		return fetchPage((String[])params);
	}

	@Override
	public void onPostExecute(Object result) {
		deliverResult((String)result);
	}
}
