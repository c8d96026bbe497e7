/* Stand-in for the host SDK (which can't be had): the host verify server turns the channel's access token into its user. */
package com.synono.sdk.channel.library.helper;

import com.synono.sdk.channel.library.listener.VerifyLoginListener;

import java.util.HashMap;
import java.util.Map;

public class PlatformLoginHelper {
    /** Success hands on the server's data (with "id"); the call always ends with onVerifyLoginFinish. */
    public static void loginVerify(String uid, String token, Map<String, String> extra, VerifyLoginListener listener) {
        Map<String, String> form = new HashMap<>();
        if (extra != null) {
            form.putAll(extra);
        }
        form.put("uid", uid);
        form.put("access_token", token);
        HostServer.post("/channel/verify", form, json -> {
            if (json.optInt("errno", -1) == 0) {
                listener.onVerifyLoginSuccess(HostServer.data(json));
            } else {
                listener.onVerifyLoginFailure(json.optInt("errno", -1), json.optString("errmsg"));
            }
            listener.onVerifyLoginFinish();
        });
    }
}
