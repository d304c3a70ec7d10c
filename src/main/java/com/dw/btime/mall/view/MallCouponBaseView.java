/*
 * Shows the coupons of one status in a pull-to-refresh ListView, with a load-more footer at the
 * end. Refresh and load-more calls send requests through MallMgr, and each reply comes back
 * through onCouponGeted. That method either rebuilds the rows from MallMgr's list for this status
 * (updateList) or appends the page carried in the reply (appendList). mItems holds coupon rows of
 * type 0 plus a shared footer item of type 1, and the inner adapter reads them. mState gates new
 * requests, while pendingRequestId and lastCouponId track paging. Subclasses choose the status by
 * overriding getStatus.
 */
package com.dw.btime.mall.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.BTListBaseView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponItemListRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallCouponTabActivity;
import com.dw.btime.mall.item.MallCouponUIItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.core.utils.NetWorkUtils;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.List;

public class MallCouponBaseView extends BTListBaseView implements MallCouponTabActivity.OnMallCouponGetListener, MallCouponItemView.OnDetailClickListener {

    protected BaseActivity mActivity;
    /**
     * Compared with getStatus() when the empty view is shown: only status 0 gets the active-coupon
     * empty text, and every other status gets the history text.
     */
    protected static final int STATUS_ACTIVE = 0;
    protected static final int STATUS_USERD_OVER = 1;

    private MallCouponAdapter adapter;
    /**
     * One footer instance shared by every page. appendList finds it by its type 1 and removes it
     * before adding a page, then adds it back when more pages exist.
     */
    private BaseItem moreItem = new BaseItem(1);
    private MonitorTextView emptyPrompt;
    /**
     * Id returned by the last load-more request. A reply whose requestId equals it is appended as
     * a page instead of triggering a full rebuild. Zero means no load-more has been sent.
     */
    private long pendingRequestId = 0;
    /**
     * Id of the last coupon in the most recent list or page, sent as the cursor of the next
     * load-more.
     */
    private long lastCouponId = 0;
    private int offset;

    /**
     * Scroll-direction state for handleScroll. firstScroll makes the first callback after
     * construction or onResume run only the header-visibility check.
     */
    private boolean firstScroll = true;
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;

    public MallCouponBaseView(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(R.layout.mall_coupon_list, this, true);
        mEmpty = rootView.findViewById(R.id.empty);
        emptyPrompt = (MonitorTextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        mProgress = rootView.findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) rootView.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) rootView.findViewById(R.id.list);
        mListView.setOnScrollListener(this);

        // This header sits ahead of the adapter rows, so ListView positions are one or more past
        // the matching mItems index.
        View emptyHeadView = LayoutInflater.from(activity).inflate(R.layout.coupon_list_empty_head, null);
        mListView.addHeaderView(emptyHeadView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count so the position indexes mItems. A tap on the header
                // gives -1, which getItem turns into null, so the tap is ignored.
                handleItemClick((ListView)parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });
    }

    /**
     * Has two view types, coupon (0) and footer (1). getItemViewType returns itemType directly, so
     * every item in mItems must use one of these two types, or recycling breaks.
     */
    class MallCouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            // Only new rows are built by type. A recycled convertView already has the right type
            // because ListView recycles per getItemViewType.
            if (convertView == null) {
                if (item.itemType == 0) {
                    MallCouponItemView view = new MallCouponItemView(mActivity);
                    convertView = view;
                } else {
                    LayoutInflater inflater = LayoutInflater.from(mActivity);
                    convertView = inflater.inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == 0) {
                final MallCouponUIItem couponItem = (MallCouponUIItem) item;

                AliAnalytics.instance.monitorMallView(convertView, mActivity.getPageNameWithId(), couponItem.logTrackInfoV2);

                // Any exception while binding is caught and ignored, so the row keeps whatever it
                // last showed.
                try {
                    ((MallCouponItemView)convertView).setInfo((MallCouponUIItem)item);
                    ((MallCouponItemView)convertView).setOnDetailClickListener(MallCouponBaseView.this);
                } catch (Exception e) {
                }
            } else {
                MoreItemHolder holder = (MoreItemHolder)convertView.getTag();
                if (holder != null) {
                    // The footer spinner follows mIsGetMore each time the footer row is bound.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Requests are ignored unless mState is 0. Every reply sets it back to 0 in onCouponGeted.
        if (mState != 0) {
            return;
        }
        // Cursor 0 asks for the first page. The returned id is not stored in pendingRequestId, so
        // the reply is treated as a full refresh.
        MallMgr.getInstance().refreshCouponList(getStatus(), 0, true);
        setState(2, true, false, true);
    }

    private void handleItemClick(AdapterView<?> l, View v, int position, long id) {
        // Returns null for the header position (-1) and for any index outside mItems.
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }

        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item != null && item.itemType == 0) {
            MallCouponUIItem uIItem = (MallCouponUIItem)item;
            logClick(uIItem.logTrackInfoV2);

            // A detail URL that BTUrl.parser recognises is handed to the activity's loadBTUrl as
            // an in-app link; a failed cast or call is ignored. Any other URL opens through the
            // help route, with the URL in the webview_url extra.
            if (uIItem.model != null && !TextUtils.isEmpty(uIItem.model.getDetailUrl())) {
                BTUrl url = BTUrl.parser(uIItem.model.getDetailUrl());
                if (url!= null) {
                    //btime url
                    try {
                        ((MallCouponTabActivity)mActivity).loadBTUrl(uIItem.model.getDetailUrl());
                    }catch (Exception e) {}
                }else {
                    //h5 url
                    Intent detail = QbbRouter.with(getContext()).build("qbb6url://help").forIntent();
                    detail.putExtra("webview_url", uIItem.model.getDetailUrl());
                    mActivity.startActivity(detail);
                }
            }
        }
    }

    /**
     * Status used for MallMgr requests and list lookups, and matched against the type in each
     * reply. It is -1 here, and subclasses return their own value.
     */
    public int getStatus() {
        return -1;
    }

    /**
     * Rebuilds mItems from MallMgr's list for this status. For each coupon it reuses an existing
     * row with the same id, updated in place, or else creates a new row. A footer is added when
     * the list holds at least 20 coupons: 25 give 25 rows plus the footer, 12 give 12 rows and
     * none. If MallMgr returns null, nothing changes, not even the empty view.
     */
    protected void updateList() {
        List<MallCouponItem> list = MallMgr.getInstance().getMallCouponList(getStatus());
        List<BaseItem> newItems = new ArrayList<>();
        if (list != null) {
            boolean hasMore = list.size() >= 20 ? true : false;
            if (list.size() > 0) {
                MallCouponItem couponItem = list.get(list.size() - 1);
                lastCouponId = couponItem.getId();
            }
            for (int i = 0; i < list.size(); i++) {
                MallCouponItem costInfo = list.get(i);
                MallCouponUIItem uiItem = null;
                if (costInfo == null)
                    continue;
                if (mItems != null) {
                    // A coupon without an id uses -1, so it can only reuse a row whose cid is also
                    // -1.
                    long cid = -1;
                    if (costInfo.getId() != null) {
                        cid = costInfo.getId();
                    }
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) != null && mItems.get(j).itemType == 0) {
                            MallCouponUIItem item = (MallCouponUIItem) mItems.get(j);
                            if (item != null && item.cid == cid) {
                                item.update(costInfo, getStatus());
                                uiItem = item;
                                // Removing the match shortens the search for later coupons and
                                // keeps one old row from being reused twice. Old rows that never
                                // match are dropped when mItems is replaced.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (uiItem == null) {
                    uiItem = new MallCouponUIItem(costInfo, getStatus(), 0);
                }
                newItems.add(uiItem);
            }
            if (newItems.size() > 0 && hasMore) {
                newItems.add(moreItem);
            }
            mItems = newItems;
            // The adapter is created on the first list, which attaches it to the ListView. After
            // that, changes only notify it.
            if (adapter == null) {
                adapter = new MallCouponAdapter();
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // With rows present the empty view is hidden. Without them it shows the coupon icon
            // and the status-specific text.
            if (mItems != null && mItems.size() > 0) {
                showEmpty(false, false, R.drawable.ic_mall_coupon_empty_tip, getStatus() == STATUS_ACTIVE ?
                        getResources().getString(R.string.str_mall_coupon_active_empty) : getResources().getString(R.string.str_mall_coupon_his_empty));
            } else {
                showEmpty(true, false, R.drawable.ic_mall_coupon_empty_tip, getStatus() == STATUS_ACTIVE ?
                        getResources().getString(R.string.str_mall_coupon_active_empty) : getResources().getString(R.string.str_mall_coupon_his_empty));
            }
        }
    }

    /**
     * Removes the footer, searching from the end, and then appends a row for each non-null coupon
     * in the page. The footer goes back only if hasMore is true. A null list with hasMore false
     * just drops the footer, which is how a failed load-more ends.
     */
    private void appendList(List<MallCouponItem> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0){
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            if (list.size() > 0) {
                MallCouponItem couponItem = list.get(list.size() - 1);
                lastCouponId = couponItem.getId();
            }
            for (int i = 0; i < list.size(); i++) {
                MallCouponItem costInfo = list.get(i);
                if (costInfo != null) {
                    MallCouponUIItem uiItem = new MallCouponUIItem(costInfo,
                            getStatus(), 0);
                    mItems.add(uiItem);
                }
            }
        }
        if (hasMore) {
            mItems.add(moreItem);
        }
        if (adapter == null) {
            adapter = new MallCouponAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetail(long couponId) {
    }

    /**
     * Removes only the first row whose cid equals couponId, then refreshes the adapter. An unknown
     * id changes nothing.
     */
    public void onDeteleCoupon(long couponId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 0) {
                    MallCouponUIItem item = (MallCouponUIItem) baseItem;
                    if (item.cid == couponId) {
                        mItems.remove(i);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Skipped unless mState is 0. The request id is kept so onCouponGeted can recognise the reply
     * as a page to append.
     */
    private void loadMoreCoupons(long cursor) {
        if (mState != 0) {
            return;
        }
        setState(3, false, false, true);
        pendingRequestId = MallMgr.getInstance().refreshCouponList(getStatus(), cursor, false);
    }

    /**
     * showLoad picks the prompt style: 15sp with the common drawable padding when true, 14sp with
     * the coupon padding when false. Both use the same top margin. DWViewUtils then applies
     * visibility, icon and text.
     */
    private void showEmpty(boolean showIcon, boolean showLoad, int iconId, String item) {
        if (emptyPrompt != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyPrompt.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            if (!showLoad) {
                emptyPrompt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.empty_drawable_padding_coupon));
                emptyPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_coupon_empty_top_margin);
            } else {
                emptyPrompt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.empty_drawable_padding_common));
                emptyPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_coupon_empty_top_margin);
            }
            emptyPrompt.setLayoutParams(params);
        }
        DWViewUtils.setEmptyViewVisibleWithIcon(mEmpty, mActivity, showIcon, showLoad, iconId, item);
    }

    public void onDestory() {
        super.onDestroy();
    }

    private void onHeadVisible() {

    }

    private int getHeadViewCount() {
        return 0;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * State is reset before the status check, so a reply for another status also returns this view
     * to state 0. A reply without a type reads as -2, which matches no status here.
     */
    @Override
    public void onCouponGeted(Message msg) {
        Bundle args = msg.getData();
        int requestId = args.getInt("requestId");
        int status = args.getInt("type", -2);
        setState(0, false, false, true);
        if (status != getStatus()) {
            return;
        }
        boolean isGetMore = false;
        // Only the reply to the last load-more counts as a page; any other reply rebuilds the
        // whole list.
        if (pendingRequestId != 0 && pendingRequestId == requestId) {
            isGetMore = true;
        }
        if (ErrorCode.isOK(msg.arg1)) {
            List<MallCouponItem> list = null;

            // A successful reply for status 0 clears the unread coupon count in MallSp and through
            // the app provider's resetUnreadCount.
            if (status == 0) {
                MallSp.getInstance().setUnreadMallCouponCount(0);
                QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "resetUnreadCount", Void.class, "coupon");
            }
            MallCouponItemListRes res = (MallCouponItemListRes) msg.obj;
            if (res != null) {
                list = res.getList();
            }
            boolean hasMore = false;
            if (isGetMore) {
                // The page shows the footer again when it is at least as long as the count in the
                // reply's data. With a count of 20, a page of 20 sets hasMore and a page of 15
                // does not. A missing count defaults to 0, so any non-null page sets it.
                int count = args.getInt("count", 0);
                if (list != null && list.size() >= count) {
                    hasMore = true;
                }
            }

            if (isGetMore) {
                appendList(list, hasMore);
            } else {
                // updateList reads MallMgr's list for this status, not the list in res.
                updateList();
            }
        } else {
            // On failure with no rows, the empty view shows the no-net icon when
            // NetWorkUtils.isMobileNetwork is false, and the no-data icon otherwise. With rows
            // present, only a failed load-more has an effect: it removes the footer.
            if (mItems == null || mItems.size() == 0) {
                if (!NetWorkUtils.isMobileNetwork(getContext())) {
                    showEmpty(true, true, R.drawable.ic_empty_no_net, null);
                } else {
                    showEmpty(true, true, R.drawable.ic_empty_no_data, null);
                }
            }else {
                if (isGetMore) {
                    appendList(null, false);
                }
            }
        }
    }

    /**
     * Same request as a pull refresh, but it enters state 1 with different flags instead of state
     * 2.
     */
    public void onRefreshCoupon() {
        if (mState != 0) {
            return;
        }
        MallMgr.getInstance().refreshCouponList(getStatus(), 0, true);
        setState(1, false, true, true);
    }

    @Override
    public void onBTMore() {
        // Uses the id of the last coupon shown as the paging cursor.
        loadMoreCoupons(lastCouponId);
    }

    @Override
    public int getBTItemMoreType() {
        // Matches the type of moreItem.
        return 1;
    }

    public void onPageSelected() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScroll(view, firstVisibleItem, visibleItemCount);
    }


    /**
     * Tracks scroll direction. When the first visible item is the same, a larger top offset of the
     * first child means the content moved down, so the list is scrolling up. Otherwise a smaller
     * first index means up. onHeadVisible runs for header rows on the first pass, and when
     * scrolling up brings a new first item below the header count. With getHeadViewCount returning
     * 0, no row qualifies.
     */
    private void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstScroll) {
            // Waits for a callback with visible rows, so that the first pass sees real positions.
            if (visibleItemCount <= 0) {
                return;
            }
            firstScroll = false;

            int headViewCount = getHeadViewCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headViewCount) {
                    onHeadVisible();
                }
            }
        } else {
            int top = 0;
            View topView = view.getChildAt(0);
            if (topView != null) {
                top = topView.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int headViewCount = getHeadViewCount();
            if (scrollingUp && firstVisibleItem != lastFirstVisible && firstVisibleItem < headViewCount) {
                onHeadVisible();
            }
            // lastTop is only updated after the first pass, so the first direction check compares
            // against 0.
            lastTop = top;
        }
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    private void logClick(String logTrackInfo) {
        if (mActivity != null) {
            AliAnalytics.logMallV3(mActivity.getPageNameWithId(), "Click", logTrackInfo);
        }
    }

    /**
     * Re-runs the first pass with the current positions, using the child count as the visible
     * count.
     */
    public void onResume() {
        if (mListView != null) {
            firstScroll = true;
            handleScroll(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
    }

    public ListView getListView() {
        return mListView;
    }
}
