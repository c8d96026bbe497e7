package com.qihoo.gamecenter.sdk.suspend.imagedownload;

/**
 * Result of one DownloadImageTask. FloatingIconManager switches to the UI thread before using it.
 */
public interface DownloadImageCallback {
    /** path is the cached image, or "" when the download failed. */
    void onImageDownloaded(String path, String url, int retryCount);
}
