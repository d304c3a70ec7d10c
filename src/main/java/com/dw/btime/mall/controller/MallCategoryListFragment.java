/*
 * Shows one second-level mall category's goods in a two-column grid that loads page by page. Goods
 * come either preloaded through the six-argument setInitData and shown in onActivityCreated, or
 * from requestMoreCategoryData. Its reply arrives as a "/mall/homepage/category/items/get"
 * message, matched against pendingRequestId. showCategoryItems appends items to the list the
 * adapter also holds, keeping a header at the top and a trailing loading item while more pages
 * exist. showLoadError swaps that tail for an error item or shows the empty view. setInitData must
 * run before the view is created, since the lifecycle methods read its fields.
 */
package com.dw.btime.mall.controller;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.dto.mall.HomepageCategoryItemRes;
import com.dw.btime.dto.mall.MallHomeGoods;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallCategoryLevel2Adapter;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.mgr.MallCategoryDataMgr;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class MallCategoryListFragment extends BaseFragment {
    /**
     * The adapter holds this same list. Every change here is followed by a matching notify call so
     * the adapter stays in step.
     */
    private List<BaseItem> items;
    private RecyclerListView listView;
    private MallCategoryLevel2Adapter adapter;
    private View emptyView;
    private View progressView;
    private long categoryId;
    private long parentId;
    private int startIndex;
    private boolean loadMore;
    private boolean hasPreloadedData;
    private boolean topPadding;
    private List<MallHomeGoods> preloadedGoods;
    /**
     * 0 means no request is in flight. Only then does requestMoreCategoryData send a new request.
     */
    private int pendingRequestId = 0;
    private int headerCount = 0;//number of goods marked as first row
    private int goodsIndex =  0;//running goods count, decides left/right column

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation so a recreated view starts with an empty list and both
        // counters at zero.
        items = new ArrayList<BaseItem>();
        headerCount = 0;
        goodsIndex = 0;
        return inflater.inflate(R.layout.layout_mall_category_level2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (RecyclerListView) findViewById(R.id.list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Types 4 and 9 get span 1, half a row. All others, such as header 8, loading 6 and error
        // 7, get span 2, a full row. Before the adapter exists the span is 0.
        GridLayoutManager.SpanSizeLookup getSpanSize = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    int viewType = adapter.getItemViewType(position);
                    // goods items (4) and the single-line space (9) take half a row
                    boolean showLoading = viewType == 4
                            || viewType == 9;
                    return showLoading ? 1 : 2;
                }
                return 0;
            }
        };
        gridLayoutManager.setSpanSizeLookup(getSpanSize);
        listView.setClipToPadding(false);
        // Top padding is 12dp only when requested; bottom is always 3dp. clipToPadding false lets
        // items scroll through the padding.
        if (topPadding) {
            listView.setPadding(0, BTScreenUtils.dp2px(getContext(), 12.0F), 0, BTScreenUtils.dp2px(getContext(), 3.0F));
        } else {
            listView.setPadding(0, BTScreenUtils.dp2px(getContext(), 0.0F), 0, BTScreenUtils.dp2px(getContext(), 3.0F));
        }
        listView.setItemAnimator(null);
        listView.setLayoutManager(gridLayoutManager);
        adapter = new MallCategoryLevel2Adapter(listView, items, getContext(), getPageNameWithId(), parentId);
        listView.setAdapter(adapter);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against a click position that no longer matches the list after items were
                // removed.
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem baseItem = items.get(position);
                switch (baseItem.itemType) {
                    case 4: {
                        if (items.get(position) instanceof MallHomeGoodsItem) {
                            MallHomeGoodsItem mallHomeGoodsItem = ((MallHomeGoodsItem)items.get(position));
                            if (mallHomeGoodsItem != null
                                    && !TextUtils.isEmpty(mallHomeGoodsItem.innerUrl)) {
                                onQbb6Click(mallHomeGoodsItem.innerUrl);
                                AliAnalytics.logMallV3(getPageNameWithId(), "Click", baseItem.logTrackInfoV2);
                            }
                        }
                    }
                    break;
                    // Tapping the error item (7) retries the next page. The call does nothing if a
                    // request is still pending.
                    case 7: {
                        requestMoreCategoryData();
                    }
                    break;
                }
            }
        });

        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                requestMoreCategoryData();
            }

            @Override
            public void onUpMore() { }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tags page analytics with this category id.
        pageExtInfo.put("pageitemId", String.valueOf(categoryId));
        // Wraps the preloaded goods in a response object so they go through the same
        // showCategoryItems path as a server reply.
        if (hasPreloadedData) {
            HomepageCategoryItemRes res = new HomepageCategoryItemRes();
            res.setStartIndex(startIndex);
            res.setLoadMore(loadMore);
            res.setGoodsList(preloadedGoods);
            showCategoryItems(res);
        } else {
            requestMoreCategoryData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching first keeps the list from calling into an adapter that is about to be
        // destroyed.
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/homepage/category/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Drops replies with no request id and replies to any request other than this
                // fragment's own. Other fragments listening on the same path then leave this list
                // alone.
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                if (pendingRequestId != requestId) return;
                DWViewUtils.displayLoading(progressView, false);
                // Clearing the id lets the next page be requested.
                pendingRequestId = 0;
                if (isMessageOK(message)) {
                    HomepageCategoryItemRes res = (HomepageCategoryItemRes)message.obj;
                    // A successful reply with no body counts as an empty result, not a network
                    // error.
                    if (res == null) {
                        showLoadError(false);
                        return;
                    }
                    showCategoryItems(res);
                } else {
                    showLoadError(true);
                }
            }
        });
    }

    @Override
    public String getPageNameWithId() {
        if (getActivity() != null
                && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getPageNameWithId();
        }
        return null;
    }

    /**
     * No-preload setup: onActivityCreated will request the first page.
     */
    public void setInitData(long categoryId, long parentId, boolean topPadding) {
        this.categoryId = categoryId;
        this.parentId = parentId;
        this.hasPreloadedData = false;
        this.topPadding = topPadding;
    }

    public void setInitData(long categoryId, long parentId, int startIndex, boolean loadMore, boolean topPadding, List<MallHomeGoods> preloadedGoods) {
        this.categoryId = categoryId;
        this.parentId = parentId;
        this.startIndex = startIndex;
        this.loadMore = loadMore;
        this.hasPreloadedData = true;
        this.topPadding = topPadding;
        this.preloadedGoods = preloadedGoods;
    }

    /**
     * At most one request is in flight at a time. The spinner shows only on the first load; later
     * pages show the trailing loading item instead. Each of the three values that equals -1 is
     * sent as null. The returned id is kept to match the reply.
     */
    private void requestMoreCategoryData() {
        if (pendingRequestId == 0) {
            if (items == null || items.isEmpty()) {
                DWViewUtils.displayLoading(progressView, true);
            }
            pendingRequestId = MallMgr.getInstance().requestMallCategoryLevel2MoreData(categoryId != -1 ? categoryId : null, parentId != -1 ? parentId : null, startIndex != -1 ? startIndex : null);
        }
    }

    private void showCategoryItems(HomepageCategoryItemRes res) {
        if (items == null || res == null) return;
        // These reply values drive the next request's start index and decide below whether a
        // loading item is appended.
        startIndex = V.ti(res.getStartIndex(), -1);
        loadMore = V.toBool(res.getLoadMore());
        // A trailing loading or error item is removed before appending, so new goods do not land
        // after it.
        if (!items.isEmpty()) {
            BaseItem last = items.get(items.size() - 1);
            // drop a trailing loading (6) or load error (7) item
            if (last != null && (last.itemType == 6 || last
                    .itemType == 7)) {
                items.remove(items.size() - 1);
                if (adapter != null) adapter.notifyItemRemoved(items.size());
            }
        }

        // Everything from here on is new, so one range notification covers it. Example: 5 items
        // ending in a loading item drop to 4, so insertIndex is 4. Adding 10 goods plus a new
        // loading item then gives notifyItemRangeInserted(4, 11).
        int insertIndex = items.size();

        List<MallHomeGoods> goodsList = res.getGoodsList();
        if (CollectionUtils.notEmpty(goodsList)) {
            // The header item (8) is added only when the first non-empty page arrives.
            if (items.isEmpty()) {
                items.add(new BaseItem(8));
            }
            MallHomeGoodsItem item;
            for (MallHomeGoods goods1 : goodsList) {
                item = MallCategoryDataMgr.generateMallHomeGoodsItem(goods1);
                // headerCount carries across pages, so only the first two goods ever get isFirst.
                if (headerCount < 2) {
                    item.isFirst = true;
                    headerCount += 1;
                }
                // goodsIndex also carries across pages, so the left/right alternation continues.
                // Goods 0, 2 and 4 get checkShowLeft true; goods 1, 3 and 5 get false.
                item.checkShowLeft = (goodsIndex % 2 == 0);
                goodsIndex++;

                items.add(item);
            }
            // A first page with a single good adds a spacer (9) to fill the other half of the row.
            // headerCount becomes 2, so later pages mark no more goods as first and add no second
            // spacer.
            if (headerCount == 1) {
                headerCount += 1;
                items.add(new BaseItem(9));
            }
        }

        // The list can only still be empty when no goods ever arrived, so the empty view is shown.
        if (items.isEmpty()) {
            showLoadError(false);
        }

        if (loadMore) {
            items.add(new BaseItem(6));
        }

        // When nothing was added the count is 0.
        if (adapter != null) adapter.notifyItemRangeInserted(insertIndex, items.size() - insertIndex);
    }

    /**
     * If the list has items, the last loading or error item is removed first. A network error then
     * adds an error item (7) only when the device reports no network. Any other failure resets
     * startIndex and loadMore. With an empty list, the empty view is shown instead, its second
     * flag telling whether the failure was a network error.
     */
    private void showLoadError(boolean isNetError) {
        if (items != null && !items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; -- i) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 6 || item.itemType == 7)) {
                    items.remove(i);
                    if (adapter != null) adapter.notifyItemRemoved(i);
                    break;
                }
            }
            if (isNetError) {
                int index = items.size();
                if (!NetWorkUtils.networkIsAvailable(getContext())) {
                    items.add(new BaseItem(7));
                    if (adapter != null) adapter.notifyItemInserted(index);
                }
            } else {
                startIndex = 0;
                loadMore = false;
            }
        } else {
            if (isNetError) {
                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
            } else {
                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
            }
        }
    }
}
