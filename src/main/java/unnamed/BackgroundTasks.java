package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs database writes in the order they were handed over.
 * reset drops the writes not started yet (after a logout the old rows must not come back).
 */
public class BackgroundTasks {
    private static ExecutorService executor;

    private static synchronized ExecutorService get() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static synchronized void execute(Runnable task) {
        if (task != null) {
            get().execute(task);
        }
    }

    public static synchronized void reset() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
