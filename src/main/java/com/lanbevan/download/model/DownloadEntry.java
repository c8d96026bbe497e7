/*
 * Holds one package update download on top of the inherited DownloadTask fields. The inherited url
 * is whichever address is being fetched right now, and isPatch compares it to patchUrl.
 */
package com.lanbevan.download.model;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.lanbevan.utils.download.DownloadTask;

import java.util.concurrent.Future;

/**
 * 一个更新包的下载任务。有增量补丁时先下载补丁(patchUrl)，reset后改为下载完整APK(fullUrl)
 */
public class DownloadEntry extends DownloadTask {
    /**
     * This is the MD5 of url and must be recomputed whenever url changes, as reset does.
     */
    public String urlMd5;
    public String packageName;
    public String displayName;
    public String versionName;
    public String taskId;
    public String patchUrl;
    public String fullUrl;
    public long fullSize;
    public int installType;
    public int downloadType;
    /** 1 下载中，3 已取消 */
    public int downloadStatus;
    public boolean autoInstall;
    public Future future;

    public boolean isPatch() {
        // True only while a non-empty patchUrl is the current url, so after reset it turns false.
        return !TextUtils.isEmpty(patchUrl) && patchUrl.equals(url);
    }

    /** 重新下载完整APK */
    public void reset() {
        // Switches to the full APK and clears the path, progress, status codes and future, so the
        // next download starts from zero.
        url = fullUrl;
        urlMd5 = Md5Util.md5Hex(url);
        totalSize = fullSize;
        filePath = null;
        downloadedSize = 0;
        statusCode = 0;
        downloadStatus = 0;
        future = null;
    }
}
