/*
 * Stand-in for the WeChat app, which can't be had, as the SDK reaches it through the WeChat
 * OpenSDK's IWXAPI (the real OpenSDK classes carry the requests and answers). The app is not
 * installed, so a request is refused as with no app. A test may install it with the errCode it
 * answers (0 ok, -2 cancelled, -4 denied); an auth answer then carries a code, and the answer goes
 * to the handler the API was made for, as the host's WXEntryActivity would hand it on.
 */
package standin.apps;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class WeChatApp implements IWXAPI {
    private static Integer answer;
    public static final List<BaseReq> REQUESTS = new ArrayList<>();

    private final IWXAPIEventHandler answersTo;

    private WeChatApp(IWXAPIEventHandler answersTo) {
        this.answersTo = answersTo;
    }

    public static IWXAPI createWXAPI(String appId, IWXAPIEventHandler answersTo) {
        return new WeChatApp(answersTo);
    }

    /** errCode null uninstalls the app. */
    public static synchronized void install(Integer errCode) {
        answer = errCode;
        REQUESTS.clear();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    /**
     * Ignores the intent and never calls the handler, unlike the OpenSDK.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return answer != null;
    }

    @Override
    public int getWXAppSupportAPI() {
        return answer != null ? 1 : 0;
    }

    @Override
    public boolean openWXApp() {
        return answer != null;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Integer errCode;
        synchronized (WeChatApp.class) {
            errCode = answer;
            if (errCode == null) {
                return false;
            }
            REQUESTS.add(req);
        }
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            auth.code = errCode == 0 ? UUID.randomUUID().toString() : null;
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        // Answers before sendReq returns; with the real OpenSDK the answer comes later, through
        // handleIntent.
        if (answersTo != null) {
            answersTo.onResp(resp);
        }
        return true;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return false;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
