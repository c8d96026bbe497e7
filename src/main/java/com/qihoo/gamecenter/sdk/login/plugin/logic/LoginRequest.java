/*
 * Pairs the parameters and listener of one login, so LoginExecutor.loginWithRequest can run it and
 * fill in the account from the qid when it is empty.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

/**
 * A login prepared elsewhere, run by {@link LoginExecutor#loginWithRequest}.
 */
public class LoginRequest {
    public final LoginParams params;
    public final LoginListener listener;

    public LoginRequest(LoginParams params, LoginListener listener) {
        this.params = params;
        this.listener = listener;
    }
}
