package com.qihoo.gamecenter.sdkdownload.utils.download;

/**
 * 下载过程回调，同com.lanbevan.utils.download.DownloadListener
 */
public interface DownloadListener extends com.lanbevan.utils.download.DownloadListener {
}
