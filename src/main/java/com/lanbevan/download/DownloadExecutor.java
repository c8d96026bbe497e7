/*
 * Holds the pool of two worker threads, named by DownloadThreadFactory, on which DownloadManager
 * runs its download runnables; further tasks wait in an unbounded queue.
 */
package com.lanbevan.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载线程管理
 *
 */
public class DownloadExecutor {

    public ThreadFactory threadFactory = null;
    public ThreadPoolExecutor pool;

    public DownloadExecutor() {
        threadFactory = new DownloadThreadFactory(this);
        pool = new ThreadPoolExecutor(
                2,
                2,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                threadFactory);
        // Lets even the two core threads exit after 10 idle seconds, so the pool holds no threads
        // while no download runs.
        pool.allowCoreThreadTimeOut(true);
    }

    public ExecutorService getExecutor() {
        return pool;
    }
}
