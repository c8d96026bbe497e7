/*
 * Fetches the latest system messages and some related settings for one user with a signed GET
 * request, and turns the response content into a RecentResult. HttpAsyncTask drives the flow. It
 * calls buildGetUrl on a background thread and runs the request, then on the main thread hands the
 * response's content object to parseContent, which delegates to parseResult before the callback
 * receives the result. An empty user id makes buildGetUrl return null, so no request is made and
 * the base class reports its own fallback envelope instead. The post-related methods return null
 * because the task is built with post set to false.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageItem;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecentSysMsgTask extends HttpAsyncTask {

    /**
     * Holds one parsed response. errorCode stays -1 unless the content carries error_code. The
     * string fields stay null when their enclosing object is absent, but become empty when only
     * the key is missing.
     */
    public static class RecentResult {
        private int errorCode = -1;
        private String errorMsg;
        private ArrayList<MessageItem> msgs = new ArrayList<MessageItem>();
        private boolean newCustomerService = false;
        private String guideVer;
        private String welfare;
        private String wallet;
        private String gift;

        public ArrayList<MessageItem> getMsgs() {
            return msgs;
        }

        public boolean isNewCustomerService() {
            return newCustomerService;
        }

        public String getWelfare() {
            return welfare;
        }

        public String getWallet() {
            return wallet;
        }

        public String getGift() {
            return gift;
        }
    }

    public GetRecentSysMsgTask(Context context, Callback2 callback) {
        super(context, callback, false);
    }

    @Override
    public Object parseContent(JSONObject content) {
        return parseResult(content);
    }

    @Override
    public String buildGetUrl(Context context, String... args) {
        String user_id = getArg(0, args);
        if (TextUtils.isEmpty(user_id)) {
            return null;
        }

        // A TreeMap keeps the parameters in key order, app_key then user_id, before
        // buildSignedQuery signs them with the app secret into the query string.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("app_key", CommonUtils.getAppKey(context));
        treeMap.put("user_id", user_id);
        String queryString = CommonUtils.buildSignedQuery(treeMap, CommonUtils.getAppSecret(context));
        String url = "https://inbox.example/msg/get_latest.json" + "?" + queryString;
        TraceLog.debug("GetRecentSysMsgTask", "req url = " + url);
        return url;
    }

    /**
     * Returns null for null content. Otherwise it always returns a result, even when parsing stops
     * partway through.
     */
    public RecentResult parseResult(JSONObject content) {
        TraceLog.debug("GetRecentSysMsgTask", "get http res entry!, content: ", content);
        if (null != content) {
            RecentResult result = new RecentResult();
            result.errorCode = content.optInt("error_code", -1);
            result.errorMsg = content.optString("error");

            // One try block covers every section. A malformed msgs element, such as a non-object
            // entry, makes getJSONObject throw and skips new_cnts, pkg_conf, app_conf and
            // user_conf, while the messages already added stay in the result.
            try {
                JSONArray msgs = content.optJSONArray("msgs");
                if (null != msgs) {
                    int len = msgs.length();
                    for (int i = 0; i < len; i++) {
                        MessageItem item = new MessageItem();
                        item.parseFromJson(msgs.getJSONObject(i));
                        result.msgs.add(item);
                    }
                }

                JSONObject new_cnts = content.optJSONObject("new_cnts");
                if(null != new_cnts){
                    // optInt falls back to 0 here, so only a value of exactly 1 sets the flag. A
                    // value of 2 or a missing key leaves it false.
                    result.newCustomerService = new_cnts.optInt("customer_service") == 1;
                }

                JSONObject pkg_conf = content.optJSONObject("pkg_conf");
                if(null != pkg_conf){
                    // optString renders a JSON null as the text "null", so that text is mapped to
                    // an empty string here and for the welfare, gift and wallet fields below.
                    result.guideVer = pkg_conf.optString("guide_ver", "");
                    if(null != result.guideVer && result.guideVer.equals("null")){
                        result.guideVer = "";
                    }
                }

                JSONObject app_conf = content.optJSONObject("app_conf");
                if(null != app_conf){
                    result.welfare = app_conf.optString("welfare", "");
                    if(null != result.welfare && result.welfare.equals("null")){
                        result.welfare = "";
                    }
                    result.gift = app_conf.optString("gift", "");
                    if(null != result.gift && result.gift.equals("null")){
                        result.gift = "";
                    }
                }

                JSONObject user_conf = content.optJSONObject("user_conf");
                if(null != user_conf){
                    result.wallet = user_conf.optString("wallet", "");
                    if(null != result.wallet && result.wallet.equals("null")){
                        result.wallet = "";
                    }
                }
            } catch (Exception e) {
                TraceLog.error("GetRecentSysMsgTask", e.toString());
            }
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
