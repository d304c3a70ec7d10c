/*
 * Draws a loading spinner of four concentric arcs centred in the largest square that fits the
 * view. Each call to start runs a one-second animation that turns the arcs by 180 degrees from
 * where the previous run ended. The two primary-coloured arcs turn one way and the two translucent
 * arcs turn the other way. With drawCircle set, the arcs also lengthen from 270 degrees toward a
 * full circle during the run.
 */
package com.dw.btime.parent.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 早产加载动画
 * <p>
 * 动画持续时长1s
 */
public class ParentPretermCircleView extends View {
    public static final long ANIMATION_TIME = 1000;
    private Paint paint;
    private int primaryColor = Color.parseColor("#FEBF28");
    /**
     * Same RGB as primaryColor with alpha 0x80, so about half opacity.
     */
    private int secondaryColor = Color.parseColor("#80FEBF28");
    /**
     * Arc bounds are created on the first draw and then reused, so they reflect the view size at
     * that first draw.
     */
    private RectF outerArcRect;
    private RectF middleArcRect;
    private RectF innerArcRect;
    private RectF innermostArcRect;
    /**
     * Rotation where the current run began. It carries over between runs as (previous + 180) %
     * 360, for example 0, 180, 0.
     */
    private int baseAngle;
    private int arcStart;
    private int sweepAngle;
    int halfWidth;
    int halfHeight;
    private boolean drawCircle;

    public ParentPretermCircleView(Context context) {
        this(context, null);
    }

    public ParentPretermCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentPretermCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        halfWidth = getWidth() / 2;
        halfHeight = getHeight() / 2;
        // Both halves take the smaller dimension, so the arcs stay circular. For example, a 300 by
        // 200 view uses 100.
        halfWidth = halfHeight = Math.min(halfWidth, halfHeight);

        // Moves the origin to the centre so each rect can be written as a symmetric inset around
        // zero.
        canvas.translate(halfWidth, halfHeight);

        int sweep = 270;
        if (isDrawCircle()) {
            // sweepAngle runs from 0 to 180, so the drawn sweep grows from 270 to 360 degrees.
            sweep += sweepAngle / 2;
        }

        if (outerArcRect == null) {
            // The rings are inset 81, 55, 29 and 3 px from the square edge, 26 px apart. With
            // halfWidth 100, the outer ring has a radius of 19 px.
            outerArcRect = new RectF(-halfWidth + 81, -halfWidth + 81
                    , halfWidth - 81, halfWidth - 81);
        }
        paint.setColor(primaryColor);
        canvas.drawArc(outerArcRect, this.arcStart - 90, sweep, false, paint);

        if (middleArcRect == null) {
            middleArcRect = new RectF(-halfWidth + 55, -halfWidth + 55
                    , halfWidth - 55, halfWidth - 55);
        }
        paint.setColor(secondaryColor);
        // Subtracting arcStart turns the translucent arcs in the opposite direction to the primary
        // arcs.
        canvas.drawArc(middleArcRect, 0 - this.arcStart, sweep, false, paint);
        if (innerArcRect == null) {
            innerArcRect = new RectF(-halfWidth + 29, -halfWidth + 29
                    , halfWidth - 29, halfWidth - 29);
        }
        paint.setColor(primaryColor);
        canvas.drawArc(innerArcRect, this.arcStart - 180, sweep, false, paint);
        if (innermostArcRect == null) {
            innermostArcRect = new RectF(-halfWidth + 3, -halfWidth + 3
                    , halfWidth - 3, halfWidth - 3);
        }
        paint.setColor(secondaryColor);
        canvas.drawArc(innermostArcRect, 0 - this.arcStart, sweep, false, paint);
    }

    public void start() {
        // The value animates from 0 to 180 and drives both the rotation offset and the extra
        // sweep.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 180);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(ANIMATION_TIME);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (int) animation.getAnimatedValue();
                arcStart = baseAngle + sweepAngle;
                // postInvalidate schedules a redraw with the new angles.
                postInvalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end angle is saved only when the run finishes, so the next start continues
                // from it. A cancelled run leaves baseAngle unchanged.
                baseAngle = arcStart % 360;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    public boolean isDrawCircle() {
        return drawCircle;
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }
}
