/*
 * Turns an HTTP response entity into a JSONObject and hands it to a typed success callback,
 * logging parse failures and yielding null for them. The typed onSuccess and onFailed do nothing
 * here, so subclasses override them to act on results.
 */
package com.zentero.framework.handler;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.http.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends BaseResponseHandler {
	public static final String TAG = "JSONObjectResponseHandler";

	public JsonResponseHandler() {
		super();
	}

	public JsonResponseHandler(String responseEncode) {
		super(responseEncode);
	}

	public void onSuccess(Header[] headers, JSONObject t) {
	}

	@Override
	public void onFailed(int y) {
	}

	@Override
	public JSONObject processResponse(Header[] headers, HttpEntity entity) {
		try {
			return getEntityJSONObject(entity);
		} catch (JSONException e) {
			TraceLog.log(TAG, e);
		}
		return null;
	}

	@Override
	public void onSuccess(Header[] headers, Object obj) {
		// The cast expects obj to be the value processResponse returned.
		this.onSuccess(headers, (JSONObject) obj);
	}
}
