/*
 * Draws a HighlightView crop overlay and turns touches into drags on it. The host attaches the
 * overlay with setHView, and showHighlightView toggles whether onDraw delegates to it. On touch,
 * DOWN asks the overlay for a hit code and picks Move or Grow mode, MOVE forwards incremental
 * finger deltas, and UP resets the mode to None. generateLocationInfo and recoveryLocation
 * snapshot and restore the layout size and the overlay's three rectangles through
 * CropLocationInfo. The view's context must be a PhotoEffectActivity, because onTouchEvent casts
 * it.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;

public class CropView extends View {
    private HighlightView highlightView;
    private boolean showHighlight;
    /**
     * Holds the hit code from the last DOWN. It stays 1 when the touch missed the overlay.
     */
    private int dragMode;
    private float downX;
    private float downY;
    private OnSizeChangeListener sizeChangeListener;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HighlightView getHView() {
        return highlightView;
    }

    public void setHView(HighlightView highlightView) {
        this.highlightView = highlightView;
    }

    public void showHighlightView(boolean show) {
        // Skips the redraw when the state does not change.
        if (showHighlight == show) {
            return;
        }
        showHighlight = show;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showHighlight && highlightView != null) {
            highlightView.draw(canvas);
        }
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is told the new size before the superclass handles it, and it receives only
        // the new width and height.
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the activity reports it is saving, touches are refused so the crop cannot change
        // mid-save. Any other context type makes this cast throw.
        if (((PhotoEffectActivity) getContext()).isSaving) {
            return false;
        }
        // Returning false on DOWN means Android sends no further events of that gesture to this
        // view.
        if (highlightView == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 1 = no hit, 32 = move the whole crop rect
                dragMode = 1;
                int edge = highlightView.getHit(event.getX(), event.getY());
                // Any hit other than 1 records the start point. Code 32 drags the whole rectangle,
                // and every other code resizes it.
                if (edge != 1) {
                    dragMode = edge;
                    downX = event.getX();
                    downY = event.getY();
                    highlightView.setMode(
                            (edge == 32)
                                    ? HighlightView.CropMode.Move
                                    : HighlightView.CropMode.Grow);
                }
                break;
            case MotionEvent.ACTION_UP:
                highlightView.setMode( HighlightView.CropMode.None);
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous event, and the stored point is then moved
                // up. A finger moving 100→104→107 in x therefore sends dx 4, then dx 3.
                highlightView.applyHandleDrag(dragMode, event.getX() - downX, event.getY() - downY);
                downX = event.getX();
                downY = event.getY();
                break;
        }
        // Once an overlay exists, every event is consumed.
        return true;
    }

    /**
     * This expects a non-null overlay and existing layout params. The rectangles are copied so the
     * snapshot and the overlay never share objects.
     */
    public void recoveryLocation(CropLocationInfo info) {

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = info.layoutWidth;
        layoutParams.height = info.layoutHeight;
        setLayoutParams(layoutParams);

        highlightView.drawRect = new Rect(info.mDrawRect);
        highlightView.mImageRect = new RectF(info.mImageRect);
        highlightView.mCropRect = new RectF(info.mCropRect);
        highlightView.invalidate();
    }

    public CropLocationInfo generateLocationInfo() {

        // With no overlay there is nothing to capture, so the caller gets null.
        if (highlightView == null) {
            return null;
        }

        CropLocationInfo info = new CropLocationInfo();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        info.layoutWidth = layoutParams.width;
        info.layoutHeight = layoutParams.height;
        // Copies are taken so later drags do not alter the saved snapshot.
        info.mDrawRect = new Rect(highlightView.drawRect);
        info.mImageRect = new RectF(highlightView.mImageRect);
        info.mCropRect = new RectF(highlightView.mCropRect);

        return info;

    }

    public static class CropLocationInfo {
        public int layoutWidth;
        public int layoutHeight;
        public Rect mDrawRect;
        public RectF mImageRect;
        public RectF mCropRect;
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h);
    }

}
