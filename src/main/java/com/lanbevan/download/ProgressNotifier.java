/*
 * Main-thread runnable, posted by DownloadDelegate on each progress report, that passes the same
 * task object to each non-null DownloadCallback registered with DownloadManager.
 */
package com.lanbevan.download;

import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.utils.download.DownloadTask;

import java.util.List;

/**
 * 下载进度回调通知 Runnable
 */
public class ProgressNotifier implements Runnable {
    public final DownloadDelegate delegate;
    public final DownloadTask task;

    public ProgressNotifier(DownloadDelegate delegate, DownloadTask entry) {
        this.delegate = delegate;
        task = entry;
    }

    @Override
    public void run() {
        //回调进度信息
        for (DownloadCallback cb : (List<DownloadCallback>) DownloadManager.getInstance().listeners) {
            if (null != cb) {
                // The task must be a DownloadEntry, or this cast throws.
                cb.onDownloadProgress((DownloadEntry) task);
            }
        }
    }
}
