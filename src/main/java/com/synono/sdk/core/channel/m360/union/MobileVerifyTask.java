/*
 * Keeps a context and a timeout and, when run, passes them to WuVerification.requestNet with
 * action 1003 on whatever thread runs it.
 */
package com.synono.sdk.core.channel.m360.union;

import android.content.Context;

import com.unicom.sdklibrary.WuVerification;

/**
 * Checks that the number is this device's own (action 1003).
 */
public class MobileVerifyTask implements Runnable {
    private final Context context;
    private final int timeOut;

    public MobileVerifyTask(Context context, int timeOut) {
        this.context = context;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        WuVerification.requestNet(context, timeOut, 1003);
    }
}
