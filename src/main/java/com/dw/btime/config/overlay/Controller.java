/*
 * Displays guide pages in order inside one full-screen GuideLayout added to the activity's decor
 * view, swapping only the page content on each step. Pages are copied from the Builder when the
 * controller is made, so later Builder changes do not reach it. Going past the last page, or
 * showing on a finishing activity, removes the layout and tells BTFloatingWindowHelper the window
 * is gone. The shown flag and hashCode serve the helper's IFloatingWindow bookkeeping.
 */
package com.dw.btime.config.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of a guide one after another over the activity's content. Shown through
 * BTFloatingWindowHelper it is an overlay window (type 2); showNext after the last page removes
 * it and lets the helper show the next window.
 */
public class Controller implements IFloatingWindow {
    private final Activity activity;
    private final List<BTOverlayPage> pages = new ArrayList<>();
    /**
     * -1 means no page yet; showNext increments first, so its first call shows index 0.
     */
    private int current = -1;
    private GuideLayout layout;
    /**
     * Value set and read by the floating window helper through the interface; it is separate from
     * Object.hashCode.
     */
    private int hashCode;
    private boolean shown;

    Controller(Builder builder) {
        activity = builder.activity;
        pages.addAll(builder.pages);
    }

    public void addGuidePage(BTOverlayPage page) {
        if (page != null) {
            pages.add(page);
        }
    }

    public void clearGuidePage() {
        pages.clear();
        // Resets the index so the next showNext starts at page 0 of the new list.
        current = -1;
    }

    /** Shows the first page (again). */
    public void show() {
        current = -1;
        showNext();
    }

    /** The next page, or, after the last, removes the guide. */
    public void showNext() {
        current++;
        // With an empty page list, show removes at once because current 0 is not below size 0.
        if (activity == null || activity.isFinishing() || current >= pages.size()) {
            remove();
            return;
        }
        shown = true;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The layout is made and added once, then reused for each later page.
        if (layout == null) {
            layout = new GuideLayout(activity);
            decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layout.setPage(pages.get(current), this);
    }

    private void remove() {
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        // Cleared so a later show creates and adds a fresh layout.
        layout = null;
        // The helper is told only if a page was displayed, and shown is cleared first so this
        // happens once per showing.
        if (shown) {
            shown = false;
            BTFloatingWindowHelper.singleton().dismissFloatingWindow(this);
        }
    }

    @Override
    public int getHashCode() {
        return hashCode;
    }

    @Override
    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    @Override
    public void showWindow() {
        // The helper shows the guide from its first page.
        show();
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void setShow(boolean show) {
        this.shown = show;
    }

    @Override
    public int getWindowType() {
        return 2;
    }

    /** The dimmed layer with clear highlights; the page layout sits on top of it. */
    @SuppressLint("ViewConstructor")
    private static class GuideLayout extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private BTOverlayPage page;

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            // A software layer of its own makes the CLEAR paint erase only this view's pixels, so
            // the highlights reveal the activity underneath.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Being clickable, the layout consumes touches outside the highlights, so they do not
            // reach the screen below.
            setClickable(true);
        }

        void setPage(BTOverlayPage page, Controller controller) {
            this.page = page;
            removeAllViews();
            if (page.layoutRes != 0) {
                // Inflating with this as parent but not attached keeps the root's layout params;
                // addView then attaches it.
                View view = LayoutInflater.from(getContext()).inflate(page.layoutRes, this, false);
                addView(view);
                if (page.onLayoutInflatedListener != null) {
                    // The callback gets the controller, so the page's views can call showNext.
                    page.onLayoutInflatedListener.onLayoutInflated(view, controller);
                }
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (page == null) {
                return;
            }
            // The dim fill must come before the highlights, which then erase holes in it.
            canvas.drawColor(page.backgroundColor);
            for (HighLight h : page.highLights) {
                RectF r = h.rectF;
                if (h.shape == HighLight.Shape.ROUND_RECTANGLE) {
                    canvas.drawRoundRect(r, h.round, h.round, clearPaint);
                } else {
                    canvas.drawRect(r, clearPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_UP is checked; the first matching highlight with a callback takes the
            // tap, and other taps go to the clickable base handling.
            if (page != null && event.getAction() == MotionEvent.ACTION_UP) {
                for (HighLight h : page.highLights) {
                    if (h.rectF.contains(event.getX(), event.getY()) && h.options != null
                            && h.options.clickCallback != null) {
                        h.options.clickCallback.onHighlightClick(event.getX(), event.getY());
                        return true;
                    }
                }
            }
            return super.onTouchEvent(event);
        }
    }
}
