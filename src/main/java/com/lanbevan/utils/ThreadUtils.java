package com.lanbevan.utils;

import android.os.Looper;

public class ThreadUtils {
    /**
     * Gives the id of the thread behind the main looper, which can be compared with
     * Thread.currentThread().getId().
     */
    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }
}
