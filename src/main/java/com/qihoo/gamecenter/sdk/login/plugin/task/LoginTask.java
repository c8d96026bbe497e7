/*
 * Sends one signed login request off the main thread and delivers the reply on the main thread.
 * start runs request on a new thread, then posts the result through a main-looper Handler to the
 * TaskTermination. request gathers query and body parameters, skipping empty values through add,
 * and appends the device map. On errno 0 it writes the user, mid and token into the static
 * AccountInfo session. Subclasses supply a qt by overriding getQt.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginErrors;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One login request to the sign-in server, on a worker thread: the account with its password,
 * temporary token or stored qt, and the device map. A success fills the session from the reply's
 * user (its qid is the custom uid) and the device map's mid; the result reaches the termination on
 * the main thread.
 */
public class LoginTask {
    protected final Context context;
    protected final Intent intent;
    protected final LoginParams params;
    protected final boolean autoLogin;

    public LoginTask(Context context, Intent intent, LoginParams params, boolean autoLogin) {
        this.context = context;
        this.intent = intent;
        this.params = params;
        this.autoLogin = autoLogin;
    }

    public void start(final TaskTermination termination) {
        // The Handler is bound to the main looper, so onTerminate runs on the main thread whatever
        // thread calls start.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = request();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        termination.onTerminate(result);
                    }
                });
            }
        }).start();
    }

    /** The stored qt for a login by qt; none here. */
    protected String getQt() {
        return null;
    }

    /**
     * No network, an empty reply and any exception (a JSON parse error included) all return the
     * NETWORK error; a reply with a nonzero errno is returned as is, without touching the session.
     */
    private JSONObject request() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return LoginErrors.result(LoginErrors.NETWORK, null);
        }
        try {
            List<NetworkUtil.Param> query = new ArrayList<NetworkUtil.Param>();
            query.add(new NetworkUtil.Param("appid", CommonUtils.getAppId(context)));
            query.add(new NetworkUtil.Param("nonce", NetworkUtil.randomNonce()));
            List<NetworkUtil.Param> body = new ArrayList<NetworkUtil.Param>();
            add(body, "method", String.valueOf(params.getLoginMethod()));
            add(body, "account", params.getAccount());
            add(body, "password", params.getAuthMode());
            add(body, "token", params.getToken());
            // The base getQt returns null, which add drops, so only a subclass returning a qt
            // sends this field.
            add(body, "qt", getQt());
            // String.valueOf of a boolean is true or false, never empty, so this field is always
            // sent.
            add(body, "auto", String.valueOf(autoLogin));
            Map device = LoginDispatcher.buildLoginParams(context);
            for (Object key : device.keySet()) {
                // A null map value becomes the text null, which is not empty and so is sent.
                add(body, String.valueOf(key), String.valueOf(device.get(key)));
            }
            String key = NetworkUtil.randomKey();
            // The same random key goes to the URL signing and to the request.
            String url = NetworkUtil.buildSignedUrl(Constants.SERVER_URL + "/user/login?", query, body, body, key);
            String res = HttpUtils.request(context, url, key);
            if (TextUtils.isEmpty(res)) {
                return LoginErrors.result(LoginErrors.NETWORK, null);
            }
            JSONObject json = new JSONObject(res);
            // A missing errno reads as -1, so only an explicit 0 counts as success.
            if (json.optInt("errno", -1) == 0) {
                JSONObject user = json.optJSONObject("user");
                JSONObject data = json.optJSONObject("data");
                if (user != null) {
                    AccountInfo.setQid(user.optString("qid"));
                    AccountInfo.setQt(user.optString("qt"));
                    AccountInfo.setNickName(user.optString("nickname"));
                    // The reply's qid is stored twice: as qid and as the custom uid.
                    AccountInfo.setCustomUid(user.optString("qid"));
                }
                // mid comes from the device map, not the reply; with no mid entry the stored value
                // is the text null.
                AccountInfo.setMid(String.valueOf(device.get("mid")));
                if (data != null) {
                    AccountInfo.setAccessToken(data.optString("access_token"));
                }
                // Set whenever errno is 0, even if user or data is absent.
                AccountInfo.setLoggedIn(true);
            }
            return json;
        } catch (Exception e) {
            TraceLog.error("Plugin.LoginTask", "login request error!", e);
            return LoginErrors.result(LoginErrors.NETWORK, null);
        }
    }

    /**
     * Null or empty values are left out, so unset optional fields are absent from the request.
     */
    private static void add(List<NetworkUtil.Param> list, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            list.add(new NetworkUtil.Param(name, value));
        }
    }
}
