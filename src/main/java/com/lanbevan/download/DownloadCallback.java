/*
 * A listener is given the DownloadEntry being fetched at each progress step, and again at the end
 * with a flag saying whether the download succeeded.
 */
package com.lanbevan.download;

import com.lanbevan.download.model.DownloadEntry;

/**
 * DownloadManager.start所发起下载的进度与结束通知，在主线程回调
 */
public interface DownloadCallback {
    void onDownloadProgress(DownloadEntry entry);

    void onDownloadFinished(DownloadEntry entry, boolean success);
}
