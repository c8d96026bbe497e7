/*
 * Runs WeChat sign-in through the OpenSDK. init builds the single shared instance and registers
 * the API with the app id, with this object as the event handler. sendAuthRequest asks WeChat for
 * a user-info grant, and WeChat's later request or response is passed unchanged to the callback
 * given to init. getInstance returns null until init has run, and each init replaces the instance.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.content.ComponentName;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import standin.apps.WeChatApp;

/**
 * WeChat sign-in: sends the OpenSDK's auth request to the WeChat app (a stand-in: the app can't be
 * had) and hands its answer to the callback. The host app must declare
 * {@code <package>.wxapi.WXEntryActivity}, where WeChat answers.
 */
public class WxLoginer implements IWXAPIEventHandler {
    private static WxLoginer instance;
    private final IWXAPI api;
    private final Callback callback;

    public interface Callback {
        void onWXLoginResp(BaseResp resp);

        void onWXLoginReq(BaseReq req);
    }

    private WxLoginer(Context context, String appId, Callback callback) {
        this.api = WeChatApp.createWXAPI(appId, this);
        this.api.registerApp(appId);
        this.callback = callback;
    }

    public static synchronized void init(Context context, String appId, Callback callback) {
        instance = new WxLoginer(context, appId, callback);
    }

    public static WxLoginer getInstance() {
        return instance;
    }

    /** The host app declares the activity WeChat answers to. */
    public static boolean isWXCallbackActivityOK(Context context) {
        String pkg = context.getPackageName();
        try {
            // For package com.example.game the activity looked up is
            // com.example.game.wxapi.WXEntryActivity. If that activity is not declared,
            // getActivityInfo throws and the method returns false.
            context.getPackageManager().getActivityInfo(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSupported() {
        // A supported API version of 0 or less counts as unsupported.
        return api.getWXAppSupportAPI() > 0;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the current time in milliseconds. A true result only means the request was
        // handed over; the grant itself arrives later in onResp.
        req.state = String.valueOf(System.currentTimeMillis());
        boolean sent = api.sendReq(req);
        TraceLog.debug("WxLoginer", "sendAuthRequest ", sent);
        return sent;
    }

    @Override
    public void onReq(BaseReq req) {
        callback.onWXLoginReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        callback.onWXLoginResp(resp);
    }
}
