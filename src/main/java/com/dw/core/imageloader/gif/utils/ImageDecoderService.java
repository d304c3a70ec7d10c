/*
 * Runs image decoding tasks on a shared thread pool that is created on first use and has no core
 * threads, so idle workers end after 20 seconds. Both public methods are synchronized on the
 * class, so building the pool in execute and tearing it down in shutDown cannot interleave. After
 * shutDown, the next execute builds a fresh executor over the same kept queue.
 */
package com.dw.core.imageloader.gif.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 解码服务
 */

public class ImageDecoderService {
    /**
     * Shared by every executor this class creates, so thread names keep counting up after a
     * shutdown instead of starting again at 0.
     */
    private static AtomicInteger threadCount = new AtomicInteger();

    private static ExecutorService executor;
    private static LinkedBlockingQueue<Runnable> taskQueue;

    private static void initExecutor() {
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<Runnable>();
        }

        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(0, 3, 20, TimeUnit.SECONDS, taskQueue, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "ImageDecoder-Thread-" + threadCount.getAndIncrement());
                }
            });
        }
    }

    public static synchronized void execute(Runnable runnable) {
        initExecutor();
        executor.execute(runnable);
    }

    public static synchronized void shutDown() {
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
