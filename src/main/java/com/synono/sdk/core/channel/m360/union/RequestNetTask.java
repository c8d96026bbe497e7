/*
 * Takes the action code as a constructor argument, so one runnable can send any action, for
 * example 1002 or 1003, to WuVerification.requestNet with the stored context and timeout.
 */
package com.synono.sdk.core.channel.m360.union;

import android.content.Context;

import com.unicom.sdklibrary.WuVerification;

/**
 * Runs one number-authentication action over the cellular network.
 */
public class RequestNetTask implements Runnable {
    private final Context context;
    private final int timeOut;
    private final int action;

    public RequestNetTask(Context context, int timeOut, int action) {
        this.context = context;
        this.timeOut = timeOut;
        this.action = action;
    }

    @Override
    public void run() {
        WuVerification.requestNet(context, timeOut, action);
    }
}
