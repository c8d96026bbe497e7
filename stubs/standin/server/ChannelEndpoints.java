/*
 * Stand-in for the host SDK's own servers (which can't be had), on the stand-in server: the verify server turns
 * a channel access token into its user id, the order server makes an order number. The tokens the platform
 * gave out are kept in state under TOKENS (token → user id); the login part's endpoints and the tests put them.
 */
package standin.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ChannelEndpoints {
    public static final String TOKENS = "access_tokens";
    private static final AtomicLong ORDERS = new AtomicLong(1);

    static void register(StandInServer s) {
        s.on("/channel/verify", r -> {
            String id = tokens(s).get(String.valueOf(r.param("access_token")));
            return id == null ? answer(4010201, "access token invalid", null) : answer(0, "", new JSONObject().put("id", id));
        });
        s.on("/channel/order", r -> {
            long amount = parse(r.param("amount"));
            if (amount <= 0 || r.param("product_id") == null) {
                return answer(1, "bad order", null);
            }
            String orderNo = "JY" + System.currentTimeMillis() + ORDERS.getAndIncrement();
            return answer(0, "", new JSONObject().put("order_no", orderNo).put("amount", String.valueOf(amount))
                    .put("product_id", r.param("product_id")));
        });
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> tokens(StandInServer s) {
        return (Map<String, String>) s.state.computeIfAbsent(TOKENS, k -> new ConcurrentHashMap<String, String>());
    }

    private static long parse(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static StandInServer.Response answer(int errno, String errmsg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("errno", errno).put("errmsg", errmsg);
        if (data != null) {
            json.put("data", data);
        }
        return StandInServer.Response.json(json.toString());
    }
}
