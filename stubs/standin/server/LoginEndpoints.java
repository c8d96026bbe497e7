/*
 * Stand-in for the platform's sign-in service and the operator number-authentication gateway
 * (hmrz), which can't be had: answers from the accounts, the qts it issued, invite codes, SIM numbers and bound
 * phones that a test or the example puts in the server's state. The access tokens it gives out
 * go to ChannelEndpoints.TOKENS, where the host's verify server finds them.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginEndpoints {
    /** account → password. */
    public static final String ACCOUNTS = "login.accounts";
    /** invite codes that activate a user. */
    public static final String INVITE_CODES = "login.invitecodes";
    /** the mobile whose bind SMS reached the operator; unset: no SMS yet. */
    public static final String SMS_MOBILE = "login.sms.mobile";
    /** the minimum app-store version the cdn file gives. */
    public static final String MIN_VER = "login.minver";
    /** the Unicom number the gateway sees for the device; unset: not a Unicom network. */
    public static final String UNICOM_MOBILE = "unicom.mobile";
    /** Unicom clientId → appSecret. */
    public static final String UNICOM_CLIENTS = "unicom.clients";
    /** qt → account: the qts it issued; a qt login with one that is not here (never issued, or revoked) is refused. */
    public static final String QTS = "login.qts";
    /** access token → qid; the host's verify server (ChannelEndpoints.TOKENS) reads the same map. */
    static final String TOKENS = ChannelEndpoints.TOKENS;
    private static final String SIGN_ERROR = "{\"errno\":4010202,\"errmsg\":\"签名错误\"}";

    private LoginEndpoints() {
    }

    public static void addAccount(StandInServer s, String account, String password) {
        map(s, ACCOUNTS).put(account, password);
    }

    public static int count(StandInServer s, String path) {
        Object n = map(s, "login.hits").get(path);
        return n == null ? 0 : Integer.parseInt(n.toString());
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(StandInServer s, String key) {
        return (Map<String, Object>) s.state.computeIfAbsent(key, k -> new ConcurrentHashMap<String, Object>());
    }

    private static void hit(StandInServer s, String path) {
        map(s, "login.hits").merge(path, 1, (a, b) -> (Integer) a + (Integer) b);
    }

    static void register(StandInServer s) {
        s.on("/user/login", req -> {
            CommonEndpoints.Keyed r = CommonEndpoints.readKeyed(req);
            if (!r.signed) {
                return CommonEndpoints.answerKeyed(SIGN_ERROR, r.key);
            }
            Map<String, Object> accounts = map(s, ACCOUNTS);
            Map<String, Object> qts = map(s, QTS);
            String account = r.params.get("account");
            String qt = r.params.get("qt");
            boolean ok = qt != null ? account != null && account.equals(qts.get(qt))
                    : account != null && r.params.get("password") != null && r.params.get("password").equals(accounts.get(account));
            if (!ok) {
                return CommonEndpoints.answerKeyed("{\"errno\":4010208,\"errmsg\":\"账号或密码错误\"}", r.key);
            }
            String qid = String.valueOf(100000 + (account.hashCode() & 0xffff));
            String token = UUID.randomUUID().toString().replace("-", "");
            String newQt = "Q=" + UUID.randomUUID().toString().replace("-", "") + ";T=" + qid;
            map(s, TOKENS).put(token, qid);
            qts.put(newQt, account);
            return CommonEndpoints.answerKeyed("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"qid\":\"" + qid + "\",\"access_token\":\""
                    + token + "\"},\"user\":{\"qid\":\"" + qid + "\",\"qt\":\"" + newQt + "\",\"nickname\":\"" + account + "\"}}", r.key);
        });
        s.on("/user/chkinvitecode", req -> {
            CommonEndpoints.Keyed r = CommonEndpoints.readKeyed(req);
            if (!r.signed) {
                return CommonEndpoints.answerKeyed(SIGN_ERROR, r.key);
            }
            Object qid = map(s, TOKENS).get(String.valueOf(r.params.get("access_token")));
            if (qid == null) {
                return CommonEndpoints.answerKeyed("{\"errno\":4010201,\"errmsg\":\"access_token invalid\"}", r.key);
            }
            Map<String, Object> activated = map(s, "login.activated");
            String code = r.params.get("invitecode");
            if (code != null) {
                if (map(s, INVITE_CODES).remove(code) == null) {
                    return CommonEndpoints.answerKeyed("{\"errno\":0,\"data\":{\"result\":0,\"errmsg\":\"激活码无效\"}}", r.key);
                }
                activated.put(qid.toString(), true);
            }
            return CommonEndpoints.answerKeyed("{\"errno\":0,\"data\":{\"result\":"
                    + (activated.containsKey(qid.toString()) ? 1 : 0) + "}}", r.key);
        });
        s.on("/user/betainfo", req -> CommonEndpoints.answerKeyed("{\"errno\":0,\"data\":{\"info\":{\"dlglink\":\""
                + s.baseUrl() + "/page/invite\",\"dlgtype\":\"1\"}}}", CommonEndpoints.readKeyed(req).key));
        // The invite and login pages here are fixed placeholders, a heading and one line, where
        // the platform serves working pages.
        for (String page : new String[]{"invite", "login"}) {
            s.on("/page/" + page, r -> new StandInServer.Response(200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + page + "</h1><p>Stand-in page.</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
        s.on("/user/smsbind/query", r -> {
            Object mobile = s.state.get(SMS_MOBILE);
            return json(mobile == null ? "{\"errno\":1020302,\"errmsg\":\"未收到短信\"}"
                    : "{\"errno\":0,\"data\":{\"mobile\":\"" + mobile + "\",\"randcode\":\"" + r.param("randcode") + "\"}}");
        });
        s.on("/system/login", r -> {
            hit(s, r.path);
            return json("{\"status\":1}");
        });
        s.on("/html/gamecenter/zssdkver.json", r -> {
            hit(s, r.path);
            return json("{\"minver\":" + s.state.getOrDefault(MIN_VER, 1) + "}");
        });
        registerUnicom(s);
    }

    private static void registerUnicom(StandInServer s) {
        Map<String, Object> codes = new ConcurrentHashMap<>();
        s.on("/api-config/app/v1/get-config", r -> {
            Object secret = map(s, UNICOM_CLIENTS).get(String.valueOf(r.headers.get("client-id")));
            String expected = secret == null ? null : "Digest " + md5(secret + "$" + r.headers.get("client-id") + "$"
                    + r.headers.get("req-timestamp") + "$" + r.headers.get("package-sign") + "$" + secret + "$");
            return json("{\"result\":\"" + (expected != null && expected.equals(r.headers.get("authorization")) ? "0" : "104") + "\"}");
        });
        s.on("/api-3w-net-id/app/begin", r -> {
            Object mobile = s.state.get(UNICOM_MOBILE);
            if (mobile == null || map(s, UNICOM_CLIENTS).get(String.valueOf(r.param("clientId"))) == null) {
                return json("{\"result\":\"1\",\"errorCode\":\"1001\"}");
            }
            String m = mobile.toString();
            if ("0".equals(r.param("businessType"))) {
                return json("{\"result\":\"0\",\"content\":{\"accessToken\":\"" + UUID.randomUUID() + "\",\"netType\":\"1\"}}");
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, m);
            return json("{\"result\":\"0\",\"content\":{\"accessCode\":\"" + code + "\",\"netType\":\"1\",\"maskMobile\":\""
                    + m.substring(0, 3) + "****" + m.substring(m.length() - 4) + "\"}}");
        });
        s.on("/api-3w-net-id/app/login", r -> {
            Object mobile = codes.remove(String.valueOf(r.param("accessCode")));
            return json(mobile == null ? "{\"result\":\"1\",\"errorCode\":\"1004\"}"
                    : "{\"result\":\"0\",\"content\":{\"accessToken\":\"" + UUID.randomUUID() + "\"}}");
        });
        s.on("/api-3w-net-id/app/check/accessCode", r -> json("{\"result\":\"0\",\"content\":{\"isValid\":\""
                + (codes.containsKey(String.valueOf(r.param("accessCode"))) ? "1" : "0") + "\",\"remainTime\":\"300\"}}"));
        s.on("/terminal/log/msg/trace", r -> {
            hit(s, r.path);
            return json("{\"result\":\"0\"}");
        });
    }

    private static StandInServer.Response json(String body) {
        return StandInServer.Response.json(body);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
