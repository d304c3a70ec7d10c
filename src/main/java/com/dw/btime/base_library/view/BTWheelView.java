/*
 * Shows a vertical picker wheel that snaps to rows. It is a ScrollView whose single vertical
 * LinearLayout holds one TextView per item, with mHalfOffset blank rows added above and below so
 * the first and last real items can reach the middle row. The configuration setters must run
 * before setData, which pads the list and builds the rows, and the view is sized to show 2 *
 * mHalfOffset + 1 rows. Scrolling recolours the row nearest the middle; after a touch is released,
 * a polled task waits for the scroll position to stop changing, snaps to the nearest row and
 * reports the selection. mSelectedIndex counts rows in the padded list, and listeners receive it
 * minus mHalfOffset together with mOrder.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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

import com.dw.btime.base_library.R;
import com.dw.btime.dto.AreaItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BTWheelView extends ScrollView {

    /**
     * Interval in milliseconds between the checks of whether scrolling has stopped after a touch
     * is released.
     */
    private static final int CHECK_GAP = 50;

    public static final float WIDTH_SCALE = 0.75f;

    /**
     * Delay in milliseconds before a programmatic selection scrolls, so the scroll runs from the
     * message queue after the calling code returns.
     */
    private static final int POST_DELAY = 20;

    private Context mContext;

    /**
     * 上下预留的Item数
     */
    private int mHalfOffset = 1;

    /**
     * Only child of this ScrollView, holding one TextView per padded item in list order, so a
     * child index equals a padded-list index. destory sets it to null, after which building and
     * recolouring return early.
     */
    private LinearLayout mViewGroup;

    /**
     * Items including the blank padding rows; setData replaces the whole list.
     */
    private List<WheelItem> mItems;

    /**
     * 正方体的高度
     */
    private int mItemWheelH;

    /**
     * oy
     */
    private int mScrollY;

    /**
     * 文字颜色
     */
    private int mWheelTextColorNor, mWheelTextColorSel;

    /**
     * Draws the selection line in the background, with its stroke width taken from a dimension
     * resource.
     */
    private Paint mPaint;

    /**
     * Number of visible rows, 2 * mHalfOffset + 1; for example mHalfOffset 2 gives 5 rows, and the
     * view height is based on it.
     */
    private int mDisplayCount;

    /**
     * 文字大小
     */
    private int mWheelTextSize = 16;

    private OnBTWheelViewSelectedListener mOnBTWheelViewSelectedListener;

    /**
     * 正方体执行的轮子数
     */
    private int mWheelCount = 1;

    /**
     * 父容器宽度值
     */
    private int mParentWidth;

    /**
     * When true, setTextAndUnit appends the year, month or day unit chosen by mOrder.
     */
    private boolean showUnit = false;
    private String yearStr, monthStr, dayStr;

    /**
     * One of the WHEELORDER constants; it picks the unit suffix and is passed back to the
     * listener.
     */
    private int mOrder;

    /**
     * When true, each row is mParentWidth / mWheelCount wide instead of a fixed width from a
     * dimension resource.
     */
    private boolean itemFitWidth = false;

    public interface OnBTWheelViewSelectedListener {
        /**
         * selectPosition is zero-based among the real items, not counting padding rows; order is
         * the wheel's mOrder.
         */
        public void onSelected(int selectPosition, int order);
    }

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
         * Copies only the non-null boxed fields, leaving 0 for an absent id, superId or level; a
         * null areaItem leaves title null, which gives a blank row that cannot be clicked.
         */
        public WheelItem(AreaItem areaItem) {
            if (areaItem != null) {
                title = areaItem.getTitle();
                if (areaItem.getId() != null) {
                    id = areaItem.getId();
                }
                if (areaItem.getSupperId() != null) {
                    superId = areaItem.getSupperId();
                }
                if (areaItem.getLevel() != null) {
                    level = areaItem.getLevel();
                }
            }
        }
    }

    /**
     * Wheel positions: FIRST, SECOND and THIRD select the year, month and day units, and FORTH
     * gets no unit.
     */
    public static class WHEELORDER {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FORTH = 4;
    }

    /**
     * One blank item shared by every padding slot; its empty title leaves padding rows without
     * text or a click listener.
     */
    private WheelItem mEmptyItem = new WheelItem("");

    public BTWheelView(Context context) {
        super(context);
        initialize(context);
    }

    public BTWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BTWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Shared by all three constructors; it reads the colours, row height and unit strings, turns
     * off over-scroll and scroll bars, and adds the row container before any data arrives.
     */
    private void initialize(Context context) {
        mContext = context;
        mItemWheelH = getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_width);
        mWheelTextColorNor = getResources().getColor(R.color.text_prompt_2);
        mWheelTextColorSel = getResources().getColor(R.color.text_normal);
        yearStr = mContext.getResources().getString(R.string.str_bt_wheel_year_unit);
        monthStr = mContext.getResources().getString(R.string.str_bt_wheel_month_unit);
        dayStr = mContext.getResources().getString(R.string.str_bt_wheel_day_unit);

        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setScrollbarFadingEnabled(false);
        setVerticalScrollBarEnabled(false);

        mViewGroup = new LinearLayout(mContext);
        mViewGroup.setOrientation(LinearLayout.VERTICAL);
        addView(mViewGroup);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.bt_dialog_confirm_color));
        mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_height));
        initBg();
    }

    public void setOnBTWheelViewSelectedListener(OnBTWheelViewSelectedListener listener) {
        mOnBTWheelViewSelectedListener = listener;
    }

    public void setShowUnit(boolean show) {
        showUnit = show;
    }

    public void setWheelOrder(int order) {
        mOrder = order;
    }

    public void setItemFitWidth(boolean fitWidth) {
        itemFitWidth = fitWidth;
    }

    public void setHalfOffset(int halfOffset) {
        mHalfOffset = halfOffset;
    }

    public void setWheelCount(int wheelCount) {
        mWheelCount = wheelCount;
    }

    public void setWheelTextSize(int wheelTextSize) {
        mWheelTextSize = wheelTextSize;
    }

    public void setParentViewWidth(int width) {
        mParentWidth = width;
    }

    /**
     * Pads mHalfOffset blanks onto each end of a copy of the caller's list. For example,
     * mHalfOffset 1 turns [A, B, C] into ["", A, B, C, ""] with mSelectedIndex 1, pointing at A.
     * Null or empty input yields only padding rows.
     */
    public void setData(List<WheelItem> items) {
        if (items == null || items.isEmpty()) {
            items = new ArrayList<>();
        }
        List<WheelItem> newItems = new ArrayList<>();
        newItems.addAll(items);

        for (int j = 0; j < mHalfOffset; j++) {
            newItems.add(0, mEmptyItem);
            newItems.add(mEmptyItem);
        }
        // Resets the selection to the first real item without scrolling, so any earlier scroll
        // offset stays until setselection or resetWheel is called.
        mSelectedIndex = mHalfOffset;

        mItems = newItems;
        buildWheelItems();
    }


    private void buildWheelItems() {
        if (mItems == null || mItems.isEmpty() || mViewGroup == null) {
            return;
        }
        mViewGroup.removeAllViews();
        // Must be set before makeChild runs, because makeChild uses it for both heights.
        mDisplayCount = mHalfOffset * 2 + 1;
        TextView tv;
        // Null items are skipped, which would shift child indexes away from list indexes.
        for (int i = 0, len = mItems.size(); i < len; i++) {
            WheelItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            tv = makeChild(item.title, i);
            if (tv != null) {
                mViewGroup.addView(tv);
            }
        }
    }

    /**
     * Every row is mItemWheelH tall. Its width is either a share of the parent or a fixed resource
     * width; for example mParentWidth 900 and mWheelCount 3 give 300 px.
     */
    private TextView makeChild(String title, int i) {
        LinearLayout.LayoutParams layoutParams;
        TextView tv = new TextView(mContext);
        if (itemFitWidth) {
            layoutParams = new LinearLayout.LayoutParams(
                    mParentWidth / mWheelCount, mItemWheelH);
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.wheel_item_text_max_width),
                    mItemWheelH);
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(layoutParams);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mWheelTextSize);
        setTextAndUnit(tv, title);
        // Padding rows and empty titles get no listener, so tapping them does nothing.
        if (!TextUtils.isEmpty(title)) {
            tv.setOnClickListener(new ItemWheelClickListener(i));
        }
        tv.setGravity(Gravity.CENTER);

        // Applied again for every row with the same values: the container is mItemWheelH *
        // mDisplayCount tall, so 3 rows of 100 px give 300 px, and this view gets that height with
        // width mParentWidth / mWheelCount.
        mViewGroup.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                mItemWheelH * mDisplayCount));

        setLayoutParams(new LinearLayout.LayoutParams(
                mParentWidth / mWheelCount, mItemWheelH * mDisplayCount));

        return tv;
    }


    private void setTextAndUnit(TextView tv, String text) {
        if (tv == null) {
            return;
        }
        // Empty text leaves the TextView blank, and no unit is appended.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (showUnit) {
            if (mOrder == WHEELORDER.FIRST) {
                text = text + yearStr;
            } else if (mOrder == WHEELORDER.SECOND) {
                text = text + monthStr;
            } else if (mOrder == WHEELORDER.THIRD) {
                text = text + dayStr;
            }
        }
        tv.setText(text);
    }

    /**
     * 更新文字颜色
     */
    private void updateChild(int y) {
        if (mViewGroup == null || mViewGroup.getChildCount() <= 0) {
            return;
        }

        // Maps the scroll offset to the row nearest the middle: mHalfOffset + y / mItemWheelH,
        // plus one when the remainder is more than half a row. For example, mItemWheelH 100,
        // mHalfOffset 1 and y 260 give 1 + 2 = 3, and the remainder 60 > 50 makes it row 4.
        int newY = mHalfOffset + (y / mItemWheelH);
        int re = y % mItemWheelH;
        int remain = y / mItemWheelH;
        if (0 == re) {
            newY = mHalfOffset + remain;
        } else {
            if (re > (mItemWheelH / 2)) {
                newY++;
            }
        }

        TextView tv;
        // Only the mapped row gets the selected colour; every other row gets the normal colour.
        for (int i = 0, len = mViewGroup.getChildCount(); i < len; i++) {
            tv = (TextView) mViewGroup.getChildAt(i);
            if (tv == null) {
                return;
            }
            if (newY == i) {
                tv.setTextColor(mWheelTextColorSel);
            } else {
                tv.setTextColor(mWheelTextColorNor);
            }
        }
    }

    /**
     * Index of the selected row in the padded list, which is the real position plus mHalfOffset.
     */
    private int mSelectedIndex;

    /**
     * Recolours from mSelectedIndex instead of the scroll offset; it runs after a programmatic
     * selection.
     */
    private void updateChild() {
        if (mViewGroup == null || mViewGroup.getChildCount() <= 0) {
            return;
        }
        TextView tv;
        for (int i = 0, len = mViewGroup.getChildCount(); i < len; i++) {
            tv = (TextView) mViewGroup.getChildAt(i);
            if (tv == null) {
                return;
            }
            if (mSelectedIndex == i) {
                tv.setTextColor(mWheelTextColorSel);
            } else {
                tv.setTextColor(mWheelTextColorNor);
            }
        }
    }

    private void initBg() {
        this.setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // The line spans a fixed resource width centred horizontally and is drawn at y =
                // (mHalfOffset + 1) * mItemWheelH, the lower edge of the middle row; 100 px rows
                // with mHalfOffset 1 put it at 200.
                int width = getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_width);
                int startX = (getWidth() - width) / 2;
                canvas.drawLine(startX, (mHalfOffset + 1) * mItemWheelH, startX + width, (mHalfOffset + 1) * mItemWheelH, mPaint);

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
        });
    }

    private void onItemSelected() {
        if (this.mOnBTWheelViewSelectedListener != null) {
            // Subtracts the padding so the listener gets the zero-based real position.
            this.mOnBTWheelViewSelectedListener.onSelected(mSelectedIndex - mHalfOffset, mOrder);
        }
    }

    /**
     * 触发
     */
    public void setselection(final int position, final boolean initial, final boolean smooth) {
        // The index is set at once, and the scroll runs after POST_DELAY ms, to position *
        // mItemWheelH (position 2 with 100 px rows scrolls to 200). smooth picks an animated
        // scroll. initial true only recolours, while false notifies the listener instead.
        mSelectedIndex = mHalfOffset + position;
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(smooth){
                    smoothScrollTo(0, position * mItemWheelH);
                } else{
                    scrollTo(0, position * mItemWheelH);
                }
                if (initial) {
                    updateChild();
                } else {
                    onItemSelected();
                }
            }
        }, POST_DELAY);
    }

    public void setselection(final int position) {
        // Jumps without animation and never notifies the listener.
        mSelectedIndex = mHalfOffset + position;
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * mItemWheelH);
                updateChild();
            }
        }, POST_DELAY);
    }

    public void resetWheel() {
        // The scroll to the top is posted, but the pending snap task is removed and any running
        // scroll is stopped at once; mSelectedIndex is not changed.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        });
        removeCallbacks(mScrollTask);
        abortScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Changes that are only horizontal are ignored.
        if (oldt == t) {
            return;
        }

        updateChild(t);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A release starts polling for the end of the fling; a scroll made by code without a touch
        // never schedules the snap task.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);

    }

    @Override
    public void fling(int velocityY) {
        // Halves the fling speed, so 3000 px/s becomes 1500 and flings travel less far.
        int dampingVelocity = velocityY / 2;
        super.fling(dampingVelocity);
    }

    public void startScrollerTask() {
        // Snapshot that mScrollTask compares against CHECK_GAP ms later.
        mScrollY = getScrollY();
        postDelayed(mScrollTask, CHECK_GAP);
    }

    /**
     * Polls until two readings CHECK_GAP apart match, then snaps. With 100 px rows and mHalfOffset
     * 1: resting at 260 leaves a remainder of 60, over half a row, so it scrolls to 300, selects
     * row 4 and reports 3. Resting at 230 scrolls to 200, selects row 3 and reports 2. Resting
     * exactly at 200 with row 3 already selected reports nothing.
     */
    private Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {

            //判断是否相等，相等就认为惯性滑动执行完了
            if (getScrollY() == mScrollY) {
                final int remaindY = mScrollY % mItemWheelH;
                final int itemcount = mScrollY / mItemWheelH;

                if (0 == remaindY) {
                    // 刚好处在一个item的位置，未滚动
                    if (mHalfOffset + itemcount == mSelectedIndex) {
                        return;
                    }
                    mSelectedIndex = mHalfOffset + itemcount;
                    onItemSelected();
                } else {
                    if (remaindY > mItemWheelH / 2) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is notified right after the smooth scroll starts,
                                // while the scroll is still animating.
                                smoothScrollTo(0, mScrollY - remaindY + mItemWheelH);
                                mSelectedIndex = mHalfOffset + 1 + itemcount;
                                onItemSelected();
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, mScrollY - remaindY);
                                mSelectedIndex = mHalfOffset + itemcount;
                                onItemSelected();
                            }
                        });
                    }
                }
            } else {
                //否则就是没执行完，继续重启当前的任务
                mScrollY = getScrollY();
                postDelayed(mScrollTask, CHECK_GAP);
            }
        }
    };

    /**
     * Releases the items and rows and cancels the snap task. After this, setData and recolouring
     * do nothing because mViewGroup is null.
     */
    public void destory() {
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }

        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
            mViewGroup = null;
        }

        removeCallbacks(mScrollTask);
    }

    class ItemWheelClickListener implements OnClickListener {

        private int index;

        ItemWheelClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Turns the row index back into a real position, then animates the scroll and notifies
            // the listener.
            setselection(index - mHalfOffset, false, true);
        }
    }

    /**
     * 终止滚动
     */
    private void abortScroll() {
        // When reflection returns null, nothing is stopped.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            OverScroller scroller = reflectScroller();
            if (scroller != null) {
                scroller.forceFinished(true);
                scroller.abortAnimation();
            }
        }
    }

    public boolean isFinished() {
        // Reports true when the scroller cannot be read.
        boolean finished = true;
        OverScroller scroller = reflectScroller();
        if (scroller != null) {
            finished = scroller.isFinished();
        }

        return finished;
    }

    private OverScroller reflectScroller() {
        OverScroller os = null;
        try {
            // Reads ScrollView's private mScroller field by reflection; any failure prints the
            // stack trace and returns null, which callers treat as no scroll running.
            Field f = ScrollView.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            os = (OverScroller) f.get(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }
}
