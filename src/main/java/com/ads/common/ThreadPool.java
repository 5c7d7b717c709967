/*
 * Holds one process-wide cached thread pool, created lazily on the first getExecutor call.
 */
package com.ads.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {
	private static volatile ThreadPool instance;
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * synchronized ensures concurrent first calls create only one pool.
	 */
	public static synchronized ExecutorService getExecutor() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance.executor;
	}
}
