/*
 * Shows a scrollable, paged list of foods for the category id passed in the launching intent.
 * onCreate shows any foods TreasuryMgr already holds for that category, then requests the first
 * page. Every answer arrives through the "/lib/food/get/by/category" message. There, the
 * response's requestId is compared with pendingRequestId to decide whether the page replaces the
 * list (showFoods) or extends it (appendFoods). The shared state is mItems, the adapter and
 * pendingRequestId. mItems holds food rows (itemType 1) plus, when a page had at least 20 entries,
 * one trailing load-more row (itemType 0). Coming back from a food's detail page copies its liked
 * state and comment count into the matching row.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibFoodListRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.adapter.holder.FoodViewHolder;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class PgntTagListActivity extends BTListBaseActivity {
    private RecyclerListView listView;
    private FoodListAdapter adapter;

    private String title;
    private int cateId;
    /**
     * Zero means no load-more request is in flight; loadMore stores the id returned by
     * requestFoodsByCid here, and the message handler resets it to 0 when the answer with that id
     * arrives.
     */
    private long pendingRequestId = 0;
    /**
     * Thumbnail size in pixels, read once in onCreate and written into each food's first FileItem
     * at bind time before its image loads.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_width);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_height);
        // Falls back to -1 when the intent has no category extra; the value is still used for
        // every cache lookup and request.
        cateId = getIntent().getIntExtra("treasury_cate_id", -1);
        title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_pgnt_eat_list);
        initViews();

        TreasuryMgr mgr = TreasuryMgr.getInstance();
        // Cached foods for this category; onBTMore makes the same call to count how many foods are
        // already loaded.
        List<LibFood> libFoods = mgr.getFoods(8,cateId);
        // With a non-empty cache the list appears at once without a spinner; otherwise the
        // progress view stays up until the first response hides it.
        if(libFoods != null && !libFoods.isEmpty()){
            IdeaViewUtils.setViewGone(mProgress);
            IdeaViewUtils.setViewGone(mEmpty);
            showFoods(libFoods);
        } else {
            IdeaViewUtils.setViewVisible(mProgress);
        }
        // The returned request id is not stored, so when the answer arrives loadFinish is false
        // and the page goes through showFoods as a full refresh.
        mgr.requestFoodsByCid(cateId, 0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and drops the item list; the message handler and onActivityResult
        // both check mItems for null before using it.
        mDestroy = true;
        if (listView != null) {
            listView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        mgr.requestFoodsByCid(cateId, 0, true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/food/get/by/category", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A message with no Bundle keeps requestId at 0, which can never count as a
                // load-more answer because loadFinish also needs pendingRequestId to be non-zero.
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                // Hidden on every answer, success or failure, so a first load that fails does not
                // leave the spinner showing.
                IdeaViewUtils.setViewGone(mProgress);
                // true when this response belongs to the pending load-more request
                boolean loadFinish = pendingRequestId != 0 && pendingRequestId == requestId;
                // Refresh answers stop the pull-to-refresh animation; a load-more answer instead
                // clears pendingRequestId so the next onBTMore may send a new request.
                if (!loadFinish) {
                    if (mUpdateBar != null) {
                        mUpdateBar.finishRefresh();
                    }
                } else {
                    pendingRequestId = 0;
                }
                boolean isOk = isMessageOK(msg);
                if (isOk) {
                    LibFoodListRes res = (LibFoodListRes)msg.obj;
                    List<LibFood> list = null;
                    if (res != null) {
                        list = res.getList();
                    }
                    boolean hasMore = false;
                    // A page of exactly 20 or more foods is taken to mean more exist. For example,
                    // 20 entries add a load-more row, while 19 entries mark the last food as the
                    // bottom row and add none.
                    if (list != null && list.size() >= 20) {
                        hasMore = true;
                    }
                    if (loadFinish) {
                        appendFoods(list, hasMore);
                    } else {
                        showFoods(list);
                    }
                } else {
                    // On failure with nothing shown, the empty state is displayed (second argument
                    // true, unlike the false used after a successful empty load). With rows
                    // already shown, a failed load-more calls appendFoods(null, false), which only
                    // removes the load-more row.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    } else {
                        if (loadFinish) {
                            appendFoods(null, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return carries updated liked and comment data.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB && data != null){
            int id = data.getIntExtra("treasury_item_id",0);
            boolean liked = data.getBooleanExtra("treasury_item_liked",false);
            // -1 signals that no comment count came back, so the row keeps its current count while
            // liked is always overwritten.
            int commentNum = data.getIntExtra("treasury_item_comment_num",-1);
            if(mItems != null){
                for(int i = 0; i < mItems.size(); i++){
                    BaseItem item = mItems.get(i);
                    // Only food rows are checked; the loop stops at the first row whose foodId
                    // matches and redraws the whole list.
                    if(item != null && item.itemType == 1){
                        try {
                            TreasuryFoodItem dkInfoItem = (TreasuryFoodItem) item;
                            if(dkInfoItem.foodId == id){
                                dkInfoItem.liked = liked;
                                if(commentNum != -1){
                                    dkInfoItem.commentNum = commentNum;
                                }
                                if(adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        } catch (Exception e){

                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                // Double-tapping the title scrolls the list back to its first row.
                IdeaViewUtils.moveRecyclerListViewToTop(listView);
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                logTrack("Open_Search", null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(PgntTagListActivity.this, 32);
                startActivity(intent);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        // Makes this activity the refresh listener, so pulling the bar calls onDoRefresh.
        mUpdateBar.setRefreshListener(this);
        listView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            // Passes the number of foods TreasuryMgr currently holds (0 if none) as the second
            // argument of the request. For example, 40 cached foods lead to
            // requestFoodsByCid(cateId, 40, false).
            @Override
            public void onBTMore() {
                int count = 0;
                TreasuryMgr mgr = TreasuryMgr.getInstance();
                List<LibFood> list = mgr.getFoods(8,cateId);
                if (list != null && list.size() > 0) {
                    count = list.size();
                }
                loadMore(count);
            }
        });
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The position comes from the view and may not match the current list after a
                // refresh, so it is checked against mItems first.
                if(mItems == null || position < 0 || position >= mItems.size()){
                    return;
                }
                BaseItem item = mItems.get(position);
                // Taps on the load-more row (itemType 0) or on empty slots do nothing.
                if(item == null || item.itemType != 1){
                    return;
                }
                TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                logTrack("Click", foodItem.logTrackInfoV2);
                // Opens the food's url with the treasury request code, so onActivityResult can
                // later apply the liked state and comment count returned from that page.
                onQbb6Click(foodItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
            }
        });
    }

    private void onBackClick() {
        finish();
    }

    private void loadMore(int pageSize) {
        // only one load-more request at a time
        if(pendingRequestId == 0){
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            pendingRequestId = mgr.requestFoodsByCid(cateId, pageSize, false);
        }
    }

    /**
     * Rebuilds mItems from a full page. A food whose foodId already has a row reuses that
     * TreasuryFoodItem, updated from the new data, and removes it from the old list so later
     * matches cannot pick it again. Foods without a match get a new row; null foods are skipped.
     */
    private void showFoods(List<LibFood> list) {
        List<BaseItem> newList = new ArrayList<BaseItem>();
        int id = 0;
        if(list != null){
            boolean hasMore = false;
            if(list.size() >= 20){
                hasMore = true;
            }

            for(int i = 0; i < list.size(); i++){
                LibFood food = list.get(i);
                if(food != null){
                    if(food.getId() != null){
                        id = food.getId();
                    }
                    TreasuryFoodItem folkInfoItem = null;
                    if(mItems != null){
                        for(int j = 0; j < mItems.size(); j++){
                            BaseItem item = mItems.get(j);
                            if(item != null && item.itemType == 1){
                                TreasuryFoodItem item1 = (TreasuryFoodItem) item;
                                if(item1.foodId == id){
                                    folkInfoItem = item1;
                                    folkInfoItem.update(food);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(folkInfoItem == null){
                        folkInfoItem = new TreasuryFoodItem(1, food);
                    }
                    // Only the final food of a page with no more data is flagged as the bottom
                    // row; every other row is explicitly reset, because reused items may carry an
                    // old flag.
                    if(!hasMore && i == list.size() - 1){
                        folkInfoItem.isBottom = true;
                    } else {
                        folkInfoItem.isBottom = false;
                    }
                    newList.add(folkInfoItem);
                }
            }
            if(hasMore){
                BaseItem moreItem = new BaseItem(0);
                newList.add(moreItem);
            }
        }
        // The old list is replaced wholesale, so rows absent from this page disappear; a null or
        // all-null page leaves an empty list and shows the empty view.
        mItems = newList;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first data delivery and reused after that with a full
        // redraw.
        if (adapter == null) {
            adapter = new FoodListAdapter(listView);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Extends the list with a load-more page. No matching against existing foodIds is done, unlike
     * showFoods.
     */
    private void appendFoods(List<LibFood> list, boolean hasMore){
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // Searches from the end and removes only the last itemType 0 row, which is the
            // load-more row added by the previous page.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibFood food = list.get(i);
                if (food != null) {
                    TreasuryFoodItem feedItem = new TreasuryFoodItem(1, food);
                    if (!hasMore && i == list.size() - 1) {
                        feedItem.isBottom = true;
                    } else {
                        feedItem.isBottom = false;
                    }
                    mItems.add(feedItem);
                }
            }
            // A new load-more row is added only when a list came back and had at least 20 entries.
            // A failed load passes null and false, so the list ends without one and the footer
            // disappears.
            if (hasMore) {
                BaseItem moreItem = new BaseItem(0);
                mItems.add(moreItem);
            }
        }

        if (adapter == null) {
            adapter = new FoodListAdapter(listView);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void logTrack(String action, String extra1) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, extra1);
    }

    @Override
    public String getPageName() {
        return "Lib_Food_List";
    }

    /**
     * View type 1 inflates the food row; any other type inflates the load-more footer, fixed at
     * 42dp tall and full width.
     */
    class FoodListAdapter extends BaseRecyclerAdapter {
        FoodListAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflator = LayoutInflater.from(PgntTagListActivity.this);
            if (viewType == 1) {
                View itemView = inflator.inflate(R.layout.pgnt_food_item_view, parent, false);
                return new FoodViewHolder(itemView);
            } else {
                View itemView = inflator.inflate(R.layout.list_load_more, parent, false);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(PgntTagListActivity.this, 42.0f)));
                return new RecyclerMoreHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // The base adapter binds first; food rows are then filled only when both the holder
            // and the item are of the food types.
            super.onBindViewHolder(holder, position);
            BaseItem item = getItem(position);
            if (holder instanceof FoodViewHolder) {
                if (item instanceof TreasuryFoodItem) {
                    TreasuryFoodItem dkInfoItem = (TreasuryFoodItem) item;
                    FoodViewHolder imageViewHolder = (FoodViewHolder) holder;
                    imageViewHolder.setInfo(dkInfoItem);
                    FileItem fileItem = null;
                    // Only the first file of a food is shown, with its index and display size set
                    // before the image is requested.
                    if(dkInfoItem.fileItemList != null && !dkInfoItem.fileItemList.isEmpty()){
                        fileItem = dkInfoItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.displayWidth = itemWidth;
                        fileItem.displayHeight = itemHeight;
                    }
                    // Clears the recycled thumbnail so an old image is not visible while the new
                    // one loads.
                    imageViewHolder.setThumb(null);
                    ImageLoaderUtil.loadImage(PgntTagListActivity.this, fileItem, imageViewHolder.getThumb());
                    String logInfo = BaseItem.getLogTrackInfo(item);
                    List<AdTrackApi> adTrackApis = BaseItem.getAdTrackApiList(item);
                    // Registers the row view for exposure tracking with this page's name, the
                    // item's log info and its ad tracking APIs.
                    AliAnalytics.instance.monitorParentView(holder.itemView, getPageNameWithId(), logInfo, adTrackApis);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);

        }
    }
}
