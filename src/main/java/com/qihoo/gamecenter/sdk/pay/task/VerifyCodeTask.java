/*
 * Requests an SMS verification code for a card-payment order and remembers, per order id, how long
 * the client must wait before asking again. buildRequest takes the user id and access token from
 * the Intent given at construction and the order id and phone number from its arguments. It signs
 * them, encrypts the signed string with a new key, and returns the encrypted key and data as k and
 * d. On a reply with error code 0, parseResponse stores the reply's interval and message in the
 * static intervalCache, which all instances and callers share; getInterval and getMessage read it
 * back.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 获取验证码接口调用工具类。
 * 
 */
public class VerifyCodeTask extends RequestCallback {

    /**
     * 获取验证码请求返回结果封装类
     */
    public static class VerifyCodeResult {
        // 按绑定ID缓存的时间间隔
        public static HashMap intervalCache = new HashMap();
        // 错误码
        public int errorCode;
        // 错误信息
        public String errorMsg;
        // 要验证的订单号
        public String orderId;

        /**
         * @param result 结果对象
         * @param code 错误码
         * @return 设置后的错误码
         */
        public static int setErrorCode(VerifyCodeResult result, int code) {
            result.errorCode = code;
            return result.errorCode;
        }

        /**
         * @param result 结果对象
         * @return 订单号
         */
        public static String getOrderId(VerifyCodeResult result) {
            return result.orderId;
        }

        /**
         * @param result 结果对象
         * @param msg 错误信息
         * @return 设置后的错误信息
         */
        public static String setErrorMsg(VerifyCodeResult result, String msg) {
            result.errorMsg = msg;
            return result.errorMsg;
        }

        /**
         * @param result 结果对象
         * @return 错误信息
         */
        public static String getErrorMsg(VerifyCodeResult result) {
            return result.errorMsg;
        }

        /**
         * @param result 结果对象
         * @param orderId 订单号
         * @return 设置后的订单号
         */
        public static String setOrderId(VerifyCodeResult result, String orderId) {
            result.orderId = orderId;
            return result.orderId;
        }

        /**
         * @return the errorCode
         */
        public int getErrorCode() {
            return errorCode;
        }

        /**
         * 设置错误码
         * 
         * @param code the errorCode to set
         */
        public void setErrorCode(int code) {
            this.errorCode = code;
        }

        /**
         * 获取错误信息
         * 
         * @return the errorMsg
         */
        public String getErrorMsg() {
            return errorMsg;
        }

        /**
         * @param msg the errorMsg to set
         */
        public void setErrorMsg(String msg) {
            this.errorMsg = msg;
        }

        /**
         * 获取设置的间隔
         * 
         * @return 0：重新获取验证码。大于0，表示时间间隔没有到，不能发送验证码
         */

        public static long getInterval(String bindId) {
            // Returns the seconds left before a new code may be requested. For a positive
            // interval, the elapsed milliseconds are cut down to whole seconds: an interval of 60
            // set 45,500 ms ago gives a diff of 45 and a result of 15, while at 61 s the diff
            // exceeds 60 and the result is 0. A zero or negative stored interval is returned as it
            // is, and an empty id or missing entry gives 0.
            long result = 0;
            if (!TextUtils.isEmpty(bindId)) {
                IntervalEntry entry = (IntervalEntry) intervalCache.get(bindId);
                if (entry != null) {
                    long diff = System.currentTimeMillis() - entry.getTimestamp();
                    if (entry.getInterval() > 0) {
                        diff = diff / 1000;
                        // When the diff equals the interval exactly, the result is also 0.
                        if (diff <= entry.getInterval()) {
                            result = entry.getInterval() - diff;
                        }
                    } else {
                        result = entry.getInterval();
                    }
                }
            }
            TraceLog.debug("OAGetVerifyCodeTask", "GetInterval BindId: ", bindId, " | Interval: ", result);
            return result;
        }

        /**
         * 获取缓存访问的信息
         * 
         * @param bindId
         * @return
         */

        public static String getMessage(String bindId) {
            if (!TextUtils.isEmpty(bindId)) {
                IntervalEntry entry = (IntervalEntry) intervalCache.get(bindId);
                // Returns an empty string for an empty id or for an id with no entry.
                return entry != null ? entry.getMessage() : "";
            }
            return "";
        }

        /**
         * 设置缓存访问的信息
         * 
         * @param bindId
         * @param message
         */

        public static void setResponseMsg(String bindId, String message) {
            TraceLog.debug("OAGetVerifyCodeTask", "SetResponseMsg BindId: ", bindId, " | Msg: ", message);
            // Only updates an existing entry; if the id has no entry, the message is dropped and
            // no entry is created.
            if (!TextUtils.isEmpty(bindId)) {
                IntervalEntry entry = (IntervalEntry) intervalCache.get(bindId);
                if (entry != null)
                    entry.setMessage(message);
            }
        }

        /**
         * 设置新的时间间隔
         * 
         * @param bindId
         * @param interval
         * @param message
         */

        public static void setNewInterval(String bindId, long interval, String... message) {
            TraceLog.debug("OAGetVerifyCodeTask", "SetNewInterval BindId: ", bindId, " | Interval: ", interval);
            // Empty ids are ignored, so nothing is cached for them.
            if (TextUtils.isEmpty(bindId))
                return;

            // Always creates a fresh entry stamped with the current time, replacing any earlier
            // one, so the wait restarts from this call.
            IntervalEntry entry = new IntervalEntry();
            entry.setInterval(interval);
            entry.setTimestamp(System.currentTimeMillis());
            // Only the first vararg is used; without one, the message is an empty string.
            if (message != null && message.length > 0)
                entry.setMessage(message[0]);
            else
                entry.setMessage("");
            intervalCache.put(bindId, entry);
        }
    }

    /**
     * 用于缓存访问返回时间
     */
    public static class IntervalEntry {

        public long interval;

        public long timestamp;

        public String message;

        /**
         * The private constructor leaves entry creation to code inside VerifyCodeTask, and here
         * only setNewInterval creates entries.
         */
        private IntervalEntry() {}

        /**
         * @return the interval
         */
        public long getInterval() {
            return interval;
        }

        /**
         * @param interval the interval to set
         */
        public void setInterval(long interval) {
            this.interval = interval;
        }

        /**
         * @return the timestamp
         */
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * @param timestamp the timestamp to set
         */
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * @return the message
         */
        public String getMessage() {
            return message;
        }

        /**
         * @param message the message to set
         */
        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * Supplies qihoo_user_id and access_token to buildRequest and must be non-null by the time
     * that method runs.
     */
    public Intent intent;

    /**
     * 创建获取验证码请求对象
     * 
     * @param activity 上下文对象
     * @param intent 调用SDK的初始化intent
     * @param callback 请求的回调对象
     */
    public VerifyCodeTask(Context activity, Intent intent, ResponseCallback callback) {
        super(activity, callback, true);

        this.intent = intent;
    }

    @Override
    public String buildLocalParams(Context activity, String... args) {
        return null;
    }

    /**
     * 执行获取验证码请求
     * 
     * @param args 请求参数。
     *            包括：orderId, mobileNum
     *            orderId: 支付返回的订单号
     *            mobileNum: 接收验证码短信的手机号
     */
    @Override
    public Map buildRequest(Context ctx, String... args) {
        // check params
        final String qihooId = intent.getStringExtra("qihoo_user_id");
        // All four values are required; the first empty one is logged as an error and the method
        // returns null.
        if (TextUtils.isEmpty(qihooId)) {
            TraceLog.error("OAGetVerifyCodeTask", "@GetBankTask: Qid is NULL!");
            return null;
        }
        final String accessToken = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            TraceLog.error("OAGetVerifyCodeTask", "@GetBankTask: Access token is NULL!");
            return null;
        }
        final String orderId = getArg(0, args);
        if (TextUtils.isEmpty(orderId)) {
            TraceLog.error("OAGetVerifyCodeTask", "@GetBankTask: OrderId is NULL!");
            return null;
        }
        final String mobileNum = getArg(1, args);
        if (TextUtils.isEmpty(mobileNum)) {
            TraceLog.error("OAGetVerifyCodeTask", "@GetBankTask: Mobile number is NULL!");
            return null;
        }

        // 包装请求参数
        String appKey = CommonUtils.getAppKey(ctx);
        String user_id = qihooId;
        String order_id = orderId;
        String acess_token = accessToken;
        String card_phone = mobileNum;
        // The millisecond timestamp t is part of the signed content.
        String t = String.valueOf(System.currentTimeMillis());

        final Map sum = new TreeMap();
        sum.put("app_key", appKey);
        sum.put("user_id", user_id);
        sum.put("order_id", order_id);
        sum.put("access_token", acess_token);
        sum.put("card_phone", card_phone);
        sum.put("t", t);

        String signData = CommonUtils.signParams(sum, CommonUtils.getSignKey(ctx));

        // 签名串中含有access_token，日志中只输出地址
        TraceLog.debug("OAGetVerifyCodeTask", "https://api.example/bankpay/getverify.json");
        // 加密参数
        String d = CipherUtils.encrypt(signData, cryptKey = CommonUtils.createCryptKey());

        // 加密后的密钥
        String k = KeyEncryptor.getInstance().encryptKey(cryptKey);

        // 通讯协议的请求参数

        final Map params = new TreeMap();
        // k is the new crypt key encrypted by KeyEncryptor, and d is the signed string encrypted
        // with that key. The assignment inside the encrypt call also keeps the raw key in the
        // inherited cryptKey field.
        params.put("k", k);
        params.put("d", d);
        TraceLog.debug("OAGetVerifyCodeTask", getUrl(), "?k=", k, "&d=", d);

        return params;
    }

    /**
     * 解析返回数据
     */
    @Override
    public Object parseResult(JSONObject response) {
        return parseResponse(response);
    }

    public VerifyCodeResult parseResponse(JSONObject response) {
        if (response != null) {
            // A missing error_code reads as -1, and a missing error or order_id becomes an empty
            // string.
            int errno = response.optInt("error_code", -1);

            VerifyCodeResult result = new VerifyCodeResult();
            VerifyCodeResult.setErrorCode(result, errno);
            VerifyCodeResult.setErrorMsg(result, response.optString("error", ""));
            VerifyCodeResult.setOrderId(result, response.optString("order_id", ""));

            // 缓存Interval
            int interval = response.optInt("interval", 0);
            // The cache is written only on error code 0 and is keyed by the reply's order_id, not
            // by the request argument. A missing interval stores 0, which getInterval returns as
            // 0, meaning no wait. With an empty order_id, setNewInterval stores nothing.
            if (errno != -1 && errno == 0) {
                VerifyCodeResult.setNewInterval(VerifyCodeResult.getOrderId(result), interval, VerifyCodeResult.getErrorMsg(result));
            }
            return result;
        }
        return null;
    }

    @Override
    public String getUrl() {
        // 获取验证码请求URL
        return "https://api.example/bankpay/getverify.json";
    }
}
