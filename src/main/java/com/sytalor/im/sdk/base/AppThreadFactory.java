/*
 * Names each pool thread "APP #n", numbering from 1 with an atomic counter so that concurrent
 * calls get distinct numbers.
 */
package com.sytalor.im.sdk.base;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AppThreadFactory implements ThreadFactory {
	
	private final AtomicInteger threadCount = new AtomicInteger(1);
	
	public Thread newThread(Runnable r) {
		return new Thread(r, "APP #" + threadCount.getAndIncrement());
	}
}
