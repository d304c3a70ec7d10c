/*
 * Draws a stroked square for the focus point. startFocus shows it white and shrinks it from 1.2x
 * over 200 ms, and focusSucceed or focusFailed recolours it. Hiding goes through one shared
 * runnable, and both startFocus and setInvisibilityDelayed cancel any pending hide first.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The square drawn where the camera focuses: white while focusing, green when it succeeded,
 * red when it failed.
 */
public class FocusView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, scaled by screen density.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void startFocus() {
        // Without this, a hide scheduled for an earlier focus could fire and hide the new one.
        removeCallbacks(mHideRunnable);
        mPaint.setColor(Color.WHITE);
        setVisibility(VISIBLE);
        setScaleX(1.2f);
        setScaleY(1.2f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        invalidate();
    }

    public void focusSucceed() {
        mPaint.setColor(Color.GREEN);
        invalidate();
    }

    public void focusFailed() {
        mPaint.setColor(Color.RED);
        invalidate();
    }

    /**
     * Hides the view after delay ms (replacing an earlier pending hide).
     */
    public void setInvisibilityDelayed(long delay) {
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // outer half of each line from being clipped.
        float half = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
    }
}
