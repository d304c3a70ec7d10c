/*
 * Shows an image through an editable transform matrix that the user can pinch to zoom and drag
 * with one finger, and reports single taps to a listener. setImageCustomMatrix loads the starting
 * matrix into both the live and the saved matrix and takes its scale as the lower zoom limit, so
 * it should be called before any gesture. Every touch first reaches the tap detector; scaling and
 * dragging run only while operatable is true. All changes go to currentMatrix and are pushed to
 * the view at once, while previousMatrix changes only when a caller asks for it.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片（ScaleType.MATRIX）。缩放以 setImageCustomMatrix 给的矩阵为基准，
 * 放大不超过 maxZoom 倍、缩小不低于基准。setOperatable(false) 时不响应缩放拖动，只回调单击。
 */
public class TouchImageView extends ImageView {

    public interface OnImgSingleTapUpListener {
        void onImgTapUp();
    }

    /**
     * The live transform; every gesture edits it in place and then applies it with setImageMatrix.
     */
    private final Matrix currentMatrix = new Matrix();
    /**
     * Snapshot that gestures never touch; only setImageCustomMatrix and savePreviousMatrix change
     * it.
     */
    private final Matrix previousMatrix = new Matrix();
    /**
     * Scale of the custom matrix, used as the lowest allowed zoom; 1 until a matrix is set.
     */
    private float baseScale = 1f;
    /**
     * Multiplier over baseScale: with baseScale 0.5 and maxZoom 3 the highest allowed scale is
     * 1.5.
     */
    private float maxZoom = 3f;
    private boolean operatable = true;
    private OnImgSingleTapUpListener onImgSingleTapUpListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final PointF last = new PointF();
    /**
     * True from ACTION_DOWN until a second finger lands or the gesture ends.
     */
    private boolean dragging;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getMatrixScale(currentMatrix);
                // Clamp example: scale 1.2, base 0.5, max 1.5, factor 1.5 gives target 1.8, so
                // factor becomes 1.5 / 1.2 = 1.25 and the result is exactly 1.5.
                float target = scale * factor;
                float max = baseScale * maxZoom;
                if (target > max) {
                    factor = max / scale;
                } else if (target < baseScale) {
                    factor = baseScale / scale;
                }
                // Scaling about the pinch focus keeps the content under the fingers in place.
                currentMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(currentMatrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onImgSingleTapUpListener != null) {
                    onImgSingleTapUpListener.onImgTapUp();
                }
                return true;
            }
        });
    }

    private static float getMatrixScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The scale is the length of the transformed x axis, so rotation does not change it: scale
        // 2 turned 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * 设置初始矩阵，也作为缩放的基准
     */
    public void setImageCustomMatrix(Matrix matrix) {
        currentMatrix.set(matrix);
        previousMatrix.set(matrix);
        float scale = getMatrixScale(currentMatrix);
        // A matrix whose x axis collapses gives 0, so the lower limit falls back to 1.
        baseScale = scale > 0 ? scale : 1f;
        setImageMatrix(currentMatrix);
    }

    /**
     * 换图但保留当前矩阵
     */
    public void setImageCustomBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // Reapplies the current matrix so the new bitmap appears with the same zoom and offset.
        setImageMatrix(currentMatrix);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setOperatable(boolean operatable) {
        this.operatable = operatable;
    }

    public void setOnImgSingleTapUpListener(OnImgSingleTapUpListener listener) {
        this.onImgSingleTapUpListener = listener;
    }

    /**
     * 记下当前矩阵作为"上一次保存"的状态
     */
    public void savePreviousMatrix() {
        previousMatrix.set(currentMatrix);
    }

    public Matrix getPreviousMatrix() {
        // Returns a copy so callers cannot change the saved snapshot.
        return new Matrix(previousMatrix);
    }

    /**
     * 当前矩阵的副本
     */
    public Matrix getCurrentMatrix() {
        return new Matrix(currentMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector runs before the operatable check, so taps still reach the listener
        // while gestures are off.
        gestureDetector.onTouchEvent(event);
        if (!operatable) {
            // Returning true keeps the rest of the gesture coming here, so the tap detector also
            // sees the UP.
            return true;
        }
        // The scale detector is fed before the switch so that isInProgress is current when
        // ACTION_MOVE checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                if (getParent() != null) {
                    // Stops the parent from taking the gesture, so a drag moves the image;
                    // ACTION_UP and ACTION_CANCEL release this.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Once a second finger lands, dragging stays off until the next ACTION_DOWN, even
                // after fingers lift.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only for a single pointer with no pinch running, by the offset since the
                // last event.
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    currentMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(currentMatrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return true;
    }
}
