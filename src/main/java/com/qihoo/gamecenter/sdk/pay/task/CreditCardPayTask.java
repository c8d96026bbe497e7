/*
 * Builds and parses a credit-card payment order request. The task keeps the payment Intent and a
 * recharge flag. buildRequest reads card and holder details plus coupon and virtual-currency
 * amounts from seventeen positional arguments, takes order and user fields from the Intent, and
 * returns a sorted, signed parameter map. The recharge flag and the Intent's order_source value
 * decide both whether coupon fields are sent and which endpoint getUrl returns. parseResponse
 * fills a CreditCardPayResult whose flags tell the caller whether a payment confirmation, an SMS
 * code or a card password is still needed.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.util.PayRouter;
import com.qihoo.gamecenter.sdk.pay.util.UiStatHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 信用卡支付任务。
 * 客户端通过此接口，使用信用卡支付。
 * 
 */
public class CreditCardPayTask extends RequestCallback {
    /**
     * Supplies the order, product and user fields read in buildRequest and the order_source value
     * that picks the endpoint. It must be non-null before buildRequest or getUrl runs, or those
     * calls throw a NullPointerException.
     */
    public Intent payIntent;
    /**
     * When true, the coupon and virtual-currency fields are left out and the recharge endpoint is
     * used.
     */
    public boolean isRecharge = false;

    /**
     * 信用卡支付结果
     */
    public static class CreditCardPayResult {
        public int errorCode;          // 错误码
        public String errorMsg;        // 错误描述
        /**
         * parseResponse sets the fields from here on only when errorCode is 0; on failure they
         * keep their defaults of null or 0.
         */
        public String orderId;         // 订单号
        public String cpParam;         // 返回透传参数
        public int status;             // 状态码
        public String payRet;          // 支付结果

        public String channelType;     // 渠道类型
        public int needConfirmPay;     // 快捷卡标识，1：表示需要确认支付
        
        public int needSendSms;        // 信用卡标识，1：表示需要发验证码
        public int hasSendSms;         // 信用卡标识，1：表示已发验证码
        public int smsCodeLen;         // 验证码长度
        
        public int needCardPwd;        // 标识是否需要输入银行卡密码
        /**
         * Stays 0 unless the reply is a success with a non-zero has_send_sms.
         */
        public int interval = 0;       // 验证码的限制间隔

        public CreditCardPayResult() {

        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setCpParam(String cpParam) {
            this.cpParam = cpParam;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setPayRet(String payRet) {
            this.payRet = payRet;
        }

        // 快捷卡
        public boolean isNeedConfirmPay() {
            // Any non-zero value counts as true, not just 1; the other flag getters below work the
            // same way.
            return needConfirmPay != 0;
        }

        public static int setNeedConfirmPay(CreditCardPayResult payResult, int needConfirmPay) {
            payResult.needConfirmPay = needConfirmPay;
            return payResult.needConfirmPay;
        }

        public String getChannelType() {
            return channelType;
        }

        public static String setChannelType(CreditCardPayResult payResult, String channelType) {
            payResult.channelType = channelType;
            return payResult.channelType;
        }

        // 信用卡
        public boolean isNeedSendSms() {
            return needSendSms != 0;
        }

        public static int setNeedSendSms(CreditCardPayResult payResult, int needSendSms) {
            payResult.needSendSms = needSendSms;
            return payResult.needSendSms;
        }

        public boolean isHasSendSms() {
            return hasSendSms != 0;
        }

        public static int setHasSendSms(CreditCardPayResult payResult, int hasSendSms) {
            payResult.hasSendSms = hasSendSms;
            return payResult.hasSendSms;
        }

        public int getSmsCodeLen() { return smsCodeLen; }

        public static int setSmsCodeLen(CreditCardPayResult payResult, int smsCodeLen) {
            payResult.smsCodeLen = smsCodeLen;
            return payResult.smsCodeLen;
        }

        public boolean isNeedCardPwd() { return needCardPwd != 0; }

        public static int setNeedCardPwd(CreditCardPayResult payResult, int needCardPwd) {
            payResult.needCardPwd = needCardPwd;
            return payResult.needCardPwd;
        }

        public int getInterval() { return interval; }

        public static int setInterval(CreditCardPayResult payResult, int interval) {
            payResult.interval = interval;
            return payResult.interval;
        }
    }

    /**
     * 创建信用卡支付Task
     *
     * @param activity 上下文对象
     * @param isRecharge 是否为充值流程
     * @param callback 回调接口，用于返回信用卡支付的结果到调用者
     * @param payIntent 支付intent对象
     */
    public CreditCardPayTask(
            Context activity, boolean isRecharge,
            ResponseCallback callback, Intent payIntent) {
        super(activity, callback, true);
        this.payIntent = payIntent;
        this.isRecharge = isRecharge;
    }

    @Override
    public String buildLocalParams(Context activity, String... args) {
        return null;
    }

    /**
     * 使用信用卡进行支付
     */
    @Override
    public Map buildRequest(Context ctx, String... args) {
        TraceLog.debug("OACreditCardPayTask", "getPostParams");
        // check params 
        if (TraceLog.releaseVerbose && (args == null || args.length < 17)) {
            // This is thrown only when TraceLog.releaseVerbose is set and fewer than 17 arguments
            // arrive; with the flag off, short argument arrays go straight to getArg.
            throw new IllegalArgumentException("@BankCardPay: Length of params is illegal!");
        }
        // The positional order is fixed: 0 to 12 hold card, holder, SMS, bank, stat and card-type
        // data, and 13 to 16 hold the coupon, coupon amount, virtual-currency amount and one-click
        // token.
        final String number = getArg(0, args);
        final String expireDate = getArg(1, args);
        final String cvv2 = getArg(2, args);
        final String idType = getArg(3, args);
        final String idNumber = getArg(4, args);
        final String money = getArg(5, args);
        final String cardUserName = getArg(6, args);
        final String cardPhone = getArg(7, args);
        final String smsCode = getArg(8, args);
        final String bankName = getArg(9, args);
        final String bankCode = getArg(10, args);
        final String st = getArg(11, args);  // 用于统计
        final String cardType = getArg(12, args);

        // 优惠券，虚拟币以及易宝一键支付
        final String coupon = getArg(13, args);
        final String couponAmount = getArg(14, args);
        final String qcoinAmount = getArg(15, args);
        final String yaphonePwdToken = getArg(16, args);

        // 公共参数
        String appKey = CommonUtils.getAppKey(ctx);
        String payMode = "21"; // 信用卡支付固定值
        String platformId = "2"; // 设置固定值2
        // Intent.getStringExtra returns null for a missing extra, and these values are put into
        // the map as they are, so the map may hold null values.
        String notifyUri = payIntent.getStringExtra("notify_uri");
        String productId = payIntent.getStringExtra("product_id");
        String productName = payIntent.getStringExtra("product_name");
        String amount = money;
        String appUserName = payIntent.getStringExtra("app_user_name");
        String appUserId = payIntent.getStringExtra("app_user_id");
        String appExt1 = payIntent.getStringExtra("app_ext_1");
        String appExt2 = payIntent.getStringExtra("app_ext_2");
        String qone_ext1 = payIntent.getStringExtra("qone_ext1");
        String qone_ext2 = payIntent.getStringExtra("qone_ext2");
        String qone_ext3 = payIntent.getStringExtra("qone_ext3");
        String userId = payIntent.getStringExtra("qihoo_user_id");
        String signType = "md5"; // 设置固定值md5
        String signatureAttribute = "1"; // 设置固定值1
        String bankId = "BANK_QUICKPAY";
        String appOrderId = payIntent.getStringExtra("app_order_id");
        String merchantCrypt = "rsa";
        String accessToken = payIntent.getStringExtra("access_token");
        String src = CommonUtils.getSrc(ctx);
        String retOrderId = "1";

        // 设备标识
        String vendorFlag = AccountInfo.isVendorDevice() ? "1" : "0";

        // 渠道
        String channel = CommonUtils.getChannel(ctx);

        // token_id, order_token, order_source
        String tokenId = payIntent.getStringExtra("token_id");
        String orderToken = payIntent.getStringExtra("order_token");
        String orderSource = payIntent.getStringExtra("order_source_real");

        //设备信息
        String deviceInfo = CommonUtils.getDeviceInfo(ctx);

        //风控信息
        String quickInfo = PayInfoProvider.buildQuickInfo(ctx, number, expireDate, cvv2, idType, idNumber, cardUserName, cardPhone, smsCode, bankName, bankCode, cardType);
        String riskControl = PayInfoProvider.getRiskControl(ctx);

        // The TreeMap gives sorted key iteration and accepts the null values that missing Intent
        // extras produce.
        final Map params = new TreeMap();

        // 公共参数
        params.put("app_key", appKey);
        params.put("pay_mode", payMode);
        params.put("platform_id", platformId);
        params.put("notify_uri", notifyUri);
        params.put("product_id", productId);
        params.put("product_name", productName);
        params.put("amount", amount);
        params.put("app_uname", appUserName);
        params.put("app_uid", appUserId);
        params.put("app_ext1", appExt1);
        params.put("app_ext2", appExt2);
        params.put("qone_ext1", qone_ext1);
        params.put("qone_ext2", qone_ext2);
        params.put("qone_ext3", qone_ext3);
        params.put("user_id", userId);
        params.put("sign_type", signType);
        params.put("sign_attr", signatureAttribute);
        params.put("bank_code", bankId);
        params.put("app_order_id", appOrderId);
        params.put("crypt_type", merchantCrypt);
        params.put("access_token", accessToken);
        params.put("src", src);
        params.put("ret_orderid", retOrderId);
        params.put("is_qiku", vendorFlag);
        params.put("channel", channel);

        // token_id and order_token are optional and left out when empty, while order_source is
        // always put, even when it is null.
        if (!TextUtils.isEmpty(tokenId)) {
            params.put("token_id", tokenId);
        }
        if (!TextUtils.isEmpty(orderToken)) {
            params.put("order_token", orderToken);
        }
        params.put("order_source", orderSource);

        //优惠券
        if (!isRecharge && !"1".equals(payIntent.getStringExtra("order_source")) && !PayRouter.isCouponSkipped(Long.parseLong(money))) {
            // Coupon fields are sent only for a non-recharge order whose order_source extra is not
            // "1" and whose amount PayRouter does not skip. Because the conditions short-circuit,
            // money is parsed only once the first two pass, and a non-numeric money then throws
            // NumberFormatException. Example: isRecharge false, order_source "0" and
            // isCouponSkipped false adds coupon_code and coupon_amount.
            params.put("coupon_code", coupon);
            params.put("coupon_amount", couponAmount);

            //虚拟币
            if (payIntent.getBooleanExtra("use_qihoobi", false)) {
                // The virtual-currency amount and the one-click token sit inside the coupon
                // branch, so they are sent only when that branch runs and use_qihoobi is true; the
                // flag defaults to false.
                params.put("qcoin_amount", qcoinAmount);
                // 易宝Token
                params.put("yaphonepwd_token", yaphonePwdToken);
            }
        }

        //设备信息
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }
        // quick_info
        if (!TextUtils.isEmpty(quickInfo)) {
            // The card number, expiry, CVV2, identity, phone and SMS code are never put into the
            // map themselves. They reach the request only inside quick_info, and only when
            // buildQuickInfo returns a non-empty string.
            params.put("quick_info", quickInfo);
        }

        // riskControl
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        if (TraceLog.releaseDebug) {
            // The timed stat st is sent only when TraceLog.releaseDebug is set.
            params.put("st", UiStatHelper.buildTimedStat(st));
        }

        // 签名
        String signData = CommonUtils.signParams(params, CommonUtils.getSignKey(ctx));
        // m2, qdas_m2 and oaid are put after signParams has run, so they are not part of the
        // signature input.
        params.put("m2", CommonUtils.getM2(ctx));
        try {
            // Any exception while reading these identifiers is swallowed and the request goes on.
            // If it is thrown before the puts, qdas_m2 and oaid are left out; otherwise empty
            // results are sent as empty strings.
            String qdasM2 =  QhOaidUtils.getQdasM2(ctx) ;
            TraceLog.debug("qh_oaid", "2qdasM2=", qdasM2);
            String oaid =  QhOaidUtils.getOaidFromSdk();
            TraceLog.debug("qh_oaid", "2oaid=", oaid);
            params.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
            params.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
        }catch (Exception ignore){
        }
        // Makes the same choice as getUrl and is used here only for the log line.
        String PATH_BC_PAY = (isRecharge || "1".equals(payIntent.getStringExtra("order_source"))) ? "https://api.example/recharge/create_order.json" : "https://api.example/internal/mobile_pay.json";
        // 签名串与参数值中含有access_token，日志中只输出地址与参数名
        TraceLog.debug("OACreditCardPayTask", PATH_BC_PAY);
        TraceLog.debug("OACreditCardPayTask", "" + params.keySet());
        return params;
    }

    /**
     * 解析信用卡支付返回结果
     */
    @Override
    public Object parseResult(JSONObject response) {
        return parseResponse(response);
    }

    public CreditCardPayResult parseResponse(JSONObject response) {
        // A null response gives null, not a failed result.
        if (response != null) {
            // A missing error_code reads as -1, which isSuccess treats as a failure.
            int errno = response.optInt("error_code", -1);
            String error = response.optString("error"); // 错误描述
            String orderId = response.optString("order_id");
            String cpParam = response.optString("cp_param");
            int status = response.optInt("status", -1);
            String payRet = response.optString("pay_ret");

            CreditCardPayResult ret = new CreditCardPayResult();
            ret.setErrorCode(errno);
            ret.setErrorMsg(error);
            // Order, status and flag fields are copied only on success, so a failed result carries
            // just its code and message.
            if (ret.isSuccess()) {
                ret.setOrderId(orderId);
                ret.setCpParam(cpParam);
                ret.setStatus(status);
                ret.setPayRet(payRet);

                // 快捷卡
                CreditCardPayResult.setNeedConfirmPay(ret, response.optInt("need_confirm_pay"));
                // 信用卡
                CreditCardPayResult.setNeedSendSms(ret, response.optInt("need_send_sms"));
                CreditCardPayResult.setHasSendSms(ret, response.optInt("has_send_sms"));
                CreditCardPayResult.setChannelType(ret, response.optString("channel_type")); //渠道类型字段
                CreditCardPayResult.setSmsCodeLen(ret, response.optInt("smscodelen")); //验证码长度字段
                CreditCardPayResult.setNeedCardPwd(ret, response.optInt("need_card_pwd")); //是否需要输入银行卡密码字段
                if (ret.isHasSendSms()) { // 已发送验证码时读取重发间隔
                    // interval is 0 when the reply leaves it out.
                    CreditCardPayResult.setInterval(ret, response.optInt("interval", 0));
                }
            }

            return ret;
        }

        return null;
    }
    @Override
    public String getUrl() {
        // Recharge tasks, and Intents whose order_source extra equals "1", go to the recharge
        // create-order endpoint; all others go to mobile_pay. Example: isRecharge false with
        // order_source "1" still selects the recharge URL.
        return (isRecharge || "1".equals(payIntent.getStringExtra("order_source"))) ? "https://api.example/recharge/create_order.json" : "https://api.example/internal/mobile_pay.json";
    }
}
