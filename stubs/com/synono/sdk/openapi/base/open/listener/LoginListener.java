/* Stand-in for the host SDK (which can't be had): the game's answer to login. */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.model.UserInfo;

public interface LoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailure(int code, String msg);
}
