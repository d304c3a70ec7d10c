package com.dw.btime.module.baopai;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main thread handler that holds its callback weakly, so a pending message doesn't keep the
 * screen that owns the callback alive.
 */
public class SafeHandler extends Handler {

    private final WeakReference<Handler.Callback> mCallbackRef;

    public SafeHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        mCallbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
