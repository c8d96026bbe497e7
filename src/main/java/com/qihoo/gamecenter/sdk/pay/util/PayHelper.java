/*
 * Builds the signed pay request URL and the intents for follow-up pay screens. generatePayUrl
 * picks an endpoint from isInSdk, order_source and the free-way check, appends qdas_m2 and oaid,
 * then appends the sorted, signed parameter string from buildSignedParams. The screen launchers
 * clone the caller's intent, so every original extra is carried over and only function_code,
 * is_in_sdk_call and the page-specific keys are overwritten. getResultMessage turns a pay code
 * into a result JSON string, and the remaining helpers check for an installed package or an intent
 * extra key.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;

import java.util.TreeMap;
import android.os.Bundle;

public class PayHelper {

    /**
     * 根据输入的 Intent 拼装 支付 URL
     */
    public static String generatePayUrl(Context context, Intent intent, boolean isInSdk) {
        String base;

        // In-SDK calls or order_source "1" use create_order.json; anything else uses
        // mobile_pay.json with m2 in the query. Each base ends in "?" or "&", so later parameters
        // are concatenated directly.
        if (isInSdk || "1".equals(intent.getStringExtra("order_source"))) {
            base = "https://pay-api.example/recharge/create_order.json?";
        } else {
            base = "https://pay-api.example/internal/mobile_pay.json?m2=" + CommonUtils.getM2(context) + "&";
        }
        // The free-way check overrides both choices and also drops the m2 parameter.
        if(PayRouter.isFreeWayPay(intent)){
            base = "https://pay-api.example/simple/free_way_pay.json?";
        }
        //添加 qdas_m2 和 oaid
        try { 

        	// Both values are fetched before either is appended, so an exception from either
        	// lookup leaves out both parameters; a null or empty value is sent as an empty
        	// parameter, e.g. "oaid=&".
        	String qdasM2 = QhOaidUtils.getQdasM2(context);
        	TraceLog.debug("qh_oaid", "3qdasM2=",qdasM2);
        	
            String oaid = QhOaidUtils.getOaidFromSdk();
            TraceLog.debug("qh_oaid", "3oaid=",oaid);
            base += "qdas_m2=" + (TextUtils.isEmpty(qdasM2)? "" : qdasM2) + "&";
            base += "oaid=" + (TextUtils.isEmpty(oaid)? "" : oaid) + "&";
        } catch (Exception e) {
        
        }
        
        // E.g. not in SDK, order_source absent and not free-way gives
        // mobile_pay.json?m2=<m2>&qdas_m2=<v>&oaid=<v>& followed by the signed parameters.
        base += buildPayUrlQuery(context, intent ,isInSdk);

        String url = base;

        TraceLog.log("QiHooPayHelper", "generatePayUrl=" + url);

        return url;
    }

    /**
     * Thin wrapper around buildSignedParams with the same arguments.
     */
    public static String buildPayUrlQuery(Context context, Intent intent, boolean isInSdk) {
        String query = buildSignedParams(context, intent, isInSdk);
        return query;
    }

    /**
     * 构建带签名的参数列表
     */
    public static String buildSignedParams(Context context, Intent intent, boolean isInSdk) {
        // TreeMap keeps keys sorted, giving signParams a fixed order independent of insertion.
        // Extras missing from the intent go in as null values, since getStringExtra returns null
        // and TreeMap accepts null values.
        TreeMap<String, String> tmap = new TreeMap<String, String>();

        tmap.put("access_token", intent.getStringExtra("access_token"));
        // Several request keys differ from the extras they read: amount from pay_amount, app_uid
        // from app_user_id, user_id from qihoo_user_id, order_source from order_source_real.
        tmap.put("amount", intent.getStringExtra("pay_amount"));
        tmap.put("app_ext1", intent.getStringExtra("app_ext_1"));
        tmap.put("app_ext2", intent.getStringExtra("app_ext_2"));
        tmap.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        tmap.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        tmap.put("qone_ext3", intent.getStringExtra("qone_ext3"));
        tmap.put("app_key", CommonUtils.getAppKey(context));
        tmap.put("app_order_id", intent.getStringExtra("app_order_id"));
        tmap.put("app_uid", intent.getStringExtra("app_user_id"));
        tmap.put("app_uname", intent.getStringExtra("app_user_name"));
        tmap.put("bank_code", intent.getStringExtra("bank_code"));
        tmap.put("pay_mode", "21");
        tmap.put("notify_uri", intent.getStringExtra("notify_uri"));
        tmap.put("order_source", intent.getStringExtra("order_source_real"));
        tmap.put("ipay_new_version", "Y");

        String returnUri = intent.getStringExtra("return_uri");
        // Optional keys such as return_uri, token_id, order_token, device_info, quick_info and
        // risk_control are added only when non-empty, so they are absent rather than null.
        if (!TextUtils.isEmpty(returnUri)) {
            tmap.put("return_uri", returnUri);
        }

        tmap.put("platform_id", "2");
        tmap.put("product_id", intent.getStringExtra("product_id"));
        tmap.put("product_name", intent.getStringExtra("product_name"));
        tmap.put("sign_type", "md5");
        tmap.put("user_id", intent.getStringExtra("qihoo_user_id"));
        tmap.put("src", CommonUtils.getSrc(context));
        tmap.put("sign_attr", "1");
        tmap.put("ret_orderid", "1");
        tmap.put("crypt_type", "rsa");
        tmap.put("is_qiku", AccountInfo.isQiku() ? "1" : "0");
        tmap.put("channel", CommonUtils.getChannel(context));

        final String bankCode = intent.getStringExtra("bank_code");
        final String tokenId = intent.getStringExtra("token_id");
        final String orderToken = intent.getStringExtra("order_token");
        if (!TextUtils.isEmpty(tokenId)) {
            tmap.put("token_id", tokenId);
        }

        if (!TextUtils.isEmpty(orderToken)) {
            tmap.put("order_token", orderToken);
        }

        // Coupon and coin keys are added only when bank_code is non-empty, the order is neither
        // in-SDK nor order_source "1", and PayRouter.isCouponSkipped returns false for the amount.
        if (!TextUtils.isEmpty(bankCode)) {
            long payAmount = 0;
            try {
                // A missing or non-numeric pay_amount throws NumberFormatException, caught here,
                // so the coupon check sees 0.
                payAmount = Long.parseLong(intent.getStringExtra("pay_amount"));
            } catch (Exception e) {

            }

            if (!isInSdk && !"1".equals(intent.getStringExtra("order_source"))) {
                if (!PayRouter.isCouponSkipped(payAmount)) {

                    tmap.put("coupon_code", intent.getStringExtra("coupon_id"));
                    tmap.put("coupon_amount", intent.getStringExtra("coupon_amount"));
                    boolean usecoin = intent.getBooleanExtra("use_qihoobi", false);
                    // Coin amount and pay token go in only when use_qihoobi is true; it defaults
                    // to false.
                    if (usecoin) {
                        tmap.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
                        tmap.put("yaphonepwd_token", intent.getStringExtra("pay_token"));
                    }
                }
            }
        }
        String deviceInfo= CommonUtils.getDeviceInfo(context);
        if(!TextUtils.isEmpty(deviceInfo)){
            tmap.put("device_info",deviceInfo);
        }
        String quickInfo = PayInfoProvider.getQuickInfo(context);
        if (!TextUtils.isEmpty(quickInfo)) {
        	tmap.put("quick_info", quickInfo);
        }
        
        String riskControl = PayInfoProvider.getRiskControl(context);
        if (!TextUtils.isEmpty(riskControl)) {
            tmap.put("risk_control", riskControl);
        }
        // Only when TraceLog.releaseDebug is set is the st stat signed in, carrying page id "1"
        // and the milliseconds since UiStatHelper.markStartTime.
        if (TraceLog.releaseDebug) {
            tmap.put("st", UiStatHelper.buildTimedStat("1"));
        }
        // The key comes from CommonUtils.getSignKey; the returned string is the query that
        // generatePayUrl appends.
        String result = CommonUtils.signParams(tmap, CommonUtils.getSignKey(context));
        return result;
    }

    /**
     * Codes -2, -1, 0 and 1 map to the proceeding, cancel, succeed and fail messages and 4010201
     * to a token-expired text; any other code gets the unknown-error message. The result is the
     * ResultBuilder JSON for the code and message with null data.
     */
    public static String getResultMessage(int errorCode) {
        String errorMsg = ErrorMessages.getMessage(ErrorCode.unknown_error);
        if (errorCode == -2) {
            errorMsg = ErrorMessages.getMessage(ErrorCode.pay_proceeding);
        } else if (errorCode == -1) {
            errorMsg = ErrorMessages.getMessage(ErrorCode.pay_cancel);
        } else if (errorCode == 0) {
            errorMsg = ErrorMessages.getMessage(ErrorCode.pay_succeed);
        } else if (errorCode == 1) {
            errorMsg = ErrorMessages.getMessage(ErrorCode.pay_fail);
        } else if (errorCode == 4010201) {
            errorMsg = "token已失效";
        }
        final String resposePayResult = ResultBuilder.build(errorCode, errorMsg, null).toString();
        return resposePayResult;
    }

    public static void startCustomerService( Activity activity ,Intent intent ,String position) {
        // A null or empty position keeps tab 0, a non-numeric one such as "abc" throws
        // NumberFormatException and also falls back to 0, and "2" selects tab 2.
        int defaultCustomerServiceIndex = 0;
        try {
            if (!TextUtils.isEmpty(position)) {
                defaultCustomerServiceIndex = Integer.valueOf(position);
            }
        } catch (Exception e) {
            defaultCustomerServiceIndex = 0;
        }
        TraceLog.debug("QiHooPayHelper", "startCustomerService --> tab = ", defaultCustomerServiceIndex);
        Bundle extras =  new Bundle();
        extras.putInt("function_code", 2057);
        extras.putInt("custom_service_default_tab", defaultCustomerServiceIndex);
        extras.putBoolean("is_in_sdk_call", true);
        // The clone keeps every extra of the caller's intent; putExtras then overwrites only the
        // three keys set above. Request code 107 lets the caller match the result.
        Intent i_customerservice = (Intent) intent.clone();
        i_customerservice.putExtras(extras);
        activity.startActivityForResult(i_customerservice, 107);
    }

    public static void startCheckedMenu(Activity activity,Intent intent,String menu) {
        Bundle extras = new Bundle();
        extras.putInt("function_code", 1028);
        extras.putString("checked_menu", menu);
        extras.putBoolean("is_in_sdk_call", true);
        // Started without a result, unlike the customer-service and pay pages (request codes 107
        // and 108).
        Intent i_checkpasswd = (Intent) intent.clone();
        i_checkpasswd.putExtras(extras);
        activity.startActivity(i_checkpasswd);
    }

    public static void startPayPage(Activity activity,Intent intent) {
        Bundle extras = new Bundle();
        extras.putInt("function_code", 1032);
        extras.putBoolean("is_in_sdk_call", true);
        Intent i_checkpasswd = (Intent) intent.clone();
        i_checkpasswd.putExtras(extras);
        TraceLog.debug("QiHooPayHelper", "payamount:" + i_checkpasswd.getStringExtra("pay_amount"));
        activity.startActivityForResult(i_checkpasswd, 108);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; catching
            // Throwable makes any failure read as not installed.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (Throwable t) {
            installed = false;
        }
        return installed;
    }

    /**
     * Same endpoint rule as the start of generatePayUrl, without the free-way override or the
     * qdas_m2 and oaid parameters.
     */
    public static String getBaseUrl(Context context, Intent intent, boolean isInSdk) {
        String base;
        if (isInSdk || "1".equals(intent.getStringExtra("order_source"))) {
            base = "https://pay-api.example/recharge/create_order.json?";
        } else {
            base = "https://pay-api.example/internal/mobile_pay.json?m2=" + CommonUtils.getM2(context) + "&";
        }

        return base;
    }
    
    public static boolean hasIntentField(Intent intent, String field){
    	if (intent == null || field == null) {
			return false;
		}
    	
    	Bundle fieldExtras = intent.getExtras();
    	// Checks only that the key exists, so an extra stored with a null value still returns
    	// true; a null intent, null field or intent with no extras returns false.
    	boolean result = fieldExtras != null && fieldExtras.keySet().contains(field);
    	if (result) {
			TraceLog.log("QiHooPayHelper", "Intent 中包含字段： " + field);
		}else {
			TraceLog.log("QiHooPayHelper", "Intent 中不包含字段： " + field);
		}
		return result;
    }

}
