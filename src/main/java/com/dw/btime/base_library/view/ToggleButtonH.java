/*
 * Draws a sliding on/off switch by scrolling the frame's content, which holds the spot view,
 * sideways and swapping the background drawable. A click or doClick starts a Scroller animation
 * and tells the listener about the new state at once. computeScroll then moves the scroll one step
 * per frame and accepts input again only when the animation ends. setChecked instead jumps
 * straight to the end position, with no animation and no callback. Sizes are read from resources
 * in onFinishInflate, so the size setters only take effect if they are called after inflation.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dw.btime.base_library.R;
import com.dw.core.utils.ViewUtils;

public class ToggleButtonH extends FrameLayout {
    public interface OnToggleChangeListener {
        void onToggle(boolean checked);
    }

    private boolean mIsChecked;
    private Scroller mScroller;
    private TextView mSpotTv;

    private int mToggleWidth;
    private int mScrollDuration;

    private int mSpotWidth;
    /**
     * Distance the spot travels, in pixels, recomputed by every size setter as width minus both
     * paddings minus spot width; for example 50 - 2 - 2 - 20 gives 26.
     */
    private int mOffset;
    private int mPadding;
    private OnToggleChangeListener mListener;

    public ToggleButtonH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Blocks a new toggle while an animation runs; each accepted click clears it, and
     * computeScroll sets it again when the scroller finishes.
     */
    private boolean mEnable = true;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSpotTv = (TextView) findViewById(R.id.spot_tv);

        mPadding = getResources().getDimensionPixelSize(R.dimen.toggle_button_padding);
        mToggleWidth = getResources().getDimensionPixelSize(R.dimen.toggle_button_width);
        mSpotWidth = getResources().getDimensionPixelSize(R.dimen.toggle_spot_width);
        mScroller = new Scroller(getContext());
        mOffset = mToggleWidth - mPadding - mPadding - mSpotWidth;
        mScrollDuration = 500;

        setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnable) {
                    mEnable = false;
                    toggle();
                }
            }
        }));
    }

    private void check(boolean isChecked) {
        if (isChecked) {
            checked();
        } else {
            unchecked();
        }
    }

    private void checked() {
        // A negative scrollX shifts the content right, so the checked position leaves the spot
        // offset pixels from its start.
        scrollTo(-mOffset, 0);
        setBackgroundResource(R.drawable.bg_toggle_sel);
    }

    private void unchecked() {
        scrollTo(0, 0);
        setBackgroundResource(R.drawable.bg_toggle_nor);
    }

    public void setChecked(boolean isChecked) {
        check(isChecked);
        mIsChecked = isChecked;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setListener(OnToggleChangeListener listener) {
        mListener = listener;
    }

    private void toggle() {
        // Flips the state and swaps the background at once, then animates from the current scrollX
        // toward -offset (checked) or 0 (unchecked); the listener hears the new state before the
        // slide ends.
        if (mIsChecked) {
            mIsChecked = false;
            setBackgroundResource(R.drawable.bg_toggle_nor);
            // When checked, scrollX is -offset, so a delta of +offset lands exactly on 0.
            mScroller.startScroll(getScrollX(), 0, mOffset, 0, mScrollDuration);
        } else {
            mIsChecked = true;
            setBackgroundResource(R.drawable.bg_toggle_sel);
            mScroller.startScroll(getScrollX(), 0, -mOffset, 0, mScrollDuration);
        }
        if (mListener != null) {
            mListener.onToggle(mIsChecked);
        }

        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset still returns true on the frame that reaches the end; that frame is
        // when isFinished first reports true and input is reopened.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);

            if (mScroller.isFinished()) {
                mEnable = true;
            }
            // Requests another frame so computeScroll keeps running until the scroller has no more
            // offset to report.
            postInvalidate();
        }
    }

    public void doClick() {
        if (mEnable) {
            mEnable = false;
            toggle();
        }
    }

    public boolean isToggleEnable() {
        return mEnable;
    }

    public void setThumbBackground(int resId) {
        mSpotTv.setBackgroundResource(resId);
    }

    public void setSpotWidth(int spotWidth) {
        // Only the travel distance changes; the current scroll position stays put until the next
        // toggle or setChecked.
        mSpotWidth = spotWidth;
        mOffset = mToggleWidth - mPadding - mPadding - mSpotWidth;
    }

    public void setToggleWidth(int toggleWidth) {
        mToggleWidth = toggleWidth;
        mOffset = mToggleWidth - mPadding - mPadding - mSpotWidth;
    }

    public void setPadding(int padding) {
        // Single-argument overload that only changes the offset arithmetic, not the view's real
        // padding.
        this.mPadding = padding;
        mOffset = mToggleWidth - mPadding - mPadding - mSpotWidth;
    }

    public void setScrollDuration(int scrollDuration) {
        this.mScrollDuration = scrollDuration;
    }

    public int getScrollDuration() {
        return mScrollDuration;
    }
}
