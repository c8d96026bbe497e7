/*
 * Starts and cancels file downloads on a shared two-thread pool. createTask fills a DownloadTask
 * with the URL, an MD5-based file name and a save path, resolving the path through PathResolver
 * when none is given. It then submits a DownloadRunnable and keeps the Future on the task.
 * cancelTask uses that Future to stop work that has not finished.
 */
package com.qihoo.gamecenter.sdkdownload.core;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdkdownload.core.task.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadListener;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    /**
     * Created eagerly when the class loads. All callers of getInstance share it and its pool.
     */
    public static DownloadManager instance = new DownloadManager();
    public DownloadThreadPool threadPool = new DownloadThreadPool();

    public List tasks = new ArrayList();
    public DownloadListener listener = null;
    public  Map taskMap = new HashMap();

    public static DownloadManager getInstance() {
        return instance;
    }

    public DownloadTask createTask(String appUrl,String savePath,DownloadListener downloadListener) {
        DownloadTask task = new DownloadTask();
        task.url = appUrl;
        // 以appUrl的md5作为文件名
        task.fileName=Md5Util.md5Hex(appUrl);
        task.savePath=savePath;
        if(TextUtils.isEmpty(savePath)){
            task.savePath=PathResolver.getInstance().resolveSavePath(task, false, false);

        }
        // Keeps only the most recent non-null listener. A null argument leaves the earlier one in
        // place.
        if(downloadListener != null){
            listener = downloadListener;
        }
        DownloadRunnable runnable = new DownloadRunnable(Matrix.getContext(),task, downloadListener);
        // The Future stored on the task is what cancelTask later checks and cancels.
        task.future = threadPool.getExecutor().submit(runnable);
        return task;
    }

    public void cancelTask(DownloadTask task) {
    	TraceLog.log("");
        if (task != null) {
            // Tasks with no Future, or whose Future is already done, are left untouched. Otherwise
            // the status is set to 3 and cancel(true) interrupts a running thread.
            if (task.future != null && !task.future.isDone()) {
                task.status = 3;
                task.future.cancel(true);
            }
        }
    }
}
