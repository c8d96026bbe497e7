/*
 * Runs a login request that also sends a stored qt: the constructor keeps the qt, getQt returns it
 * for the base request body, and execute just starts the base task with the given termination.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

/**
 * A login with the qt stored for the account (method 4).
 */
public class CallbackLoginTask extends LoginTask {
    private final String qt;

    public CallbackLoginTask(Context context, Intent intent, LoginParams params, String qt, boolean autoLogin) {
        super(context, intent, params, autoLogin);
        this.qt = qt;
    }

    @Override
    protected String getQt() {
        return qt;
    }

    public void execute(TaskTermination termination) {
        start(termination);
    }
}
