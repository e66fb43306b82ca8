package com.veldelin.ui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Shared background pool, unbounded. */
public class ThreadPoolUtil {

	private static ThreadPoolUtil instance;

	private final ExecutorService pool;

	private ThreadPoolUtil() {
		// Daemon threads, so a running task does not keep the process alive.
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadPoolUtil");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ThreadPoolUtil getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtil();
		}
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
