/*
 * Main-thread runnable, posted by DownloadDelegate when a download ends, that reports the outcome
 * to each non-null listener registered with DownloadManager.
 */
package com.lanbevan.download;

import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.utils.download.DownloadTask;

import java.util.List;

 /**
 * 下载结束回调通知 Runnable
 *
 */
public class FinishNotifier implements Runnable {
    public final DownloadDelegate delegate;
    public final boolean success;
    public final DownloadTask task;

    public FinishNotifier(DownloadDelegate delegate, boolean success, DownloadTask info) {
        this.delegate = delegate;
        this.success = success;
        task = info;
    }

    @Override
    public void run() {
        // Only success sets statusCode to 200, and a failure leaves whatever code the worker set.
        // UpdateEngine starts installation only on 200.
        if (success) {
            task.statusCode = 200;
        }

        //回调下载结束信息
        for (DownloadCallback cb : (List<DownloadCallback>) DownloadManager.getInstance().listeners) {
            if (null != cb) {
                // The cast requires the task to be a DownloadEntry; any other DownloadTask type
                // throws ClassCastException here.
                cb.onDownloadFinished((DownloadEntry) task, success);
            }
        }
    }
}
