/*
 * Draws the single bitmap that a FrameSequence decodes, scaled from the image's full size into the
 * drawable's bounds. The constructor decodes the bitmap at once. destroy() stops the drawable,
 * recycles the bitmap and blocks start() and draw() until prepare() decodes it again. start() only
 * marks the drawable as running and asks for one redraw; nothing here schedules later frames.
 */
package com.dw.aniwebp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Draws a FrameSequence. destroy() frees the frame bitmap; prepare() decodes it again, so a
 * destroyed drawable can be started once more.
 */
public class FrameSequenceDrawable extends Drawable implements Animatable {
    private final FrameSequence mFrameSequence;
    private final Paint mPaint;
    /**
     * The source rectangle covers the whole image, so draw stretches it to any bounds without
     * cropping; for example, a 200x100 image in 400x400 bounds is drawn stretched to 400x400.
     */
    private final Rect mSrcRect;
    private Bitmap mFrameBitmap;
    private boolean mDestroyed;
    private boolean mRunning;

    public FrameSequenceDrawable(FrameSequence frameSequence) {
        if (frameSequence == null) {
            throw new IllegalArgumentException("frameSequence is null");
        }
        mFrameSequence = frameSequence;
        mPaint = new Paint();
        // Filtering smooths the bitmap when it is scaled up or down to the bounds.
        mPaint.setFilterBitmap(true);
        mSrcRect = new Rect(0, 0, frameSequence.getWidth(), frameSequence.getHeight());
        prepare();
    }

    /**
     * Decodes the frame if it is not held; clears the destroyed state.
     */
    public void prepare() {
        // A recycled bitmap counts as missing and is decoded again; decodeFrame can return null,
        // and draw then skips.
        if (mFrameBitmap == null || mFrameBitmap.isRecycled()) {
            mFrameBitmap = mFrameSequence.decodeFrame();
        }
        mDestroyed = false;
    }

    /**
     * Stops and frees the frame bitmap. Nothing is drawn until prepare() is called.
     */
    public void destroy() {
        mRunning = false;
        // draw and start both check this flag, so after destroy() nothing is drawn and start()
        // does nothing until prepare() runs.
        mDestroyed = true;
        if (mFrameBitmap != null) {
            mFrameBitmap.recycle();
            mFrameBitmap = null;
        }
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * True while a view (the callback) shows this drawable.
     */
    public boolean isAttachToView() {
        return getCallback() != null;
    }

    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public void start() {
        if (mDestroyed) {
            return;
        }
        mRunning = true;
        // A single invalidate makes the view draw the current bitmap; mRunning by itself causes no
        // further redraws.
        invalidateSelf();
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when the drawable is destroyed, when decoding returned null, or when
        // the bitmap was recycled.
        if (mDestroyed || mFrameBitmap == null || mFrameBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mFrameBitmap, mSrcRect, getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because the bitmap may have transparent pixels and setAlpha can
        // lower the paint's alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The size comes from the sequence's decoded bounds, so it is still reported after
        // destroy() frees the bitmap.
        return mFrameSequence.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrameSequence.getHeight();
    }
}
