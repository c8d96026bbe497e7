/*
 * Fetches one page of a user's system message list with a signed GET request and parses it into a
 * ListResult that also tallies unread messages. HttpAsyncTask calls buildGetUrl with the arguments
 * user id, last id and direction, and runs the request off the main thread. It then passes the
 * response content through parseContent to parseResult before the callback gets the result. A
 * missing user id or direction yields a null URL, so the base class reports its fallback envelope
 * without making a request.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageItem;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSysMsgListTask extends HttpAsyncTask {

    public static int sCounter;

    /**
     * Parsed page. count is the number of unread entries and msgIds holds their distinct ids, so
     * two unread entries sharing an id give a count of 2 but only one id in the set.
     */
    public static class ListResult {
        private int errorCode = -1;
        private String errorMsg;
        private int count = 0;
        private boolean hasMore = false;
        private List<MessageItem> messages = new ArrayList<MessageItem>();
        private HashSet<String> msgIds = new HashSet<String>();

        /**
         * True only for six fixed error codes. Any other code, including the default -1, returns
         * false.
         */
        public boolean isLoginError(){
            if(errorCode == 4010201
                    || errorCode == 4010202
                    || errorCode == 4009911
                    || errorCode == 4009912
                    || errorCode == 4009914
                    || errorCode == 4009913){
                return true;
            }
            return false;
        }
        public List<MessageItem> getMessages() {
            return messages;
        }

        /**
         * Returns the id of the final message in response order, or null when the page held none.
         */
        public String getLastMsgId() {
            int size = messages.size();
            if (size > 0) {
                return messages.get(size - 1).id;
            }
            return null;
        }

        public int getCount() {
            return count;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public Set<String> getMsgIds() {
            return msgIds;
        }
    }

    public GetSysMsgListTask(Context context, Callback2 callback) {
        super(context, callback, false);
    }

    @Override
    public Object parseContent(JSONObject content) {
        return parseResult(content);
    }

    @Override
    public String buildGetUrl(Context context, String... args) {
        String user_id = getArg(0, args);
        String last_id = getArg(1, args);
        String dir = getArg(2, args);

        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(dir)) {
            return null;
        }

        // An empty last id is sent as "0" rather than left out, so the signed query always carries
        // four parameters.
        if (TextUtils.isEmpty(last_id)) {
            last_id = "0";
        }
        // The TreeMap orders the keys as app_key, dir, last_id, user_id before signing with the
        // app secret.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("app_key", CommonUtils.getAppKey(context));
        treeMap.put("user_id", user_id);
        treeMap.put("last_id", last_id);
        treeMap.put("dir", dir);
        String queryString = CommonUtils.buildSignedQuery(treeMap, CommonUtils.getAppSecret(context));
        String url = "https://inbox.example/msg/get_list.json" + "?" + queryString;
        TraceLog.debug("GetSysMsgListTask","req url = " + url);
        return url;
    }

    public ListResult parseResult(JSONObject content) {
        if (null != content) {
            ListResult result = new ListResult();
            result.errorCode = content.optInt("error_code", -1);
            result.errorMsg = content.optString("error");
            // Only a more value of exactly 1 marks further pages. A missing key defaults to 0.
            result.hasMore = content.optInt("more", 0) == 1;
            // A non-object entry makes getJSONObject throw and the loop stops there. The entries
            // before it, with their unread tallies, are kept.
            try {
                JSONArray msgs = content.optJSONArray("msgs");
                if (null != msgs) {
                    int len = msgs.length();
                    for (int i = 0; i < len; i++) {
                        MessageItem item = new MessageItem();
                        item.parseFromJson(msgs.getJSONObject(i));
                        result.messages.add(item);
                        // Each unread entry adds to count, while the set keeps each id only once.
                        if (!item.read) {
                            result.count++;
                            result.msgIds.add(item.id);
                        }
                    }
                }
            } catch (Exception e) {
                TraceLog.error("GetSysMsgListTask",e.toString());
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
