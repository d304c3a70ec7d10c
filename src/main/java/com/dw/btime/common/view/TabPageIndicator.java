/*
 * Shows a horizontally scrolling row of text tabs, one per ViewPager page, and keeps the row and
 * the pager in step. setViewPager must come first: it makes this view the pager's page-change
 * listener and builds the tabs from the adapter's titles, plus icons when the adapter is an
 * IconPagerAdapter. A tab tap moves the pager. Pager selections come back through onPageSelected
 * into setCurrentItem, which restyles every tab and centres the chosen one with a posted scroll;
 * each event is also passed on to an optional outside listener. Margins only apply when the tabs
 * are rebuilt; text colours and sizes are also reapplied on each selection.
 */
package com.dw.btime.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.parent.R;
import com.dw.btime.parent.interfaces.IconPagerAdapter;
import com.dw.btime.parent.interfaces.PageIndicator;

import unnamed.TabStrip;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * Title text used when no title is provided by the adapter.
     */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * Interface for a callback when the selected tab has been reselected.
     */
    public interface OnTabReselectedListener {
        /**
         * Callback when the selected tab has been reselected.
         *
         * @param position Position of the reselected tab.
         */
        void onTabReselected(int position);
    }

    /**
     * Holds one TabView per adapter page in page order, so child index i is the tab for page i;
     * setCurrentItem and scrollToChild rely on that.
     */
    private final TabStrip tabLayout;

    /**
     * The single centring scroll still waiting to run; a newer request cancels it and it clears
     * itself when run, so non-null means a scroll is still owed.
     */
    private Runnable pendingScroll;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private OnTabReselectedListener reselectedListener;

    /**
     * Text sizes in sp; 0 means keep the style's size, since setTabText only applies sizes above
     * 0.
     */
    private float tabTextSize = 0;
    private float selectedTabTextSize = 0;
    /**
     * Custom margins in px; both must be above 0 to replace the shared dimension margin, and they
     * take effect only when the tabs are rebuilt.
     */
    private int leftMargin = 0;
    private int rightMargin = 0;

    private int selectedTextColor;

    private int unselectedTextColor;

    /**
     * Position last passed to setCurrentItem; reapplied after a rebuild and when the measured
     * width changes.
     */
    private int selectedIndex;

    /**
     * Page count from the last rebuild, set before the tabs are added so addTab can tell which tab
     * is last.
     */
    private int tabCount = 0;

    /**
     * Per-tab width cap worked out in onMeasure and read by TabView.onMeasure; -1 turns the cap
     * off.
     */
    private int maxTabWidth;

    private boolean smoothScrollClosed = false;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabView.getTabIndex();
            int subNum = Math.abs(oldSelected - newSelected);
            // Example: with closeSmoothScroll() on, going from page 1 to page 5 is a difference of
            // 4 > 3, so the pager jumps without animating; a difference of exactly 3 still
            // animates.
            if (smoothScrollClosed && (subNum > 3)) {
                viewPager.setCurrentItem(newSelected, false);
            } else {
                viewPager.setCurrentItem(newSelected);
            }
            // oldSelected was read before the pager moved, so equality means the tapped tab was
            // already current.
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);

        tabLayout = new TabStrip(context, R.attr.vpiTabPageIndicatorStyle);
        tabLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The strip wraps its content so it can grow wider than this view and scroll, while
        // filling the height.
        addView(tabLayout, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
    }

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public void setTabTextSize(float size) {
        tabTextSize = size;
    }

    public void setSelectedTabTextSize(float size) {
        selectedTabTextSize = size;
    }

    public void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    public void setRightMargin(int margin) {
        rightMargin = margin;
    }

    /**
     * Sets the strip's gravity, not this scroll view's.
     */
    public void setGravity(int gravity) {
        if (tabLayout != null) {
            tabLayout.setGravity(gravity);
        }
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setTitleColor(int selected, int unselected) {
        selectedTextColor = selected;
        unselectedTextColor = unselected;
    }

    /**
     * Tab clicks that jump more than three pages switch without smooth scrolling.
     */
    public void closeSmoothScroll() {
        smoothScrollClosed = true;
    }

    public void openSmoothScroll() {
        smoothScrollClosed = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An EXACTLY width turns on fill-viewport, so a strip narrower than the view is stretched
        // to the full width.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabLayout.getChildCount();
        // Example: an AT_MOST width of 1000 px with 3 tabs caps each tab at 400 px, and with 2
        // tabs at 500 px; a single tab or an UNSPECIFIED width means no cap.
        if (childCount > 1
                && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        // The widths before and after measuring are compared so the selected tab is recentred only
        // when the size really changed.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedIndex);
        }
    }

    /**
     * Centres the tab at position on the next message-loop pass, cancelling any scroll still
     * pending.
     */
    private void scrollToChild(int position, boolean smooth) {
        final View tabView = tabLayout.getChildAt(position);
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        // Posted so it runs after layout, when getLeft and getWidth hold settled values.
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                // Example: tab left 600, tab width 200, view width 1000 give 600 - (1000 - 200) /
                // 2 = 200 px.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                if (smooth) {
                    smoothScrollTo(scrollPos, 0);
                } else {
                    scrollTo(scrollPos, 0);
                }
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll removed on detach is still referenced, so it is posted again once the view is
        // back in a window.
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
    }

    /**
     * Builds one tab for page index with its title, an optional left icon, the current text style
     * and margins, and appends it to the strip.
     */
    private void addTab(int index, CharSequence text, int iconResId) {
        final TabView tabView = new TabView(getContext());
        tabView.tabIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);
        if (tabTextSize > 0) {
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        }
        // The tab matching selectedIndex gets the selected size and colour here, so the rebuilt
        // row is styled before setCurrentItem restyles it.
        if (selectedIndex == index) {
            if (selectedTabTextSize > 0) {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTabTextSize);
            } else {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
            }
            if (selectedTextColor > 0) {
                tabView.setTextColor(selectedTextColor);
            }
        } else {
            if (tabTextSize > 0) {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
            }
            if (unselectedTextColor > 0) {
                tabView.setTextColor(unselectedTextColor);
            }
        }

        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int lrMargin = getResources().getDimensionPixelSize(R.dimen.treasury_tab_left_right_margin);
        // With both custom margins set, the first tab gets leftMargin on its left, middle tabs get
        // rightMargin on their left, and the last tab gets rightMargin on its left and leftMargin
        // on its right. Otherwise every tab gets the shared dimension on both sides.
        if (leftMargin > 0 && rightMargin > 0) {
            if (index == 0) {
                params.leftMargin = leftMargin;
            } else if (index == tabCount - 1) {
                params.rightMargin = leftMargin;
                params.leftMargin = rightMargin;
            } else {
                params.leftMargin = rightMargin;
            }
        } else {
            params.leftMargin = lrMargin;
            params.rightMargin = lrMargin;
        }
        tabLayout.addView(tabView, params);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        setCurrentItem(arg0);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(arg0);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so the tabs are not rebuilt.
        if (this.viewPager == view) {
            return;
        }
        if (this.viewPager != null) {
            // Unhooks the previous pager so its page changes no longer reach this view.
            this.viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = view;
        // This view becomes the pager's listener. An outside listener must go through
        // setOnPageChangeListener, which gets every event forwarded.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Needs a bound pager. Throws away all tabs and rebuilds one per page, then reselects and
     * relayouts.
     */
    @Override
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) adapter;
        }
        final int count = adapter.getCount();
        tabCount = count;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }
            addTab(i, title, iconResId);
        }
        // Keeps the selection in range. Example: if page 4 was selected and there are now 3 pages,
        // it becomes 2; with 0 pages it becomes -1 and no tab matches.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Throws until a pager is bound. Moves the pager with its default animation, marks only tab
     * item as selected, restyles every tab and smooth-scrolls the chosen tab to the centre; an
     * item with no tab leaves all tabs unselected and nothing scrolled.
     */
    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);

        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            TabView view = ((TabView) child);
            if (isSelected) {
                scrollToChild(item, true);
            }
            setTabText(view, isSelected);
        }
    }

    /**
     * Like setCurrentItem(int), but smoothScroll controls both the pager change and the tab
     * scroll.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item, smoothScroll);

        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            TabView view = ((TabView) child);
            if (isSelected) {
                scrollToChild(item, smoothScroll);
            }
            setTabText(view, isSelected);
        }
    }

    /**
     * Gives a tab the selected or unselected text colour and size; a colour or size left at 0
     * keeps the tab's own. setTextSize(float) uses sp, the same unit addTab applies through
     * COMPLEX_UNIT_SP.
     */
    private void setTabText(TabView view, boolean isSelected) {
        int color = isSelected ? selectedTextColor : unselectedTextColor;
        // A selected tab falls back to tabTextSize when no selected size was set.
        float size = isSelected && selectedTabTextSize > 0 ? selectedTabTextSize : tabTextSize;
        if (color != 0) {
            view.setTextColor(color);
        }
        if (size > 0) {
            view.setTextSize(size);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * An inner, non-static class, so onMeasure reads the enclosing indicator's current
     * maxTabWidth.
     */
    class TabView extends TextView {
        /**
         * Page this tab selects; set by addTab and read by the click listener.
         */
        private int tabIndex;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Re-measure if we went beyond our maximum size.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                // The second pass forces the width to exactly the cap, so a long title is squeezed
                // to it; the height spec is unchanged.
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }
}
