package com.synono.sdk.core.channel.m360.union;

import com.unicom.sdklibrary.WuVerification;

/**
 * Fetches the number-authentication config (action 1004) for the context init was given.
 */
public class InitTask implements Runnable {
    @Override
    public void run() {
        // Uses the static WuVerification.context with a fixed timeout of 5000, where the other
        // tasks take theirs from the caller.
        WuVerification.requestNet(WuVerification.context, 5000, 1004);
    }
}
