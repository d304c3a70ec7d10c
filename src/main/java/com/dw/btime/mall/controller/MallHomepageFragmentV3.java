/*
 * Drives the mall homepage screen, which shows either a native two-column staggered list or a web
 * page, depending on whether the homepage response carries a web URL. On activity creation, cached
 * homepage data is drawn at once for the primary-tab instance, and a network request is always
 * issued. Replies arrive as messages keyed by API path and are matched against homeRequestId and
 * tabRequestId, where zero means nothing is pending. Native data is turned into list items by
 * MallHomeHelper, and later pages are appended from startIndex behind a footer item of type 6, 7
 * or a DivItem spacer. Visibility callbacks start or stop banner scrolling, countdowns, video
 * lookup and web view state, and trigger a refresh when the cache has expired.
 */
package com.dw.btime.mall.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshProgressView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.view.BTWebFileChooser;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.dto.mall.MallFloatedBanner;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.homepage.MallHomepageDataResV8;
import com.dw.btime.dto.mall.homepage.MallHomepageDataV8;
import com.dw.btime.dto.mall.homepage.MallHomepageTabResV8;
import com.dw.btime.dto.mall.homepage.MallHomepageTabV8;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallHomeAdapterV3;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageBannerHolder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageZ1Holder;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ2Item;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ4Item;
import com.dw.btime.mall.controller.activity.MallCrazyBuySearchActivity;
import com.dw.btime.mall.controller.activity.MallGoodsCartActivity;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.helper.BannerCartHelper;
import com.dw.btime.mall.item.MallHomeGoodsGroupItem;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the primary mall tab and a second-channel page; mFromSecond picks which, and the
 * two differ in title bar, cache use, auto refresh and page level.
 */
public class MallHomepageFragmentV3 extends BaseFragment implements MallHomepageFragmentImp {

    private RecyclerListView recyclerView;
    private RefreshableView refreshView;

    private View cartView;
    private TextView cartCountView;
    private MallHomeAdapterV3 adapter;
    private List<BaseItem> items;

    private BTWebView webView;
    /**
     * Read from the "extra_from_second" argument in onCreate. When true, the title bar is hidden,
     * cached data is not drawn, auto refresh on visible is skipped and the page level becomes "1".
     */
    public boolean mFromSecond;
    /**
     * Set true when the page finishes, when progress reaches 100, or on an error while offline.
     * Reload paths only reload when it is true and clear it first, so a second reload is not
     * started while one is still loading.
     */
    private boolean webLoaded = false;
    private String webUrl;
    /**
     * URL after the track id and page level were added; smoothMoveToTop treats a non-empty value
     * as proof that web mode has loaded something.
     */
    private String loadedWebUrl;
    /**
     * Absolute vertical distance of the last web scroll event, for example t=300 and oldt=280 give
     * 20.
     */
    private int webScrollDelta = 0;

    private String keyWord;
    /**
     * Zero means no homepage request is pending. A nonzero id blocks duplicate requests and is
     * reset to zero when the matching reply arrives.
     */
    private int homeRequestId = 0;
    /**
     * Same rule as homeRequestId, but for paging requests, so only one next-page request runs at a
     * time.
     */
    private int tabRequestId = 0;
    /**
     * Paging cursor taken from the last homepage or tab reply and sent with the next
     * requestHomeMallMoreDataV8 call.
     */
    private int startIndex = 0;

    private LinearLayout progressView;
    private View emptyView;
    private View floatBannerView;

    /**
     * Stores the flag in arguments so it survives fragment re-creation and is read back in
     * onCreate.
     */
    public static MallHomepageFragmentV3 newInstance(boolean fromSecond) {
        Bundle args = new Bundle();
        args.putBoolean("extra_from_second", fromSecond);
        MallHomepageFragmentV3 fragment = new MallHomepageFragmentV3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mFromSecond = args.getBoolean("extra_from_second", false);
        }
        // Only the primary-tab instance tags its page source as "Main_Tab".
        if (!mFromSecond) {
            setPageFrom("Main_Tab");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and returned again when the fragment view is re-created, so
        // views found by id are the same objects on later passes.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mall_home_page_v3, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAliLog = new AliAnalytics(view);
        initViews();
        setListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading runs here rather than in onViewCreated because BannerCartHelper is built with
        // getActivity().
        loadInitialData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The cart float is changed only when this fragment's activity is on top of the activity
        // stack; arg1 equal to 1 shows it, and any other value hides it.
        registerMessageReceiver("update_goods_cart_visibality", msg -> {
            if (ActivityStack.getTopActivity() == getActivity()) {
                setCartFloatVisible(msg.arg1 == 1);
            }
        });
        registerMessageReceiver("/mall/v4/goods/count", msg -> {
            if(isMessageOK(msg)){
                MallGoodsCountRes goodsCountRes = (MallGoodsCountRes) msg.obj;
                // A null reply or null count falls back to 0, which hides the badge in
                // setCartCount.
                int cartCount = goodsCountRes != null && goodsCountRes.getCount() != null ? goodsCountRes.getCount() : 0;
                setCartCount(cartCount);
            }
        });
        registerMessageReceiver("/mall/v4/goods/add", msg -> {
            if (isMessageOK(msg)) {
                // After a successful add, the badge is read from MallSp rather than from the reply
                // object.
                int cartCount = MallSp.getInstance().getMallCartCount();
                setCartCount(cartCount);
            }
        });
        registerMessageReceiver("/mall/homepage/data/get/v8", msg -> {
            // Replies whose id does not match homeRequestId are dropped. The loading overlay and
            // pull-to-refresh are cleared before handling, and the id is reset so a later refresh
            // can start a new request.
            if (!ConfigCommonUtils.isRequestIdOk(homeRequestId, msg)) {
                return;
            }
            if (isActivityDestroy()) {
                return;
            }
            showLoading(false);
            stopRefreshing();
            homeRequestId = 0;
            handleHomeData(msg);
        });
        registerMessageReceiver("/mall/homepage/tab/data/get/v8", msg -> {
            // The id is reset before the success check, so a failed page can be retried through
            // onBTMore or the retry item.
            if (!ConfigCommonUtils.isRequestIdOk(tabRequestId, msg)) {
                return;
            }
            if (isActivityDestroy()) {
                return;
            }
            tabRequestId = 0;
            if (isMessageOK(msg)) {
                appendTabData((MallHomepageTabResV8) msg.obj);
            } else {
                showLoadMoreError();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when the visible web view has history; otherwise false lets
            // the host handle it.
            return handleBackPress();
        }
        return false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        notifyWebViewState();
        notifyWifiState();
        updateStatusBarFont();
        // Banner auto scroll and countdowns restart only when the native list is showing.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE
                && adapter != null) {
            changeTdTaskStatus(true);
        }
        int cartCount = MallSp.getInstance().getMallCartCount();//更新购物车
        setCartCount(cartCount);

        if (mallHomeHelper != null) {
            mallHomeHelper.onVisible();
        }

        //非第二频道时，缓存过期则自动刷新
        if (!mFromSecond) {
            refreshIfCacheExpired();
        }
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        changeTdTaskStatus(false);
        notifyWebViewState();
        if (mallHomeHelper != null) {
            mallHomeHelper.onInVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the manager's mami type to 0 when this fragment goes away.
        MallMgr.getInstance().setMamiType(0);
        if (webView != null) {
            webView.onDestroy();
        }
        if (mallHomeHelper != null) {
            mallHomeHelper.release();
        }
        // Removes a pending hide task so it cannot touch views after destroy.
        if (hideLoadingTask != null && LifeApplication.mHandler != null) {
            LifeApplication.mHandler.removeCallbacks(hideLoadingTask);
        }
        if (fileChooser != null) {
            fileChooser.unInitBTWebFileChooser();
        }
        if (bannerCartHelper != null) {
            bannerCartHelper.unBind();
        }
        // Drops the page ext info saved under the same key in ensureWebView.
        AliAnalytics.removePageExtInfo("Mall_Home_H5##" + getPageId());
    }

    private void initViews() {
        initTitleBar();
        floatBannerView = findViewById(R.id.float_banner_cart_view);
        refreshView = (RefreshableView) findViewById(R.id.update_bar);
        emptyView = findViewById(R.id.empty);
        progressView = (LinearLayout) findViewById(R.id.progress);
        DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
        DWViewUtils.setOnTouchListenerReturnTrue(progressView);
        // The same 49 dp value is used for both the refresh view height and its progress view
        // height.
        int viewH = BTScreenUtils.dp2px(getContext(), 49.0f);
        // This local shadows the progressView field; it is the pull-to-refresh indicator, not the
        // LinearLayout loading overlay.
        RefreshProgressView progressView = (RefreshProgressView) findViewById(R.id.progress_view);
        refreshView.setRefreshProgressView(progressView);
        refreshView.setNeedRefreshTop(false);
        refreshView.setNeedSlogan(false);
        refreshView.setRefreshViewHeight(viewH);
        refreshView.setRefreshProViewHeight(viewH);
        //设置下拉刷新往下滑是都不可点击
        refreshView.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        cartView = findViewById(R.id.cart_view);
        cartCountView = (TextView) findViewById(R.id.cart_count);
        initRecyclerView();
    }

    private void initTitleBar() {
        ImageView imageView = (ImageView) findViewById(R.id.mall_main_title_bg);
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.mall_main_title_bar_v1);
        // Only the primary-tab instance shows the title bar, with the left and right items
        // replaced by a single search icon that opens search with the current keyWord.
        if (!mFromSecond) {
            DWViewUtils.setViewVisible(titleBarV1);
            DWStatusBarUtils.layoutLollipopImg(imageView);
            titleBarV1.setTitleText(R.string.str_mall_second_main);
            titleBarV1.removeLeft();
            titleBarV1.removeRight();
            titleBarV1.addRightImage(R.drawable.ic_titlebarv1_search);
            titleBarV1.setOnRightItemClickListener((v) -> onSearchClick(v));
        } else {
            DWViewUtils.setViewGone(titleBarV1);
            DWViewUtils.setViewGone(imageView);
        }
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerListView) findViewById(R.id.list);
        recyclerView.setItemAnimator(null);
        // Two vertical spans; GAP_HANDLING_NONE stops the manager from moving items between
        // columns to fill gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //item错列显示解决
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // Guards against adding a second decoration when initViews runs again on the reused root
        // view.
        if (recyclerView.getItemDecorationCount() == 0) {
            RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Items whose type is not in isGoodsItemType get zero offsets. Listed types
                    // get a top gap and no bottom gap; type 14 gets page padding on both sides,
                    // and the others get page padding on the outer edge plus half the line width
                    // on the inner edge. For example, with a line width of 10 px, each column's
                    // inner side gets 5 px, which makes a 10 px gap between the columns.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    StaggeredGridLayoutManager.LayoutParams params = null;
                    if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                        params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    }
                    if (params != null) {
                        int index = parent.getChildAdapterPosition(view);
                        // Positions outside items, such as -1 for a view being removed, leave
                        // outRect unchanged.
                        if (ArrayUtils.inRange(items, index) && items.get(index) != null) {
                            int itemType = items.get(index).itemType;
                            //不需要间距的item不进行设置间距
                            if (isGoodsItemType(itemType)) {
                                outRect.top = MallHomeHelper.getSpaceHeight(view.getContext());
                                outRect.bottom = 0;
                                if (isSpecialItemType(itemType)) {
                                    //留白并居中
                                    outRect.left = getResources().getDimensionPixelOffset(R.dimen.mall_home_page_padding_rl_v3);
                                    outRect.right = getResources().getDimensionPixelOffset(R.dimen.mall_home_page_padding_rl_v3);
                                } else {
                                    int spanIndex = params.getSpanIndex();
                                    //spanIndex % 2 == 0:左列
                                    if (spanIndex % 2 == 0) {
                                        outRect.left = getResources().getDimensionPixelOffset(R.dimen.mall_home_page_padding_rl_v3);
                                        outRect.right = getResources().getDimensionPixelOffset(R.dimen.mall_home_page_event_line_w) / 2;
                                    } else {
                                        outRect.left = getResources().getDimensionPixelOffset(R.dimen.mall_home_page_event_line_w) / 2;
                                        outRect.right = getResources().getDimensionPixelOffset(R.dimen.mall_home_page_padding_rl_v3);
                                    }
                                }
                            } else {
                                outRect.left = 0;
                                outRect.right = 0;
                                outRect.top = 0;
                                outRect.bottom = 0;
                            }
                        }
                    }
                }
            };
            recyclerView.addItemDecoration(decoration);
        }

        // The same list instance is handed to the adapter. showHomeData later swaps in a new list
        // through setItems, and this field is then updated so the decoration and click handling
        // read the current one.
        items = new ArrayList<>();
        adapter = new MallHomeAdapterV3(recyclerView, this, items);
        recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        cartView.setOnClickListener((v) -> onCartClick(v));
        recyclerView.setItemClickListener((holder, position) -> onItemClick(holder, position));
        recyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // Fires at the bottom of the list; a new page is requested only when no tab
                // request is pending.
                if (tabRequestId == 0) {
                    tabRequestId = MallMgr.getInstance().requestHomeMallMoreDataV8(startIndex);
                }
            }
        });
        // Removes the earlier listener so that calling setListeners again does not stack duplicate
        // listeners.
        if (listScrollListener != null) {
            recyclerView.removeOnScrollListener(listScrollListener);
        }
        listScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mallHomeHelper != null) {
                    mallHomeHelper.onListScrolling();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, the helper looks for the video to play in the visible
                // area.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mallHomeHelper != null) {
                    mallHomeHelper.findCurrentVideo();
                }
            }
        };
        recyclerView.addOnScrollListener(listScrollListener);
        refreshView.setRefreshListener((v) -> onRefresh(v));
    }

    private void onCartClick(View v) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Open_Cart", null, MallUtils.getExtInfo(mFromSecond));
        Intent intent = new Intent(getActivity(), MallGoodsCartActivity.class);
        startActivity(intent);
    }

    private void onItemClick(BaseRecyclerHolder holder, int position) {
        // Guards against stale positions after the list was cleared or replaced.
        if (!ArrayUtils.inRange(items, position)) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // The four clickable item kinds each open their innerUrl and log their track info. The
        // checks run in order, and the first match returns.
        if (baseItem instanceof MallHomeGoodsItem) {
            //商品
            MallHomeGoodsItem goodsItem = (MallHomeGoodsItem) baseItem;
            onQbb6Click(goodsItem.innerUrl);
            logClickEvent(baseItem.logTrackInfoV2);
            return;
        }
        if (baseItem instanceof MallHomeGoodsGroupItem) {
            //商品组
            MallHomeGoodsGroupItem groupItem = (MallHomeGoodsGroupItem) baseItem;
            onQbb6Click(groupItem.innerUrl);
            logClickEvent(baseItem.logTrackInfoV2);
            return;
        }
        if (baseItem instanceof MallHomepageZ2Item) {
            MallHomepageZ2Item z2Item = (MallHomepageZ2Item) baseItem;
            onQbb6Click(z2Item.innerUrl);
            logClickEvent(baseItem.logTrackInfoV2);
            return;
        }
        if (baseItem instanceof MallHomepageZ4Item) {
            MallHomepageZ4Item z4Item = (MallHomepageZ4Item) baseItem;
            onQbb6Click(z4Item.innerUrl);
            logClickEvent(baseItem.logTrackInfoV2);
            return;
        }
        // Type 7 is the retry footer: the last type-7 item is replaced by a type-6 load-more
        // footer, and the next page is requested if none is pending.
        if (baseItem.itemType == 7) {
            //点击重新加载更多：移除加载失败项，加入加载更多项
            removeItemByType(7);
            items.add(new BaseItem(6));
            adapter.notifyItemInserted(items.size() - 1);
            if (tabRequestId == 0) {
                tabRequestId = MallMgr.getInstance().requestHomeMallMoreDataV8(startIndex);
            }
        }
    }

    private void onRefresh(RefreshableView v) {
        // In web mode, pull-to-refresh reloads the page, but only if the previous load finished;
        // in native mode it requests the homepage when no request is pending.
        if (isWebShowing()) {
            reloadWebIfNeeded();
        } else if (homeRequestId == 0) {
            homeRequestId = MallMgr.getInstance().getMallHomePageDataV8(mFromSecond);
        }
    }

    private void loadInitialData() {
        MallMgr mgr = MallMgr.getInstance();
        // The helpers are created here, so they are null until onActivityCreated; that is why
        // other methods null-check them.
        mallHomeHelper = new MallHomeHelper(recyclerView);
        bannerCartHelper = new BannerCartHelper(getActivity(), getPageNameWithId(), mFromSecond);
        bannerCartHelper.bind(floatBannerView, (s) -> onBannerUrlClick(s));
        bannerCartHelper.setCartFloatViewVisible(true);
        DWViewUtils.setViewVisible(cartView);
        MallHomepageDataResV8 dataRes = mgr.getHomeMallDataFromSpV8();
        // Cached data is drawn only for the primary-tab instance. A cached web URL switches
        // straight to web mode, and with no usable cache the loading overlay stays up until the
        // reply arrives.
        if (dataRes != null && dataRes.getData() != null && !mFromSecond) {
            showLoading(false);
            MallHomepageDataV8 data = dataRes.getData();
            if (!TextUtils.isEmpty(data.getWebUrl())) {
                webUrl = data.getWebUrl();
                loadWebUrl(data.getWebUrl());
            } else {
                showHomeData(data);
            }
            keyWord = data.getKeyWord();
        } else {
            showLoading(true);
        }
        // The network request is always sent, even after drawing the cache, and its reply replaces
        // what the cache showed.
        homeRequestId = mgr.getMallHomePageDataV8(mFromSecond);
        // The cart count is fetched only for the primary tab when the stored count is zero or
        // negative.
        if (!mFromSecond && MallSp.getInstance().getMallCartCount() <= 0) {
            MallMgr.getInstance().requestGoodsCount();
        }
    }

    private void onBannerUrlClick(String s) {
        onQbb6Click(s);
    }

    private BannerCartHelper bannerCartHelper;

    /**
     * On success, a web URL reloads the web view only when web mode is not showing or the URL
     * changed, so a refresh with the same URL keeps the current page. Without a web URL, the view
     * switches back to the list. Failure and empty data show the empty view only when the list is
     * visible and has no items, flagged as a network error only for failed messages.
     */
    private void handleHomeData(Message msg) {
        if (isMessageOK(msg)) {
            MallHomepageDataResV8 dataRes = (MallHomepageDataResV8) msg.obj;
            if (dataRes != null && dataRes.getData() != null) {
                MallHomepageDataV8 data = dataRes.getData();
                if (!TextUtils.isEmpty(data.getWebUrl())) {
                    if (!isWebShowing() || !data.getWebUrl().equals(webUrl)) {
                        webUrl = data.getWebUrl();
                        loadWebUrl(data.getWebUrl());
                        if (mallHomeHelper != null) {
                            mallHomeHelper.stopCurrentVideo();
                        }
                    }
                } else {
                    DWViewUtils.setViewVisible(recyclerView);
                    DWViewUtils.setViewGone(webView);
                    showHomeData(data);
                }
                keyWord = data.getKeyWord();
                // Passes the floated banner to the helper on every successful reply, including a
                // null one.
                loadFloatBanner(data.getFloatedBanner());
            } else {
                if (DWViewUtils.isViewVisible(recyclerView) && ArrayUtils.isEmpty(items)) {
                    showEmptyView(true, false);
                }
            }
        } else {
            if (DWViewUtils.isViewVisible(recyclerView) && ArrayUtils.isEmpty(items)) {
                showEmptyView(true, true);
            }
        }
    }

    private MallHomeHelper mallHomeHelper;

    private RecyclerView.OnScrollListener listScrollListener;

    /**
     * Builds items through the helper, then adds a footer: a type-6 load-more item when loadMore
     * is set, or otherwise a DivItem spacer as tall as the line width.
     */
    private void showHomeData(MallHomepageDataV8 data) {
        List<BaseItem> baseItems = null;
        if (mallHomeHelper != null) {
            baseItems = mallHomeHelper.updateList(data);
        }
        startIndex = V.ti(data.getStartIndex());
        if (ArrayUtils.isNotEmpty(baseItems)) {
            if (V.tb(data.getLoadMore())) {
                //加载更多
                baseItems.add(new BaseItem(6));
            } else {
                //底部间距
                baseItems.add(new DivItem(5, getResources().getDimensionPixelOffset(R.dimen.mall_home_page_event_line_w), 0));
            }

            // A fresh list is built each time, so the old list the adapter held is not mutated
            // while it is replaced.
            items = new ArrayList<>();
            items.addAll(baseItems);
            adapter.setItems(items);
            resetListPosition();
            showEmptyView(false, false);
            if (mallHomeHelper != null) {
                mallHomeHelper.bindData(items);
            }
            //延时查找当前视频
            LifeApplication.mHandler.postDelayed(this::findCurrentVideoDelayed, 500);
        } else {
            // An empty result keeps any items already shown and raises the empty view only when
            // nothing is displayed.
            if (ArrayUtils.isEmpty(items)) {
                showEmptyView(true, false);
            }
            if (mallHomeHelper != null) {
                mallHomeHelper.bindData(null);
            }
        }
    }

    private void findCurrentVideoDelayed() {
        if (mallHomeHelper != null) {
            mallHomeHelper.findCurrentVideo();
        }
    }

    /**
     * Removes the type-6 footer, appends the new goods and a new footer, then notifies the range
     * from the old size. For example, 20 items with a footer become 19; adding 10 goods plus a
     * footer gives old=19 and 11 inserted items.
     */
    private void appendTabData(MallHomepageTabResV8 tabRes) {
        if (items == null) {
            return;
        }
        removeItemByType(6);
        if (tabRes != null && tabRes.getData() != null) {
            MallHomepageTabV8 tabV3 = tabRes.getData();
            startIndex = V.ti(tabV3.getStartIndex());
            ArrayList<BaseItem> moreItem = null;
            if (mallHomeHelper != null) {
                moreItem = mallHomeHelper.generateGoodsOrGroupItem(tabV3.getGoodsList());
            }
            int old = items.size();
            if (ArrayUtils.isNotEmpty(moreItem)) {
                items.addAll(moreItem);
            }

            if (V.tb(tabV3.getLoadMore())) {
                items.add(new BaseItem(6));
            } else {
                items.add(new DivItem(5, getResources().getDimensionPixelOffset(R.dimen.mall_home_page_event_line_w), 0));
            }
            if (adapter != null) {
                adapter.notifyItemRangeInserted(old, items.size() - old);
            }
        } else {
            //底部间距
            items.add(new DivItem(5, getResources().getDimensionPixelOffset(R.dimen.mall_home_page_event_line_w), 0));
            if (adapter != null) {
                adapter.notifyItemInserted(items.size() - 1);
            }
        }
    }

    @Override
    public void smoothMoveToTop() {
        // Web mode counts only when the web view is visible and a URL was loaded. It jumps to the
        // top only when the last reported scroll step was under 5.
        if (webView != null && webView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(loadedWebUrl)) {
            if (webScrollDelta < 5) {
                webView.scrollToTop();
            }
        } else {
            if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.stopScroll();
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // Jumps straight to position 0 with no offset rather than smooth-scrolling
                    // through all the rows.
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }
    }

    @Override
    public void refreshOnTabClickIfNeed() {
        // Tab re-click refresh follows the same cache-expiry and pending-request rule as
        // onVisible.
        refreshIfCacheExpired();
    }

    /**
     * Switching to web mode hides the list, clears the items and stops the current video before
     * loading.
     */
    private void loadWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ensureWebView();
        DWViewUtils.setViewVisible(webView);
        DWViewUtils.setViewGone(recyclerView);
        if (items != null) {
            items.clear();
            resetListPosition();
            if (mallHomeHelper != null) {
                mallHomeHelper.stopCurrentVideo();
            }
        }
        loadWebUrlInternal(url);
    }

    private void loadWebUrlInternal(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The track id is added first and the page level second; the result is kept in
        // loadedWebUrl.
        url = ModuleUtils.addTrackIdToURL(getContext(), url);
        loadedWebUrl = MallUtils.addPageLevel(url, getPageLevel());
        webView.loadUrl(loadedWebUrl);
        // The loading overlay stays up until HideLoadingTask runs after the page finishes.
        showLoading(true);
        showEmptyView(false, false);
    }

    private BTWebFileChooser fileChooser;

    /**
     * Inflates the web view from its ViewStub only once; after that webView is non-null and later
     * calls return here.
     */
    private void ensureWebView() {
        if (webView != null) {
            return;
        }
        webView = (BTWebView) ((ViewStub) findViewById(R.id.viewstub_webView)).inflate();
        DWViewUtils.setViewVisible(webView);
        if (webView == null) {
            return;
        }
        try {
            // Pins text zoom at 100 so the page ignores the system font scale; any exception is
            // printed and setup continues.
            webView.setTextZoom(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page name uses the same "Mall_Home_H5##" plus page id key that onDestroy removes.
        webView.setPageName("Mall_Home_H5##" + getPageId());
        AliAnalytics.savePageExtInfo("Mall_Home_H5##" + getPageId(), pageExtInfo);
        webView.setOnScrollChangedListener((l, t, oldl, oldt) -> onWebScrollChanged(l, t, oldl, oldt));
        BTWebViewListener listener = new BTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(BTWebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(BTWebView view, String url) {
                BTUrl bturl = BTUrl.parser(url);
                // A non-null URL is handed to loadBTUrl with this page's name, and returning true
                // stops the web view from loading it itself.
                if (url != null) {//移动端拦截跳转，由客户端重新跳转
                    loadBTUrl(bturl, null, 1, getPageName());
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedTitle(BTWebView view, String title) {

            }

            @Override
            public void onPageStarted(BTWebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(BTWebView view, String url) {
                // Both this and the progress-100 path can schedule hiding; scheduleHideLoading
                // cancels the pending task first, so they collapse into one run.
                webLoaded = true;
                scheduleHideLoading();
            }

            @Override
            public void onProgressChanged(BTWebView view, int newProgress) {
                if (newProgress == 100 && !webLoaded) {
                    webLoaded = true;
                    scheduleHideLoading();
                }
            }

            @Override
            public void onReceivedError(BTWebView view, int errorCode, String description, String failingUrl) {
                // Load errors surface the empty view only while offline; marking the page loaded
                // lets the retry tap reload it.
                if (!DWNetWorkUtils.networkIsAvailable(getContext())) {
                    webLoaded = true;
                    showEmptyView(true, true);
                }
            }

            @Override
            public void onDownloadStart(String uri, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        };
        webView.setBTWebViewListener(listener);
        // Lets the web view ask whether this fragment is currently visible.
        webView.setOnWebViewStateCallBack(() -> isFragmentVisible());
        // The file chooser is bound to this fragment and web view, and is released in onDestroy.
        fileChooser = new BTWebFileChooser(this, webView);
    }

    private void onWebScrollChanged(int l, int t, int oldl, int oldt) {
        webScrollDelta = Math.abs(t - oldt);
    }

    private void reloadWebIfNeeded() {
        if (webLoaded) {
            webLoaded = false;
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Debounces hiding by 200 ms with one reusable task; the task clears the field when it runs,
     * so the next call makes a new one.
     */
    private void scheduleHideLoading() {
        if (LifeApplication.mHandler != null) {
            if (hideLoadingTask == null) {
                hideLoadingTask = new HideLoadingTask();
            }
            LifeApplication.mHandler.removeCallbacks(hideLoadingTask);
            LifeApplication.mHandler.postDelayed(hideLoadingTask, 200);
        }
    }

    private boolean isWebShowing() {
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true after stepping back in web history so the host does not close the page.
     */
    private boolean handleBackPress() {
        if (canWebGoBack()) {
            if (webView != null) {
                webView.goBack();
            }
            return true;
        }
        return false;
    }

    private boolean canWebGoBack() {
        return isWebShowing() && webView != null && webView.canGoBack();
    }

    public void notifyWebViewState() {
        if (webView != null) {
            webView.notifyWebViewState();
        }
    }

    public void notifyWifiState() {
        if (webView != null) {
            webView.notifyWifiState();
        }
    }

    //缓存过期且无进行中的请求时刷新首页数据
    private void refreshIfCacheExpired() {
        MallMgr mgr = MallMgr.getInstance();
        // The list is moved to the top before the request so the new data starts from the first
        // row.
        if (DWApiCacheConfig.isCacheExpired("/mall/homepage/data/get/v8", null, 1) && homeRequestId == 0) {
            DWViewUtils.moveRecyclerListViewToTop(recyclerView);
            homeRequestId = mgr.getMallHomePageDataV8(mFromSecond);
        }
    }

    /**
     * Starts or stops banner auto scroll and countdowns on the visible holders. The first position
     * comes from span 0, and the last from the highest span with a non-negative value. For
     * example, first=[3,4] and last=[9,-1] give positions 3 to 9. A negative first position or an
     * out-of-range value skips the loop, and any exception is caught.
     */
    public void changeTdTaskStatus(boolean isStart) {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            try {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && !ArrayUtils.isEmpty(items)) {
                    int[] firstItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                    int[] lastItemPositions = layoutManager.findLastVisibleItemPositions(null);
                    int firstPosition = firstItemPositions[0];
                    int lastPosition = firstPosition;
                    for (int i = lastItemPositions.length - 1; i >= 0; i--) {
                        if (lastItemPositions[i] >= 0) {
                            lastPosition = lastItemPositions[i];
                            break;
                        }
                    }
                    if (firstPosition >= 0 && firstPosition < items.size() && lastPosition >= 0 && lastPosition < items.size()) {
                        for (int position = firstPosition; position <= lastPosition; position++) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                            if (viewHolder != null) {
                                if (viewHolder instanceof MallHomepageBannerHolder) {
                                    if (isStart) {
                                        ((MallHomepageBannerHolder) viewHolder).startAutoScroll();
                                    } else {
                                        ((MallHomepageBannerHolder) viewHolder).stopAutoScroll();
                                    }
                                }
                                if (viewHolder instanceof MallHomepageZ1Holder) {
                                    if (isStart) {
                                        ((MallHomepageZ1Holder) viewHolder).startCountdown();
                                    } else {
                                        ((MallHomepageZ1Holder) viewHolder).stopCountdown();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openSearch() {
        // Opens search with the keyword from the latest homepage data, which may be null before
        // any data arrives.
        MallCrazyBuySearchActivity.startActivity(getContext(), keyWord, 0);
        AliAnalytics.logLifeV3(getPageNameWithId(), "Open_Search", null, MallUtils.getExtInfo(mFromSecond));
    }

    private void stopRefreshing() {
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
    }

    private void showLoading(boolean isShow) {
        DWViewUtils.displayLoading(progressView, isShow);
    }

    private void showEmptyView(boolean isShow, boolean isNetError) {
        // Tapping the empty view calls isViewShown as the retry action.
        DWViewUtils.setClickableEmptyViewVisible(emptyView, getContext(), isShow, isNetError, null, (view) -> isViewShown(view));
    }

    /**
     * Retry from the empty view does nothing while offline. Otherwise it shows loading and either
     * reloads the web page, if the last load finished, or requests the homepage when none is
     * pending.
     */
    private void isViewShown(View v) {
        if (!DWNetWorkUtils.networkIsAvailable(getContext())) {
            return;
        }
        showLoading(true);
        showEmptyView(false, false);
        if (isWebShowing()) {
            if (webLoaded) {
                webLoaded = false;
                if (webView != null) {
                    webView.reload();
                }
            }
        } else if (homeRequestId == 0) {
            homeRequestId = MallMgr.getInstance().getMallHomePageDataV8(mFromSecond);
        }
    }

    private void setCartFloatVisible(boolean visible) {
        if (bannerCartHelper != null) {
            bannerCartHelper.setCartFloatViewVisible(visible);
        }
    }

    /**
     * Counts above 99 show the max string, so 120 shows that string and 5 shows "5"; zero or
     * negative hides the badge.
     */
    private void setCartCount(int count) {
        if (cartCountView == null) {
            return;
        }
        if (count > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            String text = count > 99 ? getString(R.string.str_mall_cart_count_max) : (String.valueOf(count));
            cartCountView.setText(text);
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }

    public void loadFloatBanner(MallFloatedBanner floatedBanner) {
        if (bannerCartHelper != null) {
            bannerCartHelper.loadFloatBanner(floatedBanner);
        }
    }

    /**
     * Scans from the end and removes only the last item of the given type, which is where footers
     * sit, then notifies that single removal.
     */
    private void removeItemByType(int itemType) {
        if (ArrayUtils.isEmpty(items)) {
            return;
        }
        //从后开始找到对应类型，进行移除
        for (int i = items.size() - 1; i >= 0; i--) {
            if (BaseItem.isType(items.get(i), itemType)) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Replaces the load-more footer with a type-7 retry footer; nothing is added when the list is
     * empty.
     */
    private void showLoadMoreError() {
        removeItemByType(6);
        if (items == null || items.isEmpty()) {
            return;
        }
        //加载失败，点击重试
        items.add(new BaseItem(7));
        adapter.notifyItemInserted(items.size() - 1);
    }

    /**
     * Posted so it runs after the current frame; on API 23 and above it sets the status bar font
     * color, skipping this if the activity is destroyed.
     */
    private void updateStatusBarFont() {
        LifeApplication.mHandler.post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isActivityDestroy()) {
                    return;
                }
                DWStatusBarUtils.setStatusFontColor(getActivity(), true);
            }
        });
    }

    /**
     * Moves the list to the top now and posts a full adapter refresh for the next loop pass.
     */
    private void resetListPosition() {
        DWViewUtils.moveRecyclerListViewToTop(recyclerView);
        LifeApplication.mHandler.post(() -> notifyAdapterChanged());
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private HideLoadingTask hideLoadingTask;

    /**
     * "1" for the second-channel instance and "0" for the primary tab; used in the web URL and in
     * the logging ext info.
     */
    private String getPageLevel() {
        return mFromSecond ? "1" : "0";
    }

    /**
     * The reported page name follows the current mode, so the same fragment logs as two pages.
     */
    @Override
    public String getPageName() {
        if (isWebShowing()) {
            return "Mall_Home_H5";
        }
        return "Mall_Home_v201010";
    }

    @Override
    public void setBackAndPageReadExtInfo(Map<String, String> args) {
        super.setBackAndPageReadExtInfo(args);
        // Page_Level goes into both the passed map and this fragment's own log ext info.
        args.put("Page_Level", getPageLevel());
        mLogExtInfo.put("Page_Level", getPageLevel());
    }

    /**
     * Clicks are logged only while the fragment is visible.
     */
    private void logClickEvent(String itemId) {
        if (!isFragmentVisible()) {
            return;
        }
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", itemId, MallUtils.getExtInfo(mFromSecond));
    }

    /**
     * 是否是需要留白并居中的item
     */
    private boolean isSpecialItemType(int itemType) {
        return itemType == 14;
    }

    /**
     * 是否是需要设置间距的item
     */
    private boolean isGoodsItemType(int itemType) {
        return itemType == 3
                || itemType == 4
                || itemType == 8
                || itemType == 9
                || itemType == 10
                || itemType == 11
                || itemType == 12
                || itemType == 13
                || itemType == 14;
    }

    /**
     * Hides the loading overlay, ends pull-to-refresh and clears the shared field so that
     * scheduleHideLoading builds a fresh task next time.
     */
    class HideLoadingTask implements Runnable {

        private HideLoadingTask() {
        }

        @Override
        public void run() {
            showLoading(false);
            stopRefreshing();
            hideLoadingTask = null;
        }
    }
}
