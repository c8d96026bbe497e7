/*
 * Thread pool for update queries, with two core threads named by UpdateThreadFactory that exit
 * after 10 idle seconds. Because the LinkedBlockingQueue is unbounded, the pool never adds threads
 * beyond the two core ones, although the maximum is four.
 */
package com.lanbevan.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 更新线程池
 */
public class UpdateExecutor {
    public ThreadFactory threadFactory = null;
    public ThreadPoolExecutor pool;

    public UpdateExecutor() {
        threadFactory = new UpdateThreadFactory(this);
        pool = new ThreadPoolExecutor(
                2,
                4,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                threadFactory);
        pool.allowCoreThreadTimeOut(true);
    }
    public ExecutorService getExecutor() {
        return pool;
    }
}
