package com.dw.btime.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Counts quick taps on a view: five taps, each within half a second of the last, call the
 * listener (a hidden entry, e.g. the build info on the about screen).
 */
public class MultClickHelper {

    private static final int CLICK_COUNT = 5;
    private static final long INTERVAL = 500L;

    private final OnMultClickListener mListener;
    private int mCount;
    private long mLastClickTime;

    public MultClickHelper(View view, OnMultClickListener listener) {
        mListener = listener;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked();
                }
            });
        }
    }

    private void onClicked() {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime > INTERVAL) {
            mCount = 0;
        }
        mLastClickTime = now;
        mCount++;
        if (mCount >= CLICK_COUNT) {
            mCount = 0;
            if (mListener != null) {
                mListener.onMultClicked();
            }
        }
    }

    public interface OnMultClickListener {
        void onMultClicked();
    }
}
