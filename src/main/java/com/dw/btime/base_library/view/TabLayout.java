/*
 * Keeps one TextView per title in a horizontal LinearLayout inside the scroll view, plus a
 * selectedIndex that drives the text style and the indicator drawn in dispatchDraw. Clicks go
 * through onTabClicked, which updates the selection, moves a linked ViewPager and calls the
 * listener. Page changes from the pager only call selectTab, so swiping never reaches the
 * listener. selectTab also scrolls the selected tab toward the centre after layout.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字标签栏：一排可横向滚动的标签，选中的加粗并在下面画一条指示线。
 * 点标签回调 OnTabSelectedListener；setupWithViewPager 时标签取 getPageTitle，并与翻页双向联动。
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabReselected(int position);
    }

    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_INDICATOR = 0xFFFFB51B;

    private final LinearLayout tabContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TextView> tabViews = new ArrayList<>();
    private int selectedIndex = -1;
    private OnTabSelectedListener onTabSelectedListener;
    private ViewPager viewPager;
    private final int indicatorHeight;
    private final int indicatorWidth;
    private final int tabPadding;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to at least the viewport width when the tabs are narrower.
        setFillViewport(true);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Converted once from dp: at density 3 the indicator is 9px high and 48px wide, and each
        // tab gets 36px side padding.
        indicatorHeight = Math.round(3 * density);
        indicatorWidth = Math.round(16 * density);
        tabPadding = Math.round(12 * density);
        indicatorPaint.setColor(COLOR_INDICATOR);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    /**
     * 重建标签，选中第一个（不回调）
     */
    public void setTabs(List<String> titles) {
        setTabsWithInit(titles, 0);
    }

    /**
     * 重建标签，选中 selectIndex（不回调）
     */
    public void setTabsWithInit(List<String> titles, int selectIndex) {
        tabContainer.removeAllViews();
        tabViews.clear();
        // Reset so that an empty list leaves nothing selected and dispatchDraw draws no indicator.
        selectedIndex = -1;
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                addTab(titles.get(i), i);
            }
        }
        if (!tabViews.isEmpty()) {
            // Out-of-range indexes are clamped: 5 with three tabs selects 2, and a negative index
            // selects 0.
            selectTab(Math.max(0, Math.min(selectIndex, tabViews.size() - 1)));
        }
    }

    private void addTab(CharSequence title, final int index) {
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(COLOR_NORMAL);
        tv.setPadding(tabPadding, 0, tabPadding, 0);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is captured per tab, so it stays valid until the next rebuild.
                onTabClicked(index);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabContainer.addView(tv, lp);
        tabViews.add(tv);
    }

    private void onTabClicked(int index) {
        // A click on the current tab only reports a reselect; the selection and the pager stay as
        // they are.
        if (index == selectedIndex) {
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabReselected(index);
            }
            return;
        }
        selectTab(index);
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            // The listener added in setupWithViewPager then calls selectTab again with the same
            // index.
            viewPager.setCurrentItem(index);
        }
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(index);
        }
    }

    /**
     * 只改显示，不回调
     */
    public void selectTab(int index) {
        if (index < 0 || index >= tabViews.size()) {
            return;
        }
        // Every tab is restyled, so the previous selection is cleared without being tracked.
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tv = tabViews.get(i);
            boolean selected = i == index;
            tv.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tv.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        selectedIndex = index;
        final TextView selected = tabViews.get(index);
        // Posted so the new tab widths and positions are known. A tab with left 300 and width 100
        // in a 360px view scrolls to 350 - 180 = 170.
        post(new Runnable() {
            @Override
            public void run() {
                int center = selected.getLeft() + selected.getWidth() / 2;
                smoothScrollTo(Math.max(0, center - getWidth() / 2), 0);
            }
        });
        // Redraws the indicator under the new tab.
        invalidate();
    }

    /**
     * 标签取自 adapter 的 getPageTitle；翻页时选中对应标签，点标签时翻到对应页
     */
    public void setupWithViewPager(ViewPager pager) {
        // Stored before the null check, so passing null unlinks clicks from a former pager.
        this.viewPager = pager;
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                // Null titles become empty strings so each page still gets a tab.
                titles.add(title == null ? "" : title.toString());
            }
        }
        // The pager's current page is selected, clamped to the tab range.
        setTabsWithInit(titles, pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing to draw before the first tab exists or after the list was emptied.
        if (selectedIndex < 0 || selectedIndex >= tabViews.size()) {
            return;
        }
        TextView tv = tabViews.get(selectedIndex);
        // The tab's left is in scrolled content coordinates, the same space this draw runs in, so
        // the line follows scrolling.
        int center = tv.getLeft() + tv.getWidth() / 2;
        int bottom = getHeight();
        // A bar indicatorWidth wide, centred under the tab and resting on the bottom edge.
        canvas.drawRect(center - indicatorWidth / 2f, bottom - indicatorHeight, center + indicatorWidth / 2f, bottom,
                indicatorPaint);
    }
}
