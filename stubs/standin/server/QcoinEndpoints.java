/*
 * Stand-in for the platform-coin billing server (a billing service, not rebuilt): one payer whose
 * balance, passwords, bound phone and sign-in password a test puts in the state (keys "qcoin.*").
 * Answers {"errno":"0","data":{...}} or an error code and message. A payment with the right
 * password answers "unpaid" unless the test's own call set "qcoin.paid" to true. An order named by
 * its token is one the pay server placed ("qcoin.order.<token>"); paying it marks that order paid.
 */
package standin.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

final class QcoinEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer s) {
        Map<String, Object> st = s.state;
        s.on("/qcoin/order", r -> {
            if (r.param("token") == null && r.param("qid") != null && (r.param("q") == null || r.param("t") == null)) {
                return error("1008", "登录已失效，请重新登录");
            }
            String payPwd = str(st, "payPwd"), mobilePwd = str(st, "mobilePwd"), phone = str(st, "phone");
            String tradeId = r.param("trade_id") != null ? r.param("trade_id") : r.param("token"), amount = str(st, "order." + tradeId);
            if (amount == null) {
                tradeId = "Q" + Math.abs(RANDOM.nextLong());
                amount = r.param("amount") != null ? r.param("amount") : String.valueOf(st.getOrDefault("qcoin.amount", "1.00"));
                st.put("qcoin.order." + tradeId, amount);
            }
            JSONObject d = new JSONObject().put("trade_id", tradeId).put("amount", amount)
                    .put("balance", st.getOrDefault("qcoin.balance", "0")).put("qcoin_amount", st.getOrDefault("qcoin.balance", "0"))
                    .put("login_name", st.getOrDefault("qcoin.loginName", "player"))
                    .put("special_flag", payPwd != null ? "Y" : "N").put("only_qcoin_flag", mobilePwd != null ? "Y" : "N")
                    .put("pay_type", st.getOrDefault("qcoin.payType", "1"))
                    .put("reset_account", "").put("reset_token", payPwd != null ? token(st, "resetToken") : "")
                    .put("reset_extra", st.getOrDefault("qcoin.question", ""));
            if (mobilePwd != null && phone != null) {
                d.put("mobile_pwd_account", phone).put("mobile_pwd_token", token(st, "mobileToken")).put("mobile_pwd_extra", "RESET");
            }
            return ok(d);
        });
        s.on("/qcoin/pay", r -> {
            String amount = str(st, "order." + r.param("trade_id"));
            if (amount == null) {
                return error("400", "订单不存在");
            }
            boolean mobile = "1".equals(r.param("mobile"));
            String pwd = str(st, mobile ? "mobilePwd" : "payPwd");
            if (pwd == null) {
                return error("2537", "尚未设置支付密码");
            }
            if (!pwd.equals(r.param("pwd"))) {
                return error("2545", "支付密码错误");
            }
            if (Double.parseDouble(String.valueOf(st.getOrDefault("qcoin.balance", "0"))) < Double.parseDouble(amount)) {
                return error("2550", "平台币余额不足");
            }
            boolean paid = Boolean.TRUE.equals(st.get("qcoin.paid"));
            Map<String, Map<String, String>> payOrders = (Map<String, Map<String, String>>) st.get("pay.orders");
            if (paid && payOrders != null && payOrders.containsKey(r.param("trade_id"))) {
                payOrders.get(r.param("trade_id")).put("paid", "1");
            }
            return ok(new JSONObject().put("trade_id", r.param("trade_id")).put("status", paid ? "paid" : "unpaid")
                    .put("message", paid ? "" : "订单未支付"));
        });
        s.on("/qcoin/set_pay_pwd", r -> {
            if (!String.valueOf(st.get("qcoin.loginPwd")).equals(r.param("login_pwd"))) {
                return error("2540", "登录密码错误");
            }
            st.put("qcoin.payPwd", r.param("pay_pwd"));
            st.put("qcoin.question", r.param("question"));
            st.put("qcoin.answer", r.param("answer"));
            return ok(new JSONObject());
        });
        s.on("/qcoin/sms", r -> {
            String phone = r.param("phone") == null || r.param("phone").isEmpty() ? str(st, "phone") : r.param("phone");
            if (phone == null) {
                return error("2506", "未绑定手机");
            }
            // The code is only kept in the state under qcoin.sms.<phone>; unlike a real SMS
            // service, nothing is sent to the phone, so a test reads the code from the state.
            st.put("qcoin.sms." + phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return ok(new JSONObject());
        });
        s.on("/qcoin/reset_pay_pwd", r -> {
            boolean bySms = r.param("sms_code") != null;
            boolean right = bySms ? r.param("sms_code").equals(st.get("qcoin.sms." + st.get("qcoin.phone")))
                    : r.param("reset_token") != null && r.param("reset_token").equals(st.get("qcoin.resetToken"))
                    && String.valueOf(st.get("qcoin.answer")).equals(r.param("answer"));
            if (!right) {
                return error(bySms ? "2541" : "2542", bySms ? "验证码错误" : "安全问题答案错误");
            }
            st.put("qcoin.payPwd", r.param("pay_pwd"));
            return ok(new JSONObject());
        });
        s.on("/qcoin/verify_mobile_pwd", r -> {
            String pwd = str(st, "mobilePwd");
            if (pwd == null) {
                return error("2537", "尚未设置手机支付密码");
            }
            return pwd.equals(r.param("pwd")) ? ok(new JSONObject().put("token", newToken(st))) : error("2545", "手机支付密码错误");
        });
        s.on("/qcoin/check_mobile", r -> r.param("phone") != null && r.param("phone").matches("1\\d{10}")
                ? ok(new JSONObject()) : error("2506", "手机号格式不正确"));
        s.on("/qcoin/verify_sms", r -> {
            String phone = r.param("phone") == null || r.param("phone").isEmpty() ? str(st, "phone") : r.param("phone");
            if (phone == null || !String.valueOf(r.param("code")).equals(st.get("qcoin.sms." + phone))) {
                return error("2541", "验证码错误");
            }
            st.put("qcoin.phone", phone);
            return ok(new JSONObject().put("token", newToken(st)));
        });
        s.on("/qcoin/set_mobile_pwd", r -> {
            if (r.param("pwd_token") == null || !r.param("pwd_token").equals(st.get("qcoin.mobileToken"))) {
                return error("1011", "请先验证身份");
            }
            if (!md5(r.param("sec")).equals(r.param("sec_md5"))) {
                return error("2543", "密码校验失败");
            }
            st.put("qcoin.mobilePwd", r.param("sec"));
            st.remove("qcoin.mobileToken");
            return ok(new JSONObject());
        });
    }

    private static String str(Map<String, Object> st, String key) {
        Object v = st.get("qcoin." + key);
        return v == null ? null : String.valueOf(v);
    }

    private static String token(Map<String, Object> st, String key) {
        return (String) st.computeIfAbsent("qcoin." + key, k -> Long.toHexString(RANDOM.nextLong()));
    }

    private static String newToken(Map<String, Object> st) {
        String t = Long.toHexString(RANDOM.nextLong());
        st.put("qcoin.mobileToken", t);
        return t;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static StandInServer.Response ok(JSONObject data) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("errno", "0").put("errmsg", "").put("data", data).toString());
    }

    private static StandInServer.Response error(String code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("errno", code).put("errmsg", message).toString());
    }
}
