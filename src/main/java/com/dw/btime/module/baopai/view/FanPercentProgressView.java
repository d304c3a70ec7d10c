/*
 * Draws a pie-style progress indicator in three steps: a filled background circle, a wedge from 12
 * o'clock sweeping clockwise in proportion to progress out of 100, and an optional border ring.
 * The fill and border colours come from styled attributes with a shared default, and the
 * background colour comes from a fixed resource. Both setters call postInvalidate, so they can be
 * used from off the UI thread.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dw.btime.module.baopai.R;

public class FanPercentProgressView extends View {
    private int progress;
    private int color;
    private int backgroundColor;
    private int circleBorderColor;
    private int circleBorderWidth;
    private Paint paint;
    private RectF arcRect;

    public FanPercentProgressView(Context context) {
        this(context, null);
    }

    public FanPercentProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FanPercentProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read into fields before recycle(), because the TypedArray cannot be used
        // after it is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FanPercentProgressView);
        color = a.getColor(R.styleable.FanPercentProgressView_solidColor, ContextCompat.getColor(context, R.color.photo_edit_seek_bar_progress));
        circleBorderColor = a.getColor(R.styleable.FanPercentProgressView_circleBorderColor, ContextCompat.getColor(context, R.color.photo_edit_seek_bar_progress));
        // A default of 0 means no border ring is drawn.
        circleBorderWidth = a.getDimensionPixelOffset(R.styleable.FanPercentProgressView_circleBorderWidth, 0);
        a.recycle();
        backgroundColor = ContextCompat.getColor(context, R.color.crop_ratio_textcolor_nor);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        arcRect = new RectF();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is not clamped; the sweep is simply progress × 3.6 degrees.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        float min = Math.min(width, height);
        // Radius is half the shorter side minus the border width. A 100×80 view with a 4 px border
        // gives 40 − 4 = 36.
        min = min / 2 - circleBorderWidth;
        // The wedge's bounds are inset 3 px inside the circle, so a thin band of background colour
        // rings the wedge (radius 33 in the example).
        float left = centerX - min + 3;
        float top = centerY - min + 3;
        float right = centerX + min - 3;
        float bottom = centerY + min - 3;
        arcRect.set(left, top, right, bottom);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, min, paint);

        // Progress 25 gives 90 degrees. The start angle −90 is the top, and useCenter=true closes
        // the arc into a pie slice.
        float angle = progress / 100f * 360;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(arcRect, -90, angle, true, paint);

        // The stroke is centred on the circle's edge, so it reaches min + width/2 (36 + 2 = 38 ≤
        // 40 in the example) and stays inside the view.
        if (circleBorderWidth > 0) {
            paint.setColor(circleBorderColor);
            paint.setStrokeWidth(circleBorderWidth);
            // The shared paint keeps STROKE style after this, which is why both fills earlier in
            // onDraw set FILL again each frame.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, min, paint);
        }
    }
}
