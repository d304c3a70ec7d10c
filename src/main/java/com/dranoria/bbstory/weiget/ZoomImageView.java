package com.dranoria.bbstory.weiget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose picture fills the view (like CENTER_CROP) and can be zoomed with two
 * fingers and moved with one. Zoom 1 is the filling size, up to MAX_ZOOM. The shown part is
 * reported in parts of the picture (0..1): getZoomedRect, and getScrollPosition for its centre.
 * Each move or zoom by touch calls the OnTouchImageViewListener.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    /**
     * False until the picture has been laid out once; while false, the next layout places the
     * picture unzoomed. Cleared by callers that show a new picture.
     */
    public boolean imageRenderedAtLeastOnce;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private float mZoom = 1f;
    private float mPrevZoom = 1f;
    private PointF mPrevCenter;
    // a zoom asked for before the picture could be laid out, applied once it can
    private boolean mPendingZoom;
    private boolean mEnableTouch = true;
    private OnTouchImageViewListener mListener;
    private ScaleGestureDetector mScaleDetector;
    private final PointF mLast = new PointF();
    private int mViewWidth;
    private int mViewHeight;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                if (mListener != null) {
                    mListener.onMove();
                }
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        mListener = listener;
    }

    public void setEnableTouch(boolean enable) {
        mEnableTouch = enable;
    }

    /**
     * Turns the shown picture (the whole view) by the given degrees.
     */
    public void setRotation(int degrees) {
        super.setRotation(degrees);
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /**
     * Back to zoom 1, centred.
     */
    public void resetZoom() {
        mZoom = 1f;
        mPendingZoom = false;
        fitImage();
    }

    /**
     * Zooms to scale (clamped to 1..MAX_ZOOM) with the point (focusX, focusY), in parts of the
     * picture, at the centre of the view as far as the picture's edges allow.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        if (!hasImage()) {
            mPrevZoom = scale;
            mPrevCenter = new PointF(focusX, focusY);
            mPendingZoom = true;
            return;
        }
        mPendingZoom = false;
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        float base = baseScale();
        float s = base * mZoom;
        Drawable d = getDrawable();
        float tx = mViewWidth / 2f - focusX * d.getIntrinsicWidth() * s;
        float ty = mViewHeight / 2f - focusY * d.getIntrinsicHeight() * s;
        mMatrix.setScale(s, s);
        mMatrix.postTranslate(tx, ty);
        fixTranslation();
        setImageMatrix(mMatrix);
        imageRenderedAtLeastOnce = true;
    }

    /**
     * Keeps the current zoom and centre, so that the next layout restores them.
     */
    public void savePreviousImageValues() {
        if (!hasImage()) {
            // the values asked for are kept until the picture can be laid out
            return;
        }
        mPrevZoom = mZoom;
        mPrevCenter = getScrollPosition();
    }

    /**
     * The centre of the shown part, in parts of the picture; null without a picture.
     */
    public PointF getScrollPosition() {
        RectF rect = getZoomedRect();
        if (rect == null) {
            return null;
        }
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * The shown part of the picture, in parts of its width and height (0..1); null without a
     * picture.
     */
    public RectF getZoomedRect() {
        if (!hasImage()) {
            return null;
        }
        Drawable d = getDrawable();
        mMatrix.getValues(mValues);
        float s = mValues[Matrix.MSCALE_X];
        float w = d.getIntrinsicWidth() * s;
        float h = d.getIntrinsicHeight() * s;
        float left = -mValues[Matrix.MTRANS_X] / w;
        float top = -mValues[Matrix.MTRANS_Y] / h;
        float right = (mViewWidth - mValues[Matrix.MTRANS_X]) / w;
        float bottom = (mViewHeight - mValues[Matrix.MTRANS_Y]) / h;
        return new RectF(Math.max(0f, left), Math.max(0f, top), Math.min(1f, right), Math.min(1f, bottom));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mViewWidth > 0 && mViewHeight > 0) {
            restoreOrFit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        restoreOrFit();
    }

    private void restoreOrFit() {
        if (!hasImage()) {
            return;
        }
        if ((mPendingZoom || imageRenderedAtLeastOnce) && mPrevCenter != null) {
            setZoom(mPrevZoom, mPrevCenter.x, mPrevCenter.y);
        } else {
            mZoom = 1f;
            fitImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableTouch || !hasImage()) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // the finger that stays goes on from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                if (index < event.getPointerCount()) {
                    mLast.set(event.getX(index), event.getY(index));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - mLast.x;
                    float dy = event.getY() - mLast.y;
                    mMatrix.postTranslate(dx, dy);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                    mLast.set(event.getX(), event.getY());
                    if (mListener != null) {
                        mListener.onMove();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean hasImage() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && mViewWidth > 0 && mViewHeight > 0;
    }

    private float baseScale() {
        Drawable d = getDrawable();
        return Math.max((float) mViewWidth / d.getIntrinsicWidth(), (float) mViewHeight / d.getIntrinsicHeight());
    }

    private void fitImage() {
        if (!hasImage()) {
            return;
        }
        setZoom(1f, 0.5f, 0.5f);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * factor));
        factor = zoom / mZoom;
        mZoom = zoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the picture covering the view: no empty band at any edge.
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        mMatrix.getValues(mValues);
        float s = mValues[Matrix.MSCALE_X];
        float w = d.getIntrinsicWidth() * s;
        float h = d.getIntrinsicHeight() * s;
        float tx = clamp(mValues[Matrix.MTRANS_X], mViewWidth - w, 0f, w, mViewWidth);
        float ty = clamp(mValues[Matrix.MTRANS_Y], mViewHeight - h, 0f, h, mViewHeight);
        mValues[Matrix.MTRANS_X] = tx;
        mValues[Matrix.MTRANS_Y] = ty;
        mMatrix.setValues(mValues);
    }

    private static float clamp(float trans, float min, float max, float contentSize, float viewSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f;
        }
        return Math.max(min, Math.min(max, trans));
    }
}
