/*
 * Shows food categories in a three-column staggered grid, with a full-width search row on top, and
 * opens a tag list or a category search when a cell is tapped. onCreate draws categories already
 * held by TreasuryMgr for type 8 at once, or shows a spinner and requests them when none are held.
 * The "/lib/catagery/items/get" message rebuilds the grid from that store after each refresh.
 * showCategories is the single place that replaces items and feeds the adapter, and the click
 * listener reads the same list.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibCategory;
import com.dw.btime.flutterbtime.FlutterModule;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PgntEatActivity extends BaseActivity {
    private List<BaseItem> items = null;
    private CategoryAdapter adapter;
    private RecyclerListView listView;
    /**
     * View-type codes shared by items and holders: 1 marks the search row and 0 a category cell.
     */
    private static int searchItemType = 1 ;
    private static int categoryItemType = 0 ;
    private int columnWidth ;
    private int itemWidth ;
    private View emptyView;
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pgnt_eat);

        // Each category cell is a third of the screen width, e.g. 1080 px gives 360 px per cell.
        itemWidth  = BTScreenUtils.getScreenWidth(this)/3;
        columnWidth = itemWidth;

        TitleBarV1 titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_pgnt_can_eat);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // onBackClick only calls finish(), so the left title-bar item closes this
                // screen.
                onBackClick();
            }
        });
        BtBottomLineHelper.initTitleBarBottomLineVisible(titleBar.getBtLine());

        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        listView = (RecyclerListView) findViewById(R.id.list_view);
        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3,RecyclerView.VERTICAL);
        listView.setLayoutManager(gridLayoutManager);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // The bounds check is against items, which is the same list the adapter was given
                // in showCategories, so adapter.getItem(position) stays in range.
                if (items != null && position >= 0 && position < items.size()) {
                    BaseItem item = adapter.getItem(position);
                    // Category cells open the tag list for their category, either through the
                    // Flutter route or through the native PgntTagListActivity, depending on the
                    // ConfigSp switch.
                    if (item instanceof  CategoryItem2){
                        CategoryItem2 categoryItem = (CategoryItem2) item;
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Click", categoryItem.logTrackInfoV2);
                        if (ConfigSp.isFlutterOpen()){
                            Map<String,Object> params = new HashMap<>();
                            params.put("title",categoryItem.title);
                            params.put("categoryId",categoryItem.categoryId);
                            Intent intent = FlutterModule.getInstance().buildFlutterActivityIntent(PgntEatActivity.this, "flutter://parent/food_tag_list", params);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(PgntEatActivity.this, PgntTagListActivity.class);
                            intent.putExtra("title", categoryItem.title);
                            intent.putExtra("treasury_cate_id", categoryItem.categoryId);
                            startActivity(intent);
                        }
                    }else if (item.itemType == searchItemType){
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Open_Search", null);
                        Intent intent = SearchContainerActivity.buildIntentToCategorySearch(PgntEatActivity.this, 32);
                        startActivity(intent);
                    }
                }
            }
        });

        // needDailog stays true only when nothing was cached, so the spinner is shown and the
        // first refresh is already sent.
        boolean needDailog = true;
        TreasuryMgr treasuryManager = TreasuryMgr.getInstance();
        List<LibCategory> libCategories = treasuryManager.getCategories(8);
        if (libCategories != null && !libCategories.isEmpty()) {
            setProgressVisible(false);
            showCategories(libCategories);
            needDailog = false;
        }else{
            setProgressVisible(true);
            treasuryManager.refreshCategories(8, -1, -1);
        }
        boolean isExpire = DWApiCacheConfig.isCacheExpired("/lib/catagery/items/get", 8 , 2);
        // With cached categories on screen, a second refresh is sent only if the cache entry has
        // expired. With an empty cache the refresh above is the only one, so no duplicate request
        // is made.
        if(!needDailog) {
            if (isExpire) {
                treasuryManager.refreshCategories(8, -1, -1);
            }
        }
    }

    private void onBackClick(){
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list and drops the item list when the screen is destroyed.
        if(listView != null){
            listView.setAdapter(null);
            adapter = null;
        }

        if(items != null){
            items.clear();
            items = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Fires when a category refresh finishes, whether it worked or failed. It hides the
        // spinner and redraws from whatever TreasuryMgr now holds.
        registerMessageReceiver("/lib/catagery/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                TreasuryMgr treasuryManager = TreasuryMgr.getInstance();
                List<LibCategory> libCategories = treasuryManager.getCategories(8);
                showCategories(libCategories);
                // The network-style empty view replaces the plain one that showCategories just
                // set, but only when the request failed and no categories are held.
                if (isMessageError(msg) && (libCategories == null || libCategories.isEmpty())) {
                    setEmptyVisible(true, true);
                }
            }
        });
    }

    private void setEmptyVisible(boolean isEmpty, boolean net) {
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, isEmpty, net);
    }

    private void setProgressVisible(boolean show) {
        if (progressView == null)
            return;
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new item list on every call instead of editing the old one, so the adapter and the
     * click listener always see one consistent list.
     */
    private void showCategories(List<LibCategory> list){
        List<BaseItem> tmpItems = new ArrayList<>();
        if(list != null){
            int count = list.size();
            for (int i = 0; i < count; i++) {
                LibCategory category = list.get(i);
                // Null entries are skipped, so the list can be shorter than the source.
                if(category == null){
                    continue;
                }
                CategoryItem2 categoryItem = new CategoryItem2(categoryItemType, category);
                // rowEnd marks every third entry by its index in the source list, e.g. i = 2, 5,
                // 8. A skipped null still counts toward that index.
                categoryItem.rowEnd = i % 3 == 2 ? true : false;
                tmpItems.add(categoryItem);
            }
        }

        items = tmpItems;
        // When nothing is left the plain empty view shows and no search row is added, so the grid
        // stays blank.
        if(items.isEmpty()){
            setEmptyVisible(true, false);
        }else{
            setEmptyVisible(false, false);
            // The search row goes in at index 0 only when categories exist, which shifts every
            // category to position i + 1.
            items.add(0,new BaseItem(searchItemType));
        }

        // The adapter is created on the first call and reused afterwards with a full
        // notifyDataSetChanged.
        if(adapter == null){
            adapter = new CategoryAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    class CategoryAdapter extends BaseRecyclerAdapter {
        CategoryAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder baseRecyclerHolder = null;
            LayoutInflater inflater = LayoutInflater.from(PgntEatActivity.this);
            View view = null;
            // The search row keeps its
            // layout's own size, while category cells get a fixed size.
            if(viewType == searchItemType){
                view = inflater.inflate(R.layout.pgnt_eat_search_item_view,
                        parent, false);
                baseRecyclerHolder = new BaseRecyclerHolder(view);
                return baseRecyclerHolder;
            }
            view = inflater.inflate(R.layout.pgnt_eat_item_view,parent,false);

            // Category cells get a fixed size: one third of the screen wide and 94 dp tall.
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, ScreenUtils.dp2px(PgntEatActivity.this,94));
            view.setLayoutParams(lp);

            baseRecyclerHolder = new CategoryHolder(view);

            return baseRecyclerHolder;

        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder,int position) {
            super.onBindViewHolder(holder, position);

            BaseItem item = getItem(position);
            // bindItem sets the icon's display size on the FileItem before the item is passed to
            // the image loader, and the view is then registered for exposure logging.
            if(item != null && holder instanceof CategoryHolder){
                CategoryHolder categoryHolder = (CategoryHolder)holder;
                CategoryItem2 categoryItem = (CategoryItem2)item;
                categoryHolder.bindItem(categoryItem);
                ImageLoaderUtil.loadImage(PgntEatActivity.this, categoryItem.icon, categoryHolder.iconView);
                AliAnalytics.instance.monitorParentView(holder.itemView, getPageNameWithId(), item.logTrackInfoV2);
            }
            // The search row is stretched across all three columns, so the first category starts a
            // new row underneath it.
            if (item != null && item.itemType == searchItemType) {
                if (recyclerView != null && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    if(lp instanceof StaggeredGridLayoutManager.LayoutParams){
                        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)lp;
                        params.setFullSpan(true);
                    }
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
        }
    }


    /**
     * Holds the title and icon views of one category cell.
     */
    static class CategoryHolder extends BaseRecyclerHolder {
        public ImageView iconView;
        public TextView titleView;

        CategoryHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title_tv);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }

        protected void bindItem(CategoryItem2 categoryItem) {

            // An empty title sets "" so that a recycled cell does not keep the previous category's
            // text.
            if(!TextUtils.isEmpty(categoryItem.title)){
                titleView.setText(categoryItem.title);
            }else{
                titleView.setText("");
            }

            FileItem fileItem = categoryItem.icon;
            if(fileItem != null){
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_top_icon_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_top_icon_height);
            }

        }
    }


    /**
     * View model for one category cell, copied from a library Category.
     */
    static class CategoryItem2 extends BaseItem {
        public boolean rowEnd;
        public String title;
        public FileItem icon;
        public String picture;
        public int categoryId;

        CategoryItem2(int viewType, Category category) {
            super(viewType);

            if(category != null){
                logTrackInfoV2 = category.getLogTrackInfo();
                title = category.getName();
                picture = category.getPicture();
                // categoryId stays 0 when the category has no id.
                if(category.getId() != null) {
                    categoryId = category.getId().intValue();
                }
                // The icon FileItem is built from the view type, 0, and the current time as a
                // string, and its data is set to the category's picture.
                icon = new FileItem(viewType, 0,
                        String.valueOf(System.currentTimeMillis()));
                icon.setData(picture);
            }
        }
    }
    @Override
    public String getPageName() {
        return "Lib_Food_Main";
    }
}
