package com.lanbevan.utils;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

/**
 * Compares the calling thread's looper with the main looper and passes the result to
 * TraceLog.assertTrue.
 */
public class Assertions {
    /** 调用者应在主线程 */
    public static void checkCaller(String name) {
        TraceLog.assertTrue(Looper.myLooper() == Looper.getMainLooper());
    }
}
