/*
 * Two-state switch built on a FrameLayout whose child spot_tv is the thumb. The thumb moves by
 * scrolling the container's content, not by moving the child. Taps and doClick go through toggle,
 * which flips the state, swaps the backgrounds at once, notifies the listener and starts a
 * Scroller that computeScroll drives frame by frame. toggleEnabled blocks further toggles until
 * that scroll ends. setChecked instead jumps straight to the final position with no animation and
 * no listener call. All of this needs onFinishInflate to have run, because that is where the thumb
 * reference, the scroller and the travel distance are set up.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dw.btime.hd.R;
import com.dw.core.utils.ViewUtils;

public class ToggleButtonHd extends FrameLayout {

    private TextView thumbView;
    private boolean checked;
    /**
     * Cleared when a toggle starts and set again only when the scroll finishes in computeScroll,
     * so taps during the animation are ignored.
     */
    private boolean toggleEnabled = true;
    private OnToggleChangeListener listener;
    private Scroller scroller;
    private int padding;
    private int spotWidth;
    /**
     * Thumb travel in pixels: the track width minus padding on both sides minus the thumb width,
     * for example 52 - 2*2 - 24 = 24.
     */
    private int scrollDistance;
    private int scrollDuration;
    private int toggleWidth;

    public ToggleButtonHd(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (TextView) findViewById(R.id.spot_tv);

        padding = getResources().getDimensionPixelSize(R.dimen.toggle_button_padding);
        toggleWidth = getResources().getDimensionPixelSize(R.dimen.toggle_button_width);
        spotWidth = getResources().getDimensionPixelSize(R.dimen.toggle_spot_width);

        scroller = new Scroller(getContext());
        scrollDistance = toggleWidth - 2 * padding - spotWidth;
        // Animation length in milliseconds; setScrollDuration can change it.
        scrollDuration = 500;

        // The toggleEnabled check inside this listener is what ignores repeat taps while the thumb
        // is still moving.
        setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleEnabled) {
                    toggleEnabled = false;
                    toggle();
                }
            }
        }));
    }

    private void applyChecked(boolean checked) {
        if (checked) {
            showChecked();
        } else {
            showUnchecked();
        }
    }

    /**
     * A negative scrollX shifts the content right, so the checked state places the thumb
     * scrollDistance pixels toward the right end.
     */
    private void showChecked() {
        scrollTo(-scrollDistance, 0);
        setBackgroundResource(R.drawable.bg_toggle_hd_sel);
        thumbView.setBackgroundResource(R.drawable.taggle_hd_spot_check);
    }

    private void showUnchecked() {
        scrollTo(0, 0);
        setBackgroundResource(R.drawable.bg_toggle_nor);
        thumbView.setBackgroundResource(R.drawable.taggle_hd_spot);
    }

    /**
     * Applies the state at once, with no animation and no listener call.
     */
    public void setChecked(boolean checked) {
        applyChecked(checked);
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setListener(OnToggleChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The state and backgrounds change before the scroll starts, so the listener sees the new
     * value while the thumb is still moving. The scroll starts at the current scrollX and moves by
     * plus or minus scrollDistance: from checked at -24 it moves +24 to 0, and from unchecked at 0
     * it moves -24.
     */
    private void toggle() {
        if (checked) {
            checked = false;
            setBackgroundResource(R.drawable.bg_toggle_nor);
            thumbView.setBackgroundResource(R.drawable.taggle_hd_spot);
            scroller.startScroll(getScrollX(), 0, scrollDistance, 0, scrollDuration);
        } else {
            checked = true;
            setBackgroundResource(R.drawable.bg_toggle_hd_sel);
            thumbView.setBackgroundResource(R.drawable.taggle_hd_spot_check);
            scroller.startScroll(getScrollX(), 0, -scrollDistance,
                    0, scrollDuration);
        }
        if (listener != null)
            listener.onToggle(checked);

        // Invalidating requests a draw pass, which calls computeScroll and starts the animation
        // loop.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset still returns true on the call that reaches the end and marks the
        // scroller finished; that is when taps are allowed again. postInvalidate keeps frames
        // coming until then.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            if (scroller.isFinished()) {
                toggleEnabled = true;
            }
            postInvalidate();
        }
    }

    /**
     * Lets code trigger the same animated toggle and listener call as a tap, under the same lock.
     */
    public void doClick() {
        if (toggleEnabled) {
            toggleEnabled = false;
            toggle();
        }
    }

    public boolean isToggleEnable() {
        return toggleEnabled;
    }

    public void setThumbBackground(int id) {
        this.thumbView.setBackgroundResource(id);
    }

    /**
     * These setters only recompute the travel; the thumb does not move until the next setChecked
     * or toggle.
     */
    public void setSpotWidth(int spotWidth) {
        this.spotWidth = spotWidth;
        scrollDistance = toggleWidth - 2 * padding - spotWidth;
    }

    public void setToggleWidth(int toggleWidth) {
        this.toggleWidth = toggleWidth;
        scrollDistance = toggleWidth - 2 * padding - spotWidth;
    }

    /**
     * Takes a single value, so it overloads View's four-sided setPadding and changes only the
     * travel calculation, not the layout padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        scrollDistance = toggleWidth - 2 * padding - spotWidth;
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    public int getScrollDuration() {
        return this.scrollDuration;
    }

    public interface OnToggleChangeListener {
        void onToggle(boolean isChecked);
    }
}
