/*
 * Gets the current account's feedback list with a GET. Its query carries app_key, a millisecond
 * timestamp t and, when present, user_id, all signed with the app secret, and the account's Q and
 * T cookies are set on the client first.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;

import java.util.TreeMap;

public class FeedbackListTask extends BaseRequestTask {
	
	public OkHttpExecutor httpClient;

	/**
	 * Context and intent are null and httpClient is never set here.
	 */
	protected FeedbackListTask(){
		super(null,null);
	}

	/** The user's feedback list, fetched with the context's HTTP client. */
	public FeedbackListTask(Context context) {
		super(context, null);
		httpClient = httpRequest;
	}

	@Override
	public Object doInBackground(Object[] objs) {
		return doRequest((String[]) objs);
	}

	@Override
	public String doRequest(String... values) {
		String sp1 = CommonUtils.getAppKey(context);
		TreeMap map = new TreeMap();
		map.put("app_key", sp1);
		// t changes with each call, so two requests never share the same signed query.
		String sp2 = String.valueOf(System.currentTimeMillis());
		map.put("t", sp2);
		String sp3 = AccountInfo.getUserId();
		if (sp3 != null && sp3.length() > 0) {
			map.put("user_id", sp3);
		}
		String sp4 = CommonUtils.getAppSecret(context);
		String sp5 = CommonUtils.buildSignedQuery(map, sp4);
		String url = "https://pay-api.example/feedback/my_list.json?" + sp5;
		
		String[] tempcookies = AccountInfo.getQtCookies();
		httpClient.setCookies(tempcookies);

		return httpClient.get(url);
	}

}
