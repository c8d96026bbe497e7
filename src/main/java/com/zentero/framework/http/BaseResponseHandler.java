package com.zentero.framework.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback half of the pay pages' HTTP client: a 200 answer is turned into an object by
 * processResponse and handed to onSuccess, any other status (or -1 for no answer) goes to
 * onFailed.
 */
public abstract class BaseResponseHandler {
	public String responseEncode = "UTF-8";

	public BaseResponseHandler() {
	}

	public BaseResponseHandler(String responseEncode) {
		this.responseEncode = responseEncode;
	}

	public abstract Object processResponse(Header[] headers, HttpEntity entity);

	public abstract void onSuccess(Header[] headers, Object obj);

	public abstract void onFailed(int statusCode);

	/** Called by the client on the main thread once the answer is in. */
	public void sendResponse(int statusCode, Header[] headers, HttpEntity entity) {
		// Only exactly 200 counts as success. Other 2xx, 3xx and -1 (no answer at all) all go to
		// onFailed.
		if (statusCode == 200) {
			onSuccess(headers, processResponse(headers, entity));
		} else {
			onFailed(statusCode);
		}
	}

	public String getEntityString(HttpEntity entity) {
		try {
			// A missing body and any read or decoding failure both come back as null.
			return entity == null ? null : EntityUtils.toString(entity, responseEncode);
		} catch (Exception e) {
			return null;
		}
	}

	public JSONObject getEntityJSONObject(HttpEntity entity) throws JSONException {
		String text = getEntityString(entity);
		// A missing or unreadable body surfaces as a JSONException, so callers handle it the same
		// way as malformed JSON.
		if (text == null) {
			throw new JSONException("no body");
		}
		return new JSONObject(text);
	}
}
