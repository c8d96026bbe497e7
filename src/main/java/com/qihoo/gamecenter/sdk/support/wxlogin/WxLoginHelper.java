/*
 * Drives one login authorization through WxLoginer and reports its outcome to a LoginCallback.
 * initialize must run first, to register the app id and a response callback with WxLoginer.
 * doWxAuth then stores the caller's callback, checks the entry activity and the network, and sends
 * the auth request. Early failures and the later SDK response all end in notifyWXLoginResult,
 * which posts to mHandler and clears the stored callback, so each stored callback gets at most one
 * result. A new doWxAuth replaces any pending callback.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxLoginHelper {
    public LoginCallback loginCallback;
    /**
     * Created with the constructing thread's looper, so results are delivered on that thread; the
     * helper has to be built on a thread that has one.
     */
    public Handler mHandler = new Handler();

    public void initialize(Context ctx) {
        initWeixinLoginer(ctx);
    }

    /**
     * Reports true while WxLoginer has no instance and defers to it otherwise.
     */
    public boolean isSupported() {
        if (WxLoginer.getInstance() != null) {
            return WxLoginer.getInstance().isSupported();
        }
        return true;
    }

    /**
     * Always returns true; every failure is reported through callback instead.
     */
    public boolean doWxAuth(final Context ctx, LoginCallback callback) {
        TraceLog.debug("WXLoginHelper", "WXLoginHelper doWxAuth() initbefore mLoginCallback=" + loginCallback);
        this.loginCallback = callback;
        TraceLog.debug("WXLoginHelper", "WXLoginHelper doWxAuth() after mLoginCallback=" + loginCallback);
        TraceLog.debug("WXLoginHelper", "WXLoginHelper doWxAuth() !WXLoginer.isWXCallbackActivityOK(context)=" + !WxLoginer.isWXCallbackActivityOK(ctx));
        if (!WxLoginer.isWXCallbackActivityOK(ctx)) {
            TraceLog.debug("WXLoginHelper", "WXLoginHelper doWxAuth() weixin access error");
            notifyWXLoginResult(WxLoginResult.create(null, -1, "weixin access error", "接入错误，未找到WXEntryActivity"));
            return true;
        }
        runWXLoginTask(ctx, new Runnable() {
            public void run() {
                WxLoginer loginer = WxLoginer.getInstance();
                // A successful send posts nothing here, and the outcome arrives later through
                // onWXLoginResp. A failed send reports -1, with a toast that tells a missing app
                // apart from a failed call.
                if (loginer != null && !loginer.sendAuthRequest()) {
                    String toastTxt;

                    if (loginer.isWXAppInstalled()) {
                        toastTxt = "微信接口调用失败";

                    } else {
                        toastTxt = "未检测到微信客户端，请安装后重试~";
                    }

                    notifyWXLoginResult(WxLoginResult.create(null, -1, toastTxt, toastTxt));
                }

            }
        });
        return true;
    }

    private void initWeixinLoginer(Context ctx) {
        TraceLog.debug("WXLoginHelper", "WXLoginHelper initWeixinLoginer()");
        String appId = WindowUtils.getWeixinAppId(ctx);
        TraceLog.debug("WXLoginHelper", "WXLoginHelper initWeixinLoginer() weixinAppKey=" + appId);
        // Without an app id, WxLoginer.init is skipped.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        WxLoginer.init(ctx, appId, new WxLoginer.Callback() {

            @Override
            public void onWXLoginResp(BaseResp resp) {
                TraceLog.debug("WXLoginHelper", "WXLoginHelper IWXLoginCallback onWXLoginResp resp=" + resp);
                if (resp == null) {
                    notifyWXLoginResult(WxLoginResult.create(null, -1, "", "微信登录授权失败"));
                    return;
                }
                TraceLog.debug("WXLoginHelper", "WXLoginHelper IWXLoginCallback resp code=" + resp.errCode);
                // Code 0 maps to resultCode 1 and every other code maps to -1; -4 and -3 fall into
                // the default branch. Code -2 gets an empty toast, and any other failure gets a
                // toast naming its code.
                switch (resp.errCode) {
                    case 0:
                        notifyWXLoginResult(WxLoginResult.create(resp, 1, "", "微信登录授权成功"));
                        break;
                    case -4:
                    case -3:
                    default:
                        String toastTxt = "";
                        if (resp.errCode != -2) {
                            toastTxt = "微信登录授权失败，错误码：" + resp.errCode;
                        }
                        notifyWXLoginResult(WxLoginResult.create(resp, -1, "", toastTxt));
                }
            }

            @Override
            public void onWXLoginReq(BaseReq req) {
                TraceLog.debug("WXLoginHelper", "WXLoginHelper IWXLoginCallback onWXLoginReq()=======");
            }
        });
    }

    private void notifyWXLoginResult(final WxLoginResult result) {
        TraceLog.debug("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() ");
        TraceLog.debug("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() loginResCode" + result.resultCode);
        TraceLog.debug("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() loginResMessage" + result.message);
        TraceLog.debug("WXLoginHelper", "WXLoginHelper notifyWXLoginResult() loginToastTxt" + result.toastText);
        // Clearing after delivery means a later result for the same request finds no callback and
        // is dropped.
        mHandler.post(new Runnable() {
            public void run() {
                TraceLog.debug("WXLoginHelper", "WXLoginHelper notifyWXLoginResult()  mLoginCallback=" + loginCallback);
                TraceLog.debug("WXLoginHelper", "WXLoginHelper notifyWXLoginResult()  WXhelper=" + WxLoginHelper.this);
                if (loginCallback != null) {
                    loginCallback.onLoginResult(result);
                }
                loginCallback = null;
            }

        });
    }

    private void runWXLoginTask(Context ctx, Runnable runnable) {
        TraceLog.debug("WXLoginHelper", "WXLoginHelper notifyWXLoginResult()  Runnable r=" + runnable);
        if (runnable == null) {
            return;
        }
        // Without network it reports -1 with an empty toast; otherwise the task runs synchronously
        // on the calling thread.
        if (!NetworkUtil.checkNetwork(ctx, "无法连接到网络，请检查您的手机网络设置！", null)) {
            TraceLog.debug("WXLoginHelper", "net work unavailable return");
            TraceLog.debug("WXLoginHelper", "WXLoginHelper runWXLoginTaskRunnable() net work unavailable return");
            notifyWXLoginResult(WxLoginResult.create(null, -1, "网络不通", ""));
        } else {
            runnable.run();
        }
    }

    /**
     * Receives resultCode 1 on success and -1 on any failure.
     */
    public interface LoginCallback {
        void onLoginResult(WxLoginResult wxloginresult);
    }
}
