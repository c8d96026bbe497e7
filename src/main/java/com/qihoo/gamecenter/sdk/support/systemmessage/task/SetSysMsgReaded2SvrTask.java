/*
 * Tells the server that a user's messages were read by sending the user id and message ids in a
 * signed GET request, then wraps the reply in a MarkResult. The base class builds the URL through
 * buildGetUrl, runs it in the background, and passes the response content through parseContent to
 * parseResult for the callback. Both arguments are required; if either is empty the URL is null
 * and no request is sent.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SetSysMsgReaded2SvrTask extends HttpAsyncTask {

    /**
     * A non-static inner class, so each instance keeps a reference to the task that created it.
     * errorCode stays -1 when the content lacks error_code.
     */
    public class MarkResult {
        private int errorCode = -1;
        private String errorMsg;

        public int getErrorCode() {
            return errorCode;
        }
    }

    public SetSysMsgReaded2SvrTask(Context context, Callback2 callback) {
        super(context, callback, false);
    }

    @Override
    public Object parseContent(JSONObject content) {
        return parseResult(content);
    }

    @Override
    public String buildGetUrl(Context context, String... args) {
        String user_id = getArg(0, args);
        // msgIds is sent as one string, exactly as the caller passes it.
        String msgIds = getArg(1, args);

        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(msgIds)) {
            return null;
        }

        // The TreeMap orders the keys as app_key, msg_ids, user_id before signing with the app
        // secret.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("app_key", CommonUtils.getAppKey(context));
        treeMap.put("user_id", user_id);
        treeMap.put("msg_ids", msgIds);
        String queryString = CommonUtils.buildSignedQuery(treeMap, CommonUtils.getAppSecret(context));
        String url = "https://inbox.example/msg/mark.json" + "?" + queryString;
        TraceLog.debug("SetSysMsgReaded2SvrTask","req url = " + url);
        return url;
    }

    public MarkResult parseResult(JSONObject content) {
        if (null != content) {
            MarkResult result = new MarkResult();
            result.errorCode = content.optInt("error_code", -1);
            result.errorMsg = content.optString("error");
            return result;
        }
        return null;
    }

    @Override
    public Map getPostParams(Context ctx, String... args) {
        return null;
    }

    @Override
    public String getPostUrl() {
        return null;
    }
}
