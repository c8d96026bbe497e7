/* Stand-in for the host SDK (which can't be had): the host verify server's answer to a login. */
package com.synono.sdk.channel.library.listener;

import java.util.Map;

public interface VerifyLoginListener {
    void onVerifyLoginSuccess(Map<String, String> map);

    void onVerifyLoginFailure(int errorCode, String errorMsg);

    void onVerifyLoginFinish();
}
