/*
 * Callbacks that DownloadRunnable calls on the thread running it. DownloadRunnable ignores every
 * int result; only checkExisting and shouldCancel change what it does.
 */
package com.lanbevan.utils.download;

/**
 * 下载过程回调，DownloadRunnable在下载线程上调用，实现者只覆盖所需的方法
 */
public interface DownloadListener {
    /** 文件已完整存在时返回true，不再下载；否则设置好已下载长度以续传 */
    default boolean checkExisting(DownloadTask task) {
        return false;
    }

    default int onProgressChanged(DownloadTask task) {
        return 0;
    }

    /** 下载结束，success表示文件已完整写入 */
    default int onFinishDownload(DownloadTask task, boolean success) {
        return 0;
    }

    /** 下载成功，verified表示文件md5与task.fileMd5相符 */
    default int onFinished(DownloadTask task, boolean verified) {
        return 0;
    }

    default int onFailed(DownloadTask task) {
        return 0;
    }

    /**
     * Polled before each chunk is written; true stops the download, which then counts as failed.
     */
    default boolean shouldCancel(DownloadTask task) {
        return false;
    }
}
