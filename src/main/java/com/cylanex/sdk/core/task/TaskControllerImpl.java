/*
 * Shared scheduler with two paths. post queues work on the main looper, building a Handler on it
 * each time so it can be called from any thread. run hands work to a cached thread pool that
 * creates threads as needed and reuses idle ones.
 */
package com.cylanex.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主线程与后台线程任务调度
 */
public class TaskControllerImpl {
    private static final TaskControllerImpl instance = new TaskControllerImpl();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskControllerImpl with() {
        return instance;
    }

    /**
     * 在主线程执行
     */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 在后台线程执行
     */
    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
