package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's request tasks, and a callback itself. Run with execute(args...): a form from
 * buildRequest / getRequestParams / buildParams / a body text is POSTed to getUrl(); without one,
 * the url from buildLocalParams / buildUrl is fetched with GET. The answer is decrypted with the
 * key the task set (key, cipherKey, cryptKey or encryptKey), parsed by parseResult / parseResponse
 * / parseJson, and handed to the callback as (transport code, message, parsed result).
 * (A class can't implement its own nested type, so the callback is always a ResponseCallback.)
 */
public class RequestCallback extends AsyncTask<Object, Void, Object> {

    /** The answer of a request: override onResponse or onResult; a call of either reaches the one overridden. */
    public interface ResponseCallback<T> {
        /**
         * The two defaults call each other. overridesOnResponse breaks the cycle: if neither
         * method is overridden, a call ends in onResult and does nothing rather than recursing.
         */
        default void onResponse(int errorCode, String errorMsg, T result) {
            onResult(errorCode, errorMsg, result);
        }

        default void onResult(int errorCode, String errorMsg, T result) {
            if (overridesOnResponse()) {
                onResponse(errorCode, errorMsg, result);
            }
        }

        /**
         * This looks up the erased signature (int, String, Object). An implementation's override,
         * or its bridge method, is declared in its own class, so any override counts.
         */
        private boolean overridesOnResponse() {
            try {
                return getClass().getMethod("onResponse", int.class, String.class, Object.class)
                        .getDeclaringClass() != ResponseCallback.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }

    public Context context;
    public ResponseCallback callback;
    public boolean encrypt;
    /** The key the answer is decrypted with, under the names the tasks use. */
    public String key;
    public String cipherKey;
    public String cryptKey;
    public String encryptKey;
    private int errorCode;
    private String errorMsg;

    public RequestCallback(Context context, ResponseCallback callback, boolean encrypt) {
        this.context = context;
        this.callback = callback;
        this.encrypt = encrypt;
    }

    public String getUrl() {
        return null;
    }

    public String buildUrl(Context context, String... args) {
        return null;
    }

    public String buildLocalParams(Context context, String... args) {
        return null;
    }

    public Map buildRequest(Context context, String... args) {
        return null;
    }

    public Map getRequestParams(Context context, String... args) {
        return null;
    }

    /** A task answers a Map (the form) or a String here; only a Map is sent. */
    public Object buildParams(Context context, String... args) {
        return null;
    }

    public String getRequestBody(Context context, String... args) {
        return null;
    }

    public String getBody() {
        return null;
    }

    public Object parseResult(JSONObject json) {
        return parseResponse(json);
    }

    public Object parseResponse(JSONObject json) {
        return parseJson(json);
    }

    public Object parseJson(JSONObject json) {
        return json;
    }

    public boolean isSigned() {
        return encrypt;
    }

    public boolean needsEncrypt() {
        return encrypt;
    }

    public boolean needEncrypt() {
        return encrypt;
    }

    public boolean isEncrypted() {
        return encrypt;
    }

    public String getArg(int index, String[] args) {
        return CommonUtils.getArg(index, args);
    }

    public String getParam(int index, String[] args) {
        return CommonUtils.getArg(index, args);
    }

    /**
     * The names are tried in this order and the first non-empty one wins; with none set the key is
     * null.
     */
    private String answerKey() {
        for (String k : new String[]{key, cipherKey, cryptKey, encryptKey}) {
            if (!TextUtils.isEmpty(k)) {
                return k;
            }
        }
        return null;
    }

    /** Sends the request; the parsed result, or null. */
    @Override
    protected Object doInBackground(Object... raw) {
        // a caller holding the task as a raw AsyncTask passes its Strings in an Object[]
        String[] args = java.util.Arrays.copyOf(raw, raw.length, String[].class);
        // Form sources are tried in the order buildRequest, getRequestParams, buildParams. The
        // first non-null one wins, and buildParams counts only when it answers a Map.
        Map form = buildRequest(context, args);
        if (form == null) {
            form = getRequestParams(context, args);
        }
        if (form == null) {
            Object params = buildParams(context, args);
            form = params instanceof Map ? (Map) params : null;
        }
        // A body is read even when a form exists, but it is used only when no form was built.
        String body = getRequestBody(context, args);
        if (body == null) {
            body = getBody();
        }
        if (form == null && body != null) {
            form = new HashMap<String, String>();
            // Each pair is split at its first '=', with no URL decoding. Pairs without '=' or with
            // an empty name are dropped: "a=b=c&d&=2" gives {a=b=c}.
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String result;
        OkHttpExecutor http = new OkHttpExecutor(context);
        // A form alone is not enough: without getUrl the task falls back to GET.
        if (form != null && getUrl() != null) {
            result = http.post(getUrl(), form, answerKey());
        } else {
            String url = buildLocalParams(context, args);
            if (url == null) {
                url = buildUrl(context, args);
            }
            // With neither a form and url nor a GET url, no request is sent and a result with code
            // 6 and http_illegal_args is built locally.
            result = url == null ? ResultBuilder.build(6, ErrorMessages.getMessage(ErrorMessages.MessageKey.http_illegal_args), "")
                    : http.get(url, answerKey());
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing error_code counts as failure (1), unlike the -1 in HttpUtils.contentOf.
            errorCode = json.optInt("error_code", 1);
            errorMsg = json.optString("error_msg", "");
            String content = json.optString("content", "");
            // Only content that is a JSON object text is parsed. Success with empty or non-object
            // content hands null to the callback along with code 0.
            return errorCode == 0 && content.startsWith("{") ? parseResult(new JSONObject(content)) : null;
        } catch (Exception e) {
            // A result that is not JSON and an exception thrown by parseResult both end here, with
            // code 1 and the generic failure message.
            errorCode = 1;
            errorMsg = ErrorMessages.getMessage(ErrorMessages.MessageKey.http_req_fail);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // This runs on the main thread. Without a callback, the result is dropped.
        if (callback != null) {
            callback.onResponse(errorCode, errorMsg, result);
        }
    }
}
