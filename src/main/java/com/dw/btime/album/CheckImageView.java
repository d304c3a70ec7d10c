/*
 * An ImageView that, when made checkable, draws a selected or unselected overlay near its
 * top-right corner and toggles it on a tap in that corner. Touches go through a GestureDetector:
 * onDown accepts only the corner area, and a single tap there plays a click sound, flips the state
 * and notifies the listener. When it is not checkable or is disabled, it acts as a plain
 * ImageView.
 */
package com.dw.btime.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dw.btime.R;

/**
 * 带选择框的图片控件
 */
public class CheckImageView extends ImageView {
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private boolean checkable;
    private boolean checked;
    private OnCheckedChangeListener checkedChangeListener;
    private GestureDetector gestureDetector;
    /**
     * Inset of the overlay from the top-right corner; it also widens the tappable corner area.
     */
    private int flagMargin;
    /**
     * One Rect reused by both the hit test and onDraw, and overwritten on each call.
     */
    private final Rect bounds = new Rect();

    public CheckImageView(Context context) {
        super(context);
        init(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        selectedDrawable = getResources().getDrawable(R.drawable.ic_selected_file_overlay);
        unselectedDrawable = getResources().getDrawable(R.drawable.ic_unselected_file_overlay);
        flagMargin = getResources().getDimensionPixelSize(R.dimen.picker_flag_dis);
        gestureDetector = new GestureDetector(context, new GestureListener());
        checkable = false;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Redraws only when the value changes, and does not notify the listener; only a tap does that.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not checkable or disabled: normal ImageView touch handling, and nothing is toggled.
        if (!checkable || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The hit area runs from 3/5 of (width minus right padding), less flagMargin, to the right
         * edge, and from the top down to 2/5 of the height plus flagMargin. Example: width 100,
         * height 100, padding 0, margin 10 gives a rect of (50, 0, 100, 50).
         */
        private boolean isInCheckArea(int x, int y) {
            int paddingRight = getPaddingRight();
            int left = (getWidth() - paddingRight) * 3 / 5 - flagMargin;
            bounds.set(left, 0, getWidth(), getHeight() * 2 / 5 + 0 + flagMargin);
            return bounds.contains(x, y);
        }

        private AudioManager audioManager;

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A down outside the area returns false, so the view is not sent the rest of the
            // gesture and no tap toggles it.
            return isInCheckArea((int) e.getX(), (int) e.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // AudioManager is fetched on the first tap and then kept.
            if (audioManager == null) {
                audioManager =
                        (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioManager != null) {
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
            // Flips the state first, so the listener gets the new value.
            setChecked(!checked);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(CheckImageView.this, checked);
            }
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay sits inside the right and top padding, inset by flagMargin and drawn at its
        // intrinsic size.
        if (checkable) {
            Drawable overlay = checked ? selectedDrawable : unselectedDrawable;
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int intrinsicWidth = overlay.getIntrinsicWidth();
            int intrinsicHeight = overlay.getIntrinsicHeight();
            int l = getWidth() - paddingRight - intrinsicWidth - flagMargin;
            int t = paddingTop + flagMargin;
            bounds.set(l, t, l + intrinsicWidth, t + intrinsicHeight);
            overlay.setBounds(bounds);
            overlay.draw(canvas);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckImageView btn, boolean checked);
    }
}
