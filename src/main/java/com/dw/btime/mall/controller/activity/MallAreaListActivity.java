/*
 * Shows one mall area (a set identified by the "mall_setid" intent extra) as a list with a banner
 * header, an optional coupon row, goods laid out two per row and a load-more footer. onCreate
 * builds the views and requests the first page through MallMgr.refreshAreaItems. The reply arrives
 * on the "/mall/v4/set/items/get" receiver, where onItemsLoaded tells a first page (mRequestId)
 * from a next page (moreRequestId). updateList rebuilds mItems from MallMgr's cache, while
 * onMoreRecomm appends to it. The state field stops refresh and load-more from starting unless the
 * page is idle, and coupon claims go out through requestAreaCouponGet and come back on the coupon
 * receiver.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.dto.mall.sale.SaleItemsListRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.btime.mall.view.MallCouponSetView;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MallAreaListActivity extends MallShopDetailBaseActivity implements RefreshableView.RefreshListener, MallCouponSetView.OnCouponViewClickListener, MallRecommendGoodLineView.OnItemClickListener {

    /**
     * Id of the latest load-more request; onItemsLoaded compares each reply against it to decide
     * whether to append a page or rebuild the whole list.
     */
    private int moreRequestId = 0;
    private RefreshableView refreshView;
    private View progressView;
    private TitleBarV1 titleBar;

    /**
     * Holds one of the values listed above setState; onDoRefresh and loadMoreItems only start a
     * request when it is 0, so a pull refresh and a load-more cannot be started over each other.
     */
    private int state;
    private AreaListAdapter adapter;
    /**
     * Read from the intent with default 0; it keys every MallMgr area call, is returned as the
     * banner id, and filters coupon replies that belong to other sets.
     */
    private long setId;
    private String title;
    private String logTrackInfo;
    /**
     * Refilled from every successful items reply; a non-empty value makes updateShareButton show
     * the share icon.
     */
    private String shareUrl;
    private String innerUrl;
    private View bgView;
    /**
     * Reloaded from MallMgr in updateList and markCouponReceived, then handed to the coupon row by
     * the adapter.
     */
    private List<SaleCouponData> couponData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setId = getIntent().getLongExtra("mall_setid", 0);
        title = getIntent().getStringExtra("title");
        logTrackInfo = getIntent().getStringExtra("logTrackInfo");
        setContentView(R.layout.refresh_list_mall);
        // Records the set id under "pageitemId" in the page's extra info.
        pageExtInfo.put("pageitemId", String.valueOf(setId));
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);

        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        refreshView = (RefreshableView)findViewById(R.id.update_bar);
        refreshView.setRefreshListener(this);
        mGotoTopLayout = (RelativeLayout) findViewById(R.id.goto_top_layout);
        mGotoTopBtn = (ImageButton)findViewById(R.id.goto_top_btn);
        mGotoTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        bgView = findViewById(R.id.bg);
        // A press on the background hides the share bar and consumes the event; every other action
        // returns false so it is not consumed.
        bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideShareBar();
                    return true;
                } else {
                    return false;
                }
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mListView.setVerticalScrollBarEnabled(false);
        // Ties image loading to list scrolling; the activity, which implements the scroll
        // callbacks below, is passed in as the third argument.
        PauseOnScrollListener listener = new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);
        // The header must be added here, before updateList first calls setAdapter, because the
        // banner header lives in the ListView itself.
        setupBannerHead();
        // State 1 shows the full-screen progress and hides the list until the first reply; the id
        // is stored so that reply also refreshes the banner.
        setState(1, false, true);
        mRequestId = MallMgr.getInstance().refreshAreaItems(setId, 0, true, logTrackInfo);
    }

    // states: 0 idle, 1 waiting, 2 refreshing, 3 loading more
    protected void setState(int state, boolean pullDown, boolean anim) {
        this.state = state;
        if (state == 1) {
            DWViewUtils.setViewVisible(progressView);
            DWViewUtils.setViewGone(refreshView);
        } else if (state == 3) {
            setIsGetMore(true);
            if (refreshView != null) {
                refreshView.setRefreshEnabled(false);
            }
        } else if (state == 2) {
            DWViewUtils.setViewGone(progressView);
            if (!pullDown && refreshView != null) {
                refreshView.startRefresh(!anim);
            }
        } else {
            DWViewUtils.setViewVisible(refreshView);
            DWViewUtils.setViewGone(progressView);
            setIsGetMore(false);
            if (refreshView != null) {
                refreshView.setRefreshEnabled(true);
                refreshView.finishRefresh();
            }
        }
    }

    /**
     * Existing right-side items are removed first, so repeated replies never stack share icons;
     * the 8dp right margin is only applied when the icon's layout params support margins.
     */
    private void updateShareButton() {
        if (titleBar != null) {
            if (!TextUtils.isEmpty(shareUrl)) {
                titleBar.removeRight();
                ImageView share =  titleBar.addRightImage(R.drawable.ic_mall_detail_share);
                ViewGroup.LayoutParams params = share.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)params;
                    marginLayoutParams.rightMargin = ScreenUtils.dp2px(this, 8.0f);
                    share.setLayoutParams(params);
                }
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        showShareBar();
                    }
                });
            } else {
                titleBar.removeRight();
            }
        }
    }

    @Override
    protected String getShareTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return getResources().getString(R.string.str_im_mall_spec_def_title);
    }

    @Override
    protected String getShareDes() {
        return getResources().getString(R.string.str_im_mall_spec_def_des);
    }

    @Override
    protected String getInnerUrl() {
        return innerUrl;
    }

    @Override
    protected String getShareUrl() {
        return shareUrl;
    }

    @Override
    protected String getIMShareDes() {
        SaleItem item = MallMgr.getInstance().getMallSaleBannerItem(getBannerId(), getBannerType());
        if (item != null && item.getList() != null) {
            ArrayList<SaleItemData> list = item.getList();
            if (list != null && !list.isEmpty()) {
                SaleItemData data = list.get(0);
                if (data != null) {
                    return data.getDes();
                }
            }
        }
        return null;
    }

    /**
     * True whenever MallMgr holds a banner item for this set, even one with an empty list;
     * updateBannerHeadView, by contrast, needs a non-empty list before it shows the header.
     */
    protected boolean checkBannerExist() {
        SaleItem item = MallMgr.getInstance().getMallSaleBannerItem(getBannerId(), getBannerType());
        if (item != null) {
            return true;
        }
        return false;
    }

    protected void setupBannerHead() {
        // The header is inflated and attached once; later updates only change its content and
        // visibility.
        View view = LayoutInflater.from(this).inflate(R.layout.mall_home_banner_list_item, null);
        mHeadView = view.findViewById(R.id.head_view);
        mBannerView = (MallBannerView) mHeadView.findViewById(R.id.view_banner);
        mBannerView.setOnBannerClickListener(this);
        mListView.addHeaderView(view);
    }

    /**
     * Shows the header with a looping banner only when the banner item has at least one entry,
     * otherwise hides it.
     */
    private void updateBannerHeadView() {
        SaleItem item = MallMgr.getInstance().getMallSaleBannerItem(getBannerId(), getBannerType());
        boolean exist = false;
        if (item != null && item.getList() != null && !item.getList().isEmpty()) {
            exist = true;
        }
        if (exist) {
            if (mBannerView != null) {
                mBannerView.setViewpagerLoop(true);
                mBannerView.update(item, 3.2f);
            }
            setBannerHeadViewVisible(true);
        } else {
            setBannerHeadViewVisible(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Coupon claim replies and area item replies are routed to the two handlers below.
        registerMessageReceiver("/mall/v5/sale/coupons/receive", msg -> onCouponReceived(msg));
        registerMessageReceiver("/mall/v4/set/items/get", msg -> onItemsLoaded(msg));
    }

    private void onCouponReceived(Message msg) {
        Bundle bundle = msg.getData();
        // A reply without the key reads -1; replies for any other set return early, so the wait
        // dialog stays up until this set's own reply arrives.
        long code = bundle.getLong("mall_setid", -1);
        if (code != setId) {
            return;
        }
        hideWaitDialog();
        handleCheckLimitResult(msg);
    }

    /**
     * The state goes back to idle before anything else, so a failed reply also unlocks refresh and
     * load-more.
     */
    private void onItemsLoaded(Message msg) {
        Bundle bundle = msg.getData();
        setState(0, false, false);
        if (isMessageOK(msg)) {
            List<MallItemRecommend> list = null;
            SaleItemsListRes res = (SaleItemsListRes) msg.obj;
            if (res != null){
                shareUrl = res.getShareUrl();
                innerUrl = res.getInnerUrl();
                list = res.getRecommends();
                if (res.getSet() != null) {
                    mLogTrack = res.getSet().getLogTrackInfo();
                }
            }
            updateShareButton();
            boolean loadMore = false;
            boolean more = false;
            // A next-page reply has more items only when the page is at least as long as the
            // requested "count"; with count 20, 20 returned gives true and 12 gives false, which
            // drops the footer; a null list leaves it false.
            if (ConfigCommonUtils.isRequestIdOk(moreRequestId, msg)) {
                loadMore = true;
                int count = bundle.getInt("count", 0);
                if (list != null){
                    more = list.size() >= count;
                }
            }
            // Only the first-page request refreshes the banner; a reply that matches neither id
            // still rebuilds the list from the cache below.
            if (ConfigCommonUtils.isRequestIdOk(mRequestId, msg)) {
                updateBannerHeadView();
            }
            if (loadMore) {
                onMoreRecomm(list, more);
            } else {
                // updateList reads MallMgr's cache rather than the list in this reply.
                updateList();
            }
        } else if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, true);
        } else if (!mPause){
            MallUtils.showError(this, msg.arg1);
        }
    }

    /**
     * Reloads the coupons from MallMgr, then flags the first one whose model mid equals modelId as
     * received; at most one coupon is changed, and no match leaves all unchanged.
     */
    private void markCouponReceived(long modelId) {
        List<SaleCouponData> list = MallMgr.getInstance().getAreaCouponData(setId);
        couponData = list;
        if (couponData != null && !couponData.isEmpty()) {
            for (int i = 0; i < couponData.size() ; i++) {
                SaleCouponData data = couponData.get(i);
                if (data != null && data.getModel() != null && data.getModel().getMid() != null && data.getModel().getMid().longValue() == modelId) {
                    data.setReceive(true);
                    break;
                }
            }
        }
    }

    @Override
    protected long getBannerId() {
        return setId;
    }

    // item types: 0 goods line, 1 load more, 2 coupons, 3 divider
    protected void updateList() {
        boolean more = false;
        List<BaseItem> list = new ArrayList<>();
        List<MallItemRecommend> items = MallMgr.getInstance().getAreaRecommItems(setId);
        List<SaleCouponData> couponDataList = MallMgr.getInstance().getAreaCouponData(setId);
        couponData = couponDataList;
        if (ArrayUtils.isNotEmpty(couponData)) {
            list.add(new BaseItem(2));
        }
        if (items != null) {
            // A footer is added when the cache holds at least 20 items and the list is not empty.
            more = items.size() >= 20;
            int baseCount = list.size();
            for (int i = 0; i < items.size(); i++) {
                if (i % 2 <= 0) {
                    MallItemRecommend recommend = items.get(i);
                    if (recommend != null) {
                        MallDoubleRecommItem recommItem = new MallDoubleRecommItem(0);
                        recommItem.recommItem1 = new MallRecommItem(recommend, 0);
                        list.add(recommItem);
                    }
                }
            }
            for (int i = 0; i < items.size(); i++) {
                if (i % 2 > 0) {
                    MallItemRecommend recommend = items.get(i);
                    if (recommend != null
                            && ArrayUtils.inRange(list, baseCount + (i / 2))) {
                        BaseItem baseItem = list.get(baseCount + (i / 2));
                        if (baseItem instanceof MallDoubleRecommItem) {
                            ((MallDoubleRecommItem) baseItem).recommItem2 = new MallRecommItem(recommend, 0);
                        }
                    }
                }
            }
            if (more && list.size() > 0) {
                list.add(mMoreItem);
            }
        }

        // A divider row goes on top when there is content, no banner item exists and the banner
        // view is not visible.
        if (list.size()>0 && !checkBannerExist() && mBannerView.getVisibility() != View.VISIBLE) {
            list.add(0, new BaseItem(3));
        }
        mItems = list;

        // The adapter is created and attached on the first build; later builds only notify it
        // because it reads mItems directly.
        if (adapter == null) {
            adapter = new AreaListAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The empty view is shown only when there are no rows and no banner item either.
        setEmptyVisible(ArrayUtils.isEmpty(mItems)
                && !checkBannerExist(), false);
    }

    /**
     * Removes the footer (the last row of type 1, searched from the end), then pairs the new goods
     * into rows the same way as updateList. With a last row holding only a left item and 5 new
     * goods, the first fills that right slot and the other 4 form two new rows.
     */
    protected void onMoreRecomm(List<MallItemRecommend> recommends, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (ArrayUtils.isNotEmpty(recommends)) {
            BaseItem lastItem = mItems.get(mItems.size() - 1);
            if (BaseItem.isType(lastItem, 0)) {
                MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem)lastItem;
                if (doubleRecommItem.recommItem2 == null) {
                    // Removes the first element from the caller's list, so the pairing below
                    // starts from the next good.
                    MallItemRecommend recommend = recommends.remove(0);
                    if (recommend != null) {
                        doubleRecommItem.recommItem2 = new MallRecommItem(recommend, 0);
                    }
                }
            }
            // Taken after the half-full row is filled, so new rows are counted from here.
            int baseCount = mItems.size();
            for (int i = 0; i < recommends.size(); i++) {
                if (i % 2 <= 0) {
                    MallItemRecommend recommend = recommends.get(i);
                    if (recommend != null) {
                        MallDoubleRecommItem recommItem = new MallDoubleRecommItem(0);
                        recommItem.recommItem1 = new MallRecommItem(recommend, 0);
                        mItems.add(recommItem);
                    }
                }
            }
            for (int i = 0; i < recommends.size(); i++) {
                if (i % 2 > 0) {
                    MallItemRecommend recommend = recommends.get(i);
                    if (recommend != null
                            && ArrayUtils.inRange(mItems, (baseCount + (i / 2)))) {
                        MallDoubleRecommItem recommItem = (MallDoubleRecommItem) mItems.get((baseCount + (i / 2)));
                        if (recommItem != null) {
                            recommItem.recommItem2 = new MallRecommItem(recommend, 0);
                        }
                    }
                }
            }
        }
        // The footer goes back at the end only while the server reports more items.
        if (more) {
            mItems.add(mMoreItem);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
        MallMgr.getInstance().clearAreaCache(setId);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (state == 0) {
            mRequestId = MallMgr.getInstance().refreshAreaItems(setId, 0, true, logTrackInfo);
            setState(2, true, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstItem, visibleItemCount, totalItemCount);
        // When the last list row (the header counts in totalItemCount) is on screen, the page is
        // idle and the last item is the footer, the next page is requested from the cached item
        // count; with 20 cached goods the call is loadMoreItems(20).
        if (((firstItem + visibleItemCount) == totalItemCount) && (state == 0)) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item.itemType == 1) {
                    List<MallItemRecommend> recomm = MallMgr.getInstance().getAreaRecommItems(setId);
                    long recommId = 0;
                    if (recomm != null){
                        recommId = recomm.size();
                    }
                    loadMoreItems(recommId);
                }
            }
        }
    }

    private void onBackClick() {
        MallAreaListActivity.this.finish();
    }

    private void loadMoreItems(long itemId) {
        // The idle check is repeated here; state 3 is set before the request goes out, so further
        // scroll callbacks cannot send a second one.
        if (state == 0) {
            setState(3, false, false);
            moreRequestId =  MallMgr.getInstance().refreshAreaItems(setId, itemId, false, logTrackInfo);
        }
    }

    @Override
    public void onItemClick(long id, int type, String logTrackInfo) {
        logItemClick(logTrackInfo);
        if (type == 0
                || type == 2
                || type == 8
                || type == 9
                || type == 11) {
            Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(this, id);
            startActivity(intent);
        } else if (type == 1) {
            Intent intent = new Intent(this, MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", id);
            startActivity(intent);
        }
    }

    @Override
    protected int getBannerType() {
        return 257;
    }

    @Override
    public void onBannerClick(int position) {
        SaleItem item = MallMgr.getInstance().getMallSaleBannerItem(getBannerId(), getBannerType());
        if (item != null && item.getList() != null && position >= 0 && position < item.getList().size()) {
            SaleItemData data = item.getList().get(position);
            if (data != null) {
                logItemClick(data.getLogTrackInfo());
            }
        }
        super.onBannerClick(position);
    }

    @Override
    public void onBannerSelected(int position) {
        super.onBannerSelected(position);
    }

    private void logItemClick(String logTrack){
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrack);
    }

    @Override
    public void onCouponViewClick(long modelId, long batchId, String logTrack) {
        showWaitDialog();
        MallMgr.getInstance().requestAreaCouponGet(modelId, batchId, logTrack);
    }

    /**
     * On success the coupon is flagged by the "mall_coupon_id" in the reply, the list is redrawn
     * and a success message is shown. On failure, and only while not paused, an error string that
     * splits into at least two parts becomes title and content; a network error code gets the
     * standard error; anything else shows a failure title with the raw error.
     */
    private void handleCheckLimitResult(Message msg) {
        if (isMessageOK(msg)) {
            Bundle bundle = msg.getData();
            markCouponReceived(bundle.getLong("mall_coupon_id", -1));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            MallUtils.showCouponMessage(this, getResources().getString(R.string.str_coupon_get_successfully),
                    getResources().getString(R.string.str_coupon_get_successfully_content));
        } else if (!mPause){
            String errString = getErrorInfo(msg);
            String[] info = DWUtils.splitCouponErrorInfo(errString);
            if (info != null && info.length >= 2)
                MallUtils.showCouponMessage(this, info[0], info[1]);
            else if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                MallUtils.showError(this, msg.arg1);
            } else {
                MallUtils.showCouponMessage(this, getResources().getString(R.string.str_coupon_get_failed), errString);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Area";
    }

    @Override
    public String getShareImage() {
        return null;
    }

    @Override
    protected boolean isArea() {
        return true;
    }

    /**
     * Reads the activity's mItems directly, so every change to mItems has to be followed by
     * notifyDataSetChanged, as updateList, onMoreRecomm and handleCheckLimitResult do.
     */
    class AreaListAdapter extends BaseAdapter {
        private Context context;
        AreaListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Matches itemType values 0 to 3; because getItemViewType returns itemType, the
            // ListView only recycles a view into a row of the same kind, and it requires every
            // type to stay below this count.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof BaseItem) {
                return ((BaseItem)getItem(position)).itemType;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            // A new view is built per type: a 10dp divider for 3, a goods line for 0, a coupon
            // view for 2, and a list_more footer with a MoreItemHolder tag for anything else.
            if (convertView == null) {
                if (item.itemType == 3) {
                    convertView = new ImageView(context);
                    convertView.setBackgroundResource(R.color.bg_card_item);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            BTScreenUtils.dp2px(context, 10.0f)));
                } else if (item.itemType == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mall_recommend_goods_item_line_view, parent, false);
                } else if (item.itemType == 2) {
                    convertView = new MallCouponSetView(context);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.mall_coupon_set_height_with_padding)));
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }

            // Recycled goods lines are fully rebound: listener, row info (with a flag for the last
            // row), and both thumbnails cleared before loading, with a placeholder image for an
            // empty slot, so no image from an earlier row is left showing.
            if (item.itemType == 0) {
                MallDoubleRecommItem itemD = (MallDoubleRecommItem) item;
                try {
                    if (convertView instanceof MallRecommendGoodLineView){
                        ((MallRecommendGoodLineView) convertView).setOnItemClickListener(MallAreaListActivity.this);
                        ((MallRecommendGoodLineView) convertView).setInfo(itemD, mScreenWidth,position == getCount() -1, false);
                        ((MallRecommendGoodLineView) convertView).setLeftThumb(null);
                        if (itemD.recommItem1 != null) {
                            ImageLoaderUtil.loadImages(MallAreaListActivity.this, itemD.recommItem1.getFileItemList(), ((MallRecommendGoodLineView) convertView).getLeftThumb());
                        } else {
                            ImageLoaderUtil.loadNullImage(MallAreaListActivity.this, ((MallRecommendGoodLineView) convertView).getLeftThumb());
                        }
                        ((MallRecommendGoodLineView) convertView).setRightThumb(null);
                        if (itemD.recommItem2 != null) {
                            ImageLoaderUtil.loadImages(MallAreaListActivity.this, itemD.recommItem2.getFileItemList(),((MallRecommendGoodLineView) convertView).getRightThumb());
                        } else {
                            ImageLoaderUtil.loadNullImage(MallAreaListActivity.this, ((MallRecommendGoodLineView) convertView).getRightThumb());
                        }
                        // Each filled slot registers its view with AliAnalytics along with that
                        // good's track info and ad tracking list.
                        if (itemD.recommItem1 != null) {
                            String logTrack = BaseItem.getLogTrackInfo(itemD.recommItem1);
                            List<AdTrackApi> list = BaseItem.getAdTrackApiList(itemD.recommItem1);
                            AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView) convertView).getLeftView(), getPageNameWithId(), logTrack, list);
                        }
                        if (itemD.recommItem2 != null) {
                            String logTrack = BaseItem.getLogTrackInfo(itemD.recommItem2);
                            List<AdTrackApi> list = BaseItem.getAdTrackApiList(itemD.recommItem2);
                            AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView) convertView).getRightView(), getPageNameWithId(), logTrack, list);
                        }
                    }
                } catch (Exception e){

                }
            } else if (item.itemType == 2) {
                if (convertView instanceof MallCouponSetView) {
                    // Padding and coupon data are set on every bind, so a recycled coupon view
                    // shows the current couponData.
                    int padding = getResources().getDimensionPixelOffset(R.dimen.mall_coupon_set_padding);
                    convertView.setPadding(padding, padding, padding, padding);
                    ((MallCouponSetView) convertView).setInfo(setId, couponData);
                    ((MallCouponSetView) convertView).setOnCouponViewClickListener(MallAreaListActivity.this);
                }
            } else {
                // The footer spinner follows mIsGetMore, which setState turns on in state 3 and
                // off when the page returns to idle.
                MoreItemHolder holder = (MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    if (MallAreaListActivity.this.mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }
}
