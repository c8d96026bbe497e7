/*
 * Stand-in for the support servers: the user config, the exit dialog's items, the message inbox
 * (latest, list, mark read) and the app notice. The answers come from the state a test or the
 * example puts in; messages are marked read here when the SDK reports them. The user config and the
 * exit items are keyed requests (k, d), answered encrypted with the request's key.
 *
 * State keys: support.config (JSONObject, the user config; default: every switch on),
 * support.quit (JSONObject, the exit data {kefu, onexitList}), support.messages (JSONArray of
 * {id, title, content, time, status, url, type}; status 3 = read), support.notice (JSONObject
 * {id, title, content}; not sent again to a client that names its id as ex_notice_id),
 * support.mark.fail (Boolean: marking read fails).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

final class SupportEndpoints {

    private SupportEndpoints() {
    }

    static void register(StandInServer s) {
        s.on("/mobile/user_config_v3", r -> CommonEndpoints.answerKeyed(config(s).toString(), CommonEndpoints.readKeyed(r).key));
        s.on("/9/popup/onexit", r -> CommonEndpoints.answerKeyed(new JSONObject().put("errno", 0).put("errmsg", "")
                .put("time", System.currentTimeMillis() / 1000)
                .put("data", s.state.getOrDefault("support.quit", new JSONObject().put("onexitList", new JSONArray())))
                .toString(), CommonEndpoints.readKeyed(r).key));
        s.on("/msg/get_latest.json", r -> inbox(new JSONObject().put("msgs", messages(s, false))));
        s.on("/msg/get_list.json", r -> inbox(new JSONObject().put("msgs", messages(s, true)).put("more", 0)));
        s.on("/msg/mark.json", r -> {
            if (Boolean.TRUE.equals(s.state.get("support.mark.fail"))) {
                return json(new JSONObject().put("error_code", 1).put("error", "busy"));
            }
            List<String> ids = Arrays.asList(String.valueOf(r.param("msg_ids")).split(","));
            JSONArray all = (JSONArray) s.state.getOrDefault("support.messages", new JSONArray());
            synchronized (all) {
                for (int i = 0; i < all.length(); i++) {
                    if (ids.contains(all.getJSONObject(i).optString("id"))) {
                        all.getJSONObject(i).put("status", 3);
                    }
                }
            }
            return inbox(new JSONObject());
        });
        s.on("/mobile/get_app_notice.json", r -> {
            JSONObject notice = (JSONObject) s.state.get("support.notice");
            JSONObject answer = new JSONObject().put("error_code", 0);
            if (notice != null && !notice.optString("id").equals(r.param("ex_notice_id"))) {
                answer.put("notice", notice);
            }
            return json(answer);
        });
    }

    private static JSONObject config(StandInServer s) throws Exception {
        Object config = s.state.get("support.config");
        if (config != null) {
            return (JSONObject) config;
        }
        JSONObject on = new JSONObject().put("is_on", 1);
        return new JSONObject().put("error_code", 0).put("credit_verify_amount", 20000)
                .put("module_config", new JSONObject().put("switch", new JSONObject()
                        .put("message", new JSONObject(on.toString()).put("min_interval", 600).put("max_interval", 900))
                        .put("memory_clear", on).put("customer_service", on)
                        .put("forum", new JSONObject(on.toString()).put("url", s.baseUrl() + "/forum"))));
    }

    /** The user's messages: all of them, or only the unread ones. */
    private static JSONArray messages(StandInServer s, boolean all) throws Exception {
        JSONArray stored = (JSONArray) s.state.getOrDefault("support.messages", new JSONArray());
        JSONArray out = new JSONArray();
        synchronized (stored) {
            for (int i = 0; i < stored.length(); i++) {
                JSONObject m = stored.getJSONObject(i);
                if (all || m.optInt("status", 2) != 3) {
                    out.put(new JSONObject(m.toString()));
                }
            }
        }
        return out;
    }

    private static StandInServer.Response inbox(JSONObject content) throws Exception {
        return json(content.put("error_code", 0).put("error", ""));
    }

    private static StandInServer.Response json(JSONObject json) {
        return StandInServer.Response.json(json.toString());
    }
}
