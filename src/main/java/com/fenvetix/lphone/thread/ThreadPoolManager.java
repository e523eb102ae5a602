/*
 * Eagerly created singleton wrapping a fixed pool of twice the processor count; addTask queues
 * work, and stop interrupts running tasks and drops queued ones.
 */
package com.fenvetix.lphone.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private ExecutorService service = Executors
            .newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    private static final ThreadPoolManager manager = new ThreadPoolManager();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return manager;
    }

    public void addTask(Runnable r) {
        service.execute(r);
    }

    public void stop() {
        service.shutdownNow();
    }
}
