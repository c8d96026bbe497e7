/*
 * Names each download pool thread downloadthread#1, #2 and so on from an atomic counter, so
 * threads created concurrently still get unique names.
 */
package com.lanbevan.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载线程工厂
 *
 */
public class DownloadThreadFactory implements ThreadFactory {
	public final DownloadExecutor owner;
	public final AtomicInteger counter;
	
	public DownloadThreadFactory(DownloadExecutor owner) {
		this.owner = owner;
		this.counter = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(final Runnable task) {
		return new Thread(task,"downloadthread#"+counter.getAndIncrement());
	}

}
