/*
 * Fetches a URL as a string off the main thread with an AsyncTask and hands the response to a
 * JsonCallback.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;

public class StringRequestTask extends AsyncTask {
	public Context context;
	public JsonCallback callback;

	@Override
	public Object doInBackground(Object[] params) {
		return sendRequest((String[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		// Runs on the main thread after doInBackground and passes the response string and context
		// to the callback's deliver method.
		deliverResult((String) result);
	}

	public StringRequestTask(Context ctx, JsonCallback ck) {
		this.context = ctx;
		callback = ck;
	}

	public String sendRequest(String... params) {
		HttpUtils sender = HttpUtils.getInstance(this.context);
		// Only the first parameter is used, as the request URL.
		String result = sender.request(params[0]);
		return result;
	}

	public void deliverResult(String result) {
		callback.deliver(result, this.context);
	}
}
