/*
 * Lays out the homepage category entries as a five-column grid. The constructor sizes items,
 * columns and spacing from the screen width and two dimension resources. setInfo passes the
 * category list to a NavigationAdapter that is created once and reused, and it registers an
 * after-layout listener that reports each laid-out cell to analytics. Tapping a cell logs a click
 * and opens that category's url.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.BTGridView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallHomeCategoriesItem;
import com.dw.btime.mall.item.MallHomeCategoryItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class MallHomePageNavigationHolderV3 extends BaseRecyclerHolder {
    private NavigationAdapter adapter;
    private BTGridView gridView;
    private int itemWidth;
    private AliAnalytics aliLog = AliAnalytics.instance;
    private int columnWidth;
    public MallHomePageNavigationHolderV3(View itemView, AliAnalytics aliLog) {
        super(itemView);
        if(aliLog != null){
            this.aliLog = aliLog;
        }
        gridView = (BTGridView) findViewById(R.id.mall_home_page_navigation_grid_view);
        int padding = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.mall_home_page_navigation_padding_v3);
        int totalPadding = 2 * padding;
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        // The space left after the outer padding on both sides, and the item padding on both sides
        // of all five items, is split five ways. For example, a 1080px screen with 30px padding
        // and 6px item padding gives (1080-60-60)/5 = 192.
        itemWidth = (screenWidth - totalPadding -
            2 * 5 * getContext().getResources()
                .getDimensionPixelOffset(R.dimen.mall_home_page_navigation_item_padding)
        ) / 5;

        // A column is an item plus its padding on both sides; with the numbers above, 192+12 =
        // 204.
        columnWidth = itemWidth + 2 * getContext().getResources()
                .getDimensionPixelOffset(R.dimen.mall_home_page_navigation_item_padding);
        gridView.setNumColumns(5);
        gridView.setColumnWidth(columnWidth);
        // Whatever width is left is spread across the four gaps between columns. Because itemWidth
        // already takes up the free space, the leftover is only the remainder of the division by
        // five (0 to 4px), so the spacing is 0 unless that remainder is 4. Math.max keeps it from
        // going negative.
        gridView.setHorizontalSpacing(Math.max((BTScreenUtils.getScreenWidth(getContext()) - 5 * columnWidth - totalPadding) / 4, 0));
    }

    public void setInfo(MallHomeCategoriesItem itemV3, String pageNameWithId, boolean fromSecond) {
        if(itemV3 != null && !ArrayUtils.isEmpty(itemV3.mCategoryList)){
            DWViewUtils.setViewVisible(gridView);
            //Ali_Mall_V3 监控
            final List<MallHomeCategoryItem> categoryList = itemV3.mCategoryList;
            // The listener is replaced on every bind so it captures the current list, page name
            // and flag.
            gridView.setAfterLayoutListener(((view, position) -> {
                monitorItemView(categoryList, pageNameWithId, fromSecond, view, position);
            }));
            // The adapter keeps the page name and flag from the first bind; later binds only swap
            // its items, so new pageNameWithId or fromSecond values do not reach click logging.
            if(adapter == null){
                adapter = new NavigationAdapter(pageNameWithId, fromSecond);
                adapter.setItems(itemV3.mCategoryList);
                gridView.setAdapter(adapter);
            } else{
                adapter.setItems(itemV3.mCategoryList);
                adapter.notifyDataSetChanged();
            }
        } else{
            DWViewUtils.setViewGone(gridView);
        }
    }

    /**
     * Nothing is logged for positions outside the list or for null entries, such as cells laid out
     * after the list has shrunk.
     */
    private void monitorItemView(List<MallHomeCategoryItem> categoryList, String pageNameWithId, boolean fromSecond,
                                 View view, int position){
        //Ali_Mall_V3 监控
        if (ArrayUtils.inRange(categoryList,position) && categoryList.get(position) != null) {
            aliLog.monitorMallView(view, pageNameWithId,
                    categoryList.get(position).logTrackInfoV2, MallUtils.getExtInfo(fromSecond));
        }
    }

    /**
     * Redraws the cells from the adapter's current items without replacing them.
     */
    public void dataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class NavigationAdapter extends BaseAdapter{
        private List<MallHomeCategoryItem> items = new ArrayList<>();
        private String pageName;
        private boolean trackFlag;

        private NavigationAdapter(String pageName, boolean trackFlag){
            this.pageName = pageName;
            this.trackFlag = trackFlag;
        }

        /**
         * The items are copied into the adapter's own list, so later changes to the caller's list
         * are not seen until setItems is called again.
         */
        public void setItems(List<MallHomeCategoryItem> items){
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * This uses the usual convertView reuse, with the holder kept in the view's tag. A newly
         * inflated cell is forced to columnWidth, and the inner view is given the narrower
         * itemWidth.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            NavigationItemHolder navigationHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate
                        (R.layout.layout_mall_home_page_navigation_item, viewGroup, false);
                navigationHolder = new NavigationItemHolder();
                navigationHolder.navItemView = (MallHomepageNavigationItemView)convertView;
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                if (null != params) {
                    params.width = MallHomePageNavigationHolderV3.this.columnWidth;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    convertView.setLayoutParams(params);
                }
                convertView.setTag(navigationHolder);
            } else {
                navigationHolder = (NavigationItemHolder) convertView.getTag();
            }
            final MallHomeCategoryItem item = items.get(i);
            if(navigationHolder != null && navigationHolder.navItemView != null){
                navigationHolder.navItemView.setInfo(item, itemWidth);
            }
            // The listener is rebound on every call so a recycled view always points at its
            // current item.
            convertView.setOnClickListener((view) -> {
                onItemClick(item, view);
            });
            return convertView;
        }

        /**
         * A null item does nothing. Otherwise the click is logged with the page name and flag
         * fixed when the adapter was created, and then the item's url is opened.
         */
        private void onItemClick(MallHomeCategoryItem item, View view){
            if(item != null){
                //Ali_Mall_V3 监控
                String trackInfo = item.logTrackInfoV2;
                AliAnalytics.logMallV3(pageName, "Click", trackInfo, MallUtils.getExtInfo(trackFlag));
                MallUtils.onQbb6Click(getContext(), item.url);
            }
        }

        class NavigationItemHolder {
            private MallHomepageNavigationItemView navItemView;
        }
    }
}
