/*
 * Names each update pool thread updatethread#1, #2 and so on from an atomic counter, so threads
 * created concurrently still get unique names.
 */
package com.lanbevan.update;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 更新线程工厂
 */
public class UpdateThreadFactory implements ThreadFactory {
	public final UpdateExecutor owner;
	public final AtomicInteger counter;
	
	public UpdateThreadFactory(UpdateExecutor owner) {
		this.owner = owner;
		this.counter = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(final Runnable task) {
		return new Thread(task,"updatethread#"+counter.getAndIncrement());
	}

}
