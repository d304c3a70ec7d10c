/*
 * Shows a vertical picker: a ScrollView over one LinearLayout of fixed-height TextView rows, with
 * halfOffset blank rows padded at each end so every real item can reach the middle slot between
 * two divider lines drawn by the background. setData pads the list and builds the rows, so the
 * setters for offset, widths, wheel count, units, gravity and text sizes must be called before it.
 * While the user scrolls, onScrollChanged recolours the row nearest the middle slot. When the
 * finger lifts, scrollChecker polls getScrollY until it stops, snaps to the nearest row and
 * reports the unpadded index with wheelOrder to the listener. setselection and row taps scroll in
 * code and then either only highlight or notify.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.dto.AreaItem;
import com.dw.btime.parent.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BTWheelView extends ScrollView {
    /**
     * The padded list built by setData: halfOffset blank entries, then the caller's items, then
     * halfOffset blank entries.
     */
    private List<WheelItem> items;
    private BTWheelView.OnBTWheelViewSelectedListener selectedListener;
    /**
     * One shared empty-titled entry used for every padding slot; an empty title gives a row with
     * no text and no click listener.
     */
    private WheelItem blankItem = new WheelItem("");
    private LinearLayout container;
    private Context context;
    /**
     * Index into the padded list, not the caller's list; the listener receives selectedIndex -
     * halfOffset.
     */
    private int selectedIndex;
    /**
     * Blank rows on each side of the middle slot; the default of 1 gives 3 visible rows. setData,
     * the scroll maths and the divider all read it, so it must not change after setData.
     */
    private int halfOffset = 1;
    private int visibleItemCount;
    private int itemHeight;
    private int normalTextColor;
    private int selectedTextColor;
    /**
     * Scroll position seen at the previous poll of scrollChecker; two equal readings 50 ms apart
     * mean the scroll has stopped.
     */
    private int lastScrollY;
    /**
     * One of the WHEELORDER values; it picks the unit suffix and is passed back to the listener to
     * tell wheels apart.
     */
    private int wheelOrder;
    private int parentViewWidth;
    private boolean showUnit;
    private Paint dividerPaint;
    /**
     * Divides parentViewWidth to get this wheel's width, so it must not be 0 once setData runs.
     */
    private int wheelCount = 1;
    /**
     * Both text sizes are in sp; the selected size is applied only to the highlighted row.
     */
    private int textSize = 16;
    private int textSizeSelected = 16;
    private int gravityValue = Gravity.CENTER;
    private boolean itemFitWidth = false;
    public final static float WIDTH_SCALE = 0.75f;

    private String yearUnit, monthUnit, dayUnit;

    public BTWheelView(Context context) {
        super(context);
        initView(context);
    }

    public BTWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public BTWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Row height in pixels, used for every scroll step, snap position and divider position.
        this.itemHeight = this.getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_width);
        this.normalTextColor = this.getResources().getColor(R.color.text_prompt_2);
        this.selectedTextColor = this.getResources().getColor(R.color.text_normal);

        yearUnit = context.getResources().getString(R.string.str_bt_wheel_year_unit);
        monthUnit = context.getResources().getString(R.string.str_bt_wheel_month_unit);
        dayUnit = context.getResources().getString(R.string.str_bt_wheel_day_unit);

        if (Build.VERSION.SDK_INT >= 9) {
            this.setOverScrollMode(2);
        }

        this.setScrollbarFadingEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // A ScrollView holds a single child, so every row goes into this vertical container.
        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.container);

        // The paint is set up before the background drawable that strokes the divider lines with
        // it.
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(this.getResources().getColor(R.color.divider));
        this.dividerPaint.setStrokeWidth((float) this.getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_height_0_5));
        this.setDividerDrawable();
    }

    public void setOnBTWheelViewSelectedListener(OnBTWheelViewSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setShowUnit(boolean show) {
        this.showUnit = show;
    }

    public void setWheelOrder(int wheelOrder) {
        this.wheelOrder = wheelOrder;
    }

    public void setItemFitWidth(boolean itemFitWidth) {
        this.itemFitWidth = itemFitWidth;
    }

    public void setHalfOffset(int halfOffset) {
        this.halfOffset = halfOffset;
    }

    public void setWheelCount(int count) {
        this.wheelCount = count;
    }

    public void setWheelTextSize(int size) {
        this.textSize = size;
    }

    public void setWheelTextSizeSel(int size){
        this.textSizeSelected = size;
    }

    public void setParentViewWidth(int parentViewWidth){
        this.parentViewWidth = parentViewWidth;
    }

    public void setData(List<WheelItem> items) {
        List<WheelItem> updated = items;
        // Null or empty input becomes an empty list, so the wheel ends up with only padding:
        // 2*halfOffset blank rows.
        if (items == null || items.isEmpty()) {
            updated = new ArrayList();
        }

        // The caller's list is copied, so adding the padding never changes it.
        List<WheelItem> ll = new ArrayList();
        ll.addAll(updated);

        // Example: items [A, B, C] with halfOffset 1 become [blank, A, B, C, blank].
        for (int i = 0; i < this.halfOffset; ++i) {
            ll.add(0, this.blankItem);
            ll.add(this.blankItem);
        }

        // Selection starts on the first real item; this neither scrolls nor notifies the listener.
        this.selectedIndex = this.halfOffset;
        this.items = ll;
        this.refreshItems();
    }

    /**
     * Rebuilds every row from items; when items is null or empty it returns and leaves the old
     * rows in place.
     */
    private void refreshItems() {
        if (this.items != null && !this.items.isEmpty()) {
            if (this.container != null) {
                this.container.removeAllViews();
                // Example: halfOffset 1 gives 3 visible rows. createItemView uses this value for
                // the heights, so it is set before the loop.
                this.visibleItemCount = this.halfOffset * 2 + 1;

                for (int i = 0; i < this.items.size(); ++i) {
                    WheelItem wli = this.items.get(i);
                    if (wli != null) {
                        TextView itemView = this.createItemView(wli.title, i);
                        if (itemView != null) {
                            this.container.addView(itemView);
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds one row, where index is its position in items. Each call also resets the container's
     * and this view's layout params.
     */
    private TextView createItemView(String str, int index) {
        TextView textView = new TextView(this.context);
        LinearLayout.LayoutParams params = null;
        // With itemFitWidth the row spans this wheel's share of parentViewWidth; otherwise it
        // takes a fixed width from resources.
        if (this.itemFitWidth) {
            params = new LinearLayout.LayoutParams(this.parentViewWidth / wheelCount, this.itemHeight);
        } else {
            params = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelSize(R.dimen.wheel_item_text_max_width), this.itemHeight);
        }
        params.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(params);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Blank and null titles leave the row empty; see setItemText.
        setItemText(textView, str);

        // Only rows with text are clickable, so padding rows ignore taps.
        if (!TextUtils.isEmpty(str)) {
            textView.setOnClickListener(new ItemClickListener(index));
        }

        textView.setGravity(gravityValue);
        // The container height is exactly visibleItemCount rows: halfOffset 1 and itemHeight 40
        // give 120.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.itemHeight * this.visibleItemCount);
        this.container.setLayoutParams(lp);
        // Sets this wheel's own size. For example, parentViewWidth 900 and wheelCount 3 give a
        // width of 300. The height matches the container, so only visibleItemCount rows show at
        // once.
        LinearLayout.LayoutParams innerLp = new LinearLayout.LayoutParams(this.parentViewWidth / wheelCount, this.itemHeight * this.visibleItemCount);
        this.setLayoutParams(innerLp);
        return textView;
    }

    public void setGravity(int gravity) {
        this.gravityValue = gravity;
    }

    /**
     * When showUnit is on, appends the unit for wheelOrder: FIRST gets the year unit, SECOND the
     * month unit, THIRD the day unit, and any other order gets none. Empty text is never set.
     */
    private void setItemText(TextView tv, String txt) {
        if (tv == null) {
            return;
        }

        if (TextUtils.isEmpty(txt)) {
            return;
        }

        if (showUnit) {
            if (wheelOrder == WHEELORDER.FIRST) {
                txt = txt + yearUnit;
            } else if (wheelOrder == WHEELORDER.SECOND) {
                txt = txt + monthUnit;
            } else if (wheelOrder == WHEELORDER.THIRD) {
                txt = txt + dayUnit;
            }
        }
        tv.setText(txt);
    }

    /**
     * Recolours rows for a live scroll position without changing selectedIndex. Example with
     * itemHeight 40 and halfOffset 1: scrollY 100 gives rolls 2 and remainder 20, which is not
     * above 20, so row 3 is picked; scrollY 105 has remainder 25 and picks row 4.
     */
    private void highlightAt(int scrollY) {
        if (this.container == null || this.container.getChildCount() <= 0) return;
        int rolls = scrollY / itemHeight;
        int remainder = scrollY % itemHeight;
        int selIndex = rolls + halfOffset;
        // round to the nearest item
        if (remainder > itemHeight / 2) {
            selIndex = rolls + halfOffset + 1;
        }
        int i = 0;
        int count = this.container.getChildCount();
        while (i < count) {
            // The cast holds because refreshItems adds only TextViews.
            TextView childView = (TextView) this.container.getChildAt(i);
            if (childView == null) return;

            if (selIndex == i) {
                childView.setTextColor(this.selectedTextColor);
                childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSelected);
            } else {
                childView.setTextColor(this.normalTextColor);
                childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            i++;
        }
    }

    /**
     * Applies the same styling as highlightAt, but driven by the stored selectedIndex instead of a
     * scroll offset.
     */
    private void highlightSelected() {
        if (this.container == null || this.container.getChildCount() <= 0) return;
        int i = 0;
        int count = this.container.getChildCount();
        while (i < count) {
            TextView childView = (TextView) this.container.getChildAt(i);
            if (childView == null) return;
            if (selectedIndex == i) {
                childView.setTextColor(this.selectedTextColor);
                childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSelected);
            } else {
                childView.setTextColor(this.normalTextColor);
                childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            i++;
        }
    }

    /**
     * The background draws two lines that bracket the middle slot, at y = halfOffset*itemHeight
     * and (halfOffset+1)*itemHeight, for example 40 and 80 for halfOffset 1 and itemHeight 40. As
     * a background, it stays in place while the rows scroll.
     */
    private void setDividerDrawable() {
        @SuppressWarnings("deprecation")
        Drawable dashedLineDrawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                int maxWidth = getWidth();
                canvas.drawLine(0, halfOffset * itemHeight, 0 + maxWidth, halfOffset * itemHeight, dividerPaint);
                canvas.drawLine(0, (halfOffset + 1) * itemHeight, 0 + maxWidth, (halfOffset + 1) * itemHeight, dividerPaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
        this.setBackgroundDrawable(dashedLineDrawable);
    }

    /**
     * Reports the position in the caller's list together with wheelOrder; for example,
     * selectedIndex 3 with halfOffset 1 gives 2.
     */
    private void notifySelection() {
        if (this.selectedListener != null) {
            this.selectedListener.onSelected(selectedIndex - halfOffset, wheelOrder);
        }
    }

    /**
     * position is an index into the caller's list. selectedIndex is updated at once, and 20 ms
     * later the view scrolls to scrollY = position*itemHeight, which puts that item in the middle
     * slot. With b true it only highlights. With b false it notifies the listener and leaves
     * recolouring to onScrollChanged.
     */
    public void setselection(final int position, final boolean b, final boolean smooth) {
        selectedIndex = halfOffset + position;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (smooth) {
                    smoothScrollTo(0, position * itemHeight);
                } else {
                    scrollTo(0, position * itemHeight);
                }

                if (b) {
                    highlightSelected();
                } else {
                    notifySelection();
                }
            }
        }, 20);
    }

    /**
     * Jumps there without animation and only highlights; the listener is not called.
     */
    public void setselection(final int position) {
        selectedIndex = halfOffset + position;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
                highlightSelected();
            }
        }, 20);
    }

    /**
     * Cancels a pending snap check and stops any fling right away, then scrolls to the top on a
     * later pass; selectedIndex is not reset.
     */
    public void resetWheel() {
        this.post(new Runnable() {
            @Override
            public void run() {
                BTWheelView.this.scrollTo(0, 0);
            }
        });
        this.removeCallbacks(this.scrollChecker);
        stopScrolling();
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal-only changes are ignored; each vertical change recolours the row nearest the
        // middle slot.
        if (oldt == t)
            return;
        this.highlightAt(t);
    }

    public void computeScroll() {
        super.computeScroll();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Action 1 is ACTION_UP: when the finger lifts, the stop check starts. There is no
            // break, so the event still reaches ScrollView and a fling can begin.
            case 1:
                this.startScrollerTask();
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void fling(int velocityY) {
        // ScrollView flings at half the reported velocity, which slows the wheel's free spin.
        super.fling(velocityY / 2);
    }

    /**
     * Polls every 50 ms from the finger lift until two readings match, then snaps to the nearest
     * row and reports it.
     */
    private Runnable scrollChecker = new Runnable() {
        public void run() {
            int newY = BTWheelView.this.getScrollY();
            if (BTWheelView.this.lastScrollY == newY) {
                // stopped
                final int rolls = (lastScrollY / itemHeight);
                final int m = lastScrollY % itemHeight;

                // Already on a row boundary: report only if that row differs from the current
                // selection.
                if (m == 0) {
                    if ((rolls + halfOffset) == selectedIndex) {
                        return;
                    }
                    BTWheelView.this.selectedIndex = rolls + BTWheelView.this.halfOffset;
                    notifySelection();
                } else {
                    // Between rows: snap to the nearer one. Example with itemHeight 40 and
                    // halfOffset 1: lastScrollY 110 gives rolls 2 and m 30, which is above 20, so
                    // it scrolls to 120 and selects 4 (the listener gets 3). lastScrollY 90 gives
                    // m 10, so it scrolls back to 80 and selects 3.
                    if (m > itemHeight / 2) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, lastScrollY - m + itemHeight);
                                // The selection and the listener are updated at once, before the
                                // smooth scroll ends; that scroll does not restart the check.
                                selectedIndex = rolls + halfOffset + 1;
                                notifySelection();
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, lastScrollY - m);
                                selectedIndex = rolls + halfOffset;
                                notifySelection();
                            }
                        });
                    }
                }
            } else {
                // Still moving: remember this reading and check again in 50 ms.
                BTWheelView.this.lastScrollY = BTWheelView.this.getScrollY();
                BTWheelView.this.postDelayed(BTWheelView.this.scrollChecker, 50L);
            }
        }
    };

    /**
     * Public entry to the snap logic; onTouchEvent calls it when the finger lifts.
     */
    public void startScrollerTask() {
        this.lastScrollY = this.getScrollY();
        this.postDelayed(this.scrollChecker, 50L);
    }

    /**
     * Drops the rows and cancels the pending check. Because container is then null, later setData
     * calls build no rows.
     */
    public void destory() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }

        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        this.removeCallbacks(this.scrollChecker);
    }

    /**
     * Wheel positions passed to setWheelOrder; the first three choose the year, month and day
     * units.
     */
    public static class WHEELORDER {
        public final static int FIRST = 0x01;
        public final static int SECOND = 0x02;
        public final static int THIRD = 0x03;
        public final static int FORTH = 0x04;
    }

    public interface OnBTWheelViewSelectedListener {
        /**
         * index counts within the caller's list, without padding.
         */
        void onSelected(int index, int wheelOrder);
    }

    /**
     * title is the row text; a null or empty title makes an empty, unclickable row.
     */
    public static class WheelItem {
        public String title;
        public int id;
        public int superId;
        public int level;

        public WheelItem(String title) {
            this.title = title;
        }

        public WheelItem(String title, int id) {
            this.title = title;
            this.id = id;
        }

        /**
         * Copies fields from an AreaItem and leaves id, superId and level at 0 when the area's
         * value is null. A null area leaves title null as well.
         */
        public WheelItem(AreaItem area) {
            if (area == null) {
                return;
            }
            title = area.getTitle();
            if (area.getId() != null) {
                id = area.getId();
            }
            if (area.getSupperId() != null) {
                superId = area.getSupperId();
            }
            if (area.getLevel() != null) {
                level = area.getLevel();
            }
        }
    }

    /**
     * Tapping a row selects it: the row's padded position minus halfOffset gives the caller's
     * index, then the wheel smooth-scrolls there and notifies.
     */
    class ItemClickListener implements OnClickListener {
        private int position;

        ItemClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            BTWheelView.this.setselection(this.position - BTWheelView.this.halfOffset, false, true);
        }
    }

    /**
     * 停止scrollView的滑动惯性
     */
    private void stopScrolling() {
        // Works through ScrollView's private scroller from getScroller; when that scroller can't
        // be read, nothing is stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // mScroller is an instance of OverScroller
            OverScroller mScroller = getScroller();
            if (mScroller == null) {
                return;
            }
            mScroller.forceFinished(true);
            mScroller.abortAnimation();
        }
    }

    /**
     * Returns true when the scroller can't be read, so callers treat the wheel as idle.
     */
    public boolean isFinished() {
        // mScroller is an instance of OverScroller
        OverScroller mScroller = getScroller();
        if (mScroller == null) {
            return true;
        }
        return mScroller.isFinished();
    }

    /**
     * Reads ScrollView's private field mScroller by reflection. Any failure is printed and null is
     * returned, so both callers check for null.
     */
    private OverScroller getScroller() {
        OverScroller mScroller = null;
        try {
            Class<?> aClass = ScrollView.class;
            Field mScrollerField = aClass.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            mScroller = (OverScroller) mScrollerField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mScroller;
    }
}
