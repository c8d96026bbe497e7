/*
 * Reads an HTTP response body as a string, logs it, and passes it through a cast to onTextSuccess,
 * whose empty body subclasses override; onFailed likewise does nothing.
 */
package com.zentero.framework.handler;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.http.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class TextResponseHandler extends BaseResponseHandler {
	public static final String TAG = "TextResponseHandler";

	@Override
	public void onSuccess(Header[] headers, Object obj) {
		this.onTextSuccess(headers, (String) obj);
	}

	public void onTextSuccess(Header[] headers, String txt) {
	}

	@Override
	public void onFailed(int y) {
	}

	@Override
	public Object processResponse(Header[] headers, HttpEntity entity) {
		return parseText(headers, entity);
	}

	public String parseText(Header[] headers, HttpEntity entity) {
		String txt = getEntityString(entity);
		// The whole body is logged, whatever its length.
		TraceLog.log(TAG, txt);
		return txt;
	}
}
