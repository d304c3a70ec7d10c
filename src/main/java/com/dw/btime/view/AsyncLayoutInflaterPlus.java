package com.dw.btime.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Inflates layouts on a background thread and hands each view to its listener on the main thread.
 * A layout that can't be inflated off the main thread is inflated on it instead.
 */
public class AsyncLayoutInflaterPlus {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final LayoutInflater mInflater;
    private final LayoutInflater mBgInflater;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncLayoutInflaterPlus(Context context) {
        mInflater = LayoutInflater.from(context);
        mBgInflater = mInflater.cloneInContext(context);
    }

    public void inflate(final int resid, final ViewGroup parent, final OnInflateFinishedListener callback) {
        if (callback == null) {
            throw new NullPointerException("callback argument may not be null!");
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                View view = null;
                try {
                    view = mBgInflater.inflate(resid, parent, false);
                } catch (RuntimeException e) {
                    // e.g. a view that needs a Looper: retried on the main thread
                }
                final View result = view;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View v = result;
                        if (v == null) {
                            v = mInflater.inflate(resid, parent, false);
                        }
                        callback.onInflateFinished(v, resid, parent);
                    }
                });
            }
        });
    }

    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resid, ViewGroup parent);
    }
}
