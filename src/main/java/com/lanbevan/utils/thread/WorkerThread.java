/*
 * A background thread that runs posted tasks one at a time, in order.
 */
package com.lanbevan.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 顺序执行任务的后台线程
 */
public class WorkerThread extends HandlerThread {
    private Handler handler;

    public WorkerThread(String name) {
        super(name);
    }

    public synchronized void execute(Runnable task) {
        if (handler == null) {
            // start() must come first, because getLooper returns null for a thread that has not
            // started.
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }
}
