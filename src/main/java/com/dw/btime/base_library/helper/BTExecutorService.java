/*
 * Runs background tasks on one shared, lazily created pool of at most eight threads, named
 * BT-Thread- followed by a running number. execute and shutDown are synchronized on the class, so
 * creation, submission and teardown do not interleave. After shutDown, the next execute builds a
 * fresh pool on the same queue object.
 */
package com.dw.btime.base_library.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BTExecutorService {

    private static AtomicInteger threadCount = new AtomicInteger();
    private static LinkedBlockingQueue<Runnable> workQueue;
    private static ExecutorService executor;

    private static void ensureExecutor(){
        if (workQueue == null) {
            workQueue = new LinkedBlockingQueue<>();
        }
        if (executor == null || executor.isShutdown()) {
            // Core and maximum sizes are both 8 and the queue is unbounded, so extra tasks wait
            // instead of starting more threads; idle threads end after 10 seconds.
            executor = new ThreadPoolExecutor(8, 8, 10,
                    TimeUnit.SECONDS, workQueue ,new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "BT-Thread-" + threadCount.getAndIncrement());
                }
            });
            ((ThreadPoolExecutor)executor).allowCoreThreadTimeOut(true);
        }
    }

    public static synchronized void execute(Runnable runnable){
        ensureExecutor();
        executor.execute(runnable);
    }

    /**
     * Clearing the queue first drops tasks not yet started, and shutdownNow then interrupts the
     * running ones.
     */
    public static synchronized void shutDown() {
        if (workQueue != null) {
            workQueue.clear();
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }


}
