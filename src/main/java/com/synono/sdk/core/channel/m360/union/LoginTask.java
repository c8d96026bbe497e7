/*
 * Keeps a context and a timeout and, when run, passes them to WuVerification.requestNet with
 * action 1002 on whatever thread runs it.
 */
package com.synono.sdk.core.channel.m360.union;

import android.content.Context;

import com.unicom.sdklibrary.WuVerification;

/**
 * Exchanges the access code for a token (action 1002).
 */
public class LoginTask implements Runnable {
    private final Context context;
    private final int timeOut;

    public LoginTask(Context context, int timeOut) {
        this.context = context;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        WuVerification.requestNet(context, timeOut, 1002);
    }
}
