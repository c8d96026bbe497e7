/*
 * Wraps the library runnable, copying the task's savePath into the library's filePath field once
 * the super constructor has returned.
 */
package com.qihoo.gamecenter.sdkdownload.utils.download;

import android.content.Context;

import com.qihoo.gamecenter.sdkdownload.core.task.DownloadTask;

/**
 * 把task.url下载到task.savePath
 */
public class DownloadRunnable extends com.lanbevan.utils.download.DownloadRunnable {
    public DownloadRunnable(Context context, DownloadTask task, DownloadListener listener) {
        super(context, task, listener);
        task.filePath = task.savePath;
    }
}
