/*
 * Runs downloads either on the caller's thread or on a lazily built pool of four threads whose
 * waiting tasks are ordered by priority. downloadAsync wraps each item in a PriorityTask so the
 * shared static queue can compare priorities. destroyAllAsyncTask drops the pool, and the next
 * call builds a new one on the same queue. It also holds the global OnDownloadActionListener that
 * IDownload.download() reads for start, error and result events.
 */
package com.dw.core.utils.download;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载工具
 */
public class DownloadUtils {
    private static ExecutorService executor;
    private static OnDownloadActionListener globalActionListener = null;
    /**
     * A higher getPriority() comes out first: for priorities 5 and 1 the compare returns -1 for
     * the 5, putting it at the head. Equal priorities and any non-PriorityTask compare as equal,
     * and PriorityBlockingQueue then keeps no set order between them.
     */
    private static PriorityBlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>(4,
            new Comparator<Object>() {

                @Override
                public int compare(Object object1, Object object2) {
                    return compareByPriority((Runnable) object1, (Runnable) object2);
                }

                private int compareByPriority(Runnable where, Runnable other) {
                    if (where instanceof PriorityTask && other instanceof PriorityTask) {
                        int selfPriority = ((PriorityTask) where).getPriority();
                        int otherPriority = ((PriorityTask) other).getPriority();
                        if (selfPriority < otherPriority) {
                            return 1;
                        }
                        if (selfPriority > otherPriority) {
                            return -1;
                        }
                    }
                    return 0;
                }
            });

    /**
     * Numbers pool threads from 0 across every executor this class creates.
     */
    private static final AtomicLong threadCounter = new AtomicLong();

    private DownloadUtils() {
    }

    /** 设置全局的下载事务监听器 */
    public static void setGlobalDownloadActionListener(OnDownloadActionListener actionListener) {
        globalActionListener = actionListener;
    }

    /** 移除全局的下载事务监听器 */
    public static void removeGlobalDownloadActionListener() {
        globalActionListener = null;
    }

    /** 获取全局的下载事务监听器 */
    public static OnDownloadActionListener getGlobalDownloadActionListener() {
        return globalActionListener;
    }

    /**
     * 异步下载
     *
     * @param downloadItem 下载任务
     */
    public static synchronized void downloadAsync(DownloadItem downloadItem) {
        if (executor == null) {
            // With four core threads, the first four tasks start at once whatever their priority;
            // tasks only wait in taskQueue and get sorted while all four threads are busy.
            executor = new ThreadPoolExecutor(4, 4, 10L, TimeUnit.SECONDS, taskQueue,
                    new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "BT-Download-Async"
                                    + threadCounter.getAndIncrement());
                        }
                    });
        }
        try {
            // A rejected submit is only printed; the item then never runs and its listener is
            // never called.
            executor.execute(new PriorityTask(downloadItem));
        } catch (Exception e) {//防止Future Rejected
            e.printStackTrace();
        }
    }

    /**
     * 同步下载
     *
     * @param downloadItem 下载任务
     */
    public static void downloadSync(DownloadItem downloadItem) {
        // Runs on the calling thread and blocks until download() and all its listener callbacks
        // finish; null is ignored.
        if (downloadItem != null) {
            downloadItem.download();
        }
    }

    /** 终止所有的下载任务 */
    public static synchronized void destroyAllAsyncTask() {
        // shutdownNow interrupts running threads and discards queued tasks, whose listeners are
        // then never called. The next downloadAsync creates a new executor.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Adapts an IDownload to Runnable and exposes its priority to the queue comparator; a null
     * download has priority 0 and run() does nothing.
     */
    static class PriorityTask implements Runnable {

        private final IDownload download;

        PriorityTask(IDownload downloadItem) {
            download = downloadItem;
        }

        int getPriority() {
            if (null != download) {
                return download.getPriority();
            }
            return 0;
        }


        @Override
        public void run() {
            if (null != download)
                download.download();
        }
    }

}
