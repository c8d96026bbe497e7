/*
 * Base for the message tasks: it runs one HTTP request on a background thread and delivers the
 * parsed JSON response to a callback on the main thread. doInBackground calls doRequest, which
 * asks the subclass for either a GET URL or a POST URL with parameters, and sends them through
 * OkHttpExecutor along with extraParam. onPostExecute then parses the envelope, shows server
 * errors, lets the subclass turn the content object into a result, and calls the callback at most
 * once. The Context is held weakly, so once it is collected no request is sent and no error is
 * shown.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpAsyncTask
        extends AsyncTask<String, Integer, String> {

    /**
     * Receives the envelope's error code and message plus the subclass result, which is null when
     * content is absent or parsing failed.
     */
    public interface Callback2 {
        void onResult(int error_code, String error_msg, Object results);
    }

    /**
     * Passed unchanged to both the GET and POST calls of httpClient. It stays null unless a caller
     * sets it before execution.
     */
    public String extraParam = null;

    public OkHttpExecutor httpClient;
    public Callback2 callback;
    public WeakReference<Context> contextRef;
    public boolean isPost;

    public HttpAsyncTask(Context context, Callback2 callback, boolean post) {
        this.contextRef = new WeakReference<Context>(context);
        this.callback = callback;
        this.isPost = post;
        httpClient = new OkHttpExecutor(context);
    }

    private Context getContext() {
        Context context = null;
        if (null != contextRef) {
            context = contextRef.get();
        }
        return context;
    }

    public abstract String buildGetUrl(Context context, String... args);

    public abstract String getPostUrl();

    public abstract Map getPostParams(Context ctx, String... args);

    public abstract Object parseContent(JSONObject content);

    /**
     * Returns the raw response body. When the Context is gone, the URL is empty or the POST params
     * are null, it builds a local envelope instead with error_code 0. handleResponse then finds no
     * content, so the callback receives code 0, that message and a null result.
     */
    public String doRequest(String... args) {
        Context context = getContext();
        if (null != context) {
            if (isPost) {
                TraceLog.error("HttpAsyncTask", "doInBackground......");
                String url = getPostUrl();
                if (!TextUtils.isEmpty(url) && getPostParams(context, args) != null) {
                    // getPostParams runs again here to build the body, so any work it does happens
                    // twice per request.
                    return httpClient.post(url, getPostParams(context, args), extraParam);
                }
            } else {
                // httpRequest
                String url = buildGetUrl(context, args);
                if (!TextUtils.isEmpty(url)) {
                    return httpClient.get(url, extraParam);
                }
            }
        }

        JSONObject result = new JSONObject();
        try {
            result.put("error_code", 0).put("error_msg", "Context or URL or Post Params ERROR");
            return result.toString();
        } catch (JSONException e) {
            TraceLog.error("HttpAsyncTask", e.toString());
        }
        return null;
    }

    /**
     * Returns args[i] only when args is non-null and i lies between 0 and length-1. For example,
     * getArg(2, "a") gives null.
     */
    public String getArg(int i, String... args) {
        return null != args && args.length > i && i >= 0 ? args[i] : null;
    }

    @Override
    public String doInBackground(String... args) {
        return doRequest(args);
    }

    /**
     * Dropping the callback here means a cancelled task never reports a result, even if
     * handleResponse were reached.
     */
    @Override
    public void onCancelled() {
        TraceLog.debug("HttpAsyncTask", "onCancelled=");
        callback = null;
        super.onCancelled();
    }

    @Override
    public void onPostExecute(String aBoolean) {
        handleResponse(aBoolean);
    }

    public void handleResponse(String jsonString) {
        TraceLog.debug("HttpAsyncTask", "onPostExecute=", jsonString);
        if (!isCancelled()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // getInt throws when error_code is missing or cannot be read as an int. That lands
                // in the catch, which reports -1 with the parse-error message.
                int errorCode = jsonObj.getInt("error_code");
                String errorMsg = jsonObj.optString("error_msg");
                // The error is shown before the callback runs, and only when there is a Context, a
                // non-zero code and a non-empty message.
                showError(getContext(), errorCode, errorMsg);
                JSONObject content = jsonObj.optJSONObject("content");
                if (null != content) {
                    Object results = parseContent(content);
                    notifyCallback(errorCode, errorMsg, results);
                } else {
                    notifyCallback(errorCode, errorMsg, null);
                }
            } catch (JSONException e) {
                TraceLog.error("HttpAsyncTask", e.toString());
                notifyCallback(-1, "JSON PARSE ERROR!!!", null);
            }
        }
    }

    /**
     * Clears the callback after the first call, so a task reports at most once.
     */
    private void notifyCallback(int errorCode, String errorMsg, Object results) {
        if (null != callback) {
            callback.onResult(errorCode, errorMsg, results);
            callback = null;
        }
    }

    private void showError(Context context, int errorCode, String errorMsg) {
        if (null != context && 0 != errorCode && !TextUtils.isEmpty(errorMsg)) {
      	CommonUtils.showServerError(context, errorCode, errorMsg, false);
        }
    }
}
