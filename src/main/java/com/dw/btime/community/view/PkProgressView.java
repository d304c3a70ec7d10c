/*
 * Draws a bar whose width stands for a progress fraction of the content width (screen width less
 * 16dp padding per side). Every width goes through clampBarWidth, so the bar never gets narrower
 * than 36dp and always leaves 36dp of the track visible on the right. setProgress either applies
 * the width at once or animates from the bar's current layout width to the target over 500 ms,
 * with each frame applied through setBarWidth. The full flag overrides any computed width with
 * half of fullWidth.
 */
package com.dw.btime.community.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;

public class PkProgressView extends RelativeLayout {
    private int minBarWidth;
    private int maxBarWidth;
    private int fullWidth;

    private ImageView progressBar;

    private Context context;

    public PkProgressView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PkProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_pk_progress, this, true);
        progressBar = findViewById(R.id.pk_progress_bar);
        minBarWidth = BTScreenUtils.dp2px(context, 36);
        maxBarWidth = BTScreenUtils.getScreenWidth(context) - BTScreenUtils.dp2px(context, 16 * 2) - BTScreenUtils.dp2px(context, 36);// 最大的值应该是屏幕总宽度- 2倍 padding 值 - 左边的 progressBar 最小宽度、保证右边看得到一部分
        // Base that progress fractions are scaled by: a progress of 1.0 maps to this width before
        // clamping.
        fullWidth = BTScreenUtils.getScreenWidth(context) - BTScreenUtils.dp2px(context, 16 * 2);
        progressBar.setMinimumWidth(minBarWidth);
        progressBar.setMaxWidth(maxBarWidth);
    }

    /**
     * 增加动画效果的进度条设置
     * @param progress
     * @param decorate
     * @param full
     */
    public void setProgress(float progress, boolean decorate, final boolean full) {
        // Without decorate the width is applied in one step and no animator is created.
        if (!decorate) {
            setBarWidth((int) (progress * fullWidth), full);
        } else {
            // Starts from the width currently held in the layout params, so repeated calls
            // continue from wherever the last frame left the bar; the end value is clamped here as
            // well as in setBarWidth.
            ValueAnimator animator = ValueAnimator.ofInt(progressBar.getLayoutParams().width, clampBarWidth((int) (progress * fullWidth)));
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获取当前的值
                    final int currentValue = (int) animation.getAnimatedValue();
                    BTLog.i("currentValue", String.valueOf(currentValue));
                    // With full set, each frame writes fullWidth/2 rather than currentValue, so
                    // the bar holds half width for the whole animation.
                    setBarWidth(currentValue, full);
                }
            });
            animator.start();
        }
    }

    private void setBarWidth(int width, boolean full) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        if (params != null) {
            if (full) {
                // Half of fullWidth is written as is, without passing through clampBarWidth.
                params.width = fullWidth/2;
            } else {
                params.width = clampBarWidth(width);
            }
        }
        progressBar.setLayoutParams(params);
    }

    /**
     * Example, assuming dp2px(36) is 108 and dp2px(32) is 96 on a 1080 px wide screen: fullWidth
     * is 984 and maxBarWidth is 876, so progress 0.5 gives 492 unchanged, 0.95 gives 934 clamped
     * to 876, and 0.05 gives 49 raised to 108. The minimum is checked first, so it wins if the
     * maximum is ever smaller.
     */
    private int clampBarWidth(int width) {
        if (width < minBarWidth) {
            width = minBarWidth;
            return width;
        } else if (width > maxBarWidth) {
            width = maxBarWidth;
            return width;
        }
        return width;
    }
}
