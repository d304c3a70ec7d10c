/*
 * Shares a small rotating pool of background HandlerThreads for frame decoding, and offers helpers
 * that start, stop or destroy a FrameSequenceDrawable shown in an ImageView, plus a
 * stream-to-bytes reader. Up to three threads are created, and later requests reuse them in turn,
 * with their Handlers kept in a map keyed by each thread's hash code. The view helpers check
 * isDestroyed first, so a destroyed drawable is prepared before start, and stop or destroy is
 * skipped for it.
 */
package com.dw.aniwebp;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.core.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

public class FrameSequenceUtil {

    private static final int MAX_FRAME_DECODE_THREAD_POOL_SIZE = 3;
    /**
     * Each pooled thread's Handler, looked up by the thread's hashCode so a thread keeps reusing
     * one Handler.
     */
    private static SparseArray<Handler> handlerArray = new SparseArray<>(MAX_FRAME_DECODE_THREAD_POOL_SIZE);
    /**
     * Holds at most three threads in use order; polling the head and offering it back at the tail
     * gives round-robin reuse.
     */
    private static ArrayBlockingQueue<HandlerThread> threadQueue = new ArrayBlockingQueue<>(MAX_FRAME_DECODE_THREAD_POOL_SIZE, true);

    public static Pair<HandlerThread, Handler> getThreadAndHandler() {
        // Once three threads exist, the oldest is reused and moved to the back: with threads A, B,
        // C queued, this call returns A and leaves B at the head.
        if (threadQueue.size() >= MAX_FRAME_DECODE_THREAD_POOL_SIZE) {
            HandlerThread thread = threadQueue.poll();
            if (thread != null) {
                Handler handler = handlerArray.get(thread.hashCode());
                // A Handler missing from the map is rebuilt on the thread's Looper and stored.
                if (handler == null) {
                    handler = new Handler(thread.getLooper());
                    handlerArray.put(thread.hashCode(), handler);
                }
                threadQueue.offer(thread);
                return new Pair<>(thread, handler);
            }
        }

        // Fewer than three threads exist, so a new one is started at background priority;
        // getLooper waits until the started thread has prepared its Looper.
        HandlerThread thread = new HandlerThread("FrameSequence decoding thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        threadQueue.offer(thread);
        Handler handler = new Handler(thread.getLooper());
        handlerArray.put(thread.hashCode(), handler);
        return new Pair<>(thread, handler);
    }

    public static void playAnimation(ImageView view) {
        if(view == null) return;
        Drawable drawable = view.getDrawable();
        if (drawable instanceof FrameSequenceDrawable) {
            // Makes the view the drawable's callback so the drawable's invalidations redraw this
            // view.
            drawable.setCallback(view);
            FrameSequenceDrawable frameSequenceDrawable = (FrameSequenceDrawable) drawable;
            // A destroyed drawable has to be prepared again before it can start.
            if(frameSequenceDrawable.isDestroyed()) {
                frameSequenceDrawable.prepare();
            }
            frameSequenceDrawable.start();
        }
    }

    public static void stopAnimation(ImageView view) {
        if (view == null) return;
        Drawable drawable = view.getDrawable();
        if (drawable instanceof FrameSequenceDrawable) {
            FrameSequenceDrawable frameSequenceDrawable = (FrameSequenceDrawable) drawable;
                if(!frameSequenceDrawable.isDestroyed()) {
                    frameSequenceDrawable.stop();
                }
        }
    }

    /**
     * Same as the ImageView overload but takes the drawable directly, stopping it only if it is
     * not destroyed.
     */
    public static void stopAnimation(FrameSequenceDrawable drawable) {
        if (!drawable.isDestroyed()) {
            drawable.stop();
        }
    }
    public static void destroyDrawable(ImageView view) {
        if (view == null) return;
        Drawable drawable = view.getDrawable();
        if (drawable instanceof FrameSequenceDrawable) {
            FrameSequenceDrawable frameSequenceDrawable = (FrameSequenceDrawable) drawable;
            if (!frameSequenceDrawable.isDestroyed()) {
                frameSequenceDrawable.destroy();
            }
        }
    }

    public static byte[] toByteArray(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The input is read into memory in chunks of up to 4096 bytes; for a 10000-byte stream,
        // reads typically return 4096, 4096 and 1808, then -1, and the collected bytes are
        // returned. The input stream is left open.
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                int len = inputStream.read(buffer);
                if (-1 != len) {
                    byteArrayOutputStream.write(buffer, 0, len);
                } else {
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (IOException e) {
            // On a read error the stack trace is printed and the method returns null instead of
            // throwing.
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
