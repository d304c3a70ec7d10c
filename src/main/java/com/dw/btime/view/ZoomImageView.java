/*
 * Shows an image through a matrix and keeps its own fit type in place of the ImageView scale type.
 * fitImage rebuilds the matrix from the view size, drawable and fit type whenever any of them
 * changes, and it resets the zoom. Pinches and double-tap animations then scale that matrix
 * through zoomBy, and one-finger drags translate it; keepInBounds follows each change. mScale
 * tracks the zoom relative to the fitted size and mState tracks which gesture owns the touches; a
 * horizontal scroll check lets an enclosing scroller move only once the image sits at its edge.
 */
package com.dw.btime.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.dw.btime.base_library.view.ExtendedViewImpl;

/**
 * An image view the user can pinch to zoom, drag when zoomed and double tap to zoom in or back.
 * Taps and long presses still reach the click listeners. The image is fitted by the scale type
 * set (FIT_CENTER, CENTER_INSIDE); a long image given by {@link #setImageCustomDrawable} is fitted
 * to the width and shown from its top.
 */
public class ZoomImageView extends AppCompatImageView implements ExtendedViewImpl {

    /**
     * mState becomes DRAG on a one-finger touch, ZOOM during a pinch and ANIMATE_ZOOM during a
     * double-tap animation; a drag or a double tap only starts from NONE.
     */
    public enum State {
        NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
    }

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    // Set up at the end of the constructor: ImageView's constructor already calls the setters
    // below (for the XML src and scaleType), before these fields exist.
    private Matrix mMatrix;
    private float[] mValues;
    /**
     * The scale type the caller asked for; the view itself runs with MATRIX once construction is
     * done.
     */
    private ScaleType mFitType;
    private State mState = State.NONE;
    private float mScale = 1f;
    private boolean mCanZoom = true;
    private Drawable mCustomDrawable;
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMatrix = new Matrix();
        mValues = new float[9];
        // Keeps the scale type given in XML, or FIT_CENTER when that was MATRIX, then switches the
        // view itself to MATRIX.
        ScaleType type = super.getScaleType();
        mFitType = type != ScaleType.MATRIX ? type : ScaleType.FIT_CENTER;
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mState = State.ZOOM;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mState = State.NONE;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The gesture detector fires this on the second press before the switch in
                // onTouchEvent runs, so the state is still NONE after a finished tap; when zoomed
                // in, the image goes back to the fit, otherwise it zooms to twice the fit.
                if (mCanZoom && mState == State.NONE) {
                    animateZoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Calls made by ImageView's own constructor (mMatrix still null) and MATRIX go straight to
        // the superclass; any other type becomes the new fit and refits the image.
        if (scaleType == ScaleType.MATRIX || mMatrix == null) {
            super.setScaleType(scaleType);
        } else {
            mFitType = scaleType;
            fitImage();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mFitType != null ? mFitType : super.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    /**
     * Marks the drawable as a long image: it is fitted to the view's width and shown from the top.
     * Null goes back to the normal fit.
     */
    public void setImageCustomDrawable(Drawable drawable) {
        // This does not show the drawable: it must also be set with setImageDrawable, in either
        // order, since both calls refit.
        mCustomDrawable = drawable;
        fitImage();
    }

    public void setCanZoom(boolean canZoom) {
        mCanZoom = canZoom;
        if (!canZoom) {
            resetZoom();
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * @return the zoom relative to the fitted image, 1 when not zoomed
     */
    public float getScale() {
        return mScale;
    }

    public float getTransY() {
        if (mMatrix == null) {
            return 0;
        }
        mMatrix.getValues(mValues);
        return mValues[Matrix.MTRANS_Y];
    }

    public void resetZoom() {
        mState = State.NONE;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private boolean isLongImage() {
        // Compares by reference, so showing any other drawable returns to the normal fit without
        // clearing mCustomDrawable.
        return mCustomDrawable != null && mCustomDrawable == getDrawable();
    }

    private void fitImage() {
        if (mMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mScale = 1f;
        mMatrix.reset();
        // Without a drawable, a laid-out view or a positive intrinsic size there is nothing to
        // fit, so the identity matrix is applied.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(mMatrix);
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float scale;
        if (isLongImage()) {
            scale = viewWidth / dw;
        } else {
            // A 540x960 image in a 1080x1920 view scales by min(2, 2) = 2; CENTER_INSIDE caps that
            // at 1, so the image is centred at its own size with dx 270 and dy 480.
            scale = Math.min(viewWidth / dw, viewHeight / dh);
            if (mFitType == ScaleType.CENTER_INSIDE) {
                scale = Math.min(scale, 1f);
            }
        }
        mMatrix.setScale(scale, scale);
        float dx = (viewWidth - dw * scale) / 2f;
        float dy = (viewHeight - dh * scale) / 2f;
        // Centring a long image taller than the view would give a negative dy, so it is pinned to
        // the top instead; for example, 1000x5000 in 1080x1920 scales by 1.08 to 5400px high.
        if (isLongImage() && dy < 0) {
            dy = 0;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private float imageWidth() {
        Drawable drawable = getDrawable();
        mMatrix.getValues(mValues);
        return drawable == null ? 0 : drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
    }

    private float imageHeight() {
        Drawable drawable = getDrawable();
        mMatrix.getValues(mValues);
        return drawable == null ? 0 : drawable.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the new zoom to 1..3 and rescales by the change actually allowed: at 2.5, a
        // factor of 1.6 would give 4, so the target is 3 and the matrix scales by 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(mMatrix);
    }

    private void animateZoomTo(final float target, final float focusX, final float focusY) {
        mState = State.ANIMATE_ZOOM;
        ValueAnimator animator = ValueAnimator.ofFloat(mScale, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Applies the ratio of the animated value to the current zoom, so each frame adds
                // only the step since the last frame.
                zoomBy(value / mScale, focusX, focusY);
                if (animation.getAnimatedFraction() >= 1f) {
                    mState = State.NONE;
                }
            }
        });
        animator.start();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps its edges
     * from coming inside the view.
     */
    private void keepInBounds() {
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];
        float dx = boundDelta(transX, getWidth(), imageWidth());
        float dy = boundDelta(transY, getHeight(), imageHeight());
        mMatrix.postTranslate(dx, dy);
    }

    private static float boundDelta(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Content that fits is centred: 540px in 1080px needs trans 270, so the delta is 270
            // minus the current trans.
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        // Larger content is kept covering the view: with 2160px in 1080px, trans 100 gives -100 to
        // close the left gap, and trans -1500 gives 420, leaving trans -1080 with the right edge
        // flush.
        if (trans + contentSize < viewSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanZoom) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                if (mState == State.NONE) {
                    mState = State.DRAG;
                }
                // While zoomed, the parent may not intercept, so a drag pans the image instead of
                // being taken by a scrolling parent; this is released again on lift or cancel.
                getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == State.DRAG && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    keepInBounds();
                    setImageMatrix(mMatrix);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == State.DRAG) {
                    mState = State.NONE;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends the gesture, so the remaining finger does not
                // pan from a stale position.
                mState = State.NONE;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontallyFroyo(int direction) {
        if (mMatrix == null) {
            return false;
        }
        mMatrix.getValues(mValues);
        float x = mValues[Matrix.MTRANS_X];
        float width = imageWidth();
        // There is no horizontal scroll when the image is narrower than the view; the 1px slack
        // counts an image within a pixel of an edge as at that edge, so a 2160px image at trans
        // -1080 in a 1080px view cannot scroll right.
        if (width < getWidth()) {
            return false;
        } else if (x >= -1 && direction < 0) {
            return false;
        } else if (Math.abs(x) + getWidth() + 1 >= width && direction > 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mMatrix != null ? canScrollHorizontallyFroyo(direction) : super.canScrollHorizontally(direction);
    }
}
