/*
 * Samples the main thread's stack trace every 200 ms on a background handler thread while started.
 * Each sample is stored as one comma-joined string keyed by elapsed-realtime milliseconds. Samples
 * go into a static map shared by all instances and capped at 100 entries. dumpSamples joins the
 * samples whose timestamps fall in a range. start and stop toggle the running flag that decides
 * whether the runnable posts itself again.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LongSparseArray;

import java.util.concurrent.atomic.AtomicBoolean;

public class FpsDumper {
    private Handler handler;

    private Runnable dumpRunnable = new Runnable() {
        @Override
        public void run() {
            captureStack();
            // Posting again only while running keeps the loop going; stop clears the flag and
            // removes the pending post.
            if (running.get()) {
                handler.postDelayed(dumpRunnable, 200);
            }
        }
    };

    private AtomicBoolean running = new AtomicBoolean(false);

    public FpsDumper() {
        // Each instance starts its own HandlerThread, whose looper runs all sampling for that
        // instance.
        HandlerThread thread = new HandlerThread("FpsDumper-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private Thread mainThread = Looper.getMainLooper().getThread();

    private static LongSparseArray<String> stackSamples = new LongSparseArray();
    private final static Object samplesLock = new Object();

    private void captureStack() {
       if (mainThread == null) {
           return;
       }
       StackTraceElement[] stackTraceElements = mainThread.getStackTrace();
       StringBuilder builder = new StringBuilder();
       for (StackTraceElement e : stackTraceElements) {
           if (builder.length() > 0) {
               builder.append(", ");
           }
           builder.append(e.toString());
       }
        synchronized (samplesLock) {
            // LongSparseArray keeps keys sorted, so index 0 is the oldest sample; removing it
            // holds the map at 100 entries, about 20 seconds at the 200 ms period.
            if (stackSamples.size() >= 100) {
                stackSamples.removeAt(0);
            }
            stackSamples.put(SystemClock.elapsedRealtime(), builder.toString());
        }
    }

    public void start() {
        if (running.get()) {
            return;
        }
        running.set(true);
        handler.post(dumpRunnable);
    }

    public void stop() {
        if (!running.get()) {
            return;
        }
        running.set(false);
        handler.removeCallbacks(dumpRunnable);
    }

    /**
     * Both bounds are inclusive and should be elapsedRealtime values to match the keys; returns an
     * empty string when no sample falls in range.
     */
    public static String dumpSamples(long startTimestamp, long endTamestamp) {
        StringBuilder builder = null;
        synchronized (samplesLock) {
            final int count = stackSamples.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    long timestamp = stackSamples.keyAt(i);
                    if (timestamp < startTimestamp || timestamp > endTamestamp) {
                        continue;
                    }
                    if (builder == null) {
                        builder = new StringBuilder();
                    }
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(stackSamples.get(timestamp));
                }
            }
        }
        return builder == null ? "" : builder.toString();
    }
}
