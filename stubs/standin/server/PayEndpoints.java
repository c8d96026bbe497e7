/*
 * Stand-in for the pay servers (orders, balance, coupons, pay types, bank-card checks, SMS codes,
 * confirmations, order status, records, PIN-free limits, withholding sign status). Orders are
 * kept in the state; an order is unpaid unless a test's own call sets "pay.paid" (or signs the
 * withholding contract with "pay.daikou.signed").
 *
 * State keys a test may set: pay.paid (Boolean), pay.status (Integer status_code of an unpaid
 * order, default 1), pay.balance (Integer yuan), pay.daikou.signed (Boolean), pay.weixin.channel
 * (String), pay.coupons (JSON array text), pay.mobilepwd (Boolean). A coin order asked with has_qcoinpwd
 * goes to the coin pay page: its order id is the coin server's token and trade id ("qcoin.order.<id>"). Read back: pay.orders (order
 * id -> its params), pay.status.polls (Integer), pay.sms.<order id> (the SMS code sent).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

final class PayEndpoints {
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1000);

    private PayEndpoints() {
    }

    static void register(StandInServer s) {
        Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
        s.state.put("pay.orders", orders);
        Map<String, JSONObject> cards = new ConcurrentHashMap<>();
        StandInServer.Endpoint order = r -> StandInServer.Response.json(order(s, orders, cards, p(r)).toString());
        s.on("/internal/mobile_pay.json", order);
        s.on("/recharge/create_order.json", order);
        s.on("/simple/free_way_pay.json", order);
        StandInServer.Endpoint status = r -> StandInServer.Response.json(status(s, orders, p(r)).toString());
        s.on("/internal/mobile_pay_status.json", status);
        s.on("/simple/mobile_pay_status.json", status);
        s.on("/internal/pay_user_balance_v2.json", r -> json(ok().put("timestamp", now())
                .put("balance", s.state.getOrDefault("pay.balance", 0))));
        // the coupon query's time is a day, as the coupons' valid_end
        s.on("/coupon/query.json", r -> json(ok().put("time", LocalDate.now().toString()).put("coupons", coupons(s))));
        s.on("/coupon/query_total.json", r -> json(ok().put("valid_coupons", coupons(s).length())
                .put("total_coupon", new JSONObject().put("1", coupons(s).length()).put("2", 0).put("3", 0))));
        s.on("/9/coupon/exchange", r -> exchange(s, p(r)));
        s.on("/mobile/query_mobilepwd.json", r -> json(ok().put("has_mobilepwd", flag(s, "pay.mobilepwd"))
                .put("has_qcoinpwd", flag(s, "pay.mobilepwd"))));
        s.on("/bankpay/query_limit.json", r -> json(ok().put("pin_amount", s.state.getOrDefault("pay.pin_amount", 0))
                .put("limit_switch", s.state.getOrDefault("pay.limit_switch", s.state.containsKey("pay.pin_amount") ? 1 : 0)).put("has_mobilepwd", flag(s, "pay.mobilepwd"))
                .put("valid_amounts", new JSONArray().put(10000).put(20000).put(50000))));
        StandInServer.Endpoint setLimit = r -> {
            Map<String, String> q = p(r);
            String amount = q.containsKey("pin_amount") ? q.get("pin_amount") : q.get("amount");
            s.state.put("pay.pin_amount", amount == null ? 0 : Integer.parseInt(amount));
            if (q.containsKey("limit_switch")) {
                s.state.put("pay.limit_switch", Integer.parseInt(q.get("limit_switch")));
            }
            return json(ok());
        };
        s.on("/bankpay/set_limit.json", setLimit);
        s.on("/bankpay/set_limit_v2.json", setLimit);
        s.on("/bankpay/query_card_no.json", r -> checkCard(p(r)));
        s.on("/bankpay/get_bind_cards.json", r -> json(ok().put("cards", new JSONArray(cards.values()))));
        s.on("/bankpay/unbind_card.json", r -> {
            String bindId = new JSONObject(p(r).getOrDefault("quick_info", "{}")).optString("bind_id");
            return json(cards.remove(bindId) != null ? ok() : error(1, "no such card"));
        });
        s.on("/bankpay/getverify.json", r -> {
            Map<String, String> q = p(r);
            if (!orders.containsKey(q.getOrDefault("order_id", ""))) {
                return json(error(1, "no such order"));
            }
            s.state.put("pay.sms." + q.get("order_id"), String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
            return json(ok().put("order_id", q.get("order_id")).put("interval", 60));
        });
        s.on("/bankpay/confirmpay.json", r -> confirm(s, orders, cards, p(r)));
        s.on("/zfbpay/query_sign_status.json", r -> json(ok().put("sign_data", new JSONObject()
                .put("sign_url", Boolean.TRUE.equals(s.state.get("pay.daikou.signed")) ? "" : s.baseUrl() + "/zfbpay/sign")
                .put("token", "daikou-token").put("account_id", "alipay-account"))));
        s.on("/zfbpay/unsign.json", r -> {
            s.state.remove("pay.daikou.signed");
            return json(ok());
        });
        s.on("/act/get_config.json", r -> json(new JSONObject().put("error_code", 0).put("error_msg", "")
                .put("data", new JSONObject().put("ad", new JSONArray()).put("time", now()))));
        s.on("/page/history_list_v2", r -> json(ok().put("data", records(orders))));
        s.on("/feedback/my_list.json", r -> json(ok().put("data", new JSONArray())));
        s.on("/page/mobile_config_v3.json", r -> json(ok().put("last_modified", 1).put("channel", "")
                .put("pay_types", payTypes())));
        s.on("/page/mobile_pay_guide.json", r -> json(ok().put("bank_code", p(r).get("bank_code"))
                .put("guide", "请输入卡号和卡密")));
        // This page only shows the order id as unpaid and takes no payment, so an order becomes
        // paid only through the state keys the header names.
        s.on("/weixin/wap", r -> new StandInServer.Response(200, "text/html; charset=utf-8",
                ("<html><body><h1>微信支付</h1><p>订单 " + r.param("order_id") + "：待支付</p></body></html>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        s.on("/9/ucenter/bulletin", r -> json(ok().put("data", new JSONObject().put("msg", "").put("url", ""))));
    }

    /** Creates the order of any channel; the reply tells the driver what to do next. */
    private static JSONObject order(StandInServer s, Map<String, Map<String, String>> orders, Map<String, JSONObject> cards,
            Map<String, String> q) throws Exception {
        if (q.get("access_token") == null || q.get("access_token").isEmpty()) {
            return error(4010201, "access_token invalid");
        }
        String id = String.valueOf(NEXT_ORDER.incrementAndGet());
        orders.put(id, q);
        boolean paid = Boolean.TRUE.equals(s.state.get("pay.paid"));
        String bank = q.getOrDefault("bank_code", "");
        switch (bank) {
            case "zfb":
                return new JSONObject().put("code", "success").put("order_id", id)
                        .put("paydata", "out_trade_no=\"" + id + "\"&total_fee=\"" + q.get("amount") + "\"");
            case "MOBILE_WEIXIN":
                String channel = (String) s.state.getOrDefault("pay.weixin.channel", "HEEPAY_WEIXIN");
                return new JSONObject().put("code", "S").put("order_id", id).put("paydata", new JSONObject()
                        .put("channel_type", channel).put("bank_trade_code", "B" + id).put("inner_trade_code", "I" + id)
                        .put("angent_id", "").put("url", s.baseUrl() + "/weixin/wap?order_id=" + id).toString());
            case "ZFB_DAIKOU":
                boolean signed = Boolean.TRUE.equals(s.state.get("pay.daikou.signed"));
                if (signed) {
                    q.put("paid", "1");
                }
                return ok().put("order_id", id).put("paydata", new JSONObject()
                        .put("sign_url", signed ? "" : s.baseUrl() + "/zfbpay/sign?order_id=" + id).toString());
            case "MOBILE_QCOIN":
                if ("1".equals(q.get("has_qcoinpwd"))) {
                    s.state.put("qcoin.order." + id, String.valueOf(Long.parseLong(q.get("amount")) / 100.0));
                    return ok().put("order_id", id).put("record", new JSONObject().put("token", id)
                            .put("seckey", Long.toHexString(ThreadLocalRandom.current().nextLong())));
                }
                String pwdToken = q.getOrDefault("yaphonepwd_token", "");
                if (!pwdToken.isEmpty() && !pwdToken.equals(s.state.get("qcoin.mobileToken"))) {
                    orders.remove(id);
                    return error(400, "手机支付密码验证失败");
                }
                if (!paid) {
                    orders.remove(id);
                    String balance = q.getOrDefault("qcoin_amount", "");
                    boolean low = !balance.matches("\\d+") || Long.parseLong(balance) < Long.parseLong(q.get("amount"));
                    return error(400, low ? "余额不足" : "订单未支付");
                }
                q.put("paid", "1");
                return ok().put("code", "success").put("paydata", "qcoin").put("order_id", id);
            case "BANK_QUICKPAY":
                return ok().put("order_id", id).put("status", 0).put("need_send_sms", 1).put("has_send_sms", 0)
                        .put("need_confirm_pay", 1).put("need_card_pwd", 0).put("smscodelen", 6).put("interval", 60)
                        .put("channel_type", "QUICK");
            default:
                if (!q.containsKey("card_number")) {
                    orders.remove(id);
                    return error(400, "unknown bank_code " + bank);
                }
                return ok().put("order_id", id).put("card_type_name", bank).put("card_number", q.get("card_number"));
        }
    }

    /** status_code 0 when paid (is_bind 1), else pay.status (default 1); counts the polls. */
    private static JSONObject status(StandInServer s, Map<String, Map<String, String>> orders, Map<String, String> q)
            throws Exception {
        s.state.merge("pay.status.polls", 1, (a, b) -> (Integer) a + (Integer) b);
        Map<String, String> order = orders.get(q.getOrDefault("order_id", ""));
        if (order == null) {
            return error(1, "no such order");
        }
        boolean signed = "ZFB_DAIKOU".equals(order.get("bank_code")) && Boolean.TRUE.equals(s.state.get("pay.daikou.signed"));
        boolean paid = Boolean.TRUE.equals(s.state.get("pay.paid")) || "1".equals(order.get("paid")) || signed;
        int code = paid ? 0 : (Integer) s.state.getOrDefault("pay.status", 1);
        return ok().put("status_code", code).put("status_text", paid ? "支付成功" : "未支付").put("is_bind", paid ? 1 : 0)
                .put("amount", order.get("amount"));
    }

    private static StandInServer.Response checkCard(Map<String, String> q) throws Exception {
        String no = new JSONObject(q.getOrDefault("quick_info", "{}")).optString("card_no");
        if (!no.matches("\\d{16,19}")) {
            return json(error(1, "卡号有误"));
        }
        return json(ok().put("cardtype", "DEBIT").put("channel_type", "QUICK").put("bank", "测试银行").put("bank_type", "TEST")
                .put("card_no", no).put("cardlastno", no.substring(no.length() - 4)).put("active", 1).put("highrisk", 0)
                .put("sub_bank_code", "TEST01").put("ui_fields", new JSONArray()));
    }

    /** Checks the SMS code sent for the order; once the order is paid (pay.paid) the card is bound. */
    private static StandInServer.Response confirm(StandInServer s, Map<String, Map<String, String>> orders,
            Map<String, JSONObject> cards, Map<String, String> q) throws Exception {
        String id = q.getOrDefault("order_id", "");
        Map<String, String> order = orders.get(id);
        Object sms = s.state.get("pay.sms." + id);
        if (order == null || sms == null || !sms.equals(q.get("smscode"))) {
            return json(error(600116, "验证码错误"));
        }
        if (!Boolean.TRUE.equals(s.state.get("pay.paid"))) {
            return json(ok().put("order_id", id));
        }
        JSONObject card = new JSONObject(order.getOrDefault("quick_info", "{}"));
        String no = card.optString("card_no", "0000");
        cards.put("bind" + id, new JSONObject().put("bind_id", "bind" + id).put("bank", card.optString("bank_name"))
                .put("card_no", no).put("cardlastno", no.substring(Math.max(0, no.length() - 4)))
                .put("card_phone", card.optString("card_phone")).put("sub_bank_code", "TEST01"));
        return json(ok().put("order_id", id));
    }

    private static StandInServer.Response exchange(StandInServer s, Map<String, String> q) throws Exception {
        String code = q.getOrDefault("code", "");
        for (int i = 0; i < coupons(s).length(); i++) {
            JSONObject c = coupons(s).getJSONObject(i);
            if (code.equals(c.optString("code"))) {
                return json(new JSONObject().put("errno", 0).put("errmsg", "").put("time", now()).put("data", c));
            }
        }
        return json(new JSONObject().put("errno", 1).put("errmsg", "兑换码无效").put("time", now()));
    }

    private static JSONArray records(Map<String, Map<String, String>> orders) throws Exception {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Map<String, String>> e : orders.entrySet()) {
            a.put(new JSONObject().put("order_id", e.getKey()).put("product_name", e.getValue().get("product_name"))
                    .put("amount", e.getValue().get("amount")).put("status_text", "1".equals(e.getValue().get("paid")) ? "支付成功" : "未支付")
                    .put("time", now()));
        }
        return a;
    }

    private static JSONArray payTypes() throws Exception {
        JSONArray a = new JSONArray();
        String[][] types = { { "zfb", "支付宝" }, { "MOBILE_WEIXIN", "微信" }, { "BANK_QUICKPAY", "银行卡" },
                { "ZFB_DAIKOU", "支付宝免密" }, { "SZX", "充值卡" }, { "360bi", "360币" } };
        for (String[] t : types) {
            a.put(new JSONObject().put("code", t[0]).put("name", t[1]).put("min", 1).put("max", 10000000));
        }
        return a;
    }

    private static JSONArray coupons(StandInServer s) throws Exception {
        return new JSONArray((String) s.state.getOrDefault("pay.coupons", "[]"));
    }

    private static int flag(StandInServer s, String key) {
        return Boolean.TRUE.equals(s.state.get(key)) ? 1 : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error", "");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error", msg);
    }

    private static StandInServer.Response json(JSONObject o) {
        return StandInServer.Response.json(o.toString());
    }

    /** The request's parameters, with the encrypted part (k, d) opened. */
    static Map<String, String> p(StandInServer.Request r) throws Exception {
        return r.param("k") != null && r.param("d") != null ? CommonEndpoints.readKeyed(r).params : r.params;
    }
}
