/*
 * Wraps the WuVerification SDK in three static steps: init, getNumber (a pre-login that returns a
 * masked number) and login (which returns an access token). Each step reports through ICallback.
 * Every SDK reply is a JSON string, and its "code" counts as success only when it is "0" or
 * "000000". Any other code is appended to a failure message, and a reply that fails to parse
 * reports failure with the base message alone. No state is kept here, and getNumber and login take
 * no credentials, so they rely on whatever the WuVerification singleton received from init.
 */
package com.qihoo.gamecenter.sdk.common.isp;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils2;
import com.unicom.sdklibrary.ResultListener;
import com.unicom.sdklibrary.WuVerification;

import org.json.JSONObject;

public class ChinaUnicomManager {
    public static final String TAG = "ChinaUnicomManager";

    /**
     * 联通初始化
     */
    public static void init(Context context, final String appId, final String appKey, final ICallback callback) {
        TraceLog.debug(TAG, TAG + " init start");
        // Either credential being empty fails at once through the callback with a fixed message
        // and never reaches the SDK; with a null callback this is a silent return.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ) {
            if(callback != null) {
                callback.onCallback(false, "", "", "", "联通参数异常，请检查参数", 0);
            }
            return;
        }
        WuVerification unicomInvoke = WuVerification.getInstance();
        WuVerification.wuSetDebug(true);
        // The SDK's reply arrives later in this listener, so init returns before the result is
        // known.
        unicomInvoke.init(context, appKey, appId, new ResultListener() {
            @Override
            public void callBack(String data) {
                TraceLog.debug(TAG, TAG + " init callBack:" + data);
                boolean success = false;
                String resultTxt = "联通初始化失败";
                try {
                    JSONObject proData = new JSONObject(data);
                    String code = JsonUtils2.getString(proData, "code");
                    // Example: a reply of {"code":"000000"} reports success with an empty message,
                    // while {"code":"1001"} reports failure with "联通初始化失败code:1001".
                    if ("0".equals(code) || "000000".equals(code)) {
                        success = true;
                    } else {
                        resultTxt = resultTxt + "code:" + code;
                    }
                    if (callback != null) {
                        callback.onCallback(success, "", "", "", success ? "" : resultTxt, 0);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onCallback(false, "", "", "", resultTxt, 0);
                    }
                }
            }
        });

    }

    /**
     * 读取手机号码
     */
    public static void getNumber(Context context, final ICallback callback) {
        TraceLog.debug(TAG, TAG + " getNumber start");
        WuVerification unicomInvoke = WuVerification.getInstance();
        WuVerification.wuSetDebug(true);
        // The callback's second argument carries the maskMobile value, and only on success; on
        // failure it is empty even if the reply held a number.
        unicomInvoke.preLogin(context, 3000, new ResultListener() {
            @Override
            public void callBack(String data) {
                TraceLog.debug(TAG, TAG + " getNumber callBack:" + data);
                boolean success = false;
                String resultTxt = "联通取号失败";
                try {
                    JSONObject proData = new JSONObject(data);
                    String code = JsonUtils2.getString(proData, "code");
                    String msisdn = JsonUtils2.getString(proData, "maskMobile");
                    if ("0".equals(code) || "000000".equals(code)) {
                        success = true;
                    } else {
                        resultTxt = resultTxt + "code:" + code;
                    }
                    if(callback != null) {
                        callback.onCallback(success, success ? msisdn : "", "", "", success ? "" : resultTxt, 0);
                    }
                } catch (Exception e) {
                    if(callback != null) {
                        callback.onCallback(false, "", "", "", resultTxt, 0);
                    }
                }
            }
        });
    }

    /**
     * 读取 token信息
     */
    public static void login(Context context, final ICallback callback) {
        TraceLog.debug(TAG, TAG + " login start");
        WuVerification unicomInvoke = WuVerification.getInstance();
        WuVerification.wuSetDebug(true);
        unicomInvoke.login(context, 3000, new ResultListener() {
            @Override
            public void callBack(String data) {
                TraceLog.debug(TAG, TAG + " login callBack11111");
                TraceLog.debug(TAG, "login callBack:" + data);
                boolean success = false;
                String resultTxt = "联通获取token失败";
                try {
                    JSONObject proData = new JSONObject(data);
                    String code = JsonUtils2.getString(proData, "code");
                    String accessToken = JsonUtils2.getString(proData, "accessToken");
                    // Same success rule as init and getNumber, so a caller can treat all three
                    // replies alike.
                    if ("0".equals(code) || "000000".equals(code)) {
                        success = true;
                    } else {
                        resultTxt = resultTxt + "code:" + code;
                    }
                    if(callback != null) {
                        // Unlike getNumber, the token goes in the third argument, so each caller
                        // must read the slot that matches the call it made.
                        callback.onCallback(success, "", success ? accessToken : "", "", success ? "" : resultTxt, 0);
                    }
                } catch (Exception e) {
                    // Only this method logs the parse exception before reporting failure.
                    TraceLog.debug(TAG, TAG + " " + e.toString());
                    if(callback != null) {
                        callback.onCallback(false, "", "", "", resultTxt, 0);
                    }
                }
            }
        });
    }
}
