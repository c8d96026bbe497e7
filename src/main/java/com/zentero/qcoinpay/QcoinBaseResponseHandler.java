package com.zentero.qcoinpay;

import com.zentero.framework.handler.JsonResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Answer of the coin server: {"errno":"0","errmsg":"","data":{...}}. errno "0" hands data to
 * onSuccessed, any other errno goes to onFailed with the code as a string; no answer at all goes
 * to onNetWorkError.
 */
public class QcoinBaseResponseHandler extends JsonResponseHandler {

	@Override
	public void onSuccess(Header[] headers, JSONObject json) {
		// A 200 without a JSON object is reported as a network error with code 200.
		if (json == null) {
			onNetWorkError(200, null);
		} else if ("0".equals(json.optString("errno"))) {
			JSONObject data = json.optJSONObject("data");
			// A missing data object becomes an empty one, so onSuccessed never gets null.
			onSuccessed(data == null ? new JSONObject() : data);
		} else {
			// A missing errno reads as "" and so counts as a failure.
			onFailed(json.optString("errno"), json.optString("errmsg"), json.toString());
		}
	}

	@Override
	public void onFailed(int statusCode) {
		onNetWorkError(statusCode, null);
	}

	public void onSuccessed(JSONObject data) {
	}

	public void onNetWorkError(int statusCode, String responseString) {
	}

	public void onFailed(String errorCode, String errorMessage, String responseString) {
	}
}
