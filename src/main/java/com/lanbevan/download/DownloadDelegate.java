/*
 * Bridges a download worker to the DownloadCallback listeners. checkExisting compares the on-disk
 * length with totalSize and asks FileVerifier whether an existing file can be reused, then sets
 * downloadedSize so the download starts over, resumes or is skipped. The progress and finish hooks
 * run on the worker thread. They wrap the task in ProgressNotifier or FinishNotifier and post it
 * through mainHandler, and those runnables then call every listener held by DownloadManager.
 */
package com.lanbevan.download;

import android.os.Handler;
import android.os.Looper;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.ThreadUtils;
import com.lanbevan.utils.download.DownloadListener;
import com.lanbevan.utils.download.DownloadTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

/**
 * 下载状态监听
 */

public class DownloadDelegate implements DownloadListener{
    public String tag = "CommonDownloadDelegate";

    /**
     * Handler bound to the main looper, so notifiers posted here run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Captured once at construction and compared with the current thread id to tell whether a hook
     * was called off the main thread.
     */
    public final long mainThreadId = ThreadUtils.getMainThreadId();

    public DownloadDelegate() {

    }

    /**
     * Returns true only when the file length equals totalSize and FileVerifier accepts the file. A
     * full-length file that fails verification, or any file longer than totalSize, is deleted and
     * the download restarts from 0. A shorter file resumes from its length: 4096 bytes on disk of
     * 10000 expected gives downloadedSize 4096.
     */
    @Override
    public boolean checkExisting(DownloadTask info) {
        //如果文件已存在，直接返回
        DownloadTask entry = info;
        long fileLength = FileUtils.getFileLength(entry.filePath);
        if (fileLength > 0) {
            if (fileLength == entry.totalSize) {
                boolean fileValid = FileVerifier.getInstance().isFileValid(entry);
                if (fileValid) {
                    TraceLog.log("DOWNLOAD: file exist, md5 is verified");
                    entry.downloadedSize = entry.totalSize;
                    return true;
                } else {
                    FileUtils.deleteFile(entry.filePath);
                    entry.downloadedSize = 0;
                }
            } else if (fileLength > entry.totalSize) {
                FileUtils.deleteFile(entry.filePath);
                entry.downloadedSize = 0;
            } else {
                entry.downloadedSize = fileLength;
            }
        } else {
            entry.downloadedSize = 0;
        }

        return false;
    }

    @Override
    public int onProgressChanged(DownloadTask info) {
        DownloadTask entry = info;

        TraceLog.log(tag, "CommonDownloadDelegate onProgressChanged " + info.statusCode + " " + info.downloadedSize + " " + info.totalSize + " " + info.url);

        // Listeners are notified only when this runs off the main thread; a call made on the main
        // thread only logs.
        if (Thread.currentThread().getId() != mainThreadId) {
            mainHandler.post(new ProgressNotifier(this, entry));
        }

        return 0;
    }

    @Override
    public int onFinishDownload(DownloadTask info, boolean success) {
        DownloadTask entry = info;
        // As with progress, a finish reported on the main thread is not forwarded to listeners.
        if (Thread.currentThread().getId() != mainThreadId) {
            TraceLog.log(tag, "onFinishDownload " + FileUtils.getFileLength(entry.filePath));
            mainHandler.post(new FinishNotifier(this, success, entry));
        }

        return 0;
    }
}
