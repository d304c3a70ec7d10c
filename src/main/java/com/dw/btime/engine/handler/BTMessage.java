/*
 * Pooled message holding a what code, an int argument, an object, a callback and an optional
 * Bundle. obtain takes a message from a shared pool under poolLock or builds a new one. recycle
 * wipes a message and puts it back in the pool, so a message must not be used after it is
 * recycled.
 */
package com.dw.btime.engine.handler;

import android.os.Bundle;

import com.dw.btime.base_library.utils.BTLog;

import java.io.Serializable;
import java.util.ArrayDeque;

public class BTMessage implements Serializable {
    private final static String TAG = "BTMessage";

    /**
     * recycle appends at the tail and obtain pops from the head, so the oldest recycled message is
     * reused first.
     */
    private static ArrayDeque<BTMessage> pool = new ArrayDeque<>(20);
    private static final Object poolLock = new Object();

    public HandlerCallback callback;
    public Object obj;
    public int arg1;
    public int what;
    private Bundle data;

    private void clearFields(){
        callback = null;
        obj = null;
        // arg1 goes back to -1, not 0, which matches what obtain gives a new message.
        arg1 = DEFAULT_FIELD;
        what = 0;
        data = null;
    }

    private static final int DEFAULT_FIELD = -1;

    public static BTMessage obtain() {
        BTMessage message ;
        synchronized (poolLock) {
            if (!pool.isEmpty()) {
                message = pool.pop();
            } else {
                message = null;
            }
        }

        if (message == null) {
            message = new BTMessage();
            message.arg1 = DEFAULT_FIELD;
        }
        BTLog.d(TAG, "obtain: message = " + message.hashCode());
        return message;
    }

    public static BTMessage obtain(int what){
        BTMessage message = obtain();
        message.what = what;
        return message;
    }

    public static void recycle(BTMessage msg){
        if (msg == null){
            return;
        }
        msg.clearFields();
        synchronized (poolLock) {
            // The contains check keeps a message recycled twice from entering the pool twice and
            // reaching two callers.
            if (!pool.contains(msg)) {
                pool.add(msg);
            }
        }
        BTLog.d(TAG, "addMessageToPool: message = " + msg.hashCode() + ", messagesPool size = " + pool.size());
    }

    /**
     * The Bundle is made on first use, so data stays null for a message that never calls this.
     */
    public Bundle getData(){
        if (data == null){
            data = new Bundle();
        }
        return data;
    }

    @Override
    public String toString() {
        return "obj = " + obj
                + ", what = " + what
                + ", data = " + data
                + ", callback = " + callback;
    }
}
