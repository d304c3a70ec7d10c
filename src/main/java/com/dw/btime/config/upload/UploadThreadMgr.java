/*
 * Lazily created, process-wide singleton around one single-thread executor, so runnables passed to
 * execute run one at a time in submission order. getInstance uses double-checked locking on a
 * volatile field, and execute ignores a null runnable.
 */
package com.dw.btime.config.upload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadThreadMgr {
    private static volatile UploadThreadMgr instance;
    private ExecutorService executor;

    public static UploadThreadMgr getInstance() {
        if (instance == null) {
            synchronized (UploadThreadMgr.class) {
                if (instance == null) {
                    instance = new UploadThreadMgr();
                }
            }
        }
        return instance;
    }

    private UploadThreadMgr() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void execute(Runnable runnable) {
        if (executor == null || runnable == null) {
            return;
        }

        executor.execute(runnable);
    }
}
