/*
 * Adds a file name, save path, status code and the running job's Future to the library task.
 */
package com.qihoo.gamecenter.sdkdownload.core.task;

import java.util.concurrent.Future;

/**
 * 一次下载: 文件保存在savePath，status为3表示已取消
 */
public class DownloadTask extends com.lanbevan.utils.download.DownloadTask {
    public String fileName;
    public String savePath;
    public int status;
    public Future future;
}
