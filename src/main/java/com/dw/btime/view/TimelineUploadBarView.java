/*
 * Drives a timeline upload status bar through waiting, uploading, success and failure, updating
 * its icon, status text, percentage text and progress bar. Progress updates are clamped to 1–100
 * and queued as short value animators that run one at a time, each started when the previous one
 * ends. uploadState records a finished upload, so the bar is reset to 1 and hidden only once that
 * queue has drained. The status text also depends on the upload-in-Wi-Fi setting and on
 * activity-upload flags read from the BTEngine singleton, and success clears two of those flags.
 */
package com.dw.btime.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;

import java.util.ArrayList;

public class TimelineUploadBarView extends LinearLayout {

    private ImageView statusIcon;
    private MonitorTextView statusText;
    private TextView progressText;
    private ProgressBar progressBar;

    private int noticeColor;
    private int descColor;
    /**
     * Latest clamped progress, set by setUploading. The update listener caps animated values at
     * it, so an animator queued for an older, higher value cannot push the bar past a newer, lower
     * one.
     */
    private int maxProgress;
    /**
     * Start value for the next queued animator. It is set to each update's target, even a lower
     * one, and back to 1 on reset.
     */
    private int displayedProgress = 0;//已显示的进度
    private int uploadState = 0;//0为上传中，1为上传成功,2为上传失败

    /**
     * Pending animators in arrival order; runningAnimator holds the one playing and is null when
     * idle.
     */
    private ArrayList<ValueAnimator> animators = new ArrayList<>();
    /**
     * On each end the queue moves on before resetWhenIdle runs, so a finished upload is reset only
     * after the last animator completes.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            runningAnimator = null;
            startNextAnimator();
            resetWhenIdle();
        }
    };
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int progress = (int) valueAnimator.getAnimatedValue();
            if (progress > maxProgress) {
                progress = maxProgress;
            }
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    };
    private ValueAnimator runningAnimator = null;

    public TimelineUploadBarView(Context context) {
        super(context);
    }

    public TimelineUploadBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineUploadBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        statusIcon = (ImageView) findViewById(R.id.img_timeline_upload_status);
        statusText = (MonitorTextView) findViewById(R.id.tv_timeline_upload_status);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_timeline_upload);

        descColor = getResources().getColor(R.color.text_desc);
        noticeColor = getResources().getColor(R.color.text_notice);

    }


    /**
     * Hides the bar and puts it back at 1, so the next uploading call animates from the start.
     */
    public void uploadWaiting(int count) {
        BTViewUtils.setViewInVisible(progressBar);
        statusIcon.setImageResource(R.drawable.ic_timeline_upload_tips_wait);
        setUploadWaiting(count);
        if (progressBar != null) {
            progressBar.setProgress(1);
            displayedProgress = 1;
        }
    }

    /**
     * A bar left invisible after waiting or a reset is set back to 1 first, so the animation
     * starts from 1 rather than a stale value.
     */
    public void uploading(int progress) {
        if (progressBar != null && progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setProgress(1);
            displayedProgress = 1;
        }
        BTViewUtils.setViewVisible(progressBar);
        statusIcon.setImageResource(R.drawable.ic_timeline_upload_tips_upload);
        setUploadProgress(progress);
    }

    /**
     * setUploadProgress shows 100% and queues the final animation, then setUploadSuccess replaces
     * the text and hides the percentage. In the reverse order the percentage would stay visible.
     * The reset waits for the queued animators to finish.
     */
    public void uploadDone(int count) {
        uploadState = 1;
        statusIcon.setImageResource(R.drawable.ic_timeline_upload_tips_success);
        setUploadProgress(100);
        setUploadSuccess(count);
        resetWhenIdle();
    }

    /**
     * Unlike uploadDone, no progress is set, so the reset happens at once unless an animator is
     * still running.
     */
    public void uploadFail(int count) {
        uploadState = 2;
        statusIcon.setImageResource(R.drawable.ic_timeline_upload_tips_error);
        setUploadFailText(count);
        resetWhenIdle();
    }


    /**
     * Values are clamped to 1–100, so 150 becomes 100 and 0 becomes 1. The bar is set directly,
     * and an animator from displayedProgress to the new value is queued only when the value rises.
     * For example, 20 then 35 queues a 16 ms run from 20 to 35, while 35 then 10 queues nothing
     * but still lowers displayedProgress to 10.
     */
    private void setUploadProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 1) {
            progress = 1;
        }
        setUploading(progress);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progress > displayedProgress) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(displayedProgress, progress);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(16);
            valueAnimator.addListener(animatorListener);
            valueAnimator.addUpdateListener(animatorUpdateListener);
            animators.add(valueAnimator);
        }
        displayedProgress = progress;
        startNextAnimator();
    }

    /**
     * Starts the head of the queue only when nothing is running, which keeps the animators
     * strictly sequential.
     */
    private void startNextAnimator() {
        if (runningAnimator == null && !animators.isEmpty()) {
            runningAnimator = animators.remove(0);
            runningAnimator.start();
        }
    }

    /**
     * Acts only after a success or failure and only while no animator is playing. It is tried
     * again at every animator end.
     */
    private void resetWhenIdle() {
        if (runningAnimator == null && uploadState > 0) {
            uploadState = 0;
            if (progressBar != null) {
                progressBar.setProgress(1);
                displayedProgress = 1;
            }
            BTViewUtils.setViewInVisible(progressBar);
        }
    }

    private void setUploadFailText(int errorCount) {
        BTViewUtils.setViewInVisible(progressBar);
        BTViewUtils.setViewGone(progressText);
        if (statusText != null) {
            statusText.setTextColor(noticeColor);
            statusText.setText(getResources().getQuantityString(R.plurals.uploading_fail, errorCount, errorCount));
        }
    }

    /**
     * When uploads are limited to Wi-Fi and the device is on a mobile network, the Wi-Fi waiting
     * string is used; otherwise the plural form matching waitCount is used.
     */
    private void setUploadWaiting(int waitCount) {
        BTViewUtils.setViewGone(progressText);
        if (statusText != null) {
            statusText.setTextColor(descColor);
            if (BTEngine.singleton().getConfig().isUploadInWifi() &&
                    BTNetWorkUtils.isMobileNetwork(getContext())) {
                statusText.setText(String.format(getResources().getString(R.string.uploading_waitting_in_wifi), waitCount));
            } else {
                statusText.setText(getResources().getQuantityString(R.plurals.uploading_waitting, waitCount, waitCount));
            }
        }
    }

    /**
     * Clears the multi-upload and upload-tip flags in the activity manager, so later setUploading
     * calls pick the plain progress text unless those flags are set again.
     */
    private void setUploadSuccess(int successCount) {
        BTViewUtils.setViewInVisible(progressBar);
        BTViewUtils.setViewGone(progressText);
        if (statusText != null) {
            statusText.setTextColor(descColor);
            statusText.setText(getResources().getQuantityString(R.plurals.uploading_activity_succeed, successCount, successCount));
        }

        if (BTEngine.singleton().getActivityMgr().isShowActivityMultUpload()) {
            BTEngine.singleton().getActivityMgr().setShowActivityMultUpload(false);
        }
        if (BTEngine.singleton().getActivityMgr().isShowActivityUploadTip()) {
            BTEngine.singleton().getActivityMgr().setActivityUploadTip(false);
        }
    }

    /**
     * Chooses the first-upload string when the upload-tip flag is set, otherwise the multi-upload
     * string when that flag is set, otherwise the plain progress format. The percentage text is
     * updated only when statusText exists.
     */
    private void setUploading(int progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 1) {
            progress = 1;
        }
        maxProgress = progress;
        if (statusText != null) {
            statusText.setTextColor(descColor);
            BTViewUtils.setViewVisible(progressText);
            progressText.setText(progress + "%");

            if (!BTEngine.singleton().getActivityMgr().isShowActivityUploadTip()
                    && BTEngine.singleton().getActivityMgr().isShowActivityMultUpload()
                    && !BTEngine.singleton().getSpMgr().isActivityUploadTip()) {
                BTEngine.singleton().getActivityMgr().setShowActivityMultUpload(true);
            }

            if (BTEngine.singleton().getActivityMgr().isShowActivityUploadTip()) {
                statusText.setText(getResources().getString(R.string.uploading_progress_mult_first));
            } else {
                if (BTEngine.singleton().getActivityMgr().isShowActivityMultUpload()) {
                    statusText.setText(getResources().getString(R.string.uploading_progress_mult));
                } else {
                    statusText.setText(getResources().getString(R.string.uploading_progress_format));
                }
            }
        }
    }

}
