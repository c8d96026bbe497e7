/*
 * Process-wide registry and launcher for downloads. Each DownloadEntry is keyed in tasks by the
 * MD5 of its URL, and DownloadPaths fills in a file path when none is given. A DownloadRunnable is
 * then submitted to the shared download pool, and the returned Future is kept on the entry so
 * cancel can reach it. Listeners added here are read on the main thread by ProgressNotifier and
 * FinishNotifier. Both collections are plain, unsynchronized ArrayList and HashMap instances.
 */
package com.lanbevan.download;

import android.text.TextUtils;

import com.lanbevan.download.model.DownloadEntry;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.lanbevan.utils.Assertions;
import com.lanbevan.utils.download.DownloadListener;
import com.lanbevan.utils.download.DownloadRunnable;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理类
 *
 */
public class DownloadManager {

    public static DownloadManager instance = new DownloadManager();

    //下载线程池管理类
    public DownloadExecutor executor = new DownloadExecutor();

    /**
     * DownloadCallback objects iterated by the notifier runnables; addListener does not check for
     * duplicates.
     */
    public List listeners = new ArrayList();

    //任务集合
    public Map tasks = new HashMap();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(DownloadCallback callback) {
        Assertions.checkCaller("");
        listeners.add(callback);
    }

    /**
     * 获取下载任务
     *
     * @param md5 下载任务tag  一般获取是下载url 经过Md5转化的值，如调用DownloadManager download()方法的返回值entry.urlMd5
     * @return 任务状态任务，不存在时返回null
     */
    public DownloadEntry getTask(String md5) {
        DownloadEntry entry;
        if (!TextUtils.isEmpty(md5)) {
            entry = (DownloadEntry) tasks.get(md5);
        } else {
            entry = null;
        }
        return entry;
    }

    /**
     * 下载方法
     *
     * @param url      下载文件url
     * @param fileName 文件路径，可不填，不填SDK会自动分配路径
     * @param listener 下载状态回调
     * @return 下载信息 DownloadEntry
     */
    public DownloadEntry download(String url, String fileName, DownloadListener listener) {
        // A second call with the same URL replaces the earlier entry in tasks, since both hash to
        // the same key. The caller's listener drives this runnable, whereas start always supplies
        // a new DownloadDelegate.
        DownloadEntry entry = new DownloadEntry();
        entry.url = url;
        entry.urlMd5 = Md5Util.md5Hex(url);
        entry.filePath = fileName;

        //如果没有填写路径
        if (TextUtils.isEmpty(fileName)) {
            entry.filePath = DownloadPaths.getInstance().resolvePath(entry, false, false);
        }

        tasks.put(entry.urlMd5, entry);
        entry.future = executor.getExecutor().submit(new DownloadRunnable(Matrix.getContext(), entry, listener));
        return entry;
    }

    /**
     * Re-queues an existing entry: it marks downloadStatus 1, resolves a path if one is missing,
     * and returns without submitting when no path can be found.
     */
    public void start(DownloadEntry entry) {
        Assertions.checkCaller("");
        if (TextUtils.isEmpty(entry.url)) {
            TraceLog.logCode(10008);
        }
        TraceLog.assertTrue(!TextUtils.isEmpty(entry.url));
        // Keyed by urlMd5, so getTask finds the entry only if that field was filled, as download()
        // does.
        tasks.put(entry.urlMd5, entry);
        entry.downloadStatus = 1;

        //如果没有填写路径
        if (TextUtils.isEmpty(entry.filePath)) {
            entry.filePath = DownloadPaths.getInstance().resolvePath(entry, false, false);
        }

        //文件路径为空，还是返回
        if (TextUtils.isEmpty(entry.filePath)) {
            TraceLog.logCode(10009);
            TraceLog.assertTrue(false);
            return;
        }

        //异步下载
        entry.future = executor.getExecutor().submit(new DownloadRunnable(Matrix.getContext(), entry, new DownloadDelegate()));
    }

    /**
     * Only entries that were submitted, and so have a Future, are cancelled: status becomes 3 and
     * cancel(true) interrupts the worker thread. A null entry or one never started is ignored.
     */
    public void cancel(DownloadEntry entry) {
        Assertions.checkCaller("");
        if (entry != null && entry.future != null) {
            entry.downloadStatus = 3;
            entry.future.cancel(true);
        }
    }

}
