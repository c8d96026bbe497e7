/*
 * Connects the callers to the CtAuth SDK. init registers the app credentials with the CtAuth
 * singleton and reports the outcome as a boolean. login runs a pre-login request and hands the
 * number, access code and gateway auth key to ICallback. login takes no credentials, so it depends
 * on the credentials init passed to that same singleton.
 */
package com.qihoo.gamecenter.sdk.common.isp;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import org.json.JSONObject;

public class CtAccountManager {
    public static final String TAG = "CtAccountManager";

    /**
     * 电信初始化
     */
    public static boolean init(Application app, String appid, String appkey) {
        TraceLog.debug(TAG, "appid:" + appid);
        // Empty credentials return false without touching the SDK, and the toast appears only when
        // TraceLog is enabled, so it is a debugging aid rather than a message for users.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
            if (TraceLog.isEnabled()) {
                ToastUtil.show(app.getApplicationContext(), "电信参数异常，请检查参数");
            }
            return false;
        }

        // Throwable rather than Exception is caught, so errors raised from the SDK, such as a
        // missing class, also become a false return instead of a crash.
        try {
            // init ct account
            CtAuth.getInstance().init(app, appid, appkey, null);
            TraceLog.debug(TAG, " ct init success");
            return true;
        } catch (Throwable e) {
            TraceLog.debug(TAG, "e:" + e.toString());
        }
        TraceLog.debug(TAG, " ct init failed");
        return false;
    }

    /**
     * 电信预登录，获取token
     */
    public static void login(Context context, final ICallback callback) {
        // Connect, read and total timeouts are set on a fresh CtSetting for every call, so no
        // setting carries over between logins.
        CtSetting setting = new CtSetting();
        setting.setConnTimeout(5000);
        setting.setReadTimeout(3000);
        setting.setTotalTimeout(10000);
        CtAuth.getInstance().requestPreLogin(setting, new ResultListener() {
            @Override
            public void onResult(String data) {
                TraceLog.debug(TAG, TAG + " login onResult:" + data);
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    String result = JsonUtils2.getString(jsonObj, "result");
                    // result 为 "0" 表示成功
                    if ("0".equals(result)) {
                        JSONObject jsonData = JsonUtils2.getJSONObject(jsonObj, "data");
                        // A "0" result without a data object falls through to the failure report
                        // below, as does any parse exception, which is swallowed silently.
                        if (jsonData != null) {
                            String mAccToken = JsonUtils2.getString(jsonData, "accessCode");
                            String authoKey = JsonUtils2.getString(jsonData, "gwAuth");
                            String phoneStr = JsonUtils2.getString(jsonData, "number");
                            if(callback != null) {
                                // Positional order is number, access code, gateway auth key, then
                                // an empty message.
                                callback.onCallback(true, phoneStr, mAccToken, authoKey, "", 0);
                            }
                            return;
                        }
                    }
                } catch (Exception e) { 
                }

                if(callback != null) {
                    callback.onCallback(false, "", "", "", "电信获取token失败", 0);
                }
            }
        });
    }
}
