/*
 * Runs a login request with no qt: the base getQt returns null, so its body has no qt field;
 * execute only starts the base task with the given termination.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

/**
 * A login by password (method 2), temporary token (3) or SMS code (5).
 */
public class DefaultLoginTask extends LoginTask {
    public DefaultLoginTask(Context context, Intent intent, LoginParams params, boolean autoLogin) {
        super(context, intent, params, autoLogin);
    }

    public void execute(TaskTermination termination) {
        start(termination);
    }
}
