/*
 * Runs hardware-related tasks on a shared, lazily created pool of up to 8 threads. execute creates
 * the pool on first use or after shutDown. shutDown drops queued tasks, interrupts running threads
 * and discards the pool. Both methods are synchronized on the class, so they cannot interleave.
 */
package com.dw.btime.hd.mgr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HdExecutorService {

    /**
     * Thread numbers keep increasing across pool recreations.
     */
    private static AtomicInteger threadIndex = new AtomicInteger();

    private static LinkedBlockingQueue<Runnable> workQueue;
    private static ExecutorService executor;

    private static void ensureExecutor() {
        // The queue survives shutDown, which only clears it, so a recreated pool reuses it.
        if (workQueue == null) {
            workQueue = new LinkedBlockingQueue<Runnable>();
        }
        if (executor == null || executor.isShutdown()) {
            // Core and maximum are both 8 over an unbounded queue, so extra tasks wait instead of
            // adding threads. Core time-out lets idle threads exit after 10 seconds.
            executor = new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, workQueue, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "Hd-Thread-" + threadIndex.getAndIncrement());
                }
            });
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
    }

    public static synchronized void execute(Runnable command) {
        ensureExecutor();
        executor.execute(command);
    }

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
