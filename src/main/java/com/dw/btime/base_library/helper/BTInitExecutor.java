/*
 * Runs startup work on its own lazily created pool of at most two low-priority threads, named
 * BT-InitThread- plus a running number, kept apart from BTExecutorService's pool and queue. The
 * class has no shutdown method, so once built the pool is kept for the life of the process. Its
 * threads still end after 10 idle seconds because core threads may time out, and new ones are
 * started on demand.
 */
package com.dw.btime.base_library.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BTInitExecutor {

    private static AtomicInteger threadCount = new AtomicInteger();
    private static LinkedBlockingQueue<Runnable> workQueue;
    private static ExecutorService executor;

    private static void ensureExecutor(){
        if (workQueue == null) {
            workQueue = new LinkedBlockingQueue<>();
        }
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(2, 2, 10,
                    TimeUnit.SECONDS, workQueue ,new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "BT-InitThread-" + threadCount.getAndIncrement());
                    // below normal priority so init work does not compete with the UI
                    t.setPriority(3);
                    return t;
                }
            });
            ((ThreadPoolExecutor)executor).allowCoreThreadTimeOut(true);
        }
    }

    public static void execute(Runnable runnable){
        ensureExecutor();
        executor.execute(runnable);
    }

}
