/*
 * One cached pool for the whole process: each task goes to an idle thread, or to a new one when
 * none is free.
 */
package com.braletro.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared pool of background threads; it grows as needed.
 */
public class ThreadPoolUtil {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		pool.execute(task);
	}
}
