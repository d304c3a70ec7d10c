/*
 * Each onDraw advances the arc angle by elapsed uptime times spinSpeed and, while the view itself
 * is visible, asks for another frame, so the spin speed depends on time rather than frame rate.
 * Becoming visible again resets the clock, so the hidden time is not added as a jump.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 不确定进度的转圈：一段 90 度的圆弧按 spinSpeed（度/秒）旋转
 */
public class BTCircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float spinSpeed = 230f;
    private float angle;
    /**
     * Uptime of the previous frame; 0 means the next frame draws without advancing.
     */
    private long lastTime;

    public BTCircleProgress(Context context) {
        this(context, null);
    }

    public BTCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * @param speed 每秒转过的角度
     */
    public void setSpinSpeed(float speed) {
        this.spinSpeed = speed;
    }

    public void setBarColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Too small for the stroke: nothing is drawn and no next frame is requested.
        if (size <= stroke) {
            return;
        }
        // Centres a square of side size in the padded area and insets it by half the stroke so the
        // stroke stays inside. Width 100, height 60 and stroke 6 give size 60, left 23, top 3, and
        // a rect of 23..77 by 3..57.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        long now = SystemClock.uptimeMillis();
        if (lastTime != 0) {
            // At 230 degrees per second a 16ms frame adds 3.68 degrees; the modulo keeps angle
            // below 360.
            angle = (angle + spinSpeed * (now - lastTime) / 1000f) % 360f;
        }
        lastTime = now;
        // Subtracting 90 moves the start from the 3 o'clock position to 12 o'clock, so angle 0
        // starts the arc at the top.
        canvas.drawArc(rect, angle - 90, 90, false, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Also called when an ancestor's visibility changes. Clearing lastTime stops the
            // hidden time from turning into one large jump on the next frame.
            lastTime = 0;
            invalidate();
        }
    }
}
