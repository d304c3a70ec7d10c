/*
 * Shows one mall order, or the orders that used a coupon, as a recycler list with a bottom bar of
 * action buttons. Network replies arrive through the message receivers registered in
 * onRegisterMessageReceiver. The order-loading handlers store the response in mOrderResHelper and
 * copy pay infos, end time and tips from the first order. They then rebuild the screen through
 * setPayModeBarData, initData, refreshButtons and updateList. A countdown driven by
 * MSG_TIME_UPDATE messages rewrites the order tip once per second. Address changes come back
 * through onActivityResult as an update request, and its reply is matched by request id.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.dw.btime.dto.mall.MallOrderUpdateAddressData;
import com.dw.btime.dto.mall.MallOrderUpdateAddressRes;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.mall.R;
import com.dw.btime.mall.config.MallExinfo;
import com.dw.btime.mall.config.MallRequestCode;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.OrderTmpCacheMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallOrderGoodItemView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MallOrderDetailListActivity extends MallOrderDetailBaseActivity
        implements View.OnClickListener, MallOrderGoodItemView.OnReturnClickListener {
    private TitleBarV1 titleBar;
    private View operView;
    private View priceView;
    private TextView priceAllText;
    private View operParent;
    /**
     * Set to true after a successful cancel or delete. Only when fromCoupon is also set does
     * finishWithResult return the coupon id to the caller.
     */
    private boolean orderChanged = false;
    /**
     * Read from the "mall_from_coupon" extra. It switches the first load to the coupon's used
     * orders, and it makes onDestroy clear MallMgr's order cache.
     */
    private boolean fromCoupon = false;

    /**
     * The coupon whose used orders are loaded in coupon mode. It is echoed back in the result
     * Intent by finishWithResult.
     */
    private long couponId = 0;
    private Button delButton;
    private Button cancelButton;
    private Button logisticsButton;
    private Button afterSaleButton;
    private Button commentButton;
    private Button confirmButton;
    private Button payButton;
    private Button imButton;
    /**
     * Id returned by the last toPay call. The base class reads it back through
     * getAddTradeRequestId.
     */
    private int addTradeRequestId = 0;
    /**
     * Id returned by the last toLogistics call. The base class reads it back through
     * getLogisticsRequestId.
     */
    private int logisticsRequestId = 0;
    /**
     * Id of the pending address-update request, where 0 means none is pending. handleAddressUpdate
     * ignores replies with any other id and resets this to 0 once it has matched.
     */
    private int updateAddressRequestId = 0;
    /**
     * Set when the return or after-sale screen comes back with RESULT_OK. finishWithResult then
     * reports RESULT_OK with no data.
     */
    private boolean afterSaleChanged     = false;
    /**
     * End time of the first order in the last response. If it is null, updateRemainingSeconds
     * measures from epoch 0, so the remaining time comes out negative.
     */
    private Date endTime;
    /**
     * Seconds left before endTime. It is computed once in startCountdown and then only decremented
     * by one on each tick.
     */
    private long remainSeconds;
    /**
     * Becomes true when the first goods item of a loaded order has custom value 4. This code only
     * ever sets it to true. While it is true, refreshButtons keeps the delete button hidden.
     */
    private boolean hasCustomGoods = false;
    /**
     * Cancel reasons from the last detail response that carried any. When this is null or empty,
     * showCancelReasonsDialog cancels with a null reason and shows no choice list.
     */
    private List<String> cancelReasons;
    /**
     * One-shot flag from the "to_address_list" extra. The first initData call that sees it opens
     * an address screen and clears it.
     */
    private boolean      toAddressList = false;
    /**
     * Records that the back key went down while this activity was in front. onKeyUp only finishes
     * on a matched down/up pair, not on a stray key-up.
     */
    private boolean      backKeyDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_height);
        // The order id comes from the "id" extra, defaulting to 0. The same id is used for every
        // later lookup, click and tracking call.
        mCurOid = getIntent().getLongExtra("id", 0);
        couponId = getIntent().getLongExtra("mall_coupon_id", 0);
        toAddressList = getIntent().getBooleanExtra("to_address_list", false);
        fromCoupon = getIntent().getBooleanExtra("mall_from_coupon", false);
        MallMgr mgr = MallMgr.getInstance();
        setContentView(R.layout.mall_order_detail_list);
        pageExtInfo.put("pageitemId", String.valueOf(mCurOid));

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.str_mall_order_detail);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // Going back from the title bar runs through finishWithResult, so coupon or
                // after-sale changes reach the caller.
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // A double tap on the title scrolls the list back to the top.
                DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        mRecyclerView = (RecyclerListView) findViewById(R.id.mall_order_detail_recycler_view);
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                onListItemClick(position);
            }
        });

        // Both bars are built before any order data has arrived. refreshButtons recomputes the
        // button states once a response lands.
        initOperBar();
        initPayModeBar();
        // Flag 1 shows the progress view. Every load handler hides it again with flag 0, whether
        // the load succeeded or failed.
        showProgressState(1);
        if (fromCoupon) {
            // In coupon mode, every order that used couponId is loaded. The reply goes to the
            // "/mall/v4/coupon/used/orders/get" receiver.
            mgr.refreshCoupnUsedOrders(couponId);
        } else {
            // The single order id is sent as a JSON array of strings; for example, id 123 becomes
            // ["123"]. If serialization throws, the request is still sent with the initial value
            // of jsonOids.
            List<String> oids = new ArrayList<>();
            oids.add(String.valueOf(mCurOid));
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            String jsonOids = "";
            try {
                jsonOids = GsonUtil.createGson().toJson(oids, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mgr.refreshOrderDetail(jsonOids);
        }
    }

    /**
     * Clears the title bar's right items and then, when allowed, adds a text item labelled with
     * str_mall_order_detail_delete. A tap on that item opens the cancel-order dialog, passing true
     * when mOrderStatue is 0.
     */
    private void updateRightMenu(boolean allowDelOrder){
        if(titleBar!=null) {
            titleBar.removeRight();
            if(allowDelOrder) {
                titleBar.addRightText(R.string.str_mall_order_detail_delete,
                        getResources().getColor(R.color.text_desc));
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        showCancelOrderDialog(mCurOid,mOrderStatue==0);
                    }
                });
            }
        }
    }

    @Override
    protected void showCancelReasonsDialog(final long oid) {
        if (cancelReasons == null || cancelReasons.isEmpty()) {
            MallMgr.getInstance().requestCancelOrder(oid, null);
            showWaitDialog();
            return;
        }
        // Skips the dialog while the activity is finishing, so no dialog is attached to a closing
        // window.
        if (!isFinishing()) {
            final String[] sReasons = new String[cancelReasons.size()];
            cancelReasons.toArray(sReasons);
            // The item types are just the positions 0..n-1, so the index passed to the callback
            // maps straight back into cancelReasons. For example, three reasons give types {0, 1,
            // 2}.
            int[] reasonTypes = new int[cancelReasons.size()];
            for (int i = 0; i < cancelReasons.size(); i++) {
                reasonTypes[i] = i;
            }
            DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                            .withTitle(getString(R.string.choose_cancel_order_reason))
                            .withCanCancel(true)
                            .withTypes(reasonTypes)
                            .withValues(sReasons)
                            .build(),
                    new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int index) {
                            // The list is read when the tap happens, not when the dialog is built.
                            // The index is therefore valid only if cancelReasons has not been
                            // replaced in the meantime.
                            String reason = cancelReasons.get(index);
                            MallMgr.getInstance().requestCancelOrder(oid, reason);
                            showWaitDialog();
                        }
                    });
        }
    }

    @Override
    protected void onTimeUpdate() {
        remainSeconds = remainSeconds - 1;
        refreshOrderTip();

        if (remainSeconds > 0) {
            scheduleCountdown();
        } else {
            stopCountdown();
        }
    }

    /**
     * Splits remainSeconds into days, hours, minutes and seconds, then picks the shortest format
     * whose leading unit is non-zero. For example, 90061 gives 1/1/1/1 and format1, while 3725
     * gives 0 days with 1 h 2 min 5 s and format2. A negative value makes afterDay negative,
     * because Java's % keeps the sign. All units below days then stay 0, and format4 shows 0
     * seconds.
     */
    private String formatRemainingTime() {
        long mDay = remainSeconds / (60 * 60 * 24);
        long mHour = 0;
        long mMinute = 0;
        long mSecond = 0;

        long afterDay = remainSeconds % (24 * 60 * 60);
        if (afterDay > 0) {
            mHour = afterDay / (60 * 60);
            afterDay = afterDay % (60 * 60);
            // When afterDay is a whole number of hours, minutes and seconds keep their initial 0.
            if (afterDay > 0) {
                mMinute = afterDay / 60;
                mSecond = afterDay % 60;
                if (mSecond < 0) {
                    mSecond = 0;
                }
            }
        }

        if (mDay > 0) {
            return getResources().getString(R.string.str_return_time_conut_format1, mDay, mHour, mMinute, mSecond);
        } else if (mHour > 0) {
            return getResources().getString(R.string.str_return_time_conut_format2, mHour, mMinute, mSecond);
        } else if (mMinute > 0) {
            return getResources().getString(R.string.str_return_time_conut_format3, mMinute, mSecond);
        } else {
            return getResources().getString(R.string.str_return_time_conut_format4, mSecond);
        }
    }

    /**
     * Puts the formatted time in place of the "time%" placeholder in mOrderTips and colours the
     * time with text_notice. The span begins at the placeholder's index in the original text and
     * runs for the length of the time string. For example, placeholder index 11 and a 9-character
     * time give a span from 11 to 20. The method returns null when the tips are empty, when they
     * lack the placeholder, or when building the span throws.
     */
    private SpannableString buildOrderTipSpan() {
        String timeStr = formatRemainingTime();
        if (TextUtils.isEmpty(timeStr)) {
            return null;
        }

        SpannableString result = null;
        String finalString = mOrderTips;
        if (!TextUtils.isEmpty(finalString)) {
            if (finalString.contains("time%")) {
                try {
                    int start = finalString.indexOf("time%");
                    int end = start + timeStr.length();
                    // String.replace swaps every occurrence of the placeholder, but only the first
                    // one is coloured, because start comes from indexOf.
                    finalString = finalString.replace("time%", timeStr);
                    result = new SpannableString(finalString);
                    result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_notice)),
                            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Pushes the current span to the adapter. The span may be null, and nothing happens before the
     * adapter exists.
     */
    private void refreshOrderTip() {
        SpannableString text = buildOrderTipSpan();
        if (mAdapter != null) {
            mAdapter.updateTipText(text);
        }
    }

    /**
     * Removing pending MSG_TIME_UPDATE messages ensures that only one chain of ticks can run at a
     * time.
     */
    private void stopCountdown() {
        removeMessagesOnBase(MSG_TIME_UPDATE);
    }

    private void scheduleCountdown() {
        // Posts a single tick one second from now on the base class's handler. Each tick decides
        // for itself whether to post the next one.
        sendMessageOnBase(MSG_TIME_UPDATE, 1000L);
    }

    /**
     * Takes the milliseconds between endTime and CloudCommand's server time and truncates them to
     * whole seconds; for example, 90500 ms gives 90. Because the value is truncated toward zero, a
     * remainder of -500 ms also gives 0.
     */
    private void updateRemainingSeconds() {
        long end = endTime != null ? endTime.getTime() : 0;
        long remaining = end - CloudCommand.getCurrentServerTime();
        remainSeconds = remaining / 1000;
    }

    @Override
    public void startTipCount() {
        if (MallUtils.allowShowCountDown(mOrderStatue)) {
            stopCountdown();
            startCountdown();
        } else {
            if (mAdapter != null) {
                mAdapter.setOrderTipStr(null);
            }
        }
    }

    /**
     * Recomputes the seconds from server time, draws the tip at once, and queues the first tick. A
     * tick is queued even when the time has already run out; onTimeUpdate then stops after one
     * more redraw.
     */
    private void startCountdown() {
        updateRemainingSeconds();
        refreshOrderTip();
        scheduleCountdown();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The super call keeps the base class's own receivers registered alongside the ones below.
        super.onRegisterMessageReceiver();
        // Another screen posts an order id as a Long to ask for that order to be reloaded. The
        // instanceof check drops null or other payloads, and the reply lands in the detail
        // receiver below.
        registerMessageReceiver("UPDATE_ORDER", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null && msg.obj instanceof Long) {
                    long oid = (long) msg.obj;
                    MallMgr mgr = MallMgr.getInstance();
                    List<String> oids = new ArrayList<>();
                    oids.add(String.valueOf(oid));
                    Type type = new TypeToken<ArrayList<String>>() {}.getType();
                    String jsonOids = "";
                    try {
                        jsonOids = GsonUtil.createGson().toJson(oids, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mgr.refreshOrderDetail(jsonOids);
                }
            }
        });
        // Handles the single-order detail load. On success, it caches the response, takes pay
        // infos, end time, tips and the custom-goods flag from the first order, rebuilds the
        // screen and restarts the countdown. On failure, it shows the empty view, and shows the
        // error text only while the screen is not paused and the text is non-empty.
        registerMessageReceiver("/mall/v4/orders/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showProgressState(0);
                if (isMessageOK(msg)) {
                    MallOrdersRes res = (MallOrdersRes) msg.obj;
                    //update cache
                    mOrderResHelper.setOrdersRes(res);
                    //update view
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null && !list.isEmpty()) {
                            MallOrder curOrder = list.get(0);
                            if (curOrder != null) {
                                mSupportedPayInfos = curOrder.getSupportedPayInfos();
                                endTime = curOrder.getEndTime();
                                mOrderTips = curOrder.getOrderTips();
                                updateHasCustomGoods(curOrder);
                            }
                        }
                    }
                    // Reasons are replaced only when the response carries a list, so a response
                    // without one keeps the reasons from an earlier load.
                    if(res != null && res.getCancelReasons() != null){
                        cancelReasons = res.getCancelReasons();
                    }
                    // Refreshes the pay-mode bar from the mSupportedPayInfos just copied. If the
                    // response had no first order, the previous value is kept.
                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initData();
                    pageExtInfo.put("pageitemId", String.valueOf(mCurOid));
                    refreshButtons();
                    updateList();
                    // The countdown is started last, after the list has been rebuilt with the new
                    // mOrderTips and endTime.
                    startTipCount();
                } else {
                    setEmptyVisible(true, true);
                    if (!mPause) {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            DWCommonUtils.showError(MallOrderDetailListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Handles the coupon used-orders load in the same way as the detail receiver. It does not
        // read cancel reasons or the custom-goods flag, does not update pageExtInfo, and does not
        // start the countdown.
        registerMessageReceiver("/mall/v4/coupon/used/orders/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showProgressState(0);
                if (isMessageOK(msg)) {
                    MallOrdersRes res = (MallOrdersRes) msg.obj;
                    //update cache
                    mOrderResHelper.setOrdersRes(res);
                    //view
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null && !list.isEmpty()) {
                            MallOrder curOrder = list.get(0);
                            if (curOrder != null) {
                                mSupportedPayInfos = curOrder.getSupportedPayInfos();
                                endTime = curOrder.getEndTime();
                                mOrderTips = curOrder.getOrderTips();
                            }
                        }
                    }
                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initData();
                    refreshButtons();
                    updateList();
                } else {
                    setEmptyVisible(true, true);
                    if (!mPause) {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            DWCommonUtils.showError(MallOrderDetailListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Handles the cancel reply, which arrives as a MallOrderListRes and goes into the cache
        // through updateTempOrderRes. On success it marks orderChanged, clears the adapter's tip
        // string and rebuilds the screen. Failures show the server's error text, or else an error
        // looked up from msg.arg1, but only while the screen is not paused.
        registerMessageReceiver("/mall/v5/orders/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    orderChanged = true;
                    MallOrderListRes res = (MallOrderListRes) msg.obj;
                    //update cache
                    mOrderResHelper.updateTempOrderRes(res);
                    //view
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null && !list.isEmpty()) {
                            MallOrder curOrder = list.get(0);
                            if (curOrder != null) {
                                mSupportedPayInfos = curOrder.getSupportedPayInfos();
                                endTime = curOrder.getEndTime();
                                mOrderTips = curOrder.getOrderTips();
                                if (mAdapter != null) {
                                    mAdapter.setOrderTipStr(null);
                                }
                                // A track status of 26 shows apply_to_cancel_order. Any other
                                // status, including null, shows cancel_order_success. When the
                                // response holds no first order, no tip is shown at all.
                                if (curOrder.getTrackStatus() != null) {
                                    if (curOrder.getTrackStatus() == 26) {
                                        DWCommonUtils.showTipInfo(MallOrderDetailListActivity.this, R.string.apply_to_cancel_order);
                                    } else {
                                        DWCommonUtils.showTipInfo(MallOrderDetailListActivity.this, (R.string.cancel_order_success));
                                    }
                                } else {
                                    DWCommonUtils.showTipInfo(MallOrderDetailListActivity.this, (R.string.cancel_order_success));
                                }
                            }
                        }
                    }
                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initData();
                    refreshButtons();
                    updateList();
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        DWCommonUtils.showError(MallOrderDetailListActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(MallOrderDetailListActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Handles the confirm-receipt reply. The "isdetail" flag comes from the request's bundle
        // and is read before the status check. After the rebuild, the order is looked up again in
        // the refreshed cache. If comments are allowed, the comment page opens only when the flag
        // is set; otherwise a "confirm" plus "succeed" tip is shown.
        registerMessageReceiver("/mall/v4/order/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                boolean bComment = bundle.getBoolean("isdetail", false);
                if (isMessageOK(msg)) {
                    MallOrdersRes res = (MallOrdersRes) msg.obj;
                    //update cache
                    mOrderResHelper.setOrdersRes(res);
                    //view
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null && !list.isEmpty()) {
                            MallOrder curOrder = list.get(0);
                            if (curOrder != null) {
                                mSupportedPayInfos = curOrder.getSupportedPayInfos();
                                endTime = curOrder.getEndTime();
                                mOrderTips = curOrder.getOrderTips();
                            }
                        }
                    }
                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initData();
                    refreshButtons();
                    updateList();

                    MallOrder order = mOrderResHelper.getMallOrder(mCurOid);
                    boolean allowComment = MallUtils.allowComment(order);
                    if (allowComment) {
                        if (bComment) {
                            toCommentGood(mCurOid);
                        }
                    } else {
                        DWCommonUtils.showTipInfo(MallOrderDetailListActivity.this,
                                getResources().getString(R.string.str_mall_confirm_order)
                                        + getResources().getString(R.string.succeed));
                    }
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        DWCommonUtils.showError(MallOrderDetailListActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(MallOrderDetailListActivity.this, msg.arg1);
                    }
                }
            }
        });
        // After a successful delete, the screen closes through finish() directly, not through
        // finishWithResult, so this path sets no result.
        registerMessageReceiver("/mall/v4/orders/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    orderChanged = true;
                    finish();
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        DWCommonUtils.showError(MallOrderDetailListActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(MallOrderDetailListActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Handles a successful payment for the order id found under "item_id". The helper updates
        // the cached order in place, and the screen is rebuilt without a new network load.
        registerMessageReceiver("MSG.PAY.SUCCEED", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long order_id = bundle.getLong("item_id", 0);

                    //update cache
                    mOrderResHelper.updateOrderAfterPaySucceed(MallOrderDetailListActivity.this, order_id);
                    //view
                    initData();
                    refreshButtons();
                    updateList();
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        DWCommonUtils.showError(MallOrderDetailListActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(MallOrderDetailListActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Marks the commented order in the cache and refreshes the data and buttons, so the
        // comment button can disappear. updateList is not called here.
        registerMessageReceiver("/mall/v5/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long order_id = bundle.getLong("mall_order_id", 0);

                    //update cache
                    mOrderResHelper.updateCommentStatus(order_id);
                    //view
                    initData();
                    refreshButtons();
                }
            }
        });

        // A cancelled after-sale application writes status 10 for that goods item into the cached
        // order. This handler does not redraw any view.
        registerMessageReceiver("/mall/v4/afterSale/user/apply/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long oid = bundle.getLong("mall_order_id", 0);
                    long goodId = bundle.getLong("mall_goods_id", 0);
                    mOrderResHelper.updateCacheOrderAfterStatusChanged(10, goodId, oid);
                }
            }
        });

        // The wait dialog is hidden whatever the outcome. On success, status 2 is written into the
        // cached order for the goods item, with no redraw.
        registerMessageReceiver("/mall/v4/afterSale/user/apply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long oid = bundle.getLong("mall_order_id", 0);
                    long goodId = bundle.getLong("mall_goods_id", 0);
                    mOrderResHelper.updateCacheOrderAfterStatusChanged(2, goodId, oid);
                }
            }
        });
        registerMessageReceiver("/mall/order/address/update/v6", msg -> handleAddressUpdate(msg));
    }

    /**
     * Acts only on the reply to this screen's own pending update. A requestId of 0 never matches,
     * and the pending id is cleared before the result is handled. A null updateSuccess counts as
     * failure. Success reloads the order named in the bundle and shows the server message as a
     * tip; failure shows it as an error. Request errors are shown here even while the screen is
     * paused.
     */
    private void handleAddressUpdate(Message msg) {
        Bundle b = msg.getData();
        int requestId = b.getInt("requestId", 0);
        if (requestId != 0 && requestId == updateAddressRequestId) {
            updateAddressRequestId = 0;
            if (isMessageOK(msg)) {
                MallOrderUpdateAddressRes res = (MallOrderUpdateAddressRes) msg.obj;
                if (res != null && res.getData() != null) {
                    MallOrderUpdateAddressData data = res.getData();
                    if (data.getUpdateSuccess() != null ? data.getUpdateSuccess() : false) {
                        long orderId = b.getLong("mall_order_id", 0);
                        List<String> oids = new ArrayList<>();
                        oids.add(String.valueOf(orderId));
                        Type type = new TypeToken<ArrayList<String>>() {}.getType();
                        String jsonOids = "";
                        try {
                            jsonOids = GsonUtil.createGson().toJson(oids, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MallMgr.getInstance().refreshOrderDetail(jsonOids);
                        if (!TextUtils.isEmpty(data.getUpdateMsg())) {
                            DWCommonUtils.showTipInfo(MallOrderDetailListActivity.this, data.getUpdateMsg());
                        }
                    } else {
                        if (!TextUtils.isEmpty(data.getUpdateMsg())) {
                            DWCommonUtils.showError(MallOrderDetailListActivity.this, data.getUpdateMsg());
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    DWCommonUtils.showError(MallOrderDetailListActivity.this, getErrorInfo(msg));

                } else {
                    ConfigCommonUtils.showError(MallOrderDetailListActivity.this, msg.arg1);
                }
            }
        }
    }

    /**
     * Inflates the operation bar from its ViewStub and wires every button to onClick. A ViewStub
     * can be inflated only once, so this must run a single time, as it does from onCreate. The
     * visibility rules below match refreshButtons, except that this method also hides the cancel
     * button.
     */
    private void initOperBar() {
        ViewStub operStub = findViewById(R.id.view_oper);
        operView = operStub.inflate();
        operParent = findViewById(R.id.oper_parent);
        DWViewUtils.setOnTouchListenerReturnTrue(operParent);
        priceView = operView.findViewById(R.id.view_prive);
        priceAllText = operView.findViewById(R.id.tv_price_all);
        delButton = operView.findViewById(R.id.btn_del);
        cancelButton = operView.findViewById(R.id.btn_cancel);
        logisticsButton = operView.findViewById(R.id.btn_logistics);
        afterSaleButton = operView.findViewById(R.id.btn_after_sale);
        commentButton = operView.findViewById(R.id.btn_comment);
        confirmButton = operView.findViewById(R.id.btn_confirm);
        payButton = operView.findViewById(R.id.btn_pay);
        imButton = operView.findViewById(R.id.btn_im);
        ImageView ivLine = operView.findViewById(R.id.iv_line);
        ivLine.setVisibility(View.GONE);

        delButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        logisticsButton.setOnClickListener(this);
        afterSaleButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        imButton.setOnClickListener(this);

        // Restyles the pay button in code: wrap-content width, full height, no right margin,
        // symmetric padding, and white text at the sp_13_5 size given in pixels.
        payButton.setBackgroundResource(R.drawable.btn_mall_buy);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) payButton.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.rightMargin = 0;
        payButton.setLayoutParams(params);
        payButton.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_detail_pay_btn_padding_left),
                getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding),
                getResources().getDimensionPixelSize(R.dimen.mall_detail_pay_btn_padding_left),
                getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
        payButton.setTextColor(getResources().getColor(R.color.text_white));
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.sp_13_5));
        // At onCreate time no response has arrived yet, so this lookup sees only what the cache
        // already holds.
        MallOrder order = mOrderResHelper.getMallOrder(mCurOid);

        boolean allowComment = MallUtils.allowComment(order);
        if (MallUtils.allowDeleteOrder(mOrderStatue, mOrderReject)) {
            delButton.setVisibility(View.VISIBLE);
        } else {
            delButton.setVisibility(View.GONE);
        }
        // The logistics button needs a state that allows viewing logistics or applying to cancel.
        // It is also shown only for orders with mNeedAddr set.
        if ((MallUtils.allowViewLogistics(mOrderStatue)
                || MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack))
                && mNeedAddr) {
            logisticsButton.setVisibility(View.VISIBLE);
        } else {
            logisticsButton.setVisibility(View.GONE);
        }
        // The service button is offered only when the order cannot be paid and an IM URL is known.
        if (!MallUtils.allowPay(mOrderStatue) && !TextUtils.isEmpty(mIMUrl)) {
            imButton.setVisibility(View.VISIBLE);
        } else {
            imButton.setVisibility(View.GONE);
        }
        if (MallUtils.allowConfirm(mOrderStatue)) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        // The title-bar delete item needs allowCancelOrder, no pending allowApplyCancel, and an
        // mOrderSource other than 6.
        if(MallUtils.allowCancelOrder(mOrderStatue,mOrderReject)
                && !MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack)
                && mOrderSource != 6){
            updateRightMenu(true);
        }else{
            updateRightMenu(false);
        }

        // The cancel and after-sale buttons start hidden. Cancelling is reached through the
        // title-bar item instead.
        cancelButton.setVisibility(View.GONE);
        afterSaleButton.setVisibility(View.GONE);
        if (MallUtils.allowPay(mOrderStatue)) {
            payButton.setVisibility(View.VISIBLE);
            setPrivViewVisible(true);
        } else {
            payButton.setVisibility(View.GONE);
            setPrivViewVisible(false);
        }
        // The comment button needs all three conditions: mCommented, a status-level permission,
        // and the order-level allowComment check.
        if (mCommented && MallUtils.allowComment(mOrderStatue) && allowComment) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }
        updateOperBarVisibility();
        updatePriceText();
    }

    /**
     * Hides the whole bar and removes the list's bottom padding only when none of the six
     * permission checks holds. Otherwise it shows the bar and pads the list by the bar height, so
     * the last item is not covered. The mNeedAddr and IM URL conditions play no part in this
     * decision.
     */
    private void updateOperBarVisibility() {
        boolean allAllowedHide =
                !MallUtils.allowDeleteOrder(mOrderStatue, mOrderReject) &&
                        !MallUtils.allowViewLogistics(mOrderStatue) &&
                        !MallUtils.allowConfirm(mOrderStatue) &&
                        !MallUtils.allowPay(mOrderStatue) &&
                        !MallUtils.allowComment(mOrderStatue) &&
                        !MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack);
        if (allAllowedHide) {
            operView.setVisibility(View.GONE);
            if (mRecyclerView != null) {
                mRecyclerView.setPadding(0, 0, 0, 0);
            }
        } else {
            operView.setVisibility(View.VISIBLE);
            if (mRecyclerView != null) {
                mRecyclerView.setPadding(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.mall_order_detail_bottom_height));
            }
        }
    }

    private void updatePriceText() {
        if (priceAllText != null) {
            // mPayment is divided by 100 before display; for example, 12345 becomes "123.45".
            // String.format uses the default locale, so the decimal separator follows the device
            // locale.
            float priceF = (float) mPayment / 100;
            priceAllText.setText(getResources().getString(R.string.str_mall_price,
                    String.format("%.2f", priceF)));
        }
    }

    /**
     * Changes visibility only when the current state differs from the one asked for, treating
     * INVISIBLE and GONE alike as hidden.
     */
    private void setPrivViewVisible(boolean visible) {
        if (priceView != null) {
            if (visible) {
                if (priceView.getVisibility() == View.INVISIBLE || priceView.getVisibility() == View.GONE) {
                    priceView.setVisibility(View.VISIBLE);
                }
            } else if (priceView.getVisibility() == View.VISIBLE) {
                priceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes every bar button after new data arrives. Unlike initOperBar, it also sets whether
     * the pay button is enabled, hides delete while hasCustomGoods is set, and leaves the cancel
     * button as it is.
     */
    private void refreshButtons() {
        // Pay is disabled when isAllOrderFaraway returns true for the cached order list.
        setPayButtonEnabled(!isAllOrderFaraway(mOrderResHelper.getTempOrderList()));
        if (MallUtils.allowDeleteOrder(mOrderStatue, mOrderReject) && !hasCustomGoods) {
            delButton.setVisibility(View.VISIBLE);
        } else {
            delButton.setVisibility(View.GONE);
        }
        if ((MallUtils.allowViewLogistics(mOrderStatue)
                || MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack))
                && mNeedAddr) {
            logisticsButton.setVisibility(View.VISIBLE);
        } else {
            logisticsButton.setVisibility(View.GONE);
        }
        if (!MallUtils.allowPay(mOrderStatue) && !TextUtils.isEmpty(mIMUrl)) {
            imButton.setVisibility(View.VISIBLE);
        } else {
            imButton.setVisibility(View.GONE);
        }
        if (MallUtils.allowConfirm(mOrderStatue)) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        if(MallUtils.allowCancelOrder(mOrderStatue,mOrderReject)
                && !MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack)
                && mOrderSource != 6){
            updateRightMenu(true);
        }else{
            updateRightMenu(false);
        }

        afterSaleButton.setVisibility(View.GONE);
        if (MallUtils.allowPay(mOrderStatue)) {
            payButton.setVisibility(View.VISIBLE);
            setPrivViewVisible(true);
        } else {
            payButton.setVisibility(View.GONE);
            setPrivViewVisible(false);
        }
        MallOrder order = mOrderResHelper.getMallOrder(mCurOid);
        boolean allowComment = MallUtils.allowComment(order);
        if (mCommented && MallUtils.allowComment(mOrderStatue) && allowComment) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }
        updateOperBarVisibility();
        updatePriceText();
    }

    /**
     * A disabled pay button gets the flat text_prompt_2 colour. Enabling it restores the
     * btn_mall_buy drawable, because setBackgroundColor replaced that drawable.
     */
    private void setPayButtonEnabled(boolean enabled) {
        if (payButton == null) {
            return;
        }
        payButton.setEnabled(enabled);
        if (enabled) {
            payButton.setBackgroundResource(R.drawable.btn_mall_buy);
        } else {
            payButton.setBackgroundColor(getResources().getColor(R.color.text_prompt_2));
        }
    }

    /**
     * Only the first goods item is inspected. A null order or an empty goods list leaves the flag
     * unchanged.
     */
    private void updateHasCustomGoods(MallOrder order) {
        if (order != null) {
            List<MallGoods> list = order.getGoodsList();
            if (list != null && list.size() > 0) {
                MallGoods info = list.get(0);
                if (info != null) {
                    if (info.getCustom() != null && info.getCustom().intValue() == 4) {
                        hasCustomGoods = true;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Coupon mode clears MallMgr's order cache when the screen goes away. The cached apply
     * response is cleared in every mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fromCoupon) {
            MallMgr.getInstance().clearOrderCache();
        }
        MallMgr.getInstance().clearCacheApplyRes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        // Request code 138 is the one startApplyReturn passes. Both the return and the after-sale
        // flows mark afterSaleChanged and redraw from the cache.
        if (requestCode == 138
                || requestCode == MallExinfo.REQUEST_CODE_TO_SALE_APPLY) {
            afterSaleChanged = true;
            initData();
            updateList();
        } else if (requestCode == MallRequestCode.REQUEST_CODE_TO_ADDRESS_LIST) {
            if (data != null) {
                // The address list returns the chosen address under "id". A missing extra sends
                // address id 0.
                long addrId = data.getLongExtra("id", 0);
                updateOrderAddress2(addrId);
            }
        } else if (requestCode == MallRequestCode.REQUEST_CODE_TO_CREATE_ADDRESS) {
            // After a new address is created, the first address in MallMgr's list is used for the
            // order.
            ArrayList<MallAddress> addresses = MallMgr.getInstance().getAddresses();
            if (addresses != null && addresses.size() > 0) {
                MallAddress address = addresses.get(0);
                if (address != null) {
                    updateOrderAddress2(address.getId());
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backKeyDown) {
                return false;
            }
            backKeyDown = false;
            finishWithResult();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getAddTradeRequestId() {
        return addTradeRequestId;
    }

    @Override
    protected int getLogisticsRequestId() {
        return logisticsRequestId;
    }

    /**
     * Flag 1 shows the progress view, flag 3 leaves it untouched, and any other value hides it.
     */
    private void showProgressState(int flag) {
        if (flag == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (flag != 3) {
            if (flag == 2) {
                mProgress.setVisibility(View.GONE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets a result only when something changed. When afterSaleChanged is set, it returns
     * RESULT_OK with no data. When a coupon-mode order changed without an after-sale change, it
     * returns RESULT_OK with the coupon id. In every other case no result is set, and the screen
     * still finishes.
     */
    private void finishWithResult() {
        if ((orderChanged && fromCoupon) || afterSaleChanged) {
            Intent data = new Intent();
            data.putExtra("mall_coupon_id", couponId);
            if (afterSaleChanged) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_del) {
            showDeleteOrderDialog(mCurOid);
        } else if (id == R.id.btn_cancel) {
            showCancelOrderDialog(mCurOid, mOrderStatue == 0);
        } else if (id == R.id.btn_logistics) {
            // The returned request id is stored first. A tracking event is logged only when the
            // order is in the cache.
            logisticsRequestId = toLogistics(mCurOid, false);
            MallOrder order = mOrderResHelper.getMallOrder(mCurOid);
            if (order != null) {
                HashMap<String, String> pageProp = new HashMap<>();
                pageProp.put("Type", "down");
                AliAnalytics.logMallV3(getPageNameWithId(), "Click_Logistics", order.getLogTrackInfo(), pageProp);
            }
        } else if (id == R.id.btn_comment) {
            toCommentGood(mCurOid);
        } else if (id == R.id.btn_confirm) {
            showConfirmOrderDlg(mCurOid, true);
        } else if (id == R.id.btn_pay) {
            // Paying requires an address, or else only a tip is shown. When mPayType is 10 and
            // isWechatAppInstall returns false, the click does nothing further here. Otherwise the
            // id returned by toPay is kept for the base class.
            if (!hasAddress()) {
                showAddressTip();
                return;
            }
            if (mPayType == 10 && !isWechatAppInstall()) {
                return;
            }
            addTradeRequestId = toPay(mCurOid, false, false);
        } else if (id == R.id.btn_im) {
            AliAnalytics.logMallV3(getPageNameWithId(), "Click_Service", null);
            openServiceIm();
        }
    }

    /**
     * Tapping an existing address opens the change dialog in list mode.
     */
    @Override
    public void onAddrClick() {
        showAddressChangeDialog(false);
    }

    @Override
    public void onAddrEmpty() {
        showAddressChangeDialog(true);
    }

    private void showAddressTip() {
        DWCommonUtils.showTipInfo(this, R.string.str_mall_address_set_tip);
    }

    @Override
    public void onReturn(long oid, int orderStatus) {
        if (orderStatus == 1) {
            startApplyReturn(oid);
        } else if (orderStatus == 2
                || orderStatus == 3
                || orderStatus == 4
                || orderStatus == 16
                || orderStatus == 6
                || orderStatus == 7
                || orderStatus == 8
                || orderStatus == 9
                || orderStatus == 10) {
            startApplySale(oid);
        }
    }

    /**
     * Continue opens either the create-address screen or the address list. The address list gets
     * the first cached order's oid and a temp-cache key for the current response. The oid stays 0
     * when no order is cached. Cancel does nothing.
     */
    private void showAddressChangeDialog(boolean bEmpty) {
        DWDialog.showCommonDialog(this,
                getString(R.string.str_mall_modify_address_title),
                getString(R.string.str_mall_modify_address_message),
                R.layout.bt_custom_hdialog,
                true,
                getString(R.string.continue_string),
                getString(R.string.str_search_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (bEmpty) {
                            Intent intent = new Intent(MallOrderDetailListActivity.this, MallCreateAddressActivity.class);
                            startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_CREATE_ADDRESS);
                        } else {
                            long oid = 0;
                            String offTradeId = "";
                            ArrayList<MallOrder> list = mOrderResHelper.getTempOrderList();
                            if (list != null && !list.isEmpty()) {
                                MallOrder curOrder = list.get(0);
                                if (curOrder != null && curOrder.getOid() != null) {
                                    oid = curOrder.getOid();
                                    offTradeId = curOrder.getLogTrackInfo();
                                }
                            }
                            String key = OrderTmpCacheMgr.setTmpCache(this, mOrderResHelper.getTempMallOrdersRes());
                            Intent intent = MallAddressListActivity.buildIntent(MallOrderDetailListActivity.this, oid, true);
                            intent.putExtra("mall_order_tmp_key", key);
                            startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_ADDRESS_LIST);
                            AliAnalytics.logMallV3(getPageNameWithId(), "Click_AlterAddress", offTradeId);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void startApplyReturn(long oid) {
        // Request code 138 lets onActivityResult recognise the reply from this return flow.
        MallApplyReturnEnterActivity.start(this, oid, mCurOid, false, 138);
    }

    private void startApplySale(long oid) {
        // The goods id goes under "mall_goods_id" and the current order under "mall_order_id". The
        // result returns under REQUEST_CODE_TO_SALE_APPLY.
        Intent jumpToApplySale = new Intent(this, MallApplySaleActivity.class);
        jumpToApplySale.putExtra("mall_goods_id", oid);
        jumpToApplySale.putExtra("mall_order_id", mCurOid);
        startActivityForResult(jumpToApplySale, MallExinfo.REQUEST_CODE_TO_SALE_APPLY);
    }

    private void openServiceIm() {
        // A URL that BTUrl can parse is opened in the app. Any other URL is loaded in the help web
        // page. The contact is saved in both cases, but only when the URL is non-empty.
        if (!TextUtils.isEmpty(mIMUrl)) {
            if (BTUrl.parser(mIMUrl) != null) {
                loadBTUrl(mIMUrl, null, 1, getPageNameWithId());
            } else {
                Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                intent.putExtra("webview_url", mIMUrl);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
            saveImContact();
        }
    }

    /**
     * Sends the address change for the first cached order, or for oid 0 if there is none. The
     * returned request id is kept so handleAddressUpdate can match the reply.
     */
    private void updateOrderAddress2(long addressId) {
        long oid = 0;
        ArrayList<MallOrder> list = mOrderResHelper.getTempOrderList();
        if (list != null && !list.isEmpty()) {
            MallOrder curOrder = list.get(0);
            if (curOrder != null) {
                if (curOrder.getOid() != null) {
                    oid = curOrder.getOid();
                }
            }
        }
        MallMgr mgr = MallMgr.getInstance();
        updateAddressRequestId = mgr.updateOrderAddress(oid, addressId);
    }

    @Override
    protected void initData() {
        super.initData();
        if (toAddressList) {
            toAddressList = false;
            MallOrdersRes res = mOrderResHelper.getTempMallOrdersRes();
            if (res != null) {
                List<MallOrder> list = res.getList();
                if (list != null && !list.isEmpty()) {
                    MallOrder curOrder = list.get(0);
                    if (curOrder != null) {
                        if (curOrder.getReceiver() == null) {
                            Intent intent = new Intent(this, MallCreateAddressActivity.class);
                            startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_CREATE_ADDRESS);
                        } else {
                            long oid = curOrder.getOid();
                            String key = OrderTmpCacheMgr.setTmpCache(this, mOrderResHelper.getTempMallOrdersRes());
                            Intent intent = MallAddressListActivity.buildIntent(this, oid, true);
                            intent.putExtra("mall_order_tmp_key", key);
                            startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_ADDRESS_LIST);
                        }
                    }
                }
            }
        }
    }

    private void saveImContact() {
        // Asks the app provider behind the router to record the service IM as a usual contact. No
        // result is used.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "saveServiceIMUsualContact", Void.class);
    }

    @Override
    protected void addViewLog(String trackInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", trackInfo);
    }

    @Override
    public String getPageName() {
        return "Mall_Order_Detail";
    }

    @Override
    public boolean isDetail() {
        return true;
    }

    @Override
    public boolean isOrderDetailList() {
        return true;
    }
}
