/*
 * Runs the shared payment and order-action flow for mall order screens. toPay builds a trade from
 * cached orders and sends it; the add-trade reply goes to handleAddTradeResult, which pays by the
 * returned type (Alipay SDK, WeChat, or a free-pay server call). Each outcome comes back through
 * handleMsg or the /pay/trade receiver into onPayReturn, whose branches depend on hook methods
 * that subclasses override. Request ids filter replies, mPause mutes error toasts while paused,
 * and pendingResultRunnable holds a result page until the app returns to the foreground. onCreate
 * registers the WeChat result listener and onDestroy unregisters it.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallLogistics;
import com.dw.btime.dto.mall.MallLogisticsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.MallTradeRes;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.mall.R;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.helper.PayResult;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.OrderResHelper;
import com.dw.btime.mall.mgr.OrderTmpCacheMgr;
import com.dw.btime.mall.provider.MallPayProvider;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallPayModeBar;
import com.dw.btime.share.WXAPIHelper;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MallOrderBaseActivity extends BTListBaseActivity implements MallPayModeBar.OnPayModeSelectedListener {
    protected static final String TIME_SUFFIX = "time%";

    /**
     * Message codes that handleMsg switches on; the two SDK codes are handed to MallPayProvider so
     * that each payment result comes back tagged with them.
     */
    protected static final int MSG_SDK_PAY_ALI = 6;
    protected static final int MSG_DELAYED_SIGNAL = 7;
    protected static final int MSG_TIME_UPDATE = 8;
    protected static final int MSG_SDK_PAY_WECHAT = 19;

    protected static final int SHOW_DIALOG = 33;
    protected static final int HIDE_DIALOG = 34;
    protected static final int OFFSET_TIME = 1000;
    /**
     * Result-intent key that carries mIsTradeAdded back to the caller of a confirm screen.
     */
    public static final String HAS_ORDER_IN_CLOUD = "has_order_in_cloud";

    /**
     * Rows that back the list view; setIsGetMore searches them for the type-3 "more" row, and
     * onDestroy clears the list and sets it to null.
     */
    protected List<BaseItem> mItems;

    protected RefreshableView mUpdateBar;
    protected View mProgress;
    protected View mEmpty;
    protected ListView mListView;

    protected boolean mIsGetMore;
    /**
     * Uses item type 3, the same type setIsGetMore searches for to find the load-more row.
     */
    protected BaseItem mMoreItem;
    /**
     * Last state passed to setState: 1 shows the progress view, 2 starts the pull refresh, 3 shows
     * the load-more spinner, and any other value returns to idle.
     */
    protected int mState;
    protected int mThumbWidth;
    protected int mThumbHeight;
    protected float mDensity;

    protected int mMoreRequestId;
    /**
     * Set from payFreeTrade; a /pay/trade reply is handled only when its requestId equals this
     * value and is not 0.
     */
    protected int mPayRequestId;
    /**
     * Copied from the selected pay info in setPayModeBarData, then used to highlight the bar and
     * sent as the trade's pay type in toPay.
     */
    protected int mPayType;
    /**
     * True between onPause and onResume; while it is set, error toasts for failed replies are not
     * shown.
     */
    protected boolean mPause;
    protected MallPayModeBar mMallPayModeBar;
    /**
     * 支持的支付方式
     */
    protected List<MallTradePayInfo> mSupportedPayInfos;
    /**
     * Becomes true once an add-trade reply succeeds, and is reported back through
     * HAS_ORDER_IN_CLOUD whether payment succeeds or fails.
     */
    protected boolean mIsTradeAdded = false;
    /**
     * Passed unchanged to requestAddTrade; -1 unless a subclass assigns it.
     */
    protected long mAid = -1;

    /**
     * Holds the order data that toPay, toCommentGood and toReBuy read; the add-trade reply updates
     * its temp order, and onDestroy sets it to null.
     */
    public OrderResHelper mOrderResHelper = new OrderResHelper();
    /**
     * One bold span, created in onCreate and attached by setTextBold to every string it builds.
     */
    private StyleSpan boldSpan;
    /**
     * Result-page action saved by showPayResult while the app is not resumed; onForeground runs it
     * once and then clears it.
     */
    private Runnable pendingResultRunnable = null;
    private ArrayList<Long> orderIds = null;
    /**
     * Rebuilt on each successful add-trade reply with one goods-id list per non-null order, while
     * orderIds gets only ids that are not null, so index i of the two lists matches only when
     * every order has an id.
     */
    private ArrayList<ArrayList<Long>> goodsIdsPerOrder = null;

    public MallOrderBaseActivity() {
        mMoreItem = new BaseItem(3);
        mMoreRequestId = 0;
        mPayRequestId = 0;
        mPause = false;
        mIsTradeAdded = false;
        mAid = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so WeChat results are received for the
        // activity's whole life, including while it is paused.
        registerWechatPayResultListener();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Screen density from the default display's metrics, kept for subclasses to convert dp
        // sizes.
        mDensity = metrics.density;
        boldSpan = new StyleSpan(Typeface.BOLD);
    }

    /**
     * Hook run on MSG_TIME_UPDATE; empty here, so it does nothing unless a subclass overrides it.
     */
    protected void onTimeUpdate() {
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Add-trade replies go to handleAddTradeResult, which checks the request id and then
        // starts payment.
        registerMessageReceiver("/mall/v5/trade/add", message -> handleAddTradeResult(message));

        registerMessageReceiver("/pay/trade", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The wait dialog is hidden for every reply on this channel, even one whose
                // request id does not match.
                hideWaitDialog();
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (mPayRequestId == requestId && requestId != 0) {
                    long tid = bundle.getLong("mall_trade_id", 0);
                    long oid = bundle.getLong("mall_order_id", 0);
                    String logTrackInfo = bundle.getString("mall_log_track_info");

                    // Maps to the 100 success code that onPayReturn tests for; any failure becomes
                    // 1, and 20 is the free-pay type.
                    int resultCode = isMessageOK(message) ? 100 : 1;
                    onPayReturn(resultCode, oid, tid, null, 20, "Pay", logTrackInfo);
                    AliAnalytics.logMallV3(getPageNameWithId(), "Pay", logTrackInfo, AliAnalytics.getLogExtInfo(null, null, null, null, null,
                            null, String.valueOf(20), isMessageOK(message) ? "1" : "0"));
                }
            }
        });

        // getLogisticsRequestId returns 0 here, and replies with id 0 are skipped, so this handler
        // does nothing unless a subclass returns the id from toLogistics.
        registerMessageReceiver("/mall/v4/logistics/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (getLogisticsRequestId() == requestId && requestId != 0) {
                    if (isMessageOK(message)) {
                        MallLogisticsRes mallLogisticsRes = (MallLogisticsRes) message.obj;
                        if (mallLogisticsRes != null) {
                            MallLogistics mallLogistics = mallLogisticsRes.getData();
                            if (mallLogistics != null && !TextUtils.isEmpty(mallLogistics.getUrl())) {
                                // A URL that BTUrl cannot parse is shown as a web page in
                                // MallLogisticsActivity; one it can parse is passed to
                                // onQbb6Click.
                                BTUrl parser = BTUrl.parser(mallLogistics.getUrl());
                                if (parser == null) {
                                    Intent intent = new Intent(MallOrderBaseActivity.this, MallLogisticsActivity.class);
                                    intent.putExtra("webview_url", mallLogistics.getUrl());
                                    startActivity(intent);
                                } else {
                                    onQbb6Click(mallLogistics.getUrl());
                                }
                            }
                        }
                    } else {
                        if (!mPause) {
                            // The server's error text is preferred; the fixed logistics tip is
                            // shown only when it is empty.
                            if (!TextUtils.isEmpty(getErrorInfo(message))) {
                                ConfigCommonUtils.showError(MallOrderBaseActivity.this, getErrorInfo(message));
                            } else {
                                ConfigCommonUtils.showError(MallOrderBaseActivity.this,
                                        getResources().getString(R.string.str_mall_order_detail_logistics_error_tip));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the add-trade reply: checks the id against getAddTradeRequestId, rebuilds orderIds
     * and goodsIdsPerOrder, then pays by the returned pay info. For example, orders [A(oid 5, gids
     * 1,2), null, B(oid null, no goods)] give orderIds [5] and goodsIdsPerOrder [[1,2], []].
     */
    private void handleAddTradeResult(final Message message) {
        hideWaitDialog();
        Bundle bundle = message.getData();
        // The order id sent with the request comes back as item_id and is passed to payByType.
        long orderId = bundle.getLong("item_id", 0);
        if (ConfigCommonUtils.isRequestIdOk(getAddTradeRequestId(), message)) {
            if (isMessageOK(message)) {
                mIsTradeAdded = true;
                MallTradeRes tradeRes = (MallTradeRes) message.obj;
                // Runs before the null check, so the helper is updated even when the reply has no
                // body.
                mOrderResHelper.updateTempOrder(tradeRes);
                if (tradeRes != null) {
                    // The existing lists are cleared and reused, so they hold only the latest
                    // trade.
                    if (orderIds == null) {
                        orderIds = new ArrayList<>();
                    } else {
                        orderIds.clear();
                    }
                    if (goodsIdsPerOrder == null) {
                        goodsIdsPerOrder = new ArrayList<>();
                    } else {
                        goodsIdsPerOrder.clear();
                    }
                    long tid = 0;
                    MallTradePayInfo payInfo = tradeRes.getPayInfo();
                    List<MallOrder> orders = null;
                    String logTrackInfo = null;
                    MallTrade trade = tradeRes.getTrade();
                    if (trade != null) {
                        tid = V.tl(trade.getTid());
                        orders = trade.getOrders();
                        logTrackInfo = trade.getLogTrackInfo();
                    }
                    if (ArrayUtils.isNotEmpty(orders)) {
                        for (MallOrder order : orders) {
                            if (null == order) {
                                continue;
                            }
                            if (order.getOid() != null) {
                                orderIds.add(order.getOid());
                            }
                            ArrayList<Long> gidInOrder = new ArrayList<>();
                            List<MallGoods> goodsList = order.getGoodsList();
                            if (ArrayUtils.isNotEmpty(goodsList)) {
                                for (MallGoods mallGoods : goodsList) {
                                    if (mallGoods != null && mallGoods.getGid() != null) {
                                        gidInOrder.add(mallGoods.getGid());
                                    }
                                }
                            }
                            goodsIdsPerOrder.add(gidInOrder);
                        }
                    }
                    // Runs even when the trade is null; tid then stays 0, and payByType skips the
                    // free-pay branch.
                    payByType(payInfo, orderId, tid, logTrackInfo);
                }
            } else {
                if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        ConfigCommonUtils.showError(this, getErrorInfo(message));
                    } else {
                        // With no server text, the numeric error code in arg1 is shown instead.
                        ConfigCommonUtils.showError(this, message.arg1);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Runs the deferred result page on the UI thread and then clears it, so it runs at most
        // once.
        if (pendingResultRunnable != null) {
            runOnUiThread(pendingResultRunnable);
        }
        pendingResultRunnable = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWechatPayListener();
        // Dropping the pending action means a result that arrives after destroy never opens a
        // page.
        pendingResultRunnable = null;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }

        PageViewCacheHelper.getInstance().clearPageViewCache();

        if (mMallPayModeBar != null) {
            mMallPayModeBar.destory();
        }
        if (goodsIdsPerOrder != null) {
            goodsIdsPerOrder.clear();
            goodsIdsPerOrder = null;
        }
        if (orderIds != null) {
            orderIds.clear();
            orderIds = null;
        }
        if (mOrderResHelper != null) {
            mOrderResHelper = null;
        }
    }

    protected void initPayModeBar() {
        // Needs a layout that contains pay_mode_bar; call it after the content view is set, since
        // the listener is attached right away.
        mMallPayModeBar = (MallPayModeBar) findViewById(R.id.pay_mode_bar);
        mMallPayModeBar.setOnPayModeSelectedListener(this);
    }

    @Override
    public void onPayModeSelected(int mode) {
    }

    /**
     * Passes the pay infos to the bar, then takes the type of the first selected entry with a
     * non-null type; if none is selected, mPayType keeps its previous value, 0 by default.
     */
    protected void setPayModeBarData() {
        if (mMallPayModeBar != null) {
            mMallPayModeBar.setData(mSupportedPayInfos);
            if (mSupportedPayInfos != null && !mSupportedPayInfos.isEmpty()) {
                for (int i = 0; i < mSupportedPayInfos.size(); i++) {
                    MallTradePayInfo payInfo = mSupportedPayInfos.get(i);
                    if (payInfo != null && payInfo.isSelected() && payInfo.getType() != null) {
                        mPayType = payInfo.getType();
                        break;
                    }
                }
            }
        }
    }

    protected void showPayModeBar() {
        if (mMallPayModeBar != null) {
            mMallPayModeBar.show(mPayType);
        }
    }

    /**
     * Hook for subclasses; returns false here.
     */
    protected boolean canPayModeClick() {
        return false;
    }

    /**
     * 100 means success. On success the order is updated and MSG.PAY.SUCCEED is broadcast with
     * item_id, then the first hook that matches picks the branch: knowledge pay, buy now, confirm,
     * or the default result page. isBuyImmediately is checked only on success, so a failed buy-now
     * payment takes the default branch and the screen stays open.
     */
    protected void onPayReturn(int resultCode, final long orderId, long tradeId,
                               String url, int payType, String aliPageName, String logTrackInfo) {
        if (resultCode == 100) {
            MallMgr.getInstance().updateOrderAfterPaySucceed(this, orderId);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle b = msg.getData();
            b.putLong("item_id", orderId);
            DWMessageLoopMgr.getMessageLooper().sendMessage("MSG.PAY.SUCCEED", msg);

            if (isKnowledgePay()) {
                // A knowledge purchase shows a toast, sends the course result and closes with a
                // fade, without opening the result page.
                ConfigCommonUtils.showTipInfo(this, R.string.str_mall_pay_succeed);
                MallMgr.sendCoursePayResultMsg(true);
                finish();
                overridePendingTransition(0, R.anim.largeview_fade_out);
            } else if (isBuyImmediately()) {
                showPayResult(resultCode, orderId, tradeId, url, payType, aliPageName, logTrackInfo, true);
            } else if (isConfirm()) {
                // Example: a confirm screen opened from prepare position 3 with a trade added
                // returns id=3 and has_order_in_cloud=true, opens the result page and finishes.
                Intent intent = new Intent();
                if (isFromPrepare()) {
                    intent.putExtra("id", getPreparePos());
                }
                intent.putExtra(HAS_ORDER_IN_CLOUD, mIsTradeAdded);
                setResult(RESULT_OK, intent);
                showPayResult(resultCode, orderId, tradeId, url, payType, aliPageName, logTrackInfo, true);
            } else {
                dispatchPayResult(resultCode, orderId, tradeId, url, payType, aliPageName, logTrackInfo);
            }
        } else {
            // A failed knowledge payment only shows a toast and leaves the screen open.
            if (isKnowledgePay()) {
                ConfigCommonUtils.showTipInfo(this, R.string.str_mall_pay_failed);
            } else if (isConfirm()) {
                Intent intent = new Intent();
                if (isFromPrepare()) {
                    intent.putExtra("id", getPreparePos());
                }
                intent.putExtra(HAS_ORDER_IN_CLOUD, mIsTradeAdded);
                setResult(RESULT_OK, intent);
                showPayResult(resultCode, orderId, tradeId, url, payType, aliPageName, logTrackInfo, true);
            } else {
                dispatchPayResult(resultCode, orderId, tradeId, url, payType, aliPageName, logTrackInfo);
            }
        }
    }

    /**
     * The hooks below are false or -1 here, so the base class takes the default branch of
     * onPayReturn and the detail-list paths of toPay.
     */
    protected boolean isKnowledgePay() {
        return false;
    }

    protected boolean isConfirm() {
        return false;
    }

    protected boolean isBuyImmediately() {
        return false;
    }

    protected boolean isFromPrepare() {
        return false;
    }

    protected int getPreparePos() {
        return -1;
    }

    /**
     * Builds a trade for the current user. In order-list mode it holds the single cached order
     * with that order's coupon and rebate; otherwise it holds a filtered copy of the temp orders
     * with their coupon settings. If no order is found, the trade has null orders. Returns the
     * add-trade request id, which a subclass must return from getAddTradeRequestId for the reply
     * to be handled.
     */
    protected int toPay(long orderId, boolean bReBuy, boolean isPayData) {
        MallMgr mallMgr = MallMgr.getInstance();
        MallTrade mallTrade = new MallTrade();
        mallTrade.setUid(UserDataMgr.getInstance().getUID());
        MallCouponData coupon = null;
        MallFullRebateData rebate = null;
        ArrayList<MallOrder> mallOrders = null;
        if (isOrderList()) {
            MallOrder mallOrder = mOrderResHelper.getMallOrder(orderId);
            if (mallOrder != null) {
                coupon = mallOrder.getCoupon();
                rebate = mallOrder.getRebateData();

                mallOrders = new ArrayList<>();
                mallOrders.add(mallOrder);
            }
        } else {
            MallOrdersRes ordersRes = mOrderResHelper.getTempMallOrdersRes();
            if (null != ordersRes) {

                // Works on a copy, so removing faraway goods does not change the cached temp
                // response.
                mallOrders = copyAndFilterOrders(ordersRes.getList());
                rebate = ordersRes.getRebateData();
                mallTrade.setAllowMultiCoupon(ordersRes.getAllowMultiCoupon());
                mallTrade.setSelectedCouponIds(ordersRes.getSelectedCouponIds());
                mallTrade.setUseAllowance(ordersRes.getAllowanceTipChecked());
                coupon = ordersRes.getCoupon();
            }
        }
        mallTrade.setPayType(mPayType);
        mallTrade.setCoupon(coupon);
        mallTrade.setRebateData(rebate);
        mallTrade.setOrders(mallOrders);
        showWaitDialog();
        return mallMgr.requestAddTrade(mallTrade, orderId, bReBuy, isPayData, mAid);
    }

    //复制一份订单列表,并移除其中的偏远商品
    private ArrayList<MallOrder> copyAndFilterOrders(ArrayList<MallOrder> mallOrders) {
        // Returns null for a null list or a failed clone; otherwise returns the clone with faraway
        // goods removed from each order.
        if (null == mallOrders) {
            return null;
        }
        ArrayList<MallOrder> retList = cloneOrders(mallOrders);
        if (null == retList) {
            return null;
        }
        for (MallOrder mallOrder : retList) {
            removeFarawayGoods(mallOrder);
        }
        return retList;
    }

    /**
     * Removes the flagged goods from the order's own goods list in place; toPay calls it only on
     * the cloned orders.
     */
    private void removeFarawayGoods(MallOrder mallOrder) {
        if (null == mallOrder) {
            return;
        }
        List<MallGoods> goodses = mallOrder.getGoodsList();
        // Goods are collected first and removed afterward, because removing during the for-each
        // would throw ConcurrentModificationException.
        List<MallGoods> toRemoveList = new ArrayList<>();
        if (null != goodses) {
            for (MallGoods mallGoods : goodses) {
                if (null != mallGoods && MallUtils.isFarawayLocal(mallGoods)) {
                    toRemoveList.add(mallGoods);
                }
            }
            goodses.removeAll(toRemoveList);
        }
    }

    /**
     * Makes a deep copy by writing the list to JSON and parsing it back with Gson; the TypeToken
     * keeps the element type, so the items come back as MallOrder and not as maps. A parse error
     * is printed and null is returned.
     */
    private ArrayList<MallOrder> cloneOrders(ArrayList<MallOrder> mallOrders) {
        if (null == mallOrders) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String jsonString = gson.toJson(mallOrders);
        ArrayList<MallOrder> toReturnOrders = null;
        Type orderListType = new TypeToken<ArrayList<MallOrder>>() {
        }.getType();
        try {
            toReturnOrders = gson.fromJson(jsonString, orderListType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturnOrders;
    }

    protected boolean isOrderList() {
        return false;
    }

    /**
     * Both ids are 0 here, and 0 never matches an accepted reply, so subclasses must return the
     * ids they stored.
     */
    protected int getAddTradeRequestId() {
        return 0;
    }

    protected int getLogisticsRequestId() {
        return 0;
    }

    /**
     * Example: setState(2, true, false) hides the progress view but skips startRefresh, because
     * the load happens at the list bottom and not through a pull.
     */
    protected void setState(int state, boolean isMore, boolean animated) {
        mState = state;
        if (state == 1) {
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (state == 3) {
            // Load-more state shows the row spinner and turns off pull refresh so the two loads
            // cannot overlap.
            setIsGetMore(true);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
        } else if (state == 2) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (mUpdateBar != null && !isMore) {
                // startRefresh receives the inverse of animated.
                mUpdateBar.startRefresh(!animated);
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            setIsGetMore(false);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
        }
    }

    @Override
    public void setIsGetMore(boolean isGetMore) {
        // Does nothing, not even updating mIsGetMore, until both the items and the list view
        // exist.
        if (mItems == null || mListView == null) {
            return;
        }
        mIsGetMore = isGetMore;

        int base = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            // 3: 加载更多项
            if (item.itemType == 3) {
                // Item i sits at adapter position i+base, and its view is child (i+base)-first.
                // Example: base 1, first 4, count 6 gives start 3, so item 5 is visible as child
                // 2.
                int start = first - base;
                if (i >= start && i < (start + count)) {
                    View child = mListView.getChildAt(i - first + base);
                    if (child != null) {
                        View progress = child.findViewById(R.id.more_item_progress);
                        if (mIsGetMore) {
                            if (progress != null) {
                                progress.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Stops at the first more row whether or not it is on screen; off-screen rows pick
                // up the flag when the adapter next binds them.
                break;
            }
        }
    }

    /**
     * First loads go through DWViewUtils; later ones use the order-specific empty prompt.
     */
    protected void setEmptyVisible(boolean visible, boolean isFirst) {
        if (!isFirst) {
            updateEmptyView(visible);
        } else {
            DWViewUtils.setEmptyViewVisible(mEmpty, this, visible, isFirst);
        }
    }

    private void updateEmptyView(boolean visible) {
        if (mEmpty != null) {
            if (!visible) {
                mEmpty.setVisibility(View.GONE);
                return;
            }
            // Without the prompt TextView the empty view is only made visible, with no text or
            // icon.
            TextView promTv = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
            if (promTv == null) {
                mEmpty.setVisibility(View.VISIBLE);
                return;
            }

            String txt = getResources().getString(R.string.empty_prompt_no_order);
            if (!TextUtils.isEmpty(txt)) {
                promTv.setText(txt);
            }

            promTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mall_empty_orderlist, 0, 0);
            // Puts 25dp between the icon and the text, converted to pixels with the current
            // display metrics.
            promTv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                    getResources().getDisplayMetrics()));
            promTv.setTextColor(getResources().getColor(R.color.text_assist));
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_DELAYED_SIGNAL:
                // The delayed signal returns the screen to idle, hiding the progress view and
                // finishing the refresh.
                setState(0, false, false);
                break;
            case MSG_TIME_UPDATE:
                this.onTimeUpdate();
                break;
            case MSG_SDK_PAY_ALI: {
                // The provider's pay status is reset before it converts the SDK code, and the
                // converted code is both reported to the server and sent to onPayReturn with pay
                // type 2.
                MallPayProvider.init().resetPayStatus();
                hideWaitDialog();
                ConfigSp.getInstance().setNeedShowGesture(true);
                AdUtils.setNeedAdScreenLaunch(false);
                Bundle data = msg.getData();
                long oid = data.getLong("mall_order_id", 0);
                long tid = data.getLong("mall_trade_id", 0);
                String logTrackInfo = data.getString("mall_log_track_info");
                String url = data.getString("mall_pay_url");
                int resultCode = msg.arg1;
                MallMgr.getInstance().reportPayResult(tid, MallPayProvider.init().getAliPayStatus(resultCode));
                onPayReturn(MallPayProvider.init().getAliPayStatus(resultCode), oid, tid, url,
                        2, "Pay", logTrackInfo);
                AliAnalytics.logMallV3(getPageNameWithId(), "Pay", logTrackInfo, AliAnalytics.getLogExtInfo(null, null, null, null, null,
                        null, String.valueOf(2), getPayResultFlag(resultCode)));
                break;
            }
            case MSG_SDK_PAY_WECHAT: {
                hideWaitDialog();
                ConfigSp.getInstance().setNeedShowGesture(true);
                AdUtils.setNeedAdScreenLaunch(false);
                Bundle data = msg.getData();
                // Only the WeChat branch checks for missing data; a WeChat message without a
                // bundle just hides the dialog.
                if (data != null) {
                    long oid = data.getLong("mall_order_id", 0);
                    long tid = data.getLong("mall_trade_id", 0);
                    String logTrackInfo = data.getString("mall_log_track_info");
                    String url = data.getString("mall_pay_url");
                    int resultCode = msg.arg1;
                    // The raw WeChat code is converted by the provider for reporting and for
                    // onPayReturn (pay type 10); analytics maps the raw code through
                    // getWechatResultCode.
                    MallMgr.getInstance().reportPayResult(tid, MallPayProvider.init().getWechatPayStatus(resultCode));
                    onPayReturn(MallPayProvider.init().getWechatPayStatus(resultCode), oid, tid, url,
                            10, "Pay", logTrackInfo);
                    AliAnalytics.logMallV3(getPageNameWithId(), "Pay", logTrackInfo, AliAnalytics.getLogExtInfo(null, null, null, null, null,
                            null, String.valueOf(10), getWechatResultCode(resultCode)));
                }
                break;
            }
        }
    }

    /**
     * Opens the result page without finishing, so the order screen stays under it.
     */
    private void dispatchPayResult(final int resultCode, final long orderId, final long tid, final String url,
                                   final int payType, final String aliPageName, final String logTrackInfo) {
        showPayResult(resultCode, orderId, tid, url, payType, aliPageName, logTrackInfo, false);
    }

    private void showPayResult(final int resultCode, final long orderId, final long tid, final String url,
                               final int payType, final String aliPageName, final String logTrackInfo, final boolean isFinish) {
        // When the app is not resumed, the page is deferred to onForeground; a later deferred
        // result replaces an earlier one that has not run yet.
        if (!LifeApplication.isAppResume(this)) {
            pendingResultRunnable = new Runnable() {
                @Override
                public void run() {
                    openPayResultPage(resultCode, orderId, tid, url, payType, aliPageName, logTrackInfo);
                    if (isFinish) {
                        finish();
                        overridePendingTransition(R.anim.mall_order_right_to_left, R.anim.fake_anim);
                    }
                }
            };
        } else {
            openPayResultPage(resultCode, orderId, tid, url, payType, aliPageName, logTrackInfo);
            if (isFinish) {
                finish();
                overridePendingTransition(R.anim.mall_order_right_to_left, R.anim.fake_anim);
            }
        }
    }

    private void openPayResultPage(int resultCode, long orderId, long tid, String url, int payType, String aliPageName, String logTrackInfo) {
        // The retry URL and the order id are added only for failed results; a success page gets
        // the trade id, pay type and log info only.
        int flag = resultCode == 100 ? 1 : 0;
        Intent intent = new Intent(MallOrderBaseActivity.this, MallPayResultActivity.class);
        intent.putExtra("mall_pay_result", resultCode);
        intent.putExtra("mall_trade_id", tid);
        intent.putExtra("mall_pay_type", payType);
        intent.putExtra("mall_log_track_info", logTrackInfo);
        if (flag == 0) {
            intent.putExtra("mall_pay_url", url);
            intent.putExtra("mall_order_id", orderId);
        }
        startActivity(intent);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Sends the confirm-receipt request and then shows the wait dialog; hiding it is left to
     * whoever handles the reply.
     */
    private void confirmOrder(long orderId, boolean isGetMoreOnUi) {
        MallMgr mallMgr = MallMgr.getInstance();
        mallMgr.requestConfirmOrder(orderId, isGetMoreOnUi);
        showWaitDialog();
    }

    protected void showConfirmOrderDlg(final long orderId, final boolean isGetMoreOnUi) {

        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_confirm_order_text, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        confirmOrder(orderId, isGetMoreOnUi);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Unpaid orders go straight to the reasons dialog; otherwise the positive button (keep order)
     * does nothing, and only the negative button (confirm cancel) opens the reasons dialog.
     */
    protected void showCancelOrderDialog(final long orderId, final boolean hasNoPay) {
        // 显示对话框
        if(hasNoPay) {
            showCancelReasonsDialog(orderId);
        } else {
            DWDialog.showCommonDialog(this, R.string.str_mall_cancel_tip, R.string.str_mall_cancel_order_text1, R.layout.bt_custom_hdialog, true,
                    R.string.str_mall_cancel_undo, R.string.str_mall_cancel_confirm, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {
                            showCancelReasonsDialog(orderId);
                        }
                    });
        }
    }

    /**
     * Hook for subclasses; empty here, so cancelling leads nowhere unless it is overridden.
     */
    protected void showCancelReasonsDialog(final long orderId) {

    }

    protected void showDeleteOrderDialog(final long orderId) {
        // On OK, sends a delete request with the order id as a one-item string list and shows the
        // wait dialog.
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_delete_order_text, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        ArrayList<String> orderIds = new ArrayList<>();
                        orderIds.add(String.valueOf(orderId));
                        MallMgr.getInstance().requestDeleteOrder(orderIds);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    protected void toCommentGood(long orderId) {
        MallOrder order = mOrderResHelper.getMallOrder(orderId);
        // The temp orders are cached before the order is checked, and the key is passed so the
        // comment screen can read them; the screen opens only when the order exists and has a
        // non-null num.
        String tmpKey = OrderTmpCacheMgr.setTmpCache(this, mOrderResHelper.getTempMallOrdersRes());
        if (order != null) {
            if (null != order.getNum()) {
                Intent intent = new Intent(this, MallCommentListActivity.class);
                intent.putExtra("mall_order_id", orderId);
                intent.putExtra("mall_order_tmp_key", tmpKey);
                startActivity(intent);
            }
        }
    }

    /**
     * Adds every goods item of the order to the cart in one request, only when the order exists,
     * has a num and has a goods list.
     */
    protected void toReBuy(long orderId) {
        MallMgr mallMgr = MallMgr.getInstance();
        MallOrder order = mOrderResHelper.getMallOrder(orderId);
        if (order != null) {
            if (null != order.getNum()) {
                List<MallGoods> goodsList = order.getGoodsList();
                if (goodsList != null) {
                    showWaitDialog();
                    mallMgr.requestAddGoodListToCard(goodsList, false);
                }
            }
        }
    }

    /**
     * Returns the logistics request id, which a subclass must return from getLogisticsRequestId
     * for the reply to be handled.
     */
    protected int toLogistics(long orderId, boolean isGetMoreOnUi) {
        showWaitDialog();
        MallMgr mallMgr = MallMgr.getInstance();
        return mallMgr.requestLogisticsInfo(orderId, isGetMoreOnUi);
    }

    /**
     * Returns null for empty text; start and end must lie within the text, or setSpan throws.
     */
    protected SpannableString setTextBold(String text, int start, int end) {
        SpannableString ss = null;
        if (!TextUtils.isEmpty(text)) {
            ss = new SpannableString(text);
            ss.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * True only when the last adapter item is visible and its bottom is inside the bottom padding.
     * Example: height 1000, padding 20, last bottom 980 gives true, while 990 gives false.
     */
    protected boolean isListViewReachBottom(AbsListView absListView) {
        if (absListView != null) {
            View lastChild = absListView.getChildAt(absListView.getChildCount() - 1);
            if (lastChild != null) {
                if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                    if (lastChild.getBottom() <= absListView.getHeight() - absListView.getPaddingBottom()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Analytics flags: 1 success, 2 cancel, 0 anything else, as decided by PayResult.
     */
    private String getPayResultFlag(int resultCode) {
        if (PayResult.isSuccess(resultCode)) {
            return "1";
        } else if (PayResult.isCancel(resultCode)) {
            return "2";
        } else {
            return "0";
        }
    }

    public boolean isDetail() {
        return false;
    }

    /**
     * Kept so that onDestroy can unregister the same listener instance.
     */
    private BTMessageLooper.OnMessageListener wechatPayListener;

    protected void registerWechatPayResultListener() {
        wechatPayListener = message -> onWechatPayResult(message);
        registerMessageReceiver("wechat_pay_result", wechatPayListener);
    }

    private void onWechatPayResult(Message msg) {
        if (msg != null) {
            Bundle data = msg.getData();
            if (data != null) {
                long tag = data.getLong("wechat_pay_tag", 0);
                // Only a result whose tag equals the provider's current nonzero tag goes on to
                // handleMsg; results with other tags are dropped, and handleMsg ignores any
                // message code it does not switch on.
                if (MallPayProvider.init().getWechatPayTag() != 0 && tag == MallPayProvider.init().getWechatPayTag()) {
                    handleMsg(msg);
                }
            }
        }
    }

    private void unregisterWechatPayListener() {
        if (wechatPayListener != null) {
            unregisterMessageReceiver(wechatPayListener);
            wechatPayListener = null;
        }
    }

    // 支付方式: 2 支付宝, 20 免支付, 10 微信
    private void payByType(MallTradePayInfo payInfo, final long orderId, final long tid, final String logTrackInfo) {
        // Nothing happens for a null pay info, a null type, or a type other than 2, 20 or 10.
        if (payInfo != null && payInfo.getType() != null) {
            if (payInfo.getType() == 2) {
                // Alipay starts only when there is a URL; the result comes back through
                // mStaticHandler as MSG_SDK_PAY_ALI.
                if (!TextUtils.isEmpty(payInfo.getUrl())) {
                    MallPayProvider.init().pay(orderId, tid, payInfo.getUrl(),
                            MSG_SDK_PAY_ALI, logTrackInfo, mStaticHandler);
                }
            } else if (payInfo.getType() == 20) {
                // Free pay needs a trade id above 0; the returned request id is what the
                // /pay/trade receiver matches.
                if (tid > 0) {
                    mPayRequestId = MallMgr.getInstance().payFreeTrade(tid, orderId, logTrackInfo);
                    showWaitDialog();
                }
            } else if (payInfo.getType() == 10) {
                // WeChat does not check the URL; its result comes back on the wechat_pay_result
                // channel.
                MallPayProvider.init().payWechat(payInfo.getUrl(),
                        MSG_SDK_PAY_WECHAT, orderId, tid, logTrackInfo);
            }
        }
    }

    protected boolean isWechatAppInstall() {
        // Returns true when the API object is null, so the WeChat check is skipped when WeChat is
        // not set up.
        IWXAPI api = WXAPIHelper.getInstance().getIwxapi();
        if (api != null && !api.isWXAppInstalled()) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_weixin_not_install1);
            return false;
        } else {
            return true;
        }
    }

    // 微信返回码: 0 成功, -2 用户取消
    private String getWechatResultCode(int resultCode) {
        // The same 1/2/0 analytics flags as getPayResultFlag, here decided directly from the
        // WeChat codes.
        String actionValueStr;
        if (resultCode == 0) {
            actionValueStr = "1";
        } else if (resultCode == -2) {
            actionValueStr = "2";
        } else {
            actionValueStr = "0";
        }
        return actionValueStr;
    }
}
