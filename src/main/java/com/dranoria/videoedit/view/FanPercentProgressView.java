package com.dranoria.videoedit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dranoria.videoedit.R;

/**
 * Circular progress indicator. It fills a translucent disc, paints a pie wedge clockwise from 12
 * o'clock in proportion to progress, and outlines the disc with a ring when borderWidth is
 * positive. One Paint is reused for every draw step, so each step sets its own color and style
 * before drawing.
 */
public class FanPercentProgressView extends View {
    private int backgroundColor, color, borderColor, borderWidth;
    private RectF rect;

    private Paint paint;

    /**
     * Read as a percentage: 25 sweeps 90 degrees.
     */
    private int progress;// 进度

    public FanPercentProgressView(Context context) {
        this(context, null);
    }

    public FanPercentProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FanPercentProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FanPercentProgressView);
        color = a.getColor(R.styleable.FanPercentProgressView_solidColor, Color.parseColor("#ffaa2d"));
        borderColor = a.getColor(R.styleable.FanPercentProgressView_circleBorderColor, Color.parseColor("#ffaa2d"));
        borderWidth = a.getDimensionPixelOffset(R.styleable.FanPercentProgressView_circleBorderWidth, 0);
        a.recycle();
        // The background disc color is fixed here and is not read from attributes.
        backgroundColor = Color.parseColor("#33000000");
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        rect = new RectF();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // postInvalidate schedules a redraw and can be called from a non-UI thread.
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;
        // Leaves room for the stroke: a stroke is centered on the radius, so the ring extends half
        // of borderWidth outward and stays inside the view.
        float radius = (float) Math.min(width, height) / 2 - borderWidth;

        float innerRadius = 3;
        // Insets the wedge 3 px inside the disc. Example: a 100x80 view with a 4 px border has
        // radius 36, so the arc bounds are (17, 7, 83, 73).
        rect.set(centerX - radius + innerRadius, centerY - radius + innerRadius, centerX
                + radius - innerRadius, centerY + radius - innerRadius);
        // 底色
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // 扇形角度
        float sweep = (progress / 100f) * 360;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // A start angle of -90 is 12 o'clock, and useCenter draws a filled pie slice rather than
        // an open arc.
        canvas.drawArc(rect, -90, sweep, true, paint);

        if (borderWidth > 0) {// 画边框
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
