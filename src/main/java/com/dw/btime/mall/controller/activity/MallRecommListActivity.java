/*
 * Shows the mall's recommended-goods list with a cart badge in the title bar, built on the base
 * list screen. onCreate shows any items cached under key 100 in MallMgr at once, then always
 * requests a fresh first page and the cart count. Both results come back as messages registered in
 * onRegisterMessageReceiver. A response whose request id matches mMoreRequestId is treated as the
 * next page and appended by onMoreRecomm; any other response rebuilds mItems from the MallMgr
 * cache in updateList. Scrolling to the end while idle starts a load-more, pull-to-refresh reloads
 * from offset 0, and the inner adapter renders product rows and the footer from mItems.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.view.MallNewRecommItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class MallRecommListActivity extends MallRecommBaseListActivity implements RefreshableView.RefreshListener {
    /**
     * State for onListScrolled: firstLayout forces a scan of visible headers on the first laid-out
     * pass, and the last* fields keep the previous scroll position so the next call can tell the
     * direction.
     */
    private boolean firstLayout = true;
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastChildTop = 0;
    private boolean scrollingUp = false;
    /**
     * Every row image is sized to the full screen width by this height from a dimension resource.
     */
    private int itemHeight;
    private int imageWidth;
    private RecommItemAdapter recommAdapter;
    private TextView cartCountView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.mall_mamiyi_item_height);
        imageWidth = mScreenWidth;
        final MallMgr mgr = MallMgr.getInstance();
        // Mami type 1 holds for this screen's lifetime and is reset to 0 in onDestroy.
        mgr.setMamiType(1);
        setContentView(R.layout.mall_refresh_list);
        TitleBarV1 titleBarBar = findViewById(R.id.title_bar);
        titleBarBar.setTitleText(R.string.str_crazy_buy_title_mommy_yin);
        titleBarBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        // Custom cart item in the title bar; its badge text view is kept so the goods count can be
        // shown on it.
        View view = titleBarBar.addRightCustomItem(R.layout.title_bar_card);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.setMarginEnd(BTScreenUtils.dp2px(this, 2));
        view.setLayoutParams(lp);
        cartCountView = (TextView) view.findViewById(R.id.iv_card_tip);
        titleBarBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                AliAnalytics.logMallV3(getPageNameWithId(), "Open_Cart", null);
                Intent intent = new Intent(MallRecommListActivity.this, MallGoodsCartActivity.class);
                startActivity(intent);
            }
        });
        titleBarBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = this.findViewById(R.id.empty);
        mProgress = this.findViewById(R.id.progress);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = findViewById(R.id.list);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.mall_mamiyin_recomm_item_padding));
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onRecommItemClick((ListView) adapterView, view, i, l);
            }
        });
        // Items cached under key 100 are shown immediately in state 0; only an empty or missing
        // cache shows the full progress view in state 1.
        List<MallItemRecommend> recommends = mgr.getRecommItems(100);
        boolean firstGet = false;
        if (recommends != null && !recommends.isEmpty()) {
            updateList();
            setState(0, false, false);
        } else {
            firstGet = true;
            setState(1, false, firstGet);
        }
        // A first-page request at offset 0 is always sent, so the shown cache is rebuilt when its
        // response arrives.
        mgr.refreshRecommItems(100, 0, true);
        mgr.requestGoodsCount();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing response or count leaves goodsCount at 0, which hides the badge.
                if (BaseActivity.isMessageOK(msg)) {
                    int goodsCount = 0;
                    MallGoodsCountRes res = (MallGoodsCountRes) msg.obj;
                    if (res != null) {
                        Integer count = res.getCount();
                        if (count != null) {
                            goodsCount = count;
                        }
                    }
                    updateCartCount(goodsCount);
                }
            }

        });
        // This one message serves both first-page and next-page responses, which are told apart by
        // request id.
        registerMessageReceiver("/mall/v4/mamiyin/items/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                MallItemRecommendListRes res = null;
                List<MallItemRecommend> recommends = null;
                Bundle bundle = msg.getData();
                // Request id and page size arrive in the message bundle; without a bundle reqID
                // stays 0, which never matches because a pending id of 0 means none.
                int reqID = 0;
                if (bundle != null) {
                    reqID = bundle.getInt("requestId", 0);
                }
                boolean hasMore = false;
                // Every response, success or failure, returns the screen to state 0, which stops
                // the footer spinner and refresh animation and lets onScroll start the next load.
                setState(0, false, false);
                boolean isMoreRequest = false;
                if (mMoreRequestId != 0 && mMoreRequestId == reqID)
                    isMoreRequest = true;

                if (BaseActivity.isMessageOK(msg)) {
                    res = (MallItemRecommendListRes) msg.obj;
                    if (res != null) {
                        recommends = res.getList();
                    }

                    // A full page means more may follow: with count 20, 20 results give hasMore
                    // true and 15 give false. Without a bundle pageSize is 0, so any non-null list
                    // counts as having more.
                    if (isMoreRequest) {
                        int pageSize = 0;
                        if (bundle != null) {
                            pageSize = bundle.getInt("count", 0);
                        }
                        if (recommends != null && recommends.size() >= pageSize) {
                            hasMore = true;
                        }
                    }
                    if (isMoreRequest) {
                        onMoreRecomm(recommends, hasMore);
                    } else
                        updateList();
                } else {
                    // On failure the empty view appears only when nothing is shown yet; a failed
                    // next page just removes the footer through onMoreRecomm with no items.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true);
                    } else if (isMoreRequest) {
                        onMoreRecomm(null, false);
                    }
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCartCount(MallSp.getInstance().getMallCartCount());
        if (mListView != null) {
            // Resetting firstLayout makes this call rescan the visible headers as on the first
            // layout.
            firstLayout = true;
            onListScrolled(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    private void updateCartCount(int goodsCount) {
        // The badge is hidden for zero or negative counts before the early returns, so its old
        // text stays out of sight.
        setCartTipVisible(goodsCount > 0);
        if (goodsCount <= 0) {
            return;
        }
        if (cartCountView == null) {
            return;
        }
        String count = goodsCount + "";
        // Counts of 100 or more show the resource's cap text with 3dp side padding instead of 5dp;
        // 99 shows "99".
        if (goodsCount >= 100) {
            count = getResources().getString(R.string.str_mall_cart_count_max);
            cartCountView.setPadding(BTScreenUtils.dp2px(this, 3), 0, BTScreenUtils.dp2px(this, 3), BTScreenUtils.dp2px(this, 1));
        } else {
            cartCountView.setPadding(BTScreenUtils.dp2px(this, 5), 0, BTScreenUtils.dp2px(this, 5), BTScreenUtils.dp2px(this, 1));
        }
        cartCountView.setText(count);
    }

    @Override
    public String getPageName() {
        return "Mall_MamiYin";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reverts setMamiType(1) from onCreate and clears the items cached under key 100 that this
        // screen displayed.
        MallMgr.getInstance().setMamiType(0);
        MallMgr.getInstance().clearCache(100);
        if (recommAdapter != null) {
            recommAdapter = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        onListScrolled(view, firstVisibleItem, visibleItemCount);
        // The last adapter position being visible (the visible range ends at totalItemCount)
        // starts a load-more only when idle and the last row is the footer. updateList and
        // onMoreRecomm add that footer only when more pages are expected.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            if (mState == 0
                    && (mItems != null && mItems.size() > 0)) {
                BaseItem last = mItems.get(mItems.size() - 1);
                if (last.itemType == TYPE_MORE) {
                    List<MallItemRecommend> recommends = MallMgr.getInstance().
                            getRecommItems(100);
                    // The next page starts at the number of items now cached under key 100, or at
                    // 0 with no cache.
                    long skip = recommends == null ? 0 : recommends.size();
                    loadMoreItems(skip);
                }
            }
        }
    }


    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // A pull is ignored unless idle; passing updateFromService true keeps setState from
        // calling startRefresh on the bar again.
        if (mState == 0) {
            MallMgr.getInstance().refreshRecommItems(100, 0, true);
            setState(2, true, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Visibility is written only when it changes.
     */
    private void setCartTipVisible(boolean isVisible) {
        if (cartCountView != null) {
            if (isVisible) {
                if (cartCountView.getVisibility() == View.GONE
                        || cartCountView.getVisibility() == View.INVISIBLE) {
                    cartCountView.setVisibility(View.VISIBLE);
                }
            } else {
                if (cartCountView.getVisibility() == View.VISIBLE) {
                    cartCountView.setVisibility(View.GONE);
                }
            }
        }
    }


    private void loadMoreItems(long since) {
        // State 3 blocks further calls until a response sets state 0. The returned request id is
        // what the message handler compares to tell this page from a reload.
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = MallMgr.getInstance().refreshRecommItems(100, since, false);
        }
    }

    private void back() {
        finish();
    }

    @Override
    protected void updateList() {
        List<MallItemRecommend> recommends = MallMgr.getInstance()
                .getRecommItems(100);
        List<BaseItem> items = new ArrayList<>();
        if (recommends != null) {
            // A cache of 20 or more counts as a full page that may have a successor, so the footer
            // is added; 19 items get no footer. The footer is also skipped when every entry was
            // null.
            boolean hasMore = recommends.size() >= 20;
            int cnt = recommends.size();
            for (int i = 0; i < cnt; i++) {
                MallItemRecommend obj = recommends.get(i);
                if (obj != null) {
                    items.add(new MallRecommItem(obj, TYPE_RECOMM));
                }
            }
            if (hasMore && items.size() > 0) {
                items.add(mMoreItem);
            }
        }
        // mItems is replaced rather than edited. The adapter reads mItems on each call, so
        // notifyDataSetChanged is enough once the first call has created and attached it.
        mItems = items;
        if (recommAdapter == null) {
            recommAdapter = new RecommItemAdapter(this);
            mListView.setAdapter(recommAdapter);
        } else {
            recommAdapter.notifyDataSetChanged();
        }
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    @Override
    protected void onMoreRecomm(List<MallItemRecommend> recommends, boolean hasMore) {
        // Only the footer is removed, searching from the end; existing rows stay, and the new page
        // is appended after them.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null) {
                        if (item.itemType == TYPE_MORE) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        if (recommends != null) {
            for (int i = 0; i < recommends.size(); i++) {
                MallItemRecommend obj = recommends.get(i);
                if (obj != null) {
                    MallRecommItem item = new MallRecommItem(obj, TYPE_RECOMM);
                    mItems.add(item);
                }
            }
        }
        // The footer is re-added last, keeping it at the end where onScroll checks for it.
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        if (recommAdapter == null) {
            recommAdapter = new RecommItemAdapter(this);
            mListView.setAdapter(recommAdapter);
        } else {
            recommAdapter.notifyDataSetChanged();
        }
    }

    private void onRecommItemClick(ListView list, View view, int position, long id) {
        if (recommAdapter != null) {
            int headerCnt = mListView.getHeaderViewsCount();
            // Click positions include header views, so they are shifted to adapter indexes.
            // getItem returns null out of range, and the type check skips footer clicks.
            int p = position - headerCnt;
            BaseItem obj = (BaseItem) recommAdapter.getItem(p);
            if (obj != null && obj.itemType == TYPE_RECOMM) {
                MallRecommItem mallRecommItem = (MallRecommItem) obj;
                logClick(mallRecommItem.logTrackInfo);
                Intent intent = new Intent(this, MallItemDetailActivity.class);
                intent.putExtra("mall_numiid", mallRecommItem.num_iid);
                startActivity(intent);
            }
        }
    }

    /**
     * Works out scroll direction from the first visible position and, while that stays the same,
     * from the top of its first child; a larger top means content moved down, which counts as
     * scrolling up. The first laid-out pass calls onHeaderVisible for each visible header. Later
     * calls do so only when scrolling up brings a new first position inside the header range.
     */
    private void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstLayout) {
            // Nothing is laid out yet, so firstLayout stays set for the next call.
            if (visibleItemCount <= 0) {
                return;
            }
            firstLayout = false;
            int headCnt = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headCnt) {
                    onHeaderVisible();
                } else {
                    break;
                }
            }
        } else {
            View child = view.getChildAt(0);
            int childTop = child == null ? 0 : child.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (childTop > lastChildTop) {
                    scrollingUp = true;
                } else if (childTop < lastChildTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int headCnt = getHeaderCount();
            if (scrollingUp && firstVisibleItem != lastFirstVisible && firstVisibleItem < headCnt) {
                onHeaderVisible();
            }
            lastChildTop = childTop;
        }
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    /**
     * Returns 0 once the list is gone, as after onDestroy.
     */
    private int getHeaderCount() {
        int cnt = 0;
        if (mListView != null) {
            cnt = mListView.getHeaderViewsCount();
        }
        return cnt;
    }

    private void logClick(String logTrackInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrackInfo);
    }

    private void onHeaderVisible() {
    }


    /**
     * Adapter over the activity's mItems field, read on every call, so changes made in updateList
     * and onMoreRecomm appear after notifyDataSetChanged.
     */
    class RecommItemAdapter extends BaseAdapter {
        private Context context;

        RecommItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if (mItems != null && i >= 0 && i < mItems.size()) {
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // The two view types match TYPE_RECOMM (0) and TYPE_MORE (1), which getItemViewType
            // returns as they are.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final BaseItem obj = (BaseItem) getItem(i);
            boolean needMargin = false;
            // New views are built by row type; a recycled view already matches, because
            // getItemViewType keeps the two kinds apart.
            if (view == null) {
                if (obj.itemType == TYPE_RECOMM) {
                    view = new MallNewRecommItemView(context);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.list_more, viewGroup, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }
            if (obj.itemType == TYPE_RECOMM) {
                MallRecommItem recommendItem = (MallRecommItem) obj;
                // The first row gets true for its margin flag and every other row false, while the
                // last row is flagged separately. setThumb(null) clears a recycled view's image
                // before the new load; any exception while binding is only printed.
                try {
                    ((MallNewRecommItemView) view).setInfo(recommendItem, mScreenWidth, i == (getCount() - 1), i == 0 ? true : needMargin);
                    ((MallNewRecommItemView) view).setThumb(null);
                    // Each file is sized to screen width by item height before loading; rows
                    // without files get the null-image load instead.
                    if (recommendItem.fileItemList != null) {
                        for (FileItem fileItem : recommendItem.fileItemList) {
                            fileItem.displayWidth = imageWidth;
                            fileItem.displayHeight = itemHeight;
                        }
                        ImageLoaderUtil.loadImages(MallRecommListActivity.this, recommendItem.fileItemList, (MallNewRecommItemView) view);
                    } else {
                        ImageLoaderUtil.loadNullImage(MallRecommListActivity.this, (MallNewRecommItemView) view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Footer rows take the spinner state from mIsGetMore here, which covers footers
                // that setIsGetMore skipped while they were off screen.
                MoreItemHolder holder = (MoreItemHolder) view.getTag();
                if (holder != null) {
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            // Tracking info and ad tracking calls are attached to the view on every bind, footer
            // included, under this page's name.
            final String logInfo = BaseItem.getLogTrackInfo(obj);
            List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(obj);
            AliAnalytics.instance.monitorMallView(view, getPageNameWithId(), logInfo, trackApis);
            return view;
        }
    }
}
