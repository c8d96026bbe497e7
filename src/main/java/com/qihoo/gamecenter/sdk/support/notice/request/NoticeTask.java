/*
 * Builds a signed GET request for the app notice and returns the response body from
 * OkHttpExecutor. The constructor reads the app key, sign key and mid source once, and request
 * combines them with the intent's extras and a millisecond timestamp. doInBackground only forwards
 * to request.
 */
package com.qihoo.gamecenter.sdk.support.notice.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.TreeMap;

public class NoticeTask extends BaseRequestTask {

    public String appKey;
    public String signKey;
    public String midSource;
    public OkHttpExecutor httpClient;

    @Override
    public Object doInBackground(Object[] objArr) {
        // The arguments must be a String[] for this cast; request does not read them.
        return request((String[]) objArr);
    }

    public NoticeTask(Context context, Intent intent) {
        super(context, intent);
        appKey = CommonUtils.getAppKey(taskContext);
        signKey = CommonUtils.getSignKey(taskContext);
        midSource = CommonUtils.getMidSource(taskContext);
        httpClient = new OkHttpExecutor(context);
    }

    @Override
    public String request(String... strings) {
        // A TreeMap iterates its keys in ascending order (app_key, ex_notice_id, mid, t, type_id,
        // user_id), so buildSignedQuery receives them in a fixed order whatever the insertion
        // order.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("app_key", appKey);
        // getStringExtra returns null for any extra the intent lacks.
        params.put("ex_notice_id", taskIntent.getStringExtra("ex_notice_id"));
        params.put("type_id", taskIntent.getStringExtra("type_id"));
        params.put("user_id", taskIntent.getStringExtra("user_id"));
        params.put("mid", Md5Util.md5Hex(midSource));
        params.put("t", String.valueOf(System.currentTimeMillis()));
        String url = "https://mgame.example/mobile/get_app_notice.json?" + CommonUtils.buildSignedQuery(params, signKey);
        TraceLog.debug("NoticeTask", "url = ", url);
        return httpClient.get(url);
    }

}
