/*
 * Shows a milestone percentage, its title and a progress bar that fills up in small animated
 * steps. The view must be inflated from a layout, since onFinishInflate finds the three children
 * that setup writes to. setup sets the texts, resets the bar to 0 and starts ProgressRunnable on
 * the shared LifeApplication.mHandler. Each tick calls advanceProgress and reposts itself every 20
 * ms until the target is reached, and onDetachedFromWindow cancels it.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.parentassist.AssistantMilestonePercent;
import com.dw.btime.parent.R;

public class ImportantWordProgressBar extends RelativeLayout{

    private TextView percentTv;
    private ProgressBar progressBar;
    private TextView milestoneTv;
    /**
     * percentInteger / 10, with a null value counted as 0; ProgressRunnable multiplies it by 5 to
     * get the bar target.
     */
    private int scaledPercent;
    private ProgressRunnable progressRunnable;
    /**
     * The animated value, which may run past the target; the bar itself is clamped.
     */
    private int progressValue;

    public ImportantWordProgressBar(Context context) {
        super(context);
    }

    public ImportantWordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImportantWordProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        percentTv = (TextView) findViewById(R.id.percent_tv);
        milestoneTv = (TextView) findViewById(R.id.milestone_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The bar runs on a 0..500 scale, so a scaledPercent of 100 fills it.
        progressBar.setMax(500);
    }

    public void setup(AssistantMilestonePercent percentTitle) {
        if (percentTitle == null) {
            return;
        }

        String percent = percentTitle.getPercentString();
        if (!TextUtils.isEmpty(percent)) {
            int strLen = percent.length();
            SpannableString sp = new SpannableString(percent);
            // The whole percent text gets one colour and 1.4 times the normal size.
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_Y1)),
                    0, strLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(1.4f), 0, strLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            percentTv.setText(sp);
        } else {
            percentTv.setText("");
        }
        // Integer division drops the last digit: 755 gives 75, so the bar target is 375.
        scaledPercent = (percentTitle.getPercentInteger() == null ? 0 : percentTitle.getPercentInteger()) / 10;
        if (!TextUtils.isEmpty(percentTitle.getTitle())) {
            milestoneTv.setText(percentTitle.getTitle());
        } else {
            milestoneTv.setText("");
        }
        // Screens wider than 720, as reported by BTScreenUtils, get 15 sp milestone text instead
        // of 14 sp.
        if (BTScreenUtils.getScreenWidth(getContext()) > 720) {
            milestoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            milestoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        progressBar.setProgress(0);
        progressValue = 0;
        if (progressRunnable == null) {
            progressRunnable = new ProgressRunnable();
        }
        // Removing before posting means repeated setup calls restart one animation instead of
        // running two. With no handler, the bar stays at 0.
        if (LifeApplication.mHandler != null) {
            LifeApplication.mHandler.removeCallbacks(progressRunnable);
            LifeApplication.mHandler.postDelayed(progressRunnable, 15);
        }
    }

    /**
     * Larger targets take larger steps. Example: target 375 is above 300, so each tick adds 8;
     * after 47 ticks progressValue is 376, and the bar shows 375.
     */
    private void advanceProgress(int wantValue) {
        if (wantValue > 400) {
            progressValue += 10;
        } else if (wantValue > 300) {
            progressValue += 8;
        } else if (wantValue > 100) {
            progressValue += 6;
        } else {
            progressValue += 4;
        }

        progressBar.setProgress(progressValue <= wantValue ? progressValue : wantValue);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressRunnable != null && LifeApplication.mHandler != null) {
            LifeApplication.mHandler.removeCallbacks(progressRunnable);
        }
    }

    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            int wantValue = scaledPercent * 5;
            advanceProgress(wantValue);
            // A target of 0 still takes one tick: progressValue becomes 4, the bar shows 0 and the
            // task stops.
            if (progressValue >= wantValue) {
                if (LifeApplication.mHandler != null) {
                    LifeApplication.mHandler.removeCallbacks(this);
                }
            } else {
                if (LifeApplication.mHandler != null) {
                    LifeApplication.mHandler.postDelayed(this, 20);
                }
            }
        }
    }
}
