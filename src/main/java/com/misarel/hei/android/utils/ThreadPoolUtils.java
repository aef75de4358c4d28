/*
 * The single instance is created when the class loads, so every caller of getInstance shares the
 * same queue and the same worker thread.
 */
package com.misarel.hei.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread: tasks run one after another in the order given.
 */
public class ThreadPoolUtils {
    private static final ThreadPoolUtils INSTANCE = new ThreadPoolUtils();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadPoolUtils getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
