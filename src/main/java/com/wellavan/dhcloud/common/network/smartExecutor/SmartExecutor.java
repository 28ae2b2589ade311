package com.wellavan.dhcloud.common.network.smartExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the request managers' tasks off the caller's thread, a few at a time, on one pool shared
 * by every manager.
 */
public class SmartExecutor {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
                Thread t = new Thread(r, "SmartExecutor");
                t.setDaemon(true);
                return t;
            });

    public Future<?> submit(Runnable task) {
        return POOL.submit(task);
    }
}
