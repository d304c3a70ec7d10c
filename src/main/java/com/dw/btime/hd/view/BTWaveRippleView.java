/*
 * Draws a bitmap icon centered in a square view and, while running, concentric circle outlines
 * that grow outward from the icon's edge and fade as they near the view's edge. XML attributes set
 * the icon, center radius, ring count, spacing, color and whether the animation starts at once.
 * Each onDraw while running draws the rings, advances every radius by rippleSpeed, sends rings
 * that reach half the width back inside the center, and schedules another redraw 30 ms later. The
 * loop lasts until stop() clears the flag.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;

public class BTWaveRippleView extends View {
    private int rippleCount = 2;    // 水波环数
    /**
     * One radius per ring, sized to rippleCount in readAttributes.
     */
    private int[] rippleRadii;      // 水波半径
    private int rippleCenterRadius; // 圆心半径
    private int rippleSpacing;      // 水波环之间的间隔
    private int rippleColor;     // 水波环颜色
    private int strokeWidth;  // px
    private int rippleSpeed;
    private boolean running;    // 是否在运行
    private int viewWidth, viewHeight;
    private Bitmap centerBitmap;
    private Paint paint;

    public BTWaveRippleView(Context context) {
        this(context, null);
    }

    public BTWaveRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTWaveRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BTWaveRippleView);
        rippleCenterRadius = typedArray.getDimensionPixelSize(R.styleable.BTWaveRippleView_rippleCenterRadius,
                0);
        rippleColor = typedArray.getColor(R.styleable.BTWaveRippleView_rippleColor,
                ContextCompat.getColor(context, R.color.color_hd_normal));

        Drawable drawable = typedArray.getDrawable(R.styleable.BTWaveRippleView_rippleCenterIcon);
        if (drawable instanceof BitmapDrawable) {
            centerBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            centerBitmap = drawableToBitmap(drawable);
        }
        // Without a rippleCenterRadius attribute, the radius becomes half the bitmap's shorter
        // side, rounded; for example, a 48x40 icon gives 20.
        if (rippleCenterRadius == 0) {
            rippleCenterRadius = (int) (Math.min(centerBitmap.getWidth(),
                    centerBitmap.getHeight()) / 2.0f + 0.5f);
        }
        // Replaces the field's initial 2; without the attribute, three rings are used.
        rippleCount = typedArray.getInt(R.styleable.BTWaveRippleView_rippleCount, 3);
        rippleRadii = new int[rippleCount];
        rippleSpacing = typedArray.getDimensionPixelSize(R.styleable.BTWaveRippleView_rippleSpacing,
                16);
        running = typedArray.getBoolean(R.styleable.BTWaveRippleView_rippleAutoRunning,
                false);
        strokeWidth = 2;
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(rippleColor);
        // One dp in pixels minus one, floored at 1: density 3 gives 2 px per frame, and density 1
        // gives 0, which becomes 1.
        rippleSpeed = BTScreenUtils.dp2px(getContext(), 1.0f) - 1;
        if (rippleSpeed <= 0) {
            rippleSpeed = 1;
        }
        resetRipples();
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables need no alpha channel, so they use the 16-bit RGB_565 config.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The preferred size fits every ring beyond the center; with 3 rings, spacing 16 and
        // center 20, each side is (48 + 20) * 2 = 136 px.
        int size = (rippleCount * rippleSpacing + rippleCenterRadius) * 2;
        viewWidth = resolveSize(size, widthMeasureSpec);
        viewHeight = resolveSize(size, heightMeasureSpec);

        // The view is forced square because the circles are centered at half the width and use it
        // as their limit.
        viewWidth = viewHeight = Math.min(viewWidth, viewHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void resetRipples() {
        for (int i = 0; i < rippleRadii.length; i++) {
            // Ring i starts i spacings inside the center circle, for example 20, 4 and -12, so the
            // rings emerge one after another.
            rippleRadii[i] = rippleCenterRadius - rippleSpacing * i;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenterIcon(canvas);
        if (running) {
            drawRipples(canvas);
            postInvalidateDelayed(30);
        }
    }

    private void drawCenterIcon(Canvas canvas) {
        int left = (viewWidth - centerBitmap.getWidth()) / 2;
        int top = (viewHeight - centerBitmap.getHeight()) / 2;
        canvas.drawBitmap(centerBitmap, left, top, null);
    }

    private void drawRipples(Canvas canvas) {
        for (int i = 0; i < rippleRadii.length; i++) {
            paint.setStrokeWidth(strokeWidth);
            // This is the fraction of the way from the icon's edge to the view's edge; alpha falls
            // linearly from 127 to 0. For example, with width 136 and center 20 the distance is
            // 48, so radius 44 gives 0.5 and alpha 63.
            int distanceLength = (viewWidth / 2 - rippleCenterRadius);
            float percent = (rippleRadii[i] - rippleCenterRadius) * 1.0f / distanceLength;
            if (percent < 0) {
                percent = 0;
            }
            int alpha = (int) ((1.0f - percent) * 255 * 0.5f);
            // Rings more than one spacing out get a stroke 2 px thinner; density 3 gives 4 px
            // instead of 6 px.
            if (rippleRadii[i] > rippleCenterRadius + rippleSpacing) {
                strokeWidth = (int) (getResources().getDisplayMetrics().density * 2 - 2);
            } else {
                strokeWidth = (int) getResources().getDisplayMetrics().density * 2;
            }
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(alpha);
            // Rings still inside the icon's radius are not drawn.
            if (rippleRadii[i] > rippleCenterRadius) {
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, rippleRadii[i], paint);
            }
        }
        for (int i = 0; i < rippleRadii.length; i++) {
            rippleRadii[i] += rippleSpeed;
            // A ring reaching the edge restarts one spacing inside the center and stays hidden
            // until it grows past the center again.
            if (rippleRadii[i] >= viewWidth / 2) {
                rippleRadii[i] = rippleCenterRadius - rippleSpacing;
            }
        }
    }

    public void start() {
        // The guard stops repeated calls from starting parallel redraw chains; onDraw keeps the
        // single chain going.
        if (!running) {
            running = true;
            postInvalidateDelayed(30);
        }
    }

    public void stop() {
        // Clearing the flag ends the loop at the next onDraw. Resetting the radii means a later
        // start() begins from the initial staggered layout, and the redraw leaves only the icon
        // visible.
        running = false;
        resetRipples();
        postInvalidateDelayed(30);
    }
}
