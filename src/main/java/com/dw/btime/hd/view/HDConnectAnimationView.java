/*
 * Draws one repeating ripple: a filled circle grows from 45dp to 165dp in radius about the centre
 * of a screen-wide square view, fading from opaque to clear as it grows. startRotateAnimator
 * drives rotateProgress from 0 to 1 over 4.5 seconds, repeating, and each update redraws. The
 * caller must start the animation, and detaching the view cancels it.
 */
package com.dw.btime.hd.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.core.utils.ScreenUtils;

public class HDConnectAnimationView extends View {
    private int innerRadius;
    private float rotateProgress = 0;
    private Paint paint;
    private ValueAnimator rotateAnimator;
    private int screenWidth;
    /**
     * Extra radius added on top of innerRadius at full progress.
     */
    private float spreadDistance;
    private float center;

    public HDConnectAnimationView(Context context) {
        this(context, null);
    }

    public HDConnectAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HDConnectAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        screenWidth = ScreenUtils.getScreenWidth(context);
        innerRadius = BTScreenUtils.dp2px(context, 45);
        spreadDistance = BTScreenUtils.dp2px(context, 120);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#E2F8F9"));
    }

    @Override
    protected void onAttachedToWindow() {
        // Nothing is started here; the ripple only runs after startRotateAnimator is called.
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotateAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always measured as a screenWidth square regardless of parent constraints; center is set
        // here and used for both axes.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY));
        center = screenWidth / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRipple(canvas);
    }

    private void drawRipple(Canvas canvas) {
        // Example at density 3: innerRadius 135px and spreadDistance 360px at progress 0.5 give a
        // radius of 315px and an alpha of 127.
        float spreadRadiusX = spreadDistance * rotateProgress;
        float arcLeft = center - innerRadius - spreadRadiusX;
        float arcRight = center + innerRadius + spreadRadiusX;
        float alpha = 1 - rotateProgress;
        paint.setAlpha((int) (alpha * 255));
        // The same value serves as both left and top because the view is square and the circle is
        // centred on both axes.
        RectF arcRect = new RectF(arcLeft, arcLeft, arcRight, arcRight);
        // A full 360-degree sweep with a FILL paint draws a solid disc.
        canvas.drawArc(arcRect, 0, 360, false, paint);
    }

    /**
     * 波纹扩散效果
     */
    public void startRotateAnimator() {
        rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Decelerate interpolation makes the ripple grow fast at first and slow down toward its
        // full size.
        rotateAnimator.setInterpolator(new DecelerateInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setDuration(4500);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotateProgress = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            // Set on cancel, so the end callback that follows skips the redraw and resets the flag
            // for the next run.
            private boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    postInvalidate();
                } else cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }
        });
        rotateAnimator.start();
    }

    public void stopRotateAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }
}
