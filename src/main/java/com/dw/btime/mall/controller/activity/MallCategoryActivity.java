/*
 * Shows a two-column mall category page: a search bar, optional category navigation and
 * recommendation blocks, then titled sections of goods that page in as the user scrolls.
 * initDataV1 sends the first category request, and the reply handler rebuilds the whole item list
 * in fillCategoryData. Load-more replies feed appendMoreData or removeLoadingItem, and both share
 * the paging cursor (startId, startIndex, hasMoreData) and the column counters with addMoreItems.
 * Each request stores the id that MallMgr returns, so a reply is handled only when its id matches
 * the pending one. The cart badge is refreshed from the cached count on resume and from
 * goods-count messages.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.dto.mall.HomepageCategoryDataRes;
import com.dw.btime.dto.mall.HomepageCategoryMoreDataRes;
import com.dw.btime.dto.mall.HomepageMoreItemData;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallCategoryAdapter;
import com.dw.btime.mall.helper.BannerCartHelper;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.item.NavigationItem;
import com.dw.btime.mall.item.RecommendItem;
import com.dw.btime.mall.item.SearchItem;
import com.dw.btime.mall.item.TitleItem;
import com.dw.btime.mall.mgr.MallCategoryDataMgr;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class MallCategoryActivity extends BTListBaseActivity {
    private long categoryId;
    private String title;
    private View cartView;
    private TextView cartCountView;
    private View emptyView;
    private MallCategoryAdapter adapter;
    /**
     * Number of goods items placed in the two-column grid so far; each section title rounds it up
     * to even, so the next goods item starts in the left column.
     */
    private int columnItemCount = 0;
    /**
     * 0 means no category request is pending; otherwise it holds the id MallMgr returned, which
     * the reply must carry to be handled.
     */
    private int categoryRequestId = 0;
    /**
     * Same rule as categoryRequestId, but for load-more requests; it must go back to 0 before
     * requestMoreData will send another.
     */
    private int moreRequestId = 0;
    /**
     * Paging cursor from the last server reply, sent back unchanged with the next load-more;
     * removeLoadingItem sets it to null when a reply carries no data.
     */
    private Integer startId;
    private Integer startIndex;
    private boolean hasMoreData;
    /**
     * True until the more-data section gets its top spacing, either from a section title marked
     * isFirst or from the coloured divider that fillCategoryData inserts.
     */
    private boolean needTopDivider = true;
    /**
     * Counts the goods items flagged isFirst, up to two; if exactly one was flagged, a gap item
     * (type 9) fills the right column and the count moves to 2, so that gap is added only once.
     */
    private int firstItemCount = 0;
    private BannerCartHelper bannerCartHelper;
    private View floatBannerView;

    /**
     * The extra keys "cid" and "title" must match the ones read back in initIntent.
     */
    public static Intent buildIntent(Context context, long cid, String title) {
        Intent intent = new Intent(context, MallCategoryActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the locally cached cart count, so the badge is correct before any goods-count
        // message arrives.
        updateCartCount(MallSp.getInstance().getMallCartCount());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerCartHelper != null) {
            bannerCartHelper.unBind();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_mall_category;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent == null) {
            return;
        }
        // -1 marks a missing category; the request methods then send null instead of an id.
        categoryId = intent.getLongExtra("cid", -1L);
        title = intent.getStringExtra("title");
        pageExtInfo.put("pageitemId", String.valueOf(categoryId));
    }

    @Override
    public void initViewsV1() {
        initTitleBar();

        mItems = new ArrayList<>();

        floatBannerView = findViewById(R.id.float_banner_cart_view);
        mRecyclerView = findViewById(R.id.list);
        cartView = findViewById(R.id.cart_view);
        cartCountView = findViewById(R.id.cart_count);
        emptyView = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        adapter = new MallCategoryAdapter(mRecyclerView, mItems,
                this, getPageNameWithId(),
                categoryId);
        // Two spans per row; the span lookup below lets only goods and gap items share a row, and
        // every other item fills the whole width.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    int type = adapter.getItemViewType(position);
                    // goods items (4) and the gap item (9) take one column each
                    return type == 4 ||
                            type == 9
                            ? 1 : 2;
                }
                return 0;
            }
        });
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(manager);
        // Keeps up to 12 recycled goods-item views (view type 4), because that type makes up most
        // of a long grid.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(4, 12);
        mRecyclerView.setAdapter(adapter);
        initListeners();
    }

    @Override
    public void initDataV1() {
        // The helper is created here and unbound in onDestroy; its float-banner clicks go through
        // the same qbb6 handling as item clicks.
        bannerCartHelper = new BannerCartHelper(this, getPageNameWithId());
        bannerCartHelper.bind(floatBannerView, new BannerCartHelper.OnFloatBannerClickListener() {
            @Override
            public void onFloatBannerClick(String qbb6) {
                onQbb6Click(qbb6);
            }
        });
        requestCategoryData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/goods/count",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        handleGoodsCount(msg);
                    }
                });
        registerMessageReceiver("/mall/homepage/category/level2/data/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        handleCategoryMessage(msg);
                    }
                });
        registerMessageReceiver("/mall/homepage/category/level2/moreData/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // A reply with no request id, or with one other than the pending
                        // moreRequestId, is stale and is ignored.
                        Bundle bundle = message.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        if (requestId == 0) {
                            return;
                        }
                        if (moreRequestId != requestId) {
                            return;
                        }
                        // Cleared before the reply is processed, so a later scroll or retry tap
                        // can send the next page request.
                        moreRequestId = 0;
                        if (isMessageOK(message)) {
                            HomepageCategoryMoreDataRes data =
                                    (HomepageCategoryMoreDataRes) message.obj;
                            if (data != null) {
                                appendMoreData(data);
                            } else {
                                // A successful reply with no body ends paging:
                                // removeLoadingItem(false) drops the footer and clears the cursor.
                                removeLoadingItem(false);
                            }
                        } else {
                            // On failure the cursor is kept, so the retry footer that
                            // removeLoadingItem may add can ask for the same page again.
                            removeLoadingItem(true);
                        }
                    }
                });
    }

    private void handleGoodsCount(Message msg) {
        if (isMessageOK(msg)) {
            MallGoodsCountRes data = (MallGoodsCountRes) msg.obj;
            // A missing body counts as zero, which hides the badge.
            updateCartCount(data != null ? V.ti(data.getCount()) : 0);
        }
    }

    /**
     * Handles the first-page reply with the same request-id matching as load-more; a failed reply
     * or an empty body both end in the empty state.
     */
    private void handleCategoryMessage(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);
        if (requestId == 0) {
            return;
        }
        if (categoryRequestId != requestId) {
            return;
        }
        categoryRequestId = 0;
        // Moves the page out of the loading state that requestCategoryData set with setState(1,
        // ...).
        setState(0, false, false, false);
        if (isMessageOK(msg)) {
            HomepageCategoryDataRes data = (HomepageCategoryDataRes) msg.obj;
            if (data != null) {
                fillCategoryData(data);
                // The float banner is made visible only when the reply carries one; the helper is
                // given the value either way.
                if (data.getFloatedBanner() != null) {
                    DWViewUtils.setViewVisible(floatBannerView);
                }
                if (bannerCartHelper != null) {
                    bannerCartHelper.loadFloatBanner(data.getFloatedBanner());
                }
                return;
            }
        }
        showEmptyState(false);
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick(v);
            }
        });
    }

    /**
     * 左上角按钮监听
     */
    private void onBackClick(View view) {
        close();
    }

    private void initListeners() {
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCart(view);
            }
        });
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                requestMoreData();
            }

            @Override
            public void onUpMore() {

            }
        });

        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against click positions that no longer exist after items were removed or
                // inserted.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // Type 4 is a goods cell, 5 the search bar and 7 the retry footer that
                // removeLoadingItem adds when the network is down; tapping the footer retries the
                // same page.
                switch (item.itemType) {
                    case 4:
                        if (item instanceof MallHomeGoodsItem) {
                            MallHomeGoodsItem goodsItem = (MallHomeGoodsItem) mItems.get(position);
                            if (goodsItem != null && !TextUtils.isEmpty(goodsItem.innerUrl)) {
                                MallCategoryActivity.this.onQbb6Click(goodsItem.innerUrl);
                                MallCategoryActivity.this.logEvent12("Click",
                                        goodsItem.logTrackInfoV2);
                            }
                        }
                        break;
                    case 5:
                        if (item instanceof SearchItem) {
                            SearchItem itemSearch = (SearchItem) item;
                            if (!TextUtils.isEmpty(itemSearch.searchQbb6Url)) {
                                onQbb6Click(itemSearch.searchQbb6Url);
                            } else {
                                // With no search link from the server, the native search screen
                                // opens instead.
                                MallCrazyBuySearchActivity.startActivity(MallCategoryActivity.this,
                                        null, 0);
                            }
                            logEvent12("Open_Search", null);
                        }
                        break;
                    case 7:
                        requestMoreData();
                        break;
                }
            }
        };
        mRecyclerView.setItemClickListener(DWViewUtils.createInternalRecycleClickListener(listener));

        // Clicks on the adapter's nested grid cells come back through this callback instead of the
        // item click listener above.
        adapter.setOnGridViewItemClick((innnerUrl, logTrackInfo) -> onGridItemClick(innnerUrl, logTrackInfo));
    }

    private void openCart(View view) {
        startActivity(new Intent(this, MallGoodsCartActivity.class));
        logEvent12("Open_Cart", null);
    }


    private void onGridItemClick(String innnerUrl, String logTrackInfo) {
        if (!TextUtils.isEmpty(innnerUrl)) {
            onQbb6Click(innnerUrl);
            logEvent12("Click", logTrackInfo);
        }
    }


    /**
     * Shows the max-count string above 99 and hides the badge for zero or negative counts; for
     * example 150 shows that string and 0 hides the view.
     */
    private void updateCartCount(int count) {
        if (cartCountView == null) {
            return;
        }
        if (count > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(
                    count > 99
                            ? getString(R.string.str_mall_cart_count_max)
                            : String.valueOf(count));
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }

    /**
     * The pending-id check stops a second first-page request while one is already in flight.
     */
    private void requestCategoryData() {
        if (categoryRequestId == 0) {
            Long categoryId = this.categoryId != -1L
                    ? categoryId = this.categoryId : null;
            categoryRequestId = MallMgr.getInstance()
                    .requestMallCategoryDetailData(categoryId);
            setState(1, false, true,
                    false);
        }
    }


    /**
     * Sends nothing while a page request is pending or after the server has reported that no more
     * data exists.
     */
    private void requestMoreData() {
        if (moreRequestId == 0 && hasMoreData) {
            Long categoryId = this.categoryId != -1L
                    ? categoryId = this.categoryId : null;
            moreRequestId = MallMgr.getInstance()
                    .requestMallCategoryMoreData(
                            categoryId,
                            startId, startIndex);
        }
    }

    /**
     * Rebuilds the list from scratch, so every layout counter and the paging cursor are reset
     * first, and appended pages continue from those values.
     */
    private void fillCategoryData(HomepageCategoryDataRes data) {
        mItems.clear();
        needTopDivider = true;
        firstItemCount = 0;
        startId = data.getStartId();
        startIndex = data.getStartIndex();
        hasMoreData = data.isLoadMore();
        columnItemCount = 0;
        // When navigation, recommendation and goods data are all empty, only the empty view is
        // shown and no items are added.
        if (isEmptyList(data.getCategoryList()) && isEmptyList(data.getMoreDataList())
                && (data.getItems() == null || isEmptyList(data.getItems().getGoodsList()))) {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true, false);
            return;
        }
        // A null hasCart is treated as false, which hides the cart button.
        Boolean hasCar = data.getHasCart();
        if (hasCar != null && hasCar) {
            DWViewUtils.setViewVisible(floatBannerView);
            DWViewUtils.setViewVisible(cartView);
        } else {
            DWViewUtils.setViewGone(cartView);
        }
        // The search bar is always the first item of a non-empty page.
        SearchItem searchItem = new SearchItem(5,
                data.getKeyword(),
                data.getSearchQbb6Url());
        mItems.add(searchItem);
        NavigationItem navigationItem = MallCategoryDataMgr.generateNavigationItem(data.getCategoryList());
        if (navigationItem != null) {
            mItems.add(navigationItem);
            mItems.add(new DivItem(8, BTScreenUtils.dp2px(this, 10.0f), 0));
        }
        RecommendItem recommendItem = MallCategoryDataMgr.generateRecommendItem(data.getItems());
        if (recommendItem != null) {
            mItems.add(recommendItem);
            mItems.add(new DivItem(8, BTScreenUtils.dp2px(this, 10.0f), 0));
        }
        // Marks where the more-data section starts, so the top divider can be inserted before it
        // after the section is built.
        int addStartIndex = mItems.size();
        addMoreItems(data.getMoreDataList());
        // Reached only when addMoreItems did not give a title isFirst, for example when the
        // section starts with goods or is empty; a leading title takes the top spacing itself.
        if (needTopDivider) {
            mItems.add(addStartIndex, new DivItem(8, BTScreenUtils.dp2px(this, 10.0f),
                    getResources().getColor(R.color.bg_card_item)));
            needTopDivider = false;
        }
        if (hasMoreData) {
            // Type 6 is the load-more footer; appendMoreData and removeLoadingItem take it off the
            // end before adding or ending pages.
            mItems.add(new BaseItem(6));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 显示空页
     */
    private void showEmptyState(boolean isLoadMroe) {
        if (isLoadMroe) {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true,
                    false);
        } else {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true,
                    true);
        }
    }

    /**
     * Appends one page only when the list already has items, so a reply arriving after an empty
     * first page is dropped.
     */
    private void appendMoreData(HomepageCategoryMoreDataRes data) {
        if (mItems != null && !mItems.isEmpty()) {
            startId = data.getStartId();
            startIndex = data.getStartIndex();
            hasMoreData = data.isLoadMore();
            BaseItem lastItem = mItems.get(mItems.size() - 1);
            // A trailing footer (6 or 7) is removed first so new goods follow the last real item.
            // Example: 20 items with the footer at 19; after the removal the size is 19,
            // notifyItemRemoved(19) matches the removed slot, and 6 goods plus a new footer give
            // notifyItemRangeInserted(19, 7).
            if (lastItem != null && (lastItem.itemType == 6
                    || lastItem.itemType == 7)) {
                mItems.remove(mItems.size() - 1);
                if (adapter != null) {
                    adapter.notifyItemRemoved(mItems.size());
                }
            }
            int addIndex = mItems.size();
            addMoreItems(data.getMoreDataList());
            if (hasMoreData) {
                mItems.add(new BaseItem(6));
            }
            if (adapter != null) {
                adapter.notifyItemRangeInserted(addIndex, mItems.size() - addIndex);
            }
        }
    }

    /**
     * Takes off the last footer found scanning from the end, either loading (6) or retry (7), and
     * stops after the first match.
     */
    private void removeLoadingItem(boolean isError) {
        if (mItems == null) {
            return;
        }
        if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && BaseItem.isAnyType(item,
                        6,
                        7)) {
                    mItems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        // On error a retry footer is added only when the list is non-empty and the network is
        // down; otherwise no footer remains, although the cursor is kept.
        if (isError) {
            int addIndex = mItems.size();
            if (!mItems.isEmpty()) {
                if (!NetWorkUtils.networkIsAvailable(this)) {
                    mItems.add(new BaseItem(7));
                    if (adapter != null) {
                        adapter.notifyItemInserted(addIndex);
                    }
                }
            }
        } else {
            // Clearing the cursor and hasMoreData stops requestMoreData from sending any further
            // pages.
            startIndex = null;
            startId = null;
            hasMoreData = false;
        }
    }

    /**
     * Turns server entries into grid items: generateMoreDataItem returns either a section
     * TitleItem or a list whose goods items are flattened into the grid, and anything else is
     * skipped.
     */
    private void addMoreItems(List<HomepageMoreItemData> moreDataList) {
        if (moreDataList != null && !moreDataList.isEmpty()) {
            for (HomepageMoreItemData itemData : moreDataList) {
                Object obj = MallCategoryDataMgr.generateMoreDataItem(itemData);
                if (obj != null) {
                    if (obj instanceof TitleItem) {
                        if (needTopDivider) {
                            ((TitleItem) obj).isFirst = true;
                            needTopDivider = false;
                        }
                        // Rounds the count up to even so the goods after a title start in the left
                        // column; for example, a count of 3 becomes 4, and the next goods item
                        // gets checkShowLeft true.
                        if (columnItemCount % 2 == 1) {
                            columnItemCount++;
                        }
                        // If only one goods item stood before this title, a gap item is added so
                        // that goods item does not share its row with the title.
                        if (firstItemCount == 1) {
                            firstItemCount++;
                            mItems.add(new BaseItem(9));
                        }
                        mItems.add((TitleItem) obj);
                    }
                    if (obj instanceof ArrayList) {
                        ArrayList list = (ArrayList) obj;
                        for (int i = 0; i < list.size(); i++) {
                            Object childItem = list.get(i);
                            if (childItem instanceof MallHomeGoodsItem) {
                                MallHomeGoodsItem item = (MallHomeGoodsItem) childItem;
                                // Only the first two goods items of the page are flagged isFirst,
                                // which fills the first grid row.
                                if (firstItemCount < 2) {
                                    item.isFirst = true;
                                    firstItemCount++;
                                }
                                // Even counts mark the left column, so checkShowLeft alternates
                                // true, false, true as items are added.
                                item.checkShowLeft = columnItemCount % 2 == 0;
                                columnItemCount++;
                                mItems.add(item);
                            }

                        }

                    }
                }
            }
            // Handles a list that ends after a single first goods item, adding the gap that a
            // following title would otherwise have added.
            if (firstItemCount == 1) {
                firstItemCount++;
                mItems.add(new BaseItem(9));
            }

        }
    }

    private boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 退出页面
     */
    private void close() {
        finish();
    }

    /**
     * Every analytics event from this page is tagged with the page name and id; logTrackInfo may
     * be null.
     */
    private void logEvent12(String event, String logTrackInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), event, logTrackInfo);
    }

    @Override
    public String getPageName() {
        return "Mall_Category";
    }


}
