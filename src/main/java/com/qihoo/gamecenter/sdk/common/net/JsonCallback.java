package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;

import org.json.JSONObject;

/**
 * The answer of a request task as JSON. deliver(result, context) takes OkHttpExecutor's result
 * {error_code, error_msg, content}: it calls onResult(result, context), then onResponse(error_code,
 * error_msg, content as JSON); override whichever form fits.
 */
public class JsonCallback implements RequestCallback.ResponseCallback<JSONObject> {
    private JSONObject resultJson;

    /** Keeps the answer's content (or the answer itself when it has none) for getResultJson. */
    public void onResult(String result, Context context) {
        // Clearing first means a result that is not JSON leaves null rather than the previous
        // answer.
        resultJson = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject content = contentOf(json);
            resultJson = content != null ? content : json;
        } catch (Exception e) {
            // not JSON: no result
        }
    }

    public JSONObject getResultJson() {
        return resultJson;
    }

    public void deliver(String result, Context context) {
        // onResult runs first, so getResultJson already holds this answer inside onResponse. This
        // onResult(String, Context) is an overload; the interface's onResult(int, String, T) is
        // reached only through onResponse's default.
        onResult(result, context);
        int code = 1;
        String msg = "";
        JSONObject content = null;
        try {
            JSONObject json = new JSONObject(result);
            code = json.optInt("error_code", 1);
            msg = json.optString("error_msg", "");
            content = contentOf(json);
        } catch (Exception e) {
            // not JSON: code 1 with no content
        }
        onResponse(code, msg, content);
    }

    private static JSONObject contentOf(JSONObject json) {
        // Content may arrive as a nested object or as JSON text. Text that is not an object,
        // including "", gives null.
        JSONObject content = json.optJSONObject("content");
        if (content == null) {
            try {
                content = new JSONObject(json.optString("content", ""));
            } catch (Exception e) {
                return null;
            }
        }
        return content;
    }
}
