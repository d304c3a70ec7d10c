/*
 * Runs request chains on a shared fixed-size thread pool and tracks which chains are in progress.
 * This lets requests be cancelled by task name, or by request id together with task name. Queued
 * tasks are found in the pool's work queue and removed before they start, while running chains are
 * looked up in the in-progress list and told to cancel. Request ids come from a lock-guarded
 * counter. The single instance builds its pool on first use, sized from the global config.
 */
package com.dw.cloudcommand;

import android.text.TextUtils;

import com.dw.cloudcommand.interceptors.CallChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TaskManager instance;
    private ThreadPoolExecutor executor;

    /**
     * Passed to the executor as its work queue, which lets the cancel methods scan for and remove
     * tasks that have not started yet.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Holds chains from addDoingRequestToQueue until removeDoingRequest. All changes and iteration
     * happen under doingLock.
     */
    private List<CallChain> doingRequests = Collections.synchronizedList(new ArrayList<>());

    /**
     * At least 4 even on smaller devices, so the doubled default in initExecutor is never below 8.
     */
    private final int cpuCount = Math.max(Runtime.getRuntime().availableProcessors(), 4);

    private int requestIdCounter = 0;

    private final Object requestIdLock = new Object();
    private final Object doingLock = new Object();
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private TaskManager() {
        initExecutor();
    }

    private void initExecutor() {
        // compareAndSet makes the pool build happen at most once, even if this is reached again.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }

        if (executor == null) {
            int maxThreadCount = HttpGlobalConfig.getInstance().getMaxRequestThreadCount();
            // -1 selects the default. Because cpuCount is at least 4, cpuCount * 2 is at least 8,
            // so the clamp to the range 4 to 8 always yields 8.
            if (maxThreadCount == -1) {
                maxThreadCount = cpuCount * 2;
                if (maxThreadCount < 4) {
                    maxThreadCount = 4;
                } else if (maxThreadCount > 8) {
                    maxThreadCount = 8;
                }
            }

            // Core and maximum sizes are equal and the queue is unbounded, so at most
            // maxThreadCount requests run at once and the rest wait in taskQueue.
            executor = new ThreadPoolExecutor(
                    maxThreadCount,
                    maxThreadCount,
                    60L,
                    TimeUnit.SECONDS,
                    taskQueue,
                    new ThreadFactory() {
                        private final AtomicInteger threadCounter = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            // Threads are named RPCClient1, RPCClient2 and so on, and are forced
                            // to non-daemon with normal priority.
                            Thread thread = new Thread(r, "RPCClient" + threadCounter.getAndIncrement());
                            if (thread.isDaemon())
                                thread.setDaemon(false);
                            if (thread.getPriority() != Thread.NORM_PRIORITY)
                                thread.setPriority(Thread.NORM_PRIORITY);
                            return thread;
                        }
                    });
            // Lets even core threads exit after 60 idle seconds, so an idle pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Zero or negative counts are ignored. The order of the two setters keeps the core size from
     * ever exceeding the maximum, which ThreadPoolExecutor rejects. Growing from 8 to 12 raises
     * the maximum first; shrinking from 8 to 4 lowers the core first.
     */
    public void applyMaxRequestThreadCount(int count) {
        if (executor != null) {
            if (count > 0) {
                if (count > executor.getMaximumPoolSize()) {
                    executor.setMaximumPoolSize(count);
                    executor.setCorePoolSize(count);
                } else {
                    executor.setCorePoolSize(count);
                    executor.setMaximumPoolSize(count);
                }
            }
        }
    }

    public void addDoingRequestToQueue(CallChain queue) {
        synchronized (doingLock) {
            doingRequests.add(queue);
        }
    }

    public void removeDoingRequest(CallChain session) {
        synchronized (doingLock) {
            if (doingRequests != null) {
                doingRequests.remove(session);
            }
        }
    }

    public int getDoingRequestSize() {
        // BTHttpClient2 rebuilds its client only when this reports exactly 1.
        return doingRequests != null ? doingRequests.size() : 0;
    }

    /**
     * Does nothing if the executor was never built.
     */
    void executeRequest(CallChain interceptorChain) {
        if (executor != null) {
            executor.execute(new RequestTask(interceptorChain));
        }
    }

    /**
     * Ids start at 1. Once the counter passes Integer.MAX_VALUE - 15 it resets to 0, so the next
     * id is 1 again and the counter never overflows.
     */
    public int generateRequestID() {
        synchronized (requestIdLock) {
            requestIdCounter++;
            int requestId = requestIdCounter;

            if (requestIdCounter > Integer.MAX_VALUE - 15) {
                requestIdCounter = 0;
            }

            return requestId;
        }
    }

    /**
     * Cancels every match by name. Queued tasks are cancelled and removed so the pool never runs
     * them, then every running chain with the same name is asked to cancel. TextUtils.equals
     * treats two nulls as equal, so a null name matches tasks that have no name.
     */
    void cancelByTaskName(String taskName) {
        synchronized (taskQueue) {
            Iterator<Runnable> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                if (runnable instanceof RequestTask) {
                    RequestTask task = (RequestTask) runnable;
                    String name = task.getTaskName();
                    if (TextUtils.equals(taskName, name)) {
                        task.cancel();
                        iterator.remove();
                    }
                }
            }
        }

        synchronized (doingLock) {
            if (doingRequests != null && !doingRequests.isEmpty()) {
                for (CallChain chain : doingRequests) {
                    if (chain != null && TextUtils.equals(taskName, chain.getTaskName())) {
                        chain.cancel();
                    }
                }
            }
        }
    }

    /**
     * Requires both the id and the task name to match. A queued match is cancelled and removed,
     * and the method returns at once without scanning running chains. Otherwise every running
     * chain with that id and name is cancelled.
     */
    public void cancel(int requestId, String taskName) {
        synchronized (taskQueue) {
            Iterator<Runnable> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                if (runnable instanceof RequestTask) {
                    RequestTask task = (RequestTask) runnable;
                    if (task.getRequestId() == requestId && TextUtils.equals(taskName, task.getTaskName())) {
                        task.cancel();
                        iterator.remove();
                        return;
                    }
                }
            }
        }

        synchronized (doingLock) {
            if (doingRequests != null && !doingRequests.isEmpty()) {
                for (CallChain chain : doingRequests) {
                    if (chain != null && chain.getRequestId() == requestId && TextUtils.equals(taskName, chain.getTaskName())) {
                        chain.cancel();
                    }
                }
            }
        }
    }
}
