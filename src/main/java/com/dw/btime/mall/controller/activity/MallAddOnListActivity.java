/*
 * Shows a two-column list of goods that can be added to reach an add-on threshold, with a bottom
 * bar that shows the current amount and a highlighted delivery description. On start it sends two
 * requests in parallel: one for the first goods page, and one for the bar info, which goes to the
 * order add-on endpoint when updateOrder is set and to the cart add-on endpoint otherwise. Both
 * replies are held back until loadCount reaches two, so the list and the bar appear together.
 * Replies arrive as messages registered in onRegisterMessageReceiver and are matched against
 * stored request ids, where zero means nothing is pending. Adding a good first fetches its item
 * models into the SKU panel, then posts the chosen model to the order or cart endpoint, and other
 * cart and order events trigger a quiet bar refresh.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.AddItemData;
import com.dw.btime.dto.mall.AddItemListData;
import com.dw.btime.dto.mall.AddItemListDataRes;
import com.dw.btime.dto.mall.GoodsAddReqDTO;
import com.dw.btime.dto.mall.MallAddOnBarTip;
import com.dw.btime.dto.mall.MallCouponRequestData;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemModels;
import com.dw.btime.dto.mall.MallItemModelsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderAddOnData;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallAddOnAdapter;
import com.dw.btime.mall.adapter.holder.MallAddOnItemLineHolder;
import com.dw.btime.mall.item.MallAddOnGoodItem;
import com.dw.btime.mall.item.MallAddOnGoodLineItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.GlobalSkuView;
import com.dw.btime.mall.view.MallAddOnBottomBar;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MallAddOnListActivity extends BTListBaseActivity implements OnLoadMoreListener {
    /**
     * Extra holding a serializable MallCouponRequestData; initDataV1 reads it and buildAddOnData
     * copies its coupon fields into order add-on requests when it is not null.
     */
    public static final String KEY_COUPONID = "key_couponid";
    /**
     * Int extra for the pay type; -1 means none, and buildAddOnData then leaves the pay type
     * unset.
     */
    public static final String KEY_PAY_TYPE = "key_pay_type";
    //view
    private TitleBarV1 titleBar;

    /**
     * Shows totalAmount and the description built by updateBottomBar; its button only closes the
     * page.
     */
    private MallAddOnBottomBar bottomBar;
    private RecyclerListView listView;
    private MallAddOnAdapter adapter;

    /**
     * Created once by initSkuView and filled by onItemModelsReceived; its click listener sends the
     * actual add request.
     */
    private GlobalSkuView skuView;

    // data
    private int pageIndex;
    /**
     * True while a next-page request is pending, so the goods reply is appended after the existing
     * rows instead of replacing them.
     */
    private boolean loadingMore;
    /**
     * Picks the order endpoint over the cart endpoint, both for loading bar info and for adding
     * goods; it is also passed to the adapter and to the goods detail page.
     */
    private boolean updateOrder;
    /**
     * Id of the pending goods request, 0 when idle; refresh and load-more do nothing while it is
     * nonzero, so only one goods request is ever in flight.
     */
    private int goodListRequestId = 0;
    /**
     * Id of the pending bar or add request; replies carrying any other id are handled as
     * background refreshes without a toast.
     */
    private int addRequestId = 0;
    /**
     * Stays true until both initial replies have arrived; until then replies are only stored, not
     * rendered.
     */
    private boolean initialLoading = true;
    /**
     * Counts the initial goods and bar replies, successful or failed; the reply that brings it to
     * 2 renders the page.
     */
    private AtomicInteger loadCount = new AtomicInteger(0);

    /**
     * orderId, addOnBarId and addOnSid all default to -1 when the intent lacks them.
     */
    private long orderId;
    private long addOnBarId;
    private long addOnSid;
    private String title;
    private MallCouponRequestData couponData;

    /**
     * goodListData and addOnBarInfo keep the initial replies until showInitialData; addOnBarInfo
     * is later replaced by each bar refresh.
     */
    private AddItemListData goodListData;
    private SaleCartAddOnRes addOnBarInfo;
    /**
     * Set while the page is not resumed; reply handlers skip error messages then.
     */
    private boolean paused;

    /**
     * Last amount shown in the bottom bar; set to 0 when a reply has no amount.
     */
    private long totalAmount = 0;
    private int payType;

    /**
     * Order ids parsed from the key_order_list JSON extra; stays null when that extra is missing
     * or empty.
     */
    private ArrayList<Long> orderIdList;

    /**
     * Nonzero while an item-models request is pending; further add-to-cart taps are ignored until
     * onItemModelsReceived clears it.
     */
    private int modelsRequestId = 0;

    @Override
    public int generateIdLayout() {
        return R.layout.activity_mall_coudan;
    }

    @Override
    public void initWindow() {
        super.initWindow();
        DWStatusBarUtils.setStatusBarFullScreenV1(MallAddOnListActivity.this, true);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        // Read from the intent here because initViewsV1 passes it to the adapter constructor and
        // initDataV1 uses it to choose the bar-info request.
        updateOrder = getIntent().getBooleanExtra("key_update_order", false);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        setStatusBarFlag(Color.BLACK);
        bottomBar = findViewById(R.id.view_mall_addon_bottom_bar);
        listView = findViewById(R.id.list_view);
        // The refresh view, empty view and progress view are assigned to inherited fields that
        // setState and setEmptyVisible work with.
        listView.setLoadMoreListener(this);
        mUpdateBar = findViewById(R.id.refresh_view);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        titleBar = findViewById(R.id.title_bar);
        // Default title; initDataV1 replaces it with the key_title extra when that is not empty.
        titleBar.setTitleText(R.string.addon_no_freight);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        DWStatusBarUtils.layoutLollipopImg(findViewById(R.id.top_lollipop));
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Pauses image loading while the list scrolls.
        listView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this),true, null));
        adapter = new MallAddOnAdapter(this, listView, new MallAddOnItemLineHolder.OnGoodItemClick() {
            @Override
            public void onGoodClick(long iid, String num) {
                Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(MallAddOnListActivity.this, iid);
                // The current bar info is handed over through MallMgr, and the rest of the add-on
                // context goes as extras so the detail page can add to the same bar or order.
                MallMgr.getInstance().setTempAddonBarInfo(addOnBarInfo);
                intent.putExtra("order_add_on", updateOrder);
                intent.putExtra("mall_order_id", orderId);
                intent.putExtra("extra_addon_bar_id", addOnBarId);
                intent.putExtra("extra_addon_coupon_data", couponData);
                intent.putExtra("mall_pay_type", payType);
                try {
                    // The order id list is serialized to JSON again and put under two keys; if
                    // serializing throws, both extras are left out and the page still opens.
                    String strs = GsonUtil.createGson().toJson(orderIdList);
                    intent.putExtra("extra_addon_order_list", strs);
                    intent.putExtra("key_order_list", strs);
                } catch (Exception e) {

                }
                // Request code 171 is matched in onActivityResult, which closes this page when the
                // detail page returns RESULT_OK.
                startActivityForResult(intent, 171);
                AliAnalytics.logMallV3(getPageNameWithId(), "Click", num, null);
            }

            @Override
            public void onAddToCartClick(long goodId, MallAddOnGoodItem item) {
                // A null item or a pending models request ignores the tap, so one tap starts at
                // most one models request.
                if(item!=null && modelsRequestId == 0) {
                    if (skuView != null) {
                        // The SKU view swallows touches until onSkuRequestDone releases it.
                        skuView.interceptTouchEventReturnTrue(true);
                    }
                    // Message 1001 shows the waiting view only after 500 ms, so a fast reply never
                    // flashes it; onSkuRequestDone calls removeCallbacksAndMessages and then posts
                    // 2001 to hide it.
                    sendMessageOnBase(1001, 500);
                    modelsRequestId = MallMgr.getInstance().requestItemModels(item.numIId, item.secret);
                }
            }
        },updateOrder);
        // The inherited mItems list is shared with the adapter; showGoodList and appendGoodList
        // change it in place and then call notifyDataSetChanged.
        mItems = new ArrayList<>();
        adapter.setItems(mItems);
        listView.setAdapter(adapter);
        // The bottom bar button only closes the page and logs the click.
        bottomBar.setOnPayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AliAnalytics.logMallV3(getPageNameWithId(), "Click_Back", null, null);
            }
        });
        initSkuView();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        orderId = getIntent().getLongExtra("key_oid", -1);
        addOnBarId = getIntent().getLongExtra("key_id", -1);
        addOnSid = getIntent().getLongExtra("key_sid", -1);
        title = getIntent().getStringExtra("key_title");
        // May be null; buildAddOnData checks for that before copying coupon fields.
        couponData = (MallCouponRequestData) getIntent().getSerializableExtra(KEY_COUPONID);
        payType = getIntent().getIntExtra(KEY_PAY_TYPE, -1);

        String str = getIntent().getStringExtra("key_order_list");
        if (!TextUtils.isEmpty(str)) {
            // Parsed back from the JSON that buildIntent writes under key_order_list.
            orderIdList = (ArrayList<Long>) GsonUtil.convertJsonToObj(str, new TypeToken<ArrayList<Long>>() {}.getType());
        }
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        setState(1, false, true, false);
        //一边加载商品列表
        goodListRequestId = MallMgr.getInstance().requestAddOnGoodList(addOnBarId, addOnSid, pageIndex);
        //一边加载凑单栏信息
        if (updateOrder) {
            // With no goods in the add-on data, this order request only returns the orders, and
            // handleOrderResult takes the bar info from the matching order's add-on tip.
            addRequestId = MallMgr.getInstance().requestAddAddonToOrder(buildAddOnData(null,null, null));
        } else {
            // No goods and justRefresh false; the reply lands in the initialLoading branch of
            // onAddToAddOnCartReceived, so no toast is shown.
            addRequestId = MallMgr.getInstance().requestAddToAddOnCart(addOnBarId, addOnSid, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the goods and bar requests still in flight, so their replies find no matching
        // id.
        if (goodListRequestId != 0) {
            MallMgr.getInstance().cancelRequest(goodListRequestId);
            goodListRequestId = 0;
        }
        if (addRequestId != 0) {
            MallMgr.getInstance().cancelRequest(addRequestId);
            addRequestId = 0;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 171 is the goods detail request; a successful result there ends the add-on flow here
        // too.
        if (requestCode == 171 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Each reply type is routed by its key: the order add-on reply goes to handleOrderMessage,
        // the goods page and cart add-on replies have their own handlers, and the remaining cart
        // and order events only trigger a quiet bar refresh.
        registerMessageReceiver("/mall/v5/order/addon/add", this::onAddAddonToOrderReceived);
        registerMessageReceiver("/mall/goods/addon/items/get/v6", this::onAddOnGoodListReceived);
        registerMessageReceiver("/mall/v4/goods/addon/add", this::onAddToAddOnCartReceived);
        registerMessageReceiver("/mall/v4/goods/add", this::onGoodsAddReceived);
        registerMessageReceiver("/mall/cart/goods/check/v6", this::onCartGoodsCheckReceived);
        registerMessageReceiver("/mall/cart/goods/update/v6", this::onCartGoodsUpdateReceived);
        registerMessageReceiver("/mall/cart/goods/delete/v6", this::onCartGoodsDeleteReceived);
        registerMessageReceiver("/mall/v5/trade/add", this::onTradeAddReceived);
        registerMessageReceiver("/mall/v4/orders/add", this::onOrdersAddReceived);
        registerMessageReceiver("/mall/item/models/get", this::onItemModelsReceived);
    }

    private void onAddAddonToOrderReceived(Message msg) {
        handleOrderMessage(msg);
    }

    private void onAddOnGoodListReceived(Message msg) {
        // Replies whose id is not the pending goods request id, or is 0, are dropped, so a stale
        // page never overwrites the list.
        int requestId = msg.getData().getInt("requestId", 0);
        if (goodListRequestId == requestId && requestId != 0) {
            goodListRequestId = 0;
            if (initialLoading) { // 初始加载时，两个请求都返回后再显示
                if (isMessageOK(msg)) {
                    AddItemListDataRes res = (AddItemListDataRes) msg.obj;
                    if (res != null) {
                        goodListData = res.getData();
                    }
                }
                // Both initial requests bump this counter, whether they succeed or fail. Only the
                // second reply renders, so the list and the bottom bar appear together. If either
                // reply failed, showInitialData shows the empty state.
                if (loadCount.incrementAndGet() == 2) {
                    initialLoading = false;
                    setState(0, false, true, true);
                    showInitialData();
                }
            } else {
                // After the initial load, a successful reply replaces the list on refresh or
                // appends it on load-more; loadingMore is cleared in both cases before rendering.
                setState(0, false, true, true);
                if (isMessageOK(msg)) {
                    AddItemListDataRes res = (AddItemListDataRes) msg.obj;
                    AddItemListData data = null;
                    if (res != null) {
                        data = res.getData();
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        appendGoodList(data);
                    } else {
                        showGoodList(data);
                    }
                } else {
                    if (loadingMore) {
                        loadingMore = false;
                        // On a failed load-more, appendGoodList with null only removes the loading
                        // footer and redraws, leaving the existing rows.
                        appendGoodList((AddItemListData) null);
                    }
                    // Errors are shown only while the page is in the foreground.
                    if (!paused) {
                        DWCommonUtils.showError(MallAddOnListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        }
    }


    private void onAddToAddOnCartReceived(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);
        long id = bundle.getLong("key_id", -1);
        long sid = bundle.getLong("key_sid", -1);
        boolean justRefresh = bundle.getBoolean("key_just_refresh", false);
        // Replies with no request id are ignored; any other reply hides the waiting view, even
        // when it is a background refresh.
        if (requestId != 0) {
            hideBTWaittingView();
            // A reply to this page's own request is handled fully, while other replies for the
            // same bar id and sid only update the bar.
            if (addRequestId == requestId) {
                addRequestId = 0;
                if (initialLoading) {
                    if (isMessageOK(msg)) {
                        // On failure addOnBarInfo stays null, and showInitialData then shows the
                        // empty state.
                        addOnBarInfo = (SaleCartAddOnRes) msg.obj;
                    }
                    if (loadCount.incrementAndGet() == 2) {
                        initialLoading = false;
                        setState(0, false, true, true);
                        showInitialData();
                    }
                } else {
                    if (isMessageOK(msg)) {
                        SaleCartAddOnRes res = (SaleCartAddOnRes) msg.obj;
                        updateBottomBar(res);
                        // justRefresh false marks a real add: the good cards are told to refresh,
                        // a success tip is shown and the add is logged with from=Cart.
                        if (!justRefresh) {
                            MallMgr.getInstance().sendRefreshGoodCard();
                            DWCommonUtils.showTipInfo(MallAddOnListActivity.this,
                                    R.string.str_add_success);
                            HashMap<String, String> cp = new HashMap<>(1);
                            cp.put("from", "Cart");
                            if (res != null) {
                                AliAnalytics.logMallV3(getPageNameWithId(), "Add_Cart", res.getLogTrackInfo(), cp);
                            }
                        }
                    } else {
                        if (!paused) {
                            DWCommonUtils.showError(MallAddOnListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            } else if (id == addOnBarId && sid == addOnSid) {
                if (isMessageOK(msg)) {
                    SaleCartAddOnRes res = (SaleCartAddOnRes) msg.obj;
                    updateBottomBar(res);
                    if (!justRefresh) {
                        MallMgr.getInstance().sendRefreshGoodCard();
                    }
                }
            }
        }
    }

    private void onGoodsAddReceived(Message msg) {
        if (isMessageOK(msg)) {
            // The return value is not stored, so the reply fails the addRequestId check in onAddToAddOnCartReceived. It
            // is then handled by the id/sid branch. justRefresh is true, so the bar updates
            // without a toast or a good-card refresh.
            MallMgr.getInstance().requestAddToAddOnCart(addOnBarId, addOnSid, null, true);
        }
    }

    /**
     * Like onGoodsAddReceived, each of the cart, trade and order events below triggers the same
     * quiet bar refresh on success, and failures are ignored.
     */
    private void onCartGoodsCheckReceived(Message msg) {
        if (isMessageOK(msg)) {
            MallMgr.getInstance().requestAddToAddOnCart(addOnBarId, addOnSid, null, true);
        }
    }

    private void onCartGoodsUpdateReceived(Message msg) {
        if (isMessageOK(msg)) {
            MallMgr.getInstance().requestAddToAddOnCart(addOnBarId, addOnSid, null, true);
        }
    }

    private void onCartGoodsDeleteReceived(Message msg) {
        if (isMessageOK(msg)) {
            MallMgr.getInstance().requestAddToAddOnCart(addOnBarId, addOnSid, null, true);
        }
    }

    private void onTradeAddReceived(Message msg) {
        if (isMessageOK(msg)) {
            MallMgr.getInstance().requestAddToAddOnCart(addOnBarId, addOnSid, null, true);
        }
    }

    private void onOrdersAddReceived(Message msg) {
        if (isMessageOK(msg)) {
            MallMgr.getInstance().requestAddToAddOnCart(addOnBarId, addOnSid, null, true);
        }
    }

    private void onItemModelsReceived(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);
        // Only the reply to the pending models request is handled; clearing the id lets the next
        // add-to-cart tap through.
        if (requestId != 0 && requestId == modelsRequestId) {
            modelsRequestId = 0;
            // Runs before the result is checked, so the waiting view and touch block are released
            // on failure too.
            onSkuRequestDone();
            if (isMessageOK(msg)) {
                MallItemModelsRes res = (MallItemModelsRes) msg.obj;
                if (res != null && res.getData() != null) {
                    MallItemModels models = res.getData();
                    // The panel is filled and shown only when the reply has data; the add request
                    // is sent later from its click listener in initSkuView.
                    skuView.init(models);
                    skuView.toggleVisual(true);
                }
            } else {
                // Network errors use the shared network error display, and other failures show the
                // server's error info.
                if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                    ConfigCommonUtils.showError(MallAddOnListActivity.this, msg.arg1);
                } else {
                    DWCommonUtils.showError(MallAddOnListActivity.this, getErrorInfo(msg));
                }
            }
        }
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (goodListRequestId == 0) {
            setState(2, true, false, false);
            pageIndex = 0;
            goodListRequestId = MallMgr.getInstance().requestAddOnGoodList(addOnBarId, addOnSid, pageIndex);
        }
    }

    @Override
    public void onBTMore() {
        // Requests pageIndex as last set from the server's data.getIndex(), not an incremented
        // counter; loadingMore makes the reply append.
        if (goodListRequestId == 0) {
            setState(3, true, false, false);
            loadingMore = true;
            goodListRequestId = MallMgr.getInstance().requestAddOnGoodList(addOnBarId, addOnSid, pageIndex);
        }
    }

    /**
     * The empty state is shown if either initial reply failed, or if the bar info has no amount;
     * otherwise the bar and list are shown together.
     */
    private void showInitialData() {
        if (goodListData == null || addOnBarInfo == null || addOnBarInfo.getAmount() == null) {
            setEmptyVisible(true, true, null);
        } else {
            updateBottomBar(addOnBarInfo);
            showGoodList(goodListData);
        }
    }

    /**
     * A null reply leaves the bar unchanged.
     */
    private void updateBottomBar(SaleCartAddOnRes res) {
        if (res == null) {
            return;
        }
        if (res.getAmount() == null) {
            totalAmount = 0;
        } else {
            totalAmount = res.getAmount();
        }
        bottomBar.setPriceText(totalAmount);
        // The description is prefix, then delivery text, then suffix, with the delivery part
        // colored. For example, a 4-character prefix and a 7-character delivery text give a span
        // from 4 to 11.
        SpannableStringBuilder st = new SpannableStringBuilder();
        String prefix = res.getPrefixDes();
        String liuyan = res.getDeliveryDes();
        String suffix = res.getAffixDes();
        // 高亮配送描述部分
        int start = 0;
        // Offsets use raw lengths; a null or empty part adds 0 to both the offsets and the text,
        // so the span always matches the appended delivery text.
        if( prefix != null){
            start = prefix.length();
        }
        int end = start;
        if (liuyan != null) {
            end = end + liuyan.length();
        }
        if (!TextUtils.isEmpty(prefix)) {
            st.append(prefix);
        }
        if (!TextUtils.isEmpty(liuyan)) {
            st.append(liuyan);
        }
        if (!TextUtils.isEmpty(suffix)) {
            st.append(suffix);
        }
        // A span is set only on non-empty text; with no delivery text start equals end and the
        // span is empty.
        if (st.length() > 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_primary));
            st.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        bottomBar.setDesText(st);
    }

    /**
     * A null page leaves the current list unchanged; otherwise the list is rebuilt from scratch.
     */
    private void showGoodList(AddItemListData data) {
        if (data == null) {
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
            adapter.setItems(mItems);
        } else {
            mItems.clear();
        }
        // A null hasMore counts as no more pages.
        boolean hasMore = data.getHasMore() == null ? false : data.getHasMore();
        if (data.getIndex() != null) {
            pageIndex = data.getIndex();
        }
        List<AddItemData> goodList = data.getList();
        if (goodList != null && !goodList.isEmpty()) {
            MallAddOnGoodLineItem item = null;
            // Goods are paired two per row: a new row takes the left slot, and the next good fills
            // its right slot. For example, five goods give three rows, the last with only a left
            // good; null entries are skipped without breaking the pairing.
            for (AddItemData o : goodList) {
                if (o == null) {
                    continue;
                } else if (item != null) {
                    item.rightGoodItem = new MallAddOnGoodItem(o);
                    item = null;
                } else {
                    item = new MallAddOnGoodLineItem(1);
                    item.leftGoodItem = new MallAddOnGoodItem(o);
                    mItems.add(item);
                }
            }
            // The load-more footer (type 2) is added only when this page had goods and the server
            // reports more.
            if (hasMore) {
                BaseItem item1 = new BaseItem(2);
                mItems.add(item1);
            }
        }
        // An empty result shows the no-goods message; otherwise a header row of type 3 is put at
        // index 0, above the goods rows.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getString(R.string.str_donot_have_relative_goods));
        } else {
            BaseItem item1 = new BaseItem(3);
            mItems.add(0, item1);
        }
        refreshAdapter();
    }

    //底部加载更多数据
    private void appendGoodList(AddItemListData data) {
        //删除底部加载项
        if (mItems != null) {
            // Removes the last load-more footer, searching from the end, before new rows are
            // added.
            int size = mItems.size();
            for (int i = size - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        // A null page only removes the footer, so a failed load-more ends with no footer and no
        // new rows.
        if (data == null) {
            refreshAdapter();
            return;
        }
        boolean hasMore = data.getHasMore() == null ? false : data.getHasMore();
        if (data.getIndex() != null) {
            pageIndex = data.getIndex();
        }
        // If the last row is a goods line with only a left good, the first new good fills its
        // right slot. For example, after five goods the third row is half full, and a page of
        // three fills it and then adds one full row.
        MallAddOnGoodLineItem item1 = null;
        if (!mItems.isEmpty()) {
            BaseItem item = mItems.get(mItems.size() - 1);
            if (item instanceof MallAddOnGoodLineItem) {
                item1 = (MallAddOnGoodLineItem) item;
                if (item1.rightGoodItem != null) {
                    item1 = null;
                }
            }
        }
        List<AddItemData> goodList = data.getList();
        if (goodList != null && !goodList.isEmpty()) {
            for (AddItemData o : goodList) {
                if (o == null) {
                    continue;
                } else if (item1 == null) {
                    item1 = new MallAddOnGoodLineItem(1);
                    item1.leftGoodItem = new MallAddOnGoodItem(o);
                    mItems.add(item1);
                } else {
                    item1.rightGoodItem = new MallAddOnGoodItem(o);
                    item1 = null;
                }
            }
            // The footer goes back on only when this page had goods and hasMore is true.
            if (hasMore) {
                BaseItem item = new BaseItem(2);
                mItems.add(item);
            }
        }
        refreshAdapter();
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The panel is created once; later calls keep the existing instance and its listener.
     */
    private void initSkuView() {
        if (skuView == null) {
            skuView = new GlobalSkuView(this);
            skuView.setOnSkuItemClickListener(new GlobalSkuView.OnSkuItemClickListener() {
                @Override
                public void onSkuOnClick(MallItemModel mallItemModel, int result) {
                    // The panel closes before the request is built; result is sent as the chosen
                    // quantity of the chosen model.
                    skuView.toggleVisual(false);
                    MallGoods goods;
                    // Nothing is sent without a numIId. The waiting view shown here is hidden when
                    // the add reply arrives in onAddToAddOnCartReceived or handleOrderRefresh.
                    if (mallItemModel.getNumIId() != null) {
                        goods = new MallGoods();
                        goods.setNumIId(mallItemModel.getNumIId());
                        goods.setModelId(mallItemModel.getMid());
                        goods.setNum(result);
                        showBTWaittingView(false);
                        // The order path sends the model through buildAddOnData and gets its reply
                        // in handleOrderRefresh; the cart path sends justRefresh false, so its
                        // reply shows the success tip.
                        if (updateOrder) {
                            addRequestId = MallMgr.getInstance()
                                    .requestAddAddonToOrder(buildAddOnData(result,
                                            mallItemModel.getMid(), mallItemModel.getNumIId()));

                        } else {
                            addRequestId = MallMgr.getInstance()
                                    .requestAddToAddOnCart(addOnBarId, addOnSid, goods, false);
                        }
                    }
                }

                @Override
                public void onItemHeightTvClick(String text) {
                    onQbb6Click(text);
                }
            });
        }
    }

    /**
     * A goods entry is added only when numIId is given, so the initial bar-info call with all
     * nulls sends none. Bar id, order id and order id list are always set, coupon fields only when
     * couponData exists, and pay type only when it is not -1.
     */
    private MallOrderAddOnData buildAddOnData(Integer result, Long sizeId, Long numIId) {
        MallOrderAddOnData data = new MallOrderAddOnData();
        if (numIId != null) {
            GoodsAddReqDTO dto = new GoodsAddReqDTO();
            dto.setModelId(sizeId);
            dto.setNum(result);
            dto.setNumIId(numIId);
            data.setGoods(dto);
        }
        data.setId(addOnBarId);
        if (couponData != null) {
            data.setAllowMultiCoupon(couponData.getAllowMultiCoupon());
            data.setSelectedCouponIds(couponData.getSelectedCouponIds());
            data.setUseAllowance(couponData.getUseAllowance());
            data.setCoupon(couponData.getCouponData());
        }
        data.setAddOnOid(orderId);
        if (payType != -1) {
            data.setPayType(payType);
        }
        data.setOidList(orderIdList);
        return data;
    }

    @Override
    public String getPageName() {
        return "Mall_Add_On";
    }

    public static Intent buildIntent(Context context, long id, long sid, String title) {
       // Cart mode: order id -1, no coupon data, no order list and pay type -1.
       return buildIntent(context, id, sid, title, false, -1, null, null, -1);
    }

    public static Intent buildIntent(Context context, long addOnBarId, long addOnSid, String title,
                                     boolean updateOrder, long id, MallCouponRequestData data,
                                     List<MallOrder> orderList, int payType) {
        Intent intent = new Intent(context, MallAddOnListActivity.class);
        intent.putExtra("key_update_order", updateOrder);
        intent.putExtra("key_oid", id);
        intent.putExtra("key_id", addOnBarId);
        intent.putExtra("key_sid", addOnSid);
        intent.putExtra("key_title", title);
        intent.putExtra(KEY_COUPONID, data);
        intent.putExtra(KEY_PAY_TYPE, payType);
        // Order ids are collected skipping null orders and null oids, then stored as JSON under
        // key_order_list; a null or empty list leaves the extra out, so orderIdList stays null.
        if (orderList != null && !orderList.isEmpty()) {
            ArrayList<Long> orderIds = new ArrayList<>();
            for (MallOrder mallOrder : orderList) {
                if (mallOrder != null && mallOrder.getOid() != null) {
                    orderIds.add(mallOrder.getOid());
                }
            }
            try {
                String strs = GsonUtil.createGson().toJson(orderIds);
                intent.putExtra("key_order_list", strs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * Releases the SKU view's touch block and replaces any pending show message with a hide
     * message.
     */
    private void onSkuRequestDone() {
        if (skuView != null) {
            skuView.interceptTouchEventReturnTrue(false);
        }
        removeCallbacksAndMessages();
        sendMessageOnBase(2001, 0);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // 1001 is the delayed show of the waiting view from the add-to-cart tap, and 2001 is the
        // hide posted by onSkuRequestDone.
        switch (msg.what) {
            case 1001:
                showBTWaittingView(false);
                break;
            case 2001:
                hideBTWaittingView();
                break;
            default:
                break;
        }
    }

    private void handleOrderMessage(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);
        // This local orderId comes from the reply and is compared with the page's own order
        // through this.orderId.
        long orderId = bundle.getLong("mall_order_id", -1);
        boolean justRefresh = bundle.getBoolean("key_just_refresh", false);
        // Before the initial load finishes, the reply only fills the bar info; after that it
        // updates the bar and may show a tip.
        if (requestId != 0) {
            if (initialLoading) {
                //首次加载addOnBarInfo
                handleOrderResult(msg, requestId);
            } else {
                //更新addOnBarInfo
                handleOrderRefresh(msg, requestId, justRefresh);
            }
            // Any reply for this page's order that is not a just-refresh tells the good cards to
            // refresh, whether or not it matches addRequestId.
            if (orderId == this.orderId && !justRefresh) {
                MallMgr.getInstance().sendRefreshGoodCard();
            }
        }

    }

    /**
     * needToast is set only for the reply to this page's own add request; other order replies
     * update the bar without a tip or error message.
     */
    private void handleOrderRefresh(Message msg, int requestId, boolean justRefresh) {
        boolean needToast = false;
        if (addRequestId == requestId) {
            addRequestId = 0;
            hideBTWaittingView();
            needToast = true;
        }
        if (isMessageOK(msg)) {
            MallOrdersRes res = (MallOrdersRes) msg.obj;
            // The bar info is rebuilt from the add-on tip of the first order whose oid equals this
            // page's order id; orders without a tip are passed over.
            ArrayList<MallOrder> orderList = res.getList();
            if (orderList != null && !orderList.isEmpty()) {
                for (MallOrder order : orderList) {
                    if (order == null || order.getOid() == null) {
                        continue;
                    }
                    if (order.getOid() == orderId) {
                        //更新addOnBarInfo
                        MallAddOnBarTip tip = order.getAddOnBarTip();
                        if (tip != null) {
                            addOnBarInfo = new SaleCartAddOnRes();
                            addOnBarInfo.setAmount(tip.getAmount());
                            addOnBarInfo.setAffixDes(tip.getAffixDes());
                            addOnBarInfo.setDeliveryDes(tip.getDeliveryDes());
                            addOnBarInfo.setPrefixDes(tip.getPrefixDes());
                            updateBottomBar(addOnBarInfo);
                            break;
                        }
                    }
                }
            }
            // The success tip and the from=Order log entry require a matching own request and a
            // reply without justRefresh.
            if (!justRefresh) {
                if (needToast) {
                    DWCommonUtils.showTipInfo(MallAddOnListActivity.this, R.string.str_add_success);
                    HashMap<String, String> cp = new HashMap<>(1);
                    cp.put("from", "Order");
                    AliAnalytics.logMallV3(getPageNameWithId(), "Add_Cart", res.getLogTrackInfo(), cp);
                }
            }
        } else {
            if (!paused) {
                if (needToast) {
                    DWCommonUtils.showError(MallAddOnListActivity.this, getErrorInfo(msg));
                }

            }
        }
    }

    /**
     * Only the reply matching addRequestId counts toward loadCount; if no order matches or the
     * matching order has no tip, addOnBarInfo stays null and showInitialData shows the empty
     * state.
     */
    private void handleOrderResult(Message msg, int requestId) {
        if (addRequestId == requestId) {
            hideBTWaittingView();
            addRequestId = 0;
            if (isMessageOK(msg)) {
                MallOrdersRes res = (MallOrdersRes) msg.obj;
                ArrayList<MallOrder> orderList = res.getList();
                if (orderList != null && !orderList.isEmpty()) {
                    for (MallOrder order : orderList) {
                        if (order == null || order.getOid() == null) {
                            continue;
                        }
                        if (order.getOid() == orderId) {
                            //更新addOnBarInfo
                            MallAddOnBarTip tip = order.getAddOnBarTip();
                            if (tip != null) {
                                addOnBarInfo = new SaleCartAddOnRes();
                                // When the tip has no amount, the order amount is written into the
                                // tip itself. Without it, showInitialData would see a
                                // null amount and show the empty state instead of the list.
                                if (tip.getAmount() == null) {
                                    tip.setAmount(order.getAmount());
                                }
                                addOnBarInfo.setAmount(tip.getAmount());
                                addOnBarInfo.setAffixDes(tip.getAffixDes());
                                addOnBarInfo.setDeliveryDes(tip.getDeliveryDes());
                                addOnBarInfo.setPrefixDes(tip.getPrefixDes());
                                break;
                            }
                        }
                    }
                }
            }
            if (loadCount.incrementAndGet() == 2) {
                initialLoading = false;
                setState(0, false, true, true);
                showInitialData();
            }
        }
    }
}
