/*
 * Mutable state of one download, set by the caller and updated in place while it runs.
 */
package com.lanbevan.utils.download;

/**
 * 一次下载的地址、保存路径、校验值与进度
 */
public class DownloadTask {
    public String url;
    public String filePath;
    public String signatureMd5;
    public String fileMd5;
    public long totalSize;
    public long downloadedSize;
    public int statusCode;
}
