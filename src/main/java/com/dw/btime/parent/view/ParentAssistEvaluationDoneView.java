/*
 * Shows a finishing screen with a progress bar that steps toward 250 and then tells an
 * OnProgressEndListener it has ended. showView sets the texts, stores the listener and posts the
 * tick runnable on the shared LifeApplication handler. Each tick adds 5 and reposts itself after
 * 20 ms. When alreadyDone is false, the bar holds at 200 and keeps polling the listener's
 * getMessageDone until it returns true. Detaching from the window cancels the pending ticks and
 * drops the listener.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.parent.R;

public class ParentAssistEvaluationDoneView extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView desView;
    private OnProgressEndListener listener;
    /**
     * When true, the bar runs straight to 250 without waiting at 200.
     */
    private boolean alreadyDone = false;

    public ParentAssistEvaluationDoneView(Context context) {
        super(context);
    }

    public ParentAssistEvaluationDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentAssistEvaluationDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = findViewById(R.id.progressbar);
        titleView = findViewById(R.id.title_tv);
        desView = findViewById(R.id.des_tv);
        // The cap of 250 must match the end check in the runnable.
        progressBar.setMax(250);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgress();
        // Dropping the listener ensures no onEnd or getMessageDone call reaches the owner after
        // detach.
        listener = null;
    }

    /**
     * With no listener, the message counts as not done, so a bar that is not alreadyDone stays
     * held at 200.
     */
    private boolean isMessageDone() {
        if (listener != null) {
            return listener.getMessageDone();
        }
        return false;
    }

    private void stopProgress() {
        if (progressRunnable != null) {
            if (LifeApplication.mHandler != null) {
                LifeApplication.mHandler.removeCallbacks(progressRunnable);
            }
            // Removes any queued tick, then clears the field.
            progressRunnable = null;
        }
    }

    private void startProgress() {
        if (LifeApplication.mHandler != null) {
            LifeApplication.mHandler.post(progressRunnable);
        }
    }

    /**
     * Example: starting at 0, it takes 40 ticks (about 800 ms) to reach 200. It then waits there
     * until the message is done, and takes 10 more ticks (about 200 ms) to reach 250.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                int progress = progressBar.getProgress();
                if (!alreadyDone
                        && progress >= 200 && !isMessageDone()) {
                    if (LifeApplication.mHandler != null) {
                        LifeApplication.mHandler.postDelayed(progressRunnable, 20);
                    }
                    return;
                }
                if (progress >= 250) {
                    //进度完成
                    if (listener != null) {
                        // onEnd fires once the progress reaches 250, and the loop then stops.
                        listener.onEnd();
                    }
                    stopProgress();
                    return;
                }
                progress += 5;
                progressBar.setProgress(progress);
                if (LifeApplication.mHandler != null) {
                    LifeApplication.mHandler.postDelayed(progressRunnable, 20);
                }
            }
        }
    };

    /**
     * The texts are chosen by alreadyDone, and the same flag decides whether the bar waits at 200.
     */
    public void showView(boolean alreadyDone, OnProgressEndListener listener) {
        this.listener = listener;
        this.alreadyDone = alreadyDone;
        if (alreadyDone) {
            titleView.setText(R.string.str_parent_assist_evaluation_already);
            desView.setText(R.string.str_parent_assist_evaluation_leaving);
        } else {
            titleView.setText(R.string.str_parent_assist_evaluation_done);
            desView.setText(R.string.str_parent_assist_evaluation_creating);
        }
        startProgress();
    }


    public interface OnProgressEndListener {
        boolean getMessageDone();

        void onEnd();
    }
}
