/*
 * Horizontal tab bar that builds one tab view per CommonTabItem inside a scrollable row, styles
 * the selected tab and scrolls to center it. The scroll view and tab container are looked up in
 * onFinishInflate, so initialize works only after inflation. initialize fills tabItems and the
 * container, and updateSelection then applies colors, text sizes, the underline and the scroll
 * position. Each tab view carries a TabHolder as its tag, which getTabHolder, the red point
 * methods and updateSelection read back by child index.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.mall.R;

import java.util.ArrayList;
import java.util.List;

public class CommonTabBar extends RelativeLayout {

    private Context context;
    /**
     * Copy of the items last passed to fillTabs; setSelectedIndex checks positions against it.
     */
    private List<CommonTabItem> tabItems;

    //默认未选中的颜色，选中的颜色
    private int unselectedColor, selectedColor;
    //默认未选中的字号大小，选中的字号大小
    private int unselectedTextSize = 15, selectedTextSize = 16;

    //选中的tab滑动居中，平滑滑动
    private boolean smoothScroll = false;
    /**
     * When false, the selected tab's underline is hidden as well.
     */
    private boolean showSelectedLine = true;

    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;

    private OnTabItemClickListener tabClickListener;

    /**
     * initialize stores this value without a range check. If it lies outside the tabs,
     * updateSelection styles every tab as unselected.
     */
    private int selectedIndex = 0;
    /**
     * When true, text sizes go through setTextSize in its default scaled units and follow the
     * system font scale. When false, they are set in dip and ignore it.
     */
    private boolean supportLargeFont = true;

    public interface OnTabItemClickListener {
        void onItemClick(CommonTabItem item, int position);
    }

    public static class CommonTabItem {
        private Long tabId;
        private String title;

        public CommonTabItem(Long tabId, String title) {
            this.tabId = tabId;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Long getId() {
            return tabId;
        }

        public void setId(Long tabId) {
            this.tabId = tabId;
        }
    }



    public CommonTabBar(Context context) {
        this(context, null);
    }

    public CommonTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        //默认设置一个颜色
        unselectedColor = getResources().getColor(R.color.text_assist);
        selectedColor = getResources().getColor(R.color.text_primary);
        tabItems = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_view);
        tabContainer = (LinearLayout) findViewById(R.id.content);
    }


    /**
     * Returns false before inflation has found the container, or when fillTabs rejects the items.
     * In the second case the container has already been emptied.
     */
    public boolean initialize(List<CommonTabItem> items, int selectedIndex) {
        if (tabContainer == null) {
            return false;
        }
        tabContainer.removeAllViews();
        this.selectedIndex = selectedIndex;
        return fillTabs(items);
    }

    /**
     * Shows the small count view on the tab at position; positions with no tab are ignored.
     */
    public void showFollowRedPoint(int position) {
        TabHolder holder = getTabHolder(position);
        if (holder != null) {
            DWViewUtils.setViewVisible(holder.countView);
        }
    }

    public void hideFollowRedPoint(int position) {
        TabHolder holder = getTabHolder(position);
        if (holder != null) {
            DWViewUtils.setViewGone(holder.countView);
        }
    }

    private TabHolder getTabHolder(int position) {
        if (tabContainer == null || position < 0 || position >= tabContainer.getChildCount()) {
            return null;
        }
        View view = tabContainer.getChildAt(position);
        if (view == null) {
            return null;
        }
        // Child index equals item index because fillTabs adds the views in list order.
        TabHolder holder = (TabHolder) view.getTag();
        return holder;
    }

    /**
     * Only stores the colors. They appear on the next updateSelection, so set them before
     * initialize or before a selection change.
     */
    public void setColor(int unselectedColor, int selectedColor) {
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;
    }

    /**
     * Like setColor, the new sizes take effect on the next selection update, in scaled or dip
     * units according to supportLargeFont.
     */
    public void setTextSize(int unselectedTextSize, int selectedTextSize) {
        this.unselectedTextSize = unselectedTextSize;
        this.selectedTextSize = selectedTextSize;
    }

    public void setSupportLargeFont(boolean supportLargeFont) {
        this.supportLargeFont = supportLargeFont;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * 改变TAB中选中position
     * @param position
     */
    public void setSelectedIndex(int position) {
        // Repeating the current index does nothing, so the scroll position is not reset. Positions
        // outside tabItems are ignored.
        if (selectedIndex == position)
            return;

        if (tabItems != null && !tabItems.isEmpty() && position >= 0 && position < tabItems.size()) {
            selectedIndex = position;
            updateSelection(position, smoothScroll);
        }
    }

    /**
     * 创建tab页并加载到container中
     * @param items
     */
    private boolean fillTabs(List<CommonTabItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        // tabItems is replaced before each item is checked, so a list rejected for a null item or
        // null id still becomes the stored list even though no views are added.
        tabItems.clear();
        tabItems.addAll(items);
        List<View> views = new ArrayList<>();
        int viewWidths[] = new int[items.size()];

        // Minimum extra width for each tab: 6dp converted to pixels.
        int textPadding = BTScreenUtils.dp2px(getContext(), 6);
        //计算所有tab的宽度
        int sumWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            CommonTabItem item = items.get(i);
            if (item == null || item.getId() == null) {
                return false;
            }

            View tabView = null;
            int[] size = new int[2];
            tabView = createTabView(item, i, size);
            viewWidths[i] = size[0];

            sumWidth += size[0];
            views.add(tabView);
        }

        // Leftover screen width is shared evenly so a short row fills the screen. For example, on
        // a 1080px screen with tabs measuring 200, 300 and 250, (1080 - 750) / 3 = 110 is added to
        // each, giving 310, 410 and 360. If the tabs are wider than the screen, the result is
        // negative and the max below raises it to the 6dp minimum, leaving the row to scroll.
        int tabPadding = (BTScreenUtils.getScreenWidth(getContext()) - sumWidth) / views.size();
        tabPadding = Math.max(tabPadding, textPadding);

        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view == null) {
                continue;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // getLayoutParams is not null here because createTabView inflates against tabContainer
            // without attaching.
            params.width = viewWidths[i] + tabPadding;
            view.setLayoutParams(params);
            tabContainer.addView(view);
        }

        //设置选中TAB
        updateSelection(selectedIndex, false);
        return true;
    }

    /**
     * 处理标题字数和tab的宽度关系
     * @param item
     * @param position
     * @param size
     * @return
     */
    private View createTabView(CommonTabItem item, final int position, int[] size) {
        // Inflating with tabContainer as parent but attachToRoot false gives the view the
        // container's layout params without adding it; fillTabs adds it after setting its width.
        ViewGroup tabView = (ViewGroup)
                LayoutInflater.from(context).inflate(R.layout.item_common_tab_bar, tabContainer, false);
        tabView.setClipToPadding(false);
        MonitorTextView titleView = (MonitorTextView) tabView.findViewById(R.id.title_tv);
        MonitorTextView countView = (MonitorTextView) tabView.findViewById(R.id.tv_small_count);
        ImageView lineView = (ImageView) tabView.findViewById(R.id.tab_line);

        if (!TextUtils.isEmpty(item.getTitle())) {
            titleView.setText(item.getTitle());
        } else {
            titleView.setText("");
        }

        TabHolder holder = new TabHolder();
        holder.titleView = titleView;
        holder.countView = countView;
        holder.lineView = lineView;
        tabView.setTag(holder);

        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    // item and position are the values captured when the tab was built. initialize
                    // rebuilds every tab, so they stay in step with tabItems.
                    tabClickListener.onItemClick(item, position);
                }
            }
        });

        // Measured width plus the title's horizontal padding gives the tab's base width before
        // fillTabs adds the shared padding. size[1] is filled, but fillTabs reads only the width.
        int[] tempSize = DWViewUtils.measureView(tabView);
        size[0] = tempSize[0] + titleView.getPaddingLeft() + titleView.getPaddingRight();
        size[1] = tempSize[1];
        return tabView;
    }

    /**
     * 处理选中和未选中状态的改变
     * @param selectedIndex
     */
    private void updateSelection(int selectedIndex, boolean smooth) {
        if (tabContainer == null) {
            return;
        }
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = tabContainer.getChildAt(i);
            if (child != null) {
                TabHolder holder = null;
                try {
                    holder = (TabHolder) child.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (holder == null)
                    continue;

                if (i == selectedIndex) {
                    holder.titleView.setTextColor(selectedColor);
                    if (supportLargeFont) {
                        holder.titleView.setTextSize(selectedTextSize);
                    } else {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
                    }

                    if (showSelectedLine) {
                        DWViewUtils.setViewVisible(holder.lineView);
                    } else {
                        DWViewUtils.setViewGone(holder.lineView);
                    }

                    int width = child.getWidth();
                    if (width > 0) {
                        // Offset that centers the tab in the bar. With left 500, width 200 and a
                        // bar 1080 wide, 500 - (1080 - 200) / 2 = 60. Tabs near either end give
                        // offsets outside the scroll range, which HorizontalScrollView clamps.
                        int selectedX = child.getLeft() - (getWidth() - width) / 2;
                        if (smooth) {
                            smoothScrollToX(selectedX);
                        } else {
                            scrollToX(selectedX);
                        }
                    } else {
                        // A zero width means the tab has not been laid out yet. The same
                        // calculation is therefore posted to run later on the UI thread, by which
                        // time the pending layout has usually given the tab its width.
                        this.tabContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                int w = child.getWidth();
                                int selectedX = child.getLeft() - (getWidth() - w) / 2;
                                if (smooth) {
                                    smoothScrollToX(selectedX);
                                } else {
                                    scrollToX(selectedX);
                                }
                            }
                        });
                    }

                } else {
                    // Every other tab gets the unselected color and size and loses its underline,
                    // so at most one underline shows.
                    holder.titleView.setTextColor(unselectedColor);
                    if (supportLargeFont) {
                        holder.titleView.setTextSize(unselectedTextSize);
                    } else {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTextSize);
                    }
                    DWViewUtils.setViewGone(holder.lineView);
                }
            }
        }
    }

    private void smoothScrollToX(int x) {
        if (scrollView == null) {
            return;
        }
        scrollView.smoothScrollTo(x, 0);
    }

    private void scrollToX(int x) {
        if (scrollView == null) {
            return;
        }
        scrollView.scrollTo(x, 0);
    }

    /**
     * Per-tab view references, stored as each tab view's tag.
     */
    static class TabHolder {
        MonitorTextView titleView;
        ImageView lineView;
        MonitorTextView countView;

        private TabHolder() {
        }
    }

}
