/*
 * Draws a download-progress overlay: a translucent rectangle over the whole view, a faint full
 * ring, a coloured arc sized by progress, and the percentage text in the centre. Colours, ring
 * width, ring radius and text size come from styled attributes read once in the constructor, with
 * dp/sp defaults. setProgress clamps the value to 0–100 and requests a redraw from whichever
 * thread calls it. onDraw then reads that field, reusing one Paint and two rectangles instead of
 * allocating them on each frame.
 */
package com.dranoria.bbstory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 下载进度蒙层
 */
public class DownloadMaskView extends View {
    private int firstColor;//第一圈的颜色

    private int secondColor;//第二圈的颜色

    private int borderWidth;//圆环的宽度

    private int circleRadius;// 圆环的半径

    private int bgColor;// 背景颜色

    private Paint paint;

    private int progressTextColor; // 文字颜色

    private float progressTextSize; // 文字大小

    /**
     * Held within 0–100 by setProgress and starting at 0; it drives both the arc's sweep and the
     * label.
     */
    private int progress; // 下载进度

    /**
     * Reused for two jobs in onDraw: first as the full-view background rectangle, then overwritten
     * by getTextBounds to measure the label.
     */
    private Rect textBounds;

    private RectF arcBounds;

    public DownloadMaskView(Context context) {
        this(context, null);
    }

    public DownloadMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One default shared by the progress arc and the label, so they match unless either
        // attribute is set.
        int defaultTextColor = ContextCompat.getColor(context,R.color.bbstory_text_color_checked);
        // 初始化自定义属性
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DownloadMaskView, defStyle, 0);

        firstColor = typedArray.getColor(R.styleable.DownloadMaskView_firstColor,
                Color.parseColor("#70ffffff"));

        secondColor = typedArray.getColor(R.styleable.DownloadMaskView_secondColor, defaultTextColor);

        // The 3dp default is converted to pixels, so a display density of 2.0 gives 6px;
        // getDimensionPixelOffset truncates any fraction.
        borderWidth = typedArray.getDimensionPixelOffset(
                R.styleable.DownloadMaskView_border_width, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                                getResources().getDisplayMetrics()));

        progressTextColor = typedArray.getColor(R.styleable.DownloadMaskView_progress_text_color,
                defaultTextColor);

        // The size is read as an integer pixel offset and then stored as a float, so fractional
        // sizes are truncated; the default is 15sp.
        progressTextSize = typedArray
                .getDimensionPixelOffset(R.styleable.DownloadMaskView_progress_text_size,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                                getResources().getDisplayMetrics()));
        bgColor = typedArray.getColor(R.styleable.DownloadMaskView_bgColor,
                Color.parseColor("#a0000000"));

        circleRadius = typedArray.getDimensionPixelOffset(R.styleable.DownloadMaskView_circle_radius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                        getResources().getDisplayMetrics()));

        // Must come after every attribute read, because the TypedArray cannot be used once
        // recycled.
        typedArray.recycle();
        paint = new Paint();
        textBounds = new Rect();
        arcBounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre follows the measured size, but the radius is a fixed attribute, so a view
        // narrower than twice the radius clips the ring.
        final int centre = getMeasuredWidth() / 2;
        final int centreY = getMeasuredHeight() / 2;
        final int radius = circleRadius;
        // Each section sets a different style, stroke and colour, so resetting first keeps the
        // previous section's stroke width and style from leaking into the next.
        paint.reset();
        paint.setColor(bgColor);// 背景颜色
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true); // 消除锯齿
        textBounds.setEmpty();
        textBounds.set(0,0,getMeasuredWidth(),getMeasuredHeight());
        canvas.drawRect(textBounds,paint);

        // 底圈
        paint.reset();
        paint.setColor(firstColor);
        paint.setStrokeWidth(borderWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        // The start angle of -90 puts the ring's start at 12 o'clock.
        arcBounds.set(centre - radius, centreY - radius,
                centre + radius, centreY + radius); // 用于定义的圆弧的形状和大小的界限
        canvas.drawArc(arcBounds, -90, 360, false, paint); // 画完整圆环

        // 进度圈
        paint.reset();
        paint.setColor(secondColor);
        paint.setStrokeWidth(borderWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        int left = centre - radius;
        int top = centreY - radius;
        int right = centre + radius;
        int bottom = centreY + radius;
        arcBounds.set(left, top, right,
                bottom); // 用于定义的圆弧的形状和大小的界限
        // A progress of 25 gives (25/100)*360 = 90 degrees clockwise from the top; at 100 the arc
        // covers the whole base ring.
        float sweepAngle = (progress / 100.0f) * 360;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint); // 根据进度画圆弧

        // 画进度百分比
        paint.reset();
        paint.setColor(progressTextColor);
        paint.setTextSize(progressTextSize);
        paint.setAntiAlias(true); // 消除锯齿
        String text = String.valueOf(progress) + "%";

        paint.getTextBounds(text, 0, text.length(), textBounds);
        // x centres the measured text width; y is the baseline at half of the height plus the text
        // height. For a height of 200 and text 30 high, the baseline sits at 115, which centres
        // the glyph box. Both use integer division.
        canvas.drawText(text, (getMeasuredWidth() - textBounds.width()) / 2, (getMeasuredHeight() + textBounds.height()) / 2, paint);
    }

    // 设置进度
    public void setProgress(int progress) {
        this.progress = progress;
        // The lower bound tests the parameter rather than the field, which gives the same result
        // because the field was just assigned from it.
        if (this.progress > 100) {
            this.progress = 100;
        } else if (progress < 0) {
            this.progress = 0;
        }
        // invalidate is only valid on the UI thread; from any other thread, postInvalidate queues
        // the redraw onto it.
        if(Looper.getMainLooper() == Looper.myLooper()){
            invalidate();
        }else{
            postInvalidate();
        }
    }
}
