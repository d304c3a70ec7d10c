/*
 * Builds a horizontally scrollable row with one item view per integer code, then spaces the items
 * to fit the screen width. setInfo clears the old items, and setInfoInternal asks the subclass's
 * onCreateViewHolder and onBindViewHolder for each code and forwards clicks to the listener.
 * layoutChildView then measures the items and computes a divider width and a side padding. It
 * applies these as half-divider margins on each child plus padding on the container. The computed
 * pair can be read back with getMainViewPaddingLayoutParams and applied to another row through
 * copyLayoutChildView, so that stacked rows share the same spacing. mStyle is set before binding
 * because the subclasses read it in onBindViewHolder.
 */
package com.dw.btime.share.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.share.holder.BtBaseShareViewHolder;

public abstract class BtBaseShareRowView extends HorizontalScrollView implements IShareRowView {

    private OnShareItemClickListener itemClickListener;
    /**
     * Keyed by item code. If data repeats a code, the later holder replaces the earlier one here,
     * while both views stay in the container.
     */
    private SparseArray<BtBaseShareViewHolder> holders;
    protected int mStyle;
    private int layoutFlex = 0;  // 0：按屏幕剩余宽度计算间距；其他：使用最小间距


    private LinearLayout containerView;
    private int needContainerPadding; // 添加的内外边距
    private int minDividerWidth; // 中间分割线间距，默认4dp

    /**
     * Each child gets half of this as its left and right margin, so neighbors end up this far
     * apart, and the outer edges get containerPadding plus half of it.
     */
    private int dividerWidth;  // 实际分割线间距
    private int containerPadding;  // 实际内外边距


    public BtBaseShareRowView(Context context) {
        super(context);
        init();
    }

    public BtBaseShareRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BtBaseShareRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Hides the scrollbar and turns off the overscroll effect at the row's ends.
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Defaults are 16dp and 4dp converted to pixels; setters can replace them before the next
        // layoutChildView.
        needContainerPadding = BTScreenUtils.dp2px(getContext(), 16f);
        minDividerWidth = BTScreenUtils.dp2px(getContext(), 4);

        containerView = new LinearLayout(getContext());
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        containerView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams containerLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        addView(containerView, containerLp);

        holders = new SparseArray<>();
    }

    @Override
    public void setInfo(int style, int... data) {
        // The style is stored even for empty data; in that case the existing items stay unchanged
        // and are not rebound.
        this.mStyle = style;
        if (data == null || data.length == 0) {
            return;
        }

        // Old views and holders are dropped first, so repeated calls rebuild the row instead of
        // appending to it.
        containerView.removeAllViews();
        holders.clear();

        setInfoInternal(data);
        layoutChildView();

    }

    private void setInfoInternal(int... data) {
        for (int i = 0; i < data.length; i++) {
            int type = data[i];
            // The holder is stored even if it is null; a null holder or root view is then left out
            // of the container.
            BtBaseShareViewHolder holder = onCreateViewHolder(containerView, type);
            holders.put(type, holder);
            if (holder != null && holder.rootView != null) {
                // addView throws if the view already has a parent, so the view is detached from
                // any earlier parent first.
                if (holder.rootView.getParent() != null) {
                    ((ViewGroup) holder.rootView.getParent()).removeView(holder.rootView);
                }
                onBindViewHolder(holder, type);
                // The listener captures the item's code rather than its position, so callers
                // receive the code they passed in.
                holder.rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onShareItemClick(v, type);
                        }
                    }
                });
                containerView.addView(holder.rootView);
            }
        }
    }

    /**
     * Returns {dividerWidth, containerPadding}. Example: with width 1080, density 3 and three
     * 200px children, the free space is 480 and the minimum need is 16dp·2 + 4dp·2 = 120. Because
     * there are 2 to 3 items, 480/4 = 120 goes to each gap, and the container padding is 120 − 60
     * = 60. Check: 60·2 + 600 + six 60px margins = 1080.
     */
    public int[] layoutChildView() {
        // 测量宽度
        int childCount = containerView.getChildCount();

        // In landscape the height helper is used; otherwise the width helper is used.
        int screenWidth =
                getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? BTScreenUtils.getScreenHeight(getContext(), true)
                        : BTScreenUtils.getScreenWidth(getContext(), true);


        int childViewWidthSum = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = containerView.getChildAt(i);
            if (childView != null) {
                // AT_MOST with the screen size lets each child report its wrap size before any
                // layout pass.
                childView.measure(
                        MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST)
                );
                childViewWidthSum += childView.getMeasuredWidth();
            }
        }

        if (layoutFlex == 0) {
            int needDividerPadding = screenWidth - childViewWidthSum;
            int needMinWidth = getNeedContainerPadding() * 2 + getMinDividerWidth() * (childCount - 1);

            if (needDividerPadding > needMinWidth) {
                // Two or three items split the free space into childCount + 1 equal slots. Each
                // padding adds half a divider through the outer margin, so outer gaps match the
                // inner ones.
                if (childCount > 1 && childCount < 4) {
                    int contentPadding = needDividerPadding / (childCount + 1);
                    int dividerPadding = contentPadding;
                    dividerWidth = dividerPadding;
                    containerPadding = dividerPadding - (dividerPadding / 2);
                } else {
                    // One item or four or more. For 5 children of 180px at 1080 width and density
                    // 3, the free space is 180: divider = (180 − 96)/4 = 21 and padding = (180 −
                    // 105)/2 = 37. A single item uses the minimum divider and is centered.
                    int dividerPadding = childCount == 1 ? minDividerWidth : (int) (
                            (needDividerPadding - getNeedContainerPadding() * 2) / ((childCount - 1) * 1f)
                    );
                    int contentPadding = (int) ((needDividerPadding - dividerPadding * (childCount)) / 2f);
                    dividerWidth = dividerPadding;
                    containerPadding = contentPadding;
                }
            } else {
                // Too little room, so the minimum divider is used and the padding is reduced by
                // half a divider. The outer gap then still equals needContainerPadding, and the
                // content scrolls.
                dividerWidth = getMinDividerWidth();
                containerPadding = (int) (getNeedContainerPadding() - dividerWidth / 2f);
            }

        } else {
            dividerWidth = getMinDividerWidth();
            containerPadding = (int) (getNeedContainerPadding() - dividerWidth / 2f);
        }

        containerView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        containerView.setPadding(containerPadding, 0, containerPadding, 0);

        for (int i = 0; i < childCount; i++) {
            View childView = containerView.getChildAt(i);
            if (childView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
                // Integer truncation of an odd divider drops one pixel per gap.
                lp.leftMargin = lp.rightMargin = (int) (dividerWidth / 2f);
                childView.setLayoutParams(lp);
            }
        }

        return new int[]{dividerWidth, containerPadding};
    }

    /**
     * Returns null while both values are still zero, so that copyLayoutChildView computes its own
     * spacing instead.
     */
    public int[] getMainViewPaddingLayoutParams() {
        if (dividerWidth == 0 && containerPadding == 0) {
            return null;
        }

        return new int[]{dividerWidth, containerPadding};
    }


    /**
     * Applies spacing taken from another row so the two line up; null falls back to
     * layoutChildView.
     */
    public void copyLayoutChildView(int[] layoutParams) {
        if (layoutParams == null) {
            layoutChildView();
            return;
        }
        // 测量宽度
        int childCount = containerView.getChildCount();

        int screenWidth =
                getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? BTScreenUtils.getScreenHeight(getContext(), true)
                        : BTScreenUtils.getScreenWidth(getContext(), true);


        for (int i = 0; i < childCount; i++) {
            View childView = containerView.getChildAt(i);
            if (childView != null) {
                childView.measure(
                        MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST)
                );
            }
        }

        // Expects index 0 to hold the divider width and index 1 the container padding, the same
        // order layoutChildView returns.
        dividerWidth = layoutParams[0];
        containerPadding = layoutParams[1];

        containerView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        containerView.setPadding(containerPadding, 0, containerPadding, 0);

        for (int i = 0; i < childCount; i++) {
            View childView = containerView.getChildAt(i);
            if (childView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
                lp.leftMargin = lp.rightMargin = (int) (dividerWidth / 2f);
                childView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void fling(int velocityY) {
        // Passes on only a quarter of the fling velocity, which shortens each fling.
        super.fling(velocityY / 4);
    }

    /**
     * Looks up by item code and returns null for a code not in the current data.
     */
    public BtBaseShareViewHolder getHolder(int role) {
        return holders == null ? null : holders.get(role);
    }

    public LinearLayout getContainerView() {
        return containerView;
    }

    /**
     * Takes effect the next time layoutChildView runs.
     */
    public void setLayoutFlex(int layoutFlex) {
        this.layoutFlex = layoutFlex;
    }

    public int getLayoutFlex() {
        return layoutFlex;
    }

    public int getNeedContainerPadding() {
        return needContainerPadding;
    }

    public void setNeedContainerPadding(int needContainerPadding) {
        this.needContainerPadding = needContainerPadding;
    }

    public int getMinDividerWidth() {
        return minDividerWidth;
    }

    public void setMinDividerWidth(int minDividerWidth) {
        this.minDividerWidth = minDividerWidth;
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public int getContainerPadding() {
        return containerPadding;
    }

    public void setContainerPadding(int containerPadding) {
        this.containerPadding = containerPadding;
    }

    public void setOnShareItemClickListener(OnShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnShareItemClickListener {
        /**
         * actionType carries the code the clicked item was built from, not its index.
         */
        void onShareItemClick(View shareView, int actionType);
    }

}
