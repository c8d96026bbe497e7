package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;

/**
 * Base of the tasks that answer OkHttpExecutor's result {error_code, error_msg, content}: a
 * subclass overrides doRequest, request or fetchPage; execute / request / start with a callback
 * run it in the background and deliver the result to the callback.
 */
public class BaseRequestTask extends AsyncTask<Object, Void, Object> {
    public Context context;
    public Context taskContext;
    public Intent intent;
    public Intent taskIntent;
    public HttpUtils httpHelper;
    public OkHttpExecutor httpRequest;
    public String encryptKey;
    private JsonCallback callback;

    public BaseRequestTask(Context context, Intent intent) {
        this.context = context;
        this.taskContext = context;
        this.intent = intent;
        this.taskIntent = intent;
        // A null context leaves httpHelper and httpRequest null.
        if (context != null) {
            httpHelper = HttpUtils.getInstance(context);
            httpRequest = new OkHttpExecutor(context);
        }
    }

    /**
     * fetchPage calls request, which calls doRequest, so overriding any one level is enough.
     */
    public String doRequest(String... params) {
        return null;
    }

    public String request(String... params) {
        return doRequest(params);
    }

    public String fetchPage(String... params) {
        return request(params);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params must be the String[] that execute passes. An Object[] built elsewhere fails this
        // cast.
        return fetchPage((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result passes through to the callback, which treats it as code 1.
        deliverResult((String) result);
    }

    public void deliverResult(String result) {
        if (callback != null) {
            callback.deliver(result, context);
        }
    }

    /**
     * Runs the task in the background with params as its arguments; the callback gets its result
     * on the main thread.
     */
    public void execute(JsonCallback callback, String... params) {
        // The callback is set before scheduling so onPostExecute sees it. An AsyncTask runs only
        // once; a second execute throws IllegalStateException.
        this.callback = callback;
        // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }

    public void request(JsonCallback callback, String... params) {
        execute(callback, params);
    }

    public void start(JsonCallback callback, String... params) {
        execute(callback, params);
    }
}
