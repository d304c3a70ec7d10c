/*
 * A slide-out container for a video page that passes SlideOutLayout's alpha, slide-out, drag and
 * recover callbacks to an AutoPlayLargeViewActionListener. It watches intercepted touch events.
 * When a second finger goes down while no slide is under way, it turns sliding off and records a
 * multi-finger gesture in overOneTouch. When the gesture ends, it turns sliding back on. The
 * forwarding listeners are installed on attach, and each one does nothing while no action listener
 * is set.
 */
package com.dw.btime.media.largeview.adapter.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.view.SlideOutLayout;

public class AutoPlayLargeVideoView extends SlideOutLayout {
    private AutoPlayLargeViewActionListener actionListener;

    public void setAutoPlayLargeViewActionListener(AutoPlayLargeViewActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * True from a second pointer going down (with no slide active) until the next up or cancel.
     * The video holder reads it to ignore long presses.
     */
    private boolean overOneTouch = false;

    public AutoPlayLargeVideoView(Context context) {
        this(context, null);
    }

    public AutoPlayLargeVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayLargeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sliding starts enabled, so a one-finger drag can slide the page out.
        setCanSlide(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during an active slide leaves sliding on. Once overOneTouch is
                // set, further pointers keep it set.
                if (!isSlide() || overOneTouch) {
                    overOneTouch = true;
                    setCanSlide(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a multi-finger gesture intercepts the final event so children don't get
                // it. Sliding is turned back on when any gesture ends.
                if (overOneTouch) {
                    overOneTouch = false;
                    setCanSlide(true);
                    return true;
                } else {
                    setCanSlide(true);
                }

        }

        // Every event goes through the parent's interception logic, except the last event of a
        // multi-finger gesture.
        return super.onInterceptTouchEvent(ev);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callbacks read actionListener when they fire, so a listener set after attach still
        // gets events.
        setListener(new OnSlideOutListener() {
            @Override
            public void updateAlpha(int alpha) {
                if (actionListener != null) {
                    actionListener.updateAlpha(alpha);
                }
            }

            @Override
            public void slideOut() {
                if (actionListener != null) {
                    actionListener.slideOut();
                }
            }
        });

        setDragListener(new OnDragListener() {
            @Override
            public void onDrag(View v) {
                if (actionListener != null) {
                    actionListener.onDrag(v);
                }
            }

            @Override
            public void onRecover() {
                if (actionListener != null) {
                    actionListener.onRecover();
                }
            }
        });
    }

    public boolean isOverOneTouch() {
        return overOneTouch;
    }
}
