/*
 * Provides a shared executor for downloads that runs at most two at once and queues the rest
 * without a limit.
 */
package com.qihoo.gamecenter.sdkdownload.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadPool {

	public ThreadPoolExecutor executor;

	public ThreadFactory threadFactory = null;

	/**
	 * 下载线程池初始化方法
	 */
	public DownloadThreadPool() {
		threadFactory = new ThreadFactory() {
			private final AtomicInteger threadNumber = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				// Thread names are numbered from 1 in creation order, for example
				// downloadthread#1.
				return new Thread(r, "downloadthread#"
						+ threadNumber.getAndIncrement());
			}
		};

		executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory);
		// With core and maximum both set to 2, extra tasks wait in the queue. Idle threads end
		// after 10 seconds, even core ones.
		executor.allowCoreThreadTimeOut(true);

	}

	/**
	 * 获得下载线程池的executor
	 */
	public ExecutorService getExecutor() {
		return executor;
	}
}
