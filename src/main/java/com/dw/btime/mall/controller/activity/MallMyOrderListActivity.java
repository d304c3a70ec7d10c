/*
 * Shows mall orders filtered by a status tab, and after the last page of orders it shows a paged
 * list of recommended goods, two per row. Requests go through MallMgr. Replies come back as
 * messages bound in onRegisterMessageReceiver, and their handlers rebuild or patch the single
 * items list that MyOrderAdapter displays. Each order becomes several rows: common items, up to
 * two goods rows, an optional reward row, an optional expand row and a divider. Goods after the
 * second, and some reward rows, wait in per-order sparse arrays until the order is expanded. After
 * a confirm, cancel, delete or pay, the handlers copy the list, edit it and dispatch a DiffUtil
 * diff against the copy.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallCommonRecommendListRes;
import com.dw.btime.dto.mall.MallFullReward;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.cart.MallCommonRecommendItem;
import com.dw.btime.dto.mall.order.MallMiniOrder;
import com.dw.btime.dto.mall.order.MallMiniOrderList;
import com.dw.btime.dto.mall.order.OrderBanner;
import com.dw.btime.dto.mall.order.OrderDataRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallOrderDiffCallback;
import com.dw.btime.mall.adapter.MyOrderAdapter;
import com.dw.btime.mall.adapter.holder.MyOrderOperHolder;
import com.dw.btime.mall.config.MallRequestCode;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallFullRewardItem;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallGoodRecommendTitleItem;
import com.dw.btime.mall.item.MallOrderCommonItemV2;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.item.MyOrderBannerItem;
import com.dw.btime.mall.item.MyOrderDivItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MallMyOrderListActivity extends MallOrderBaseActivity implements View.OnClickListener, RefreshableView.RefreshListener, MyOrderOperHolder.OnOperClickListener {
    /**
     * The only list the adapter shows. Order rows, dividers, footers, the spacer, the banner and
     * recommendation rows all live here, so every structural edit must be followed by an adapter
     * notification or a diff.
     */
    private List<BaseItem> items;
    private MyOrderAdapter adapter;
    /**
     * Set when the user switches tabs. onOrderListReceived uses it to keep the loading state for
     * at least one second after the switch.
     */
    private long lastRefreshTime;
    /**
     * The order that the last operation in onOper targeted. The rebuy reply and pay-mode selection
     * act on this order, not on one carried in their messages.
     */
    private long selectedOrderId;
    private TextView  allText, waitPayText, waitSendText, sendedText;
    private ImageView allIcon, waitPayIcon, waitSendIcon, sendedIcon;
    private TextView  waitPayTip, waitSendTip, sendedTip;
    /**
     * The oid of the last order loaded so far. loadMoreOrders asks for the next page starting just
     * below it.
     */
    private long lastOrderId = 0L;
    /**
     * -1 is the all tab, and 0, 1 and 2 are the three filtered tabs, as mapped in onClick. Any
     * value other than -1 makes order updates remove an order's rows instead of updating them in
     * place.
     */
    private int orderStatus = -1;
    /**
     * The request ids returned by toPay and toLogistics, exposed through getAddTradeRequestId and
     * getLogisticsRequestId.
     */
    private int payRequestId = 0;
    private int logisticsRequestId = 0;
    /**
     * Keyed by oid, these hold the goods rows after the first two of each order.
     * collapseOrderItems inserts them into the list and then empties them.
     */
    private LongSparseArray<ArrayList<MallGoodItem>> goodItemsByOrder;
    /**
     * Keyed by oid, these hold reward rows for orders whose reward row appears only after
     * expansion.
     */
    private LongSparseArray<MallFullRewardItem> fullRewardItemsByOrder;
    /**
     * The unpaid total from the last server reply that carried one. A successful payment lowers it
     * by one locally, never below zero.
     */
    private long unPaidCount = 0;
    /**
     * The id of the pending recommendation request, or zero when none is pending. loadRecommend
     * sends only at zero, and replies with any other id are dropped.
     */
    private int recommendRequestId = 0;
    /**
     * These paging cursor values come from the last recommendation reply. -1 means start from the
     * beginning.
     */
    private long recommendStartId = -1L;
    private long recommendStartIndex = -1L;
    private int recommendListId = -1;
    /**
     * When true, reaching the bottom of the list loads more recommendations instead of more
     * orders.
     */
    private boolean recommendMode = false;
    /**
     * Taken from the latest first-page order reply. It is shown as the first row only when it has
     * an image.
     */
    private OrderBanner banner;
    /**
     * Set on back key down, so that only a key-up whose press started in this activity closes it.
     */
    private boolean backPressed = false;

    /**
     * Reads the starting tab from the intent, defaulting to -1 (all). It wires the title bar, the
     * tabs, the pull-to-refresh bar and the list, then requests the first page of orders and
     * highlights the matching tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        orderStatus = getIntent().getIntExtra("mall_order_status", -1);
        setContentView(R.layout.mall_order_list);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);

        ImageView lollipopImg = findViewById(R.id.top_lollipop);
        DWStatusBarUtils.layoutLollipopImg(lollipopImg);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.str_mall_order_my_order);
        titleBar.setOnLeftItemClickListener(this::onBackClick);
        titleBar.setOnDoubleClickTitleListener(this::scrollListToTop);
        initTabViews();
        initPayModeBar();

        mEmpty = findViewById(R.id.empty);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        mRecyclerView = findViewById(R.id.mall_order_list);
        items = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the single-row refreshes and diffs below apply without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setItemClickListener(this::onItemClick);
        // Reaching the bottom loads either the next order page or the next recommendation page,
        // depending on recommendMode. Scrolling up past the top does nothing.
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                if (recommendMode) {
                    loadRecommend(false);
                } else {
                    loadMoreOrders();
                }
            }

            @Override
            public void onUpMore() {
            }
        });
        MallMgr mgr = MallMgr.getInstance();
        // The loading state is set before the request. switchOrderStatus, onDoRefresh and
        // loadMoreOrders act only while mState is 0, so they are ignored until onOrderListReceived
        // restores it.
        setState(1, false, true);
        // A start id of 0 and true ask for the first page of the current tab.
        mgr.refreshOrderList(orderStatus, 0L, true);
        getWechatResultCode(orderStatus);
    }

    private void onBackClick(View v) {
        closeActivity();
    }

    private void scrollListToTop(View v) {
        DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
    }

    /**
     * Handles a row tap according to its item type. Order rows, goods rows and reward rows open
     * the order detail and log the order's track info. Type 9 retries loading orders, type 7 opens
     * the banner URL, and type 4 expands the order's hidden goods.
     */
    private void onItemClick(BaseRecyclerHolder baseRecyclerHolder, int i) {
        MallOrderCommonItemV2 commonItem;
        // Negative positions are rejected before indexing.
        if (i < 0 || i > items.size()) {
            return;
        }
        BaseItem item = items.get(i);
        if (item == null) {
            return;
        }
        MallGoodItem goodItem;
        switch (item.itemType) {
            case 0:
            case 5:
            case 6:
                commonItem = (MallOrderCommonItemV2) item;
                openOrderDetail(commonItem.oid);
                logMallClick(commonItem.logTrackInfo);
                break;
            case 1:
                goodItem = (MallGoodItem) item;
                openOrderDetail(goodItem.oid);
                // Track info comes from the order cached in MallMgr. If that order is not cached,
                // the detail still opens but nothing is logged.
                MallOrder mallOrder = MallMgr.getInstance().getMallOrder(goodItem.oid);
                if (mallOrder != null) {
                    logMallClick(mallOrder.getLogTrackInfo());
                }
                break;
            case 9:
                retryLoadMore();
                break;
            case 7:
                // The instanceof check guards the cast, because only the banner item is expected
                // at type 7.
                if (item instanceof MyOrderBannerItem) {
                    String url = ((MyOrderBannerItem) item).url;
                    if (!TextUtils.isEmpty(url)) {
                        onQbb6Click(url);
                    }
                    // The banner tap is logged even when its URL is empty and nothing opens.
                    logMallClick(BaseItem.getLogTrackInfo(item));
                }
                break;
            case 4:
                // The type 4 row is the expand row that addOrderItems adds for orders with hidden
                // goods. Tapping it inserts those goods and removes the row.
                commonItem = (MallOrderCommonItemV2) item;
                collapseOrderItems(commonItem.oid);
                break;
            case 12:
                MallFullRewardItem fullRewardItem = (MallFullRewardItem) item;
                openOrderDetail(fullRewardItem.oid);
                MallOrder mallOrder2 = MallMgr.getInstance().getMallOrder(fullRewardItem.oid);
                if (mallOrder2 != null) {
                    logMallClick(mallOrder2.getLogTrackInfo());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds the four tab views, each with a label, an underline icon and, except for the all tab,
     * a count badge. This must run before getWechatResultCode and the badge setters, which use
     * these fields.
     */
    private void initTabViews() {
        findViewById(R.id.view_all).setOnClickListener(this);
        allText = findViewById(R.id.tv_all);
        allIcon = findViewById(R.id.iv_all);

        findViewById(R.id.view_wait_pay).setOnClickListener(this);
        waitPayText = findViewById(R.id.tv_wait_pay);
        waitPayIcon = findViewById(R.id.iv_wait_pay);
        waitPayTip = findViewById(R.id.tip_wait_pay);

        findViewById(R.id.view_wait_send).setOnClickListener(this);
        waitSendText = findViewById(R.id.tv_wait_send);
        waitSendIcon = findViewById(R.id.iv_wait_send);
        waitSendTip = findViewById(R.id.tip_wait_send);

        findViewById(R.id.view_sended).setOnClickListener(this);
        sendedText = findViewById(R.id.tv_sended);
        sendedIcon = findViewById(R.id.iv_sended);
        sendedTip = findViewById(R.id.tip_sended);
    }

    /**
     * Maps each tab view to an order status: all is -1, wait-pay is 0, wait-send is 1 and sended
     * is 2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_all) {
            switchOrderStatus(-1);
        } else if (id == R.id.view_wait_pay) {
            switchOrderStatus(0);
        } else if (id == R.id.view_wait_send) {
            switchOrderStatus(1);
        } else if (id == R.id.view_sended) {
            switchOrderStatus(2);
        }
    }

    /**
     * Tab switches are ignored while a load is running (mState not 0). Resetting the
     * recommendation state first sets the pending request id to 0, so a late recommendation reply
     * for the old tab is dropped in onRecommendReceived.
     */
    private void switchOrderStatus(int status) {
        if (mState == 0) {
            resetRecommendState();
            PageViewCacheHelper.getInstance().clearPageViewCache();
            orderStatus = status;
            // stopScroll runs before the jump to the top, so a fling in progress does not carry
            // the list away again.
            mRecyclerView.stopScroll();
            DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            getWechatResultCode(orderStatus);
            MallMgr mgr = MallMgr.getInstance();
            mgr.refreshOrderList(orderStatus, 0, true);
            setState(1, false, true);
            // The switch time is recorded so that onOrderListReceived holds the loading state for
            // at least one second.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Highlights the tab for the given status: the selected label gets text size 16 and a visible
     * icon, and the others get 15 and a hidden icon. Any status other than 0, 1 or 2 selects the
     * all tab, and all four labels keep the same color.
     */
    private void getWechatResultCode(int orderStatus) {
        if (orderStatus == 0) {
            allText.setTextColor(getResources().getColor(R.color.text_primary));
            allText.setTextSize(15);
            allIcon.setVisibility(View.GONE);

            waitPayText.setTextColor(getResources().getColor(R.color.text_primary));
            waitPayText.setTextSize(16);
            waitPayIcon.setVisibility(View.VISIBLE);

            waitSendText.setTextColor(getResources().getColor(R.color.text_primary));
            waitSendText.setTextSize(15);
            waitSendIcon.setVisibility(View.GONE);

            sendedText.setTextColor(getResources().getColor(R.color.text_primary));
            sendedText.setTextSize(15);
            sendedIcon.setVisibility(View.GONE);
        } else if (orderStatus == 1) {
            allText.setTextColor(getResources().getColor(R.color.text_primary));
            allText.setTextSize(15);
            allIcon.setVisibility(View.GONE);

            waitPayText.setTextColor(getResources().getColor(R.color.text_primary));
            waitPayText.setTextSize(15);
            waitPayIcon.setVisibility(View.GONE);

            waitSendText.setTextColor(getResources().getColor(R.color.text_primary));
            waitSendText.setTextSize(16);
            waitSendIcon.setVisibility(View.VISIBLE);

            sendedText.setTextColor(getResources().getColor(R.color.text_primary));
            sendedText.setTextSize(15);
            sendedIcon.setVisibility(View.GONE);
        } else if (orderStatus == 2) {
            allText.setTextColor(getResources().getColor(R.color.text_primary));
            allText.setTextSize(15);
            allIcon.setVisibility(View.GONE);

            waitPayText.setTextColor(getResources().getColor(R.color.text_primary));
            waitPayText.setTextSize(15);
            waitPayIcon.setVisibility(View.GONE);

            waitSendText.setTextColor(getResources().getColor(R.color.text_primary));
            waitSendText.setTextSize(15);
            waitSendIcon.setVisibility(View.GONE);

            sendedText.setTextColor(getResources().getColor(R.color.text_primary));
            sendedText.setTextSize(16);
            sendedIcon.setVisibility(View.VISIBLE);
        } else {
            allText.setTextColor(getResources().getColor(R.color.text_primary));
            allText.setTextSize(16);
            allIcon.setVisibility(View.VISIBLE);

            waitPayText.setTextColor(getResources().getColor(R.color.text_primary));
            waitPayText.setTextSize(15);
            waitPayIcon.setVisibility(View.GONE);

            waitSendText.setTextColor(getResources().getColor(R.color.text_primary));
            waitSendText.setTextSize(15);
            waitSendIcon.setVisibility(View.GONE);

            sendedText.setTextColor(getResources().getColor(R.color.text_primary));
            sendedText.setTextSize(15);
            sendedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a positive count on the badge, or the capped text resource for counts above 99. For
     * example, 7 shows "7" and 120 shows the capped text. A count of zero or less hides the badge,
     * and a null view is ignored.
     */
    private void setBadgeCount(TextView tipView, long count) {
        if (tipView == null) {
            return;
        }
        if (count > 0) {
            tipView.setVisibility(View.VISIBLE);
            if (count > 99) {
                tipView.setText(getString(R.string.str_im_unread_count_max));
            } else {
                tipView.setText(String.valueOf(count));
            }
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * A null total is shown as zero. unPaidCount changes only for a non-null unpaid total, so a
     * reply without one leaves the local count that refreshAfterPay decrements.
     */
    private void updateTabCounts(Long unpaidTotal, Long unshippedTotal, Long unsignedTotal) {
        long tmpUnPaidTotal = 0;
        if (unpaidTotal != null) {
            tmpUnPaidTotal = unpaidTotal;
            unPaidCount = unpaidTotal;
        }
        long tmpUnShippedTotal = unshippedTotal != null ? unshippedTotal : 0;
        long tmpUnSignedTotal = unsignedTotal != null ? unsignedTotal : 0;
        setBadgeCount(waitPayTip, tmpUnPaidTotal);
        setBadgeCount(waitSendTip, tmpUnShippedTotal);
        setBadgeCount(sendedTip, tmpUnSignedTotal);
    }

    /**
     * Lowers the sended badge by one after an order is confirmed, reading the number currently
     * displayed. For example, "7" becomes 6. Text that is not an integer, such as the capped text
     * or an empty hidden badge, counts as 0, so the result is -1 and the badge is hidden.
     */
    private void decreaseSendedTipCount() {
        if (sendedTip == null) {
            return;
        }
        String countStr = sendedTip.getText().toString();
        int sendedOrderCount = 0;
        try {
            sendedOrderCount = Integer.parseInt(countStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendedOrderCount -= 1;
        setBadgeCount(sendedTip, sendedOrderCount);

    }

    /**
     * Binds each server or broadcast message key to its handler, after the base class registers
     * its own.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/order/list/get/v5", this::onOrderListReceived);
        registerMessageReceiver("/mall/v4/order/confirm", this::onConfirmOrderReceived);
        registerMessageReceiver("/mall/v5/orders/cancel", this::onCancelOrderReceived);
        registerMessageReceiver("/mall/v4/orders/delete", this::onDeleteOrderReceived);
        registerMessageReceiver("MSG.PAY.SUCCEED", this::onPaySucceedReceived);
        registerMessageReceiver("/mall/v5/comment/add", this::onCommentAddReceived);
        registerMessageReceiver("/mall/v5/goodsList/add", this::onGoodsListAddReceived);
        registerMessageReceiver("/mall/v4/afterSale/user/logistics/add", this::onLogisticsAddReceived);
        registerMessageReceiver("/mall/v4/orders/detail/get", this::onOrderDetailReceived);
        registerMessageReceiver("/mall/item/order/recommend/get/v6", this::onRecommendReceived);
    }

    /**
     * Handles both first-page and load-more replies for the order list and tells them apart by
     * request id. On a first page it updates the tab badges and banner and rebuilds the whole
     * list. On a later page it appends rows. It also decides when the loading state ends.
     */
    private void onOrderListReceived(Message msg) {
        List<MallMiniOrder> orders = null;

        Bundle bundle = msg.getData();
        int reqId = bundle.getInt("requestId", 0);
        long curTime = System.currentTimeMillis();
        // The idle state is held for a full second after a tab switch. For example, a reply
        // arriving 300 ms after the switch schedules the base delayed signal in 700 ms, and a
        // reply after 1500 ms resets the state at once.
        if (curTime - lastRefreshTime < 1000L) {
            sendMessageOnBase(MSG_DELAYED_SIGNAL, 1000L - (curTime - lastRefreshTime));
        } else {
            setState(0, false, false);
        }
        boolean isMore = false;
        // A reply counts as a later page only when its id matches the one stored by
        // loadMoreOrders. Every other reply rebuilds the list from scratch.
        if (mMoreRequestId != 0 && mMoreRequestId == reqId) {
            isMore = true;
        }

        if (isMessageOK(msg)) {
            // Any successful order list reply resets the mall unread count through the app
            // provider route.
            QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "resetUnreadCount", Void.class, "mall");
            OrderDataRes res = (OrderDataRes) msg.obj;
            boolean hasMore = false;
            if (res != null && res.getData() != null) {
                MallMiniOrderList miniOrderList = res.getData();
                orders = miniOrderList.getOrders();
                if (isMore) {
                    int itemCount = bundle.getInt("count", 0);
                    if (orders != null) {
                        // More pages are assumed when this page is at least as large as the
                        // requested count. For example, 20 requested and 20 returned means more,
                        // while 12 returned means this was the last page. A null order list means
                        // no more.
                        hasMore = orders.size() >= itemCount;
                    }
                } else {
                    // Badge totals are read only from first-page replies.
                    updateTabCounts(miniOrderList.getUnPaidTotal(), miniOrderList.getUnShippedTotal(), miniOrderList.getUnSignedTotal());
                }

            }
            if (isMore) {
                // Mini orders are turned into MallOrder objects by MallMgr before they are
                // appended. hasMore decides between a load-more footer and switching to
                // recommendations.
                List<MallOrder> mallOrderList = MallMgr.getInstance().copyOrderList(orders);
                appendOrders(mallOrderList, hasMore);
            } else {
                // The banner is replaced on every first page, and cleared when the reply has no
                // data. updateEmptyView then rebuilds the list from MallMgr's order list and
                // scrolls to the top.
                if (res != null && res.getData() != null) {
                    banner = res.getData().getBanner();
                } else {
                    banner = null;
                }
                updateEmptyView(true);
            }
        } else {
            // When the server sends error text, it is only shown as a toast, and only while the
            // activity is not paused. Only a failure without text shows the retry row for a later
            // page or the empty view for a first page.
            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                if (!mPause) {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                }
            } else {
                if (isMore) {
                    showLoadMoreError();
                } else {
                    setEmptyVisible(true, true);
                }
            }
        }
    }

    /**
     * After a confirmed receipt, it stores the returned orders, updates or removes the order's
     * rows and lowers the sended badge. It then either opens the comment page or shows a success
     * tip. The order id comes from "item_id", and "isdetail" marks a confirm made from the detail
     * screen.
     */
    private void onConfirmOrderReceived(Message msg) {
        hideWaitDialog();
        Bundle bundle = msg.getData();
        long orderId = bundle.getLong("item_id", 0);
        boolean isDetail = bundle.getBoolean("isdetail", false);
        if (isMessageOK(msg)) {
            mOrderResHelper.setOrdersRes((MallOrdersRes) msg.obj);
            PageViewCacheHelper.getInstance().clearPageViewCache();
            refreshAfterOrderUpdate(orderId);
            decreaseSendedTipCount();
            setEmptyVisible(ArrayUtils.isEmpty(items), false);

            MallOrder order = MallMgr.getInstance().getMallOrder(orderId);
            // When comments are allowed and the confirm came from the detail screen, neither the
            // comment page nor the tip is shown here. The tip appears only for orders that cannot
            // be commented on.
            if (MallUtils.allowComment(order)) {
                if (!isDetail) {
                    toCommentGood(orderId);
                }
            } else {
                Resources resources = getResources();
                String string = resources.getString(R.string.str_mall_confirm_order) + resources.getString(R.string.succeed);
                DWCommonUtils.showTipInfo(this, string);
            }
        } else {
            if (!mPause) {
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                } else {
                    ConfigCommonUtils.showError(this, msg.arg1);
                }
            }
        }
    }

    /**
     * A cancelled order refreshes the badge totals from the reply, then updates the order's rows
     * or removes them, depending on the tab and whether the order can still apply to cancel. A
     * failed cancel only hides the wait dialog.
     */
    private void onCancelOrderReceived(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
            MallOrderListRes res = (MallOrderListRes) msg.obj;
            if (res != null) {
                updateTabCounts(res.getUnPaidTotal(), res.getUnShippedTotal(), res.getUnSignedTotal());
            }
            mOrderResHelper.updateTempOrderRes(res);
            Bundle bundle = msg.getData();
            long orderId = bundle.getLong("order", 0);
            PageViewCacheHelper.getInstance().clearPageViewCache();
            refreshOrder(orderId);
            setEmptyVisible(ArrayUtils.isEmpty(items), false);
        }
    }

    /**
     * Deleted order ids arrive as strings in "ids". Every row of each listed order is removed,
     * then the empty view is shown if nothing is left.
     */
    private void onDeleteOrderReceived(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
            Bundle bundle = msg.getData();
            ArrayList<String> ids = bundle.getStringArrayList("ids");
            PageViewCacheHelper.getInstance().clearPageViewCache();
            removeOrdersByIds(ids);
            setEmptyVisible(ArrayUtils.isEmpty(items), false);
        } else {
            if (!mPause) {
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                } else {
                    ConfigCommonUtils.showError(this, msg.arg1);
                }
            }
        }
    }

    /**
     * On a successful payment, the helper updates the cached order for "item_id", the list is
     * patched, and the unpaid badge is lowered by one.
     */
    private void onPaySucceedReceived(Message msg) {
        Bundle bundle = msg.getData();
        long orderId = bundle.getLong("item_id", 0);
        if (isMessageOK(msg)) {
            mOrderResHelper.updateOrderAfterPaySucceed(this, orderId);
            PageViewCacheHelper.getInstance().clearPageViewCache();
            refreshAfterPay(orderId);
            setEmptyVisible(ArrayUtils.isEmpty(items), false);
        } else {
            if (!mPause) {
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                } else {
                    ConfigCommonUtils.showError(this, msg.arg1);
                }
            }
        }
    }

    /**
     * After a comment is added, only the first type 6 row of that order is checked. It is redrawn
     * only when its allowComment value actually changes after the cached order is re-read.
     */
    private void onCommentAddReceived(Message msg) {
        if (isMessageOK(msg)) {
            Bundle bundle = msg.getData();
            long orderId = bundle.getLong("mall_order_id", 0);
            mOrderResHelper.updateCommentStatus(orderId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (BaseItem.isType(item, 6)) {
                        MallOrderCommonItemV2 commonItem = (MallOrderCommonItemV2) item;
                        if (commonItem.oid == orderId) {
                            boolean oldValue = commonItem.allowComment;
                            MallOrder order = MallMgr.getInstance().getMallOrder(orderId);
                            boolean newValue = MallUtils.allowComment(order);
                            if (oldValue != newValue) {
                                commonItem.allowComment = newValue;
                                refreshItemAt(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the rebuy reply. On success it collects the model ids of the selected order's goods
     * and opens the cart with those ids, serialized as a JSON list of Long under
     * "mall_check_id_list". Info text in a successful reply is shown as a tip.
     */
    private void onGoodsListAddReceived(Message msg) {
        hideWaitDialog();
        MallGoodsRes res = (MallGoodsRes) msg.obj;
        if (isMessageOK(msg)) {
            String tip = getErrorInfo(msg);
            if (!TextUtils.isEmpty(tip)) {
                DWCommonUtils.showTipInfo(this, tip);
            }
            if (res != null) {
                AliAnalytics.logMallV3(getPageNameWithId(), "Click", res.getLogTrackInfo());
                MallMgr mgr = MallMgr.getInstance();
                MallOrder order = mgr.getMallOrder(selectedOrderId);
                // Orders missing from the cache, or with a null goods count, open no cart. The
                // cart also stays closed when none of the goods has a model id.
                if (order != null && order.getNum() != null) {
                    List<MallGoods> goodsList = order.getGoodsList();
                    if (ArrayUtils.isNotEmpty(goodsList)) {
                        List<Long> modelIdList = new ArrayList<>();
                        for (int i = 0; i < goodsList.size(); i++) {
                            MallGoods goods = goodsList.get(i);
                            if (goods != null && goods.getModelId() != null) {
                                modelIdList.add(goods.getModelId());
                            }
                        }
                        if (!modelIdList.isEmpty()) {
                            Intent intent = new Intent(this, MallGoodsCartActivity.class);
                            Type type = new TypeToken<ArrayList<Long>>() {
                            }.getType();
                            String json;
                            try {
                                json = GsonUtil.createSimpleGson().toJson(modelIdList, type);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // If serialization throws, the cart still opens, but with an empty
                                // string as the id list.
                                json = "";
                            }
                            intent.putExtra("mall_check_id_list",
                                    json);
                            startActivity(intent);
                        }
                    }
                }
            }
        } else {
            if (!mPause) {
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                } else {
                    ConfigCommonUtils.showError(this, msg.arg1);
                }
            }
        }
    }

    /**
     * After the user adds after-sale logistics, only the cached order is updated for that goods
     * id. No row in the list is redrawn here.
     */
    private void onLogisticsAddReceived(Message msg) {
        if (isMessageOK(msg)) {
            Bundle bundle = msg.getData();
            long orderId = bundle.getLong("mall_order_id", 0);
            long goodsId = bundle.getLong("mall_goods_id", 0);
            mOrderResHelper.updateCacheOrderAfterStatusChanged(6, goodsId, orderId);
        }
    }

    /**
     * Copies only the enableModifyAddress flag from the first order of a detail reply into the
     * cached order and into every type 0 or type 6 row with the same oid. Empty replies or a null
     * first order are ignored.
     */
    private void onOrderDetailReceived(Message msg) {
        if (isMessageOK(msg)) {
            MallOrdersRes res = (MallOrdersRes) msg.obj;
            if (res == null || res.getList() == null || res.getList().isEmpty()) {
                return;
            }
            MallOrder order = res.getList().get(0);
            if (order == null) {
                return;
            }
            long oid = order.getOid();
            MallMgr mgr = MallMgr.getInstance();
            MallOrder tmp = mgr.getMallOrder(oid);
            if (tmp != null) {
                tmp.setEnableModifyAddress(order.getEnableModifyAddress());
            }
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0 || item.itemType == 6) {
                    MallOrderCommonItemV2 commonItem = (MallOrderCommonItemV2) item;
                    if (commonItem.oid == oid) {
                        commonItem.enableModifyAddress = V.tb(order.getEnableModifyAddress());
                        refreshItemAt(i);
                    }
                }
            }

        }
    }

    /**
     * Routes a recommendation reply to the first-page or later-page path, based on the
     * "key_just_refresh" flag, which defaults to true.
     */
    private void onRecommendReceived(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);
        boolean justRefresh = bundle.getBoolean("key_just_refresh", true);
        // A reply is stale when the id is 0 or differs from the pending id, for example after a
        // tab switch or destroy reset it. Stale replies are dropped.
        if (requestId == 0 || requestId != recommendRequestId) {
            return;
        }
        // Clearing the pending id before handling the reply lets the next loadRecommend call send
        // a new request.
        recommendRequestId = 0;
        if (isMessageOK(msg)) {
            MallCommonRecommendListRes res = (MallCommonRecommendListRes) msg.obj;
            if (justRefresh) {
                onRecommendRefresh(res);
            } else {
                onRecommendLoadMore(res);
            }
        } else {
            // A failed first page shows the empty view only when the list has no rows at all. A
            // failed later page just drops the footer.
            if (justRefresh) {
                showEmptyState();
            } else {
                onRecommendLoadFailed();
            }
        }
    }

    /**
     * On a filtered tab the paid order's rows are removed. For example, on the wait-pay tab
     * (status 0) the order leaves the list. On the all tab its rows are updated in place. The copy
     * is taken before any edit so that the diff sees the old list.
     */
    private void refreshAfterPay(long orderId) {
        boolean clearAll = orderStatus != -1;
        List<BaseItem> oldItems = new ArrayList<>(items);
        confirmOrder(orderId, clearAll);
        adjustPlaceholders();
        dispatchDiff(oldItems);

        // For example, a badge of 1 becomes 0 and hides. A count that is already 0 stays at 0.
        unPaidCount -= 1;
        if (unPaidCount < 0) {
            unPaidCount = 0;
        }
        setBadgeCount(waitPayTip, unPaidCount);
    }

    /**
     * Does the same removal-or-update as refreshAfterPay, without touching the unpaid count.
     */
    private void refreshAfterOrderUpdate(long orderId) {
        boolean clearAll = orderStatus != -1;
        List<BaseItem> oldItems = new ArrayList<>(items);
        confirmOrder(orderId, clearAll);
        adjustPlaceholders();
        dispatchDiff(oldItems);
    }

    /**
     * On a filtered tab, the order's rows are kept and updated when the order still allows
     * applying to cancel. Otherwise they are removed. On the all tab they are always updated.
     */
    private void refreshOrder(long orderId) {
        MallOrder order = MallMgr.getInstance().getMallOrder(orderId);
        boolean clearAll = (orderStatus != -1) && !MallUtils.allowApplyCancel(order);
        List<BaseItem> oldItems = new ArrayList<>(items);
        confirmOrder(orderId, clearAll);
        adjustPlaceholders();
        dispatchDiff(oldItems);
    }

    /**
     * Removes every row of each listed order in one pass, then fixes the placeholders and
     * dispatches one diff for all removals. An id that fails to parse is handled as 0.
     */
    private void removeOrdersByIds(List<String> ids) {
        List<BaseItem> oldItems = new ArrayList<>(items);
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                String idStr = ids.get(i);
                long id = 0;
                try {
                    id = Long.parseLong(idStr);
                } catch (Exception ignored) {
                }
                confirmOrder(id, true);
            }
        }
        adjustPlaceholders();
        dispatchDiff(oldItems);
    }

    /**
     * In clear mode it drops the order's held-back goods and reward entries, plus every row tied
     * to the oid: the divider matched by id, goods rows, common rows of types 0, 4, 5 and 6, and
     * the reward row. Otherwise it rebuilds only the type 0 and type 6 rows from the cached order
     * and redraws them.
     */
    private void confirmOrder(long orderId, boolean clearAll) {
        if (items == null) {
            return;
        }
        if (clearAll) {
            removeGoodItems(orderId);
            removeFullRewardItem(orderId);
        }
        // Walking backwards keeps the indexes of rows not yet visited valid when rows are removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (clearAll) {
                if (item instanceof MyOrderDivItem) {
                    MyOrderDivItem divItem = (MyOrderDivItem) item;
                    if (divItem.id == orderId) {
                        items.remove(i);
                    }
                } else if (item.itemType == 1) {
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if (goodItem.oid == orderId) {
                        items.remove(i);
                    }
                } else if (item.itemType == 4 || item.itemType == 6
                    || item.itemType == 5 || item.itemType == 0) {
                    MallOrderCommonItemV2 commonItem = (MallOrderCommonItemV2) item;
                    if (commonItem.oid == orderId) {
                        items.remove(i);
                    }
                } else if (item instanceof MallFullRewardItem) {
                    MallFullRewardItem fullRewardItem = (MallFullRewardItem) item;
                    if (fullRewardItem.oid == orderId) {
                        items.remove(i);
                    }
                }
            } else {
                if (item.itemType == 0 || item.itemType == 6) {
                    MallOrderCommonItemV2 commonItem = (MallOrderCommonItemV2) item;
                    if (commonItem.oid == orderId) {
                        MallMgr mgr = MallMgr.getInstance();
                        MallOrder order = mgr.getMallOrder(orderId);
                        commonItem.update(order);
                        refreshItemAt(i);
                    }
                }
            }
        }
    }

    /**
     * Clears MallMgr's order cache, the held-back rows and the list. It also resets the
     * recommendation state, so a reply that arrives later is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MallMgr.getInstance().clearOrderCache();
        resetRecommendState();
        if (goodItemsByOrder != null) {
            goodItemsByOrder.clear();
        }
        if (fullRewardItemsByOrder != null) {
            fullRewardItemsByOrder.clear();
        }
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Only a RESULT_OK return from the order detail screen rebuilds the list from MallMgr's
     * current order list, keeping the scroll position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MallRequestCode.REQUEST_CODE_TO_ORDER_DETAIL) {
            updateEmptyView(false);
        }
    }

    /**
     * Closes the activity on back key up only when the matching key down was seen here. It always
     * returns false and never calls super, so the default back handling in onKeyUp does not run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressed) {
                backPressed = false;
                closeActivity();
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Records the back press, then still passes the event to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pull-to-refresh reloads the first page of the current tab only while idle, with state 2
     * instead of the full-screen loading state 1.
     */
    @Override
    public void onDoRefresh(RefreshableView updateBar) {
        if (mState == 0) {
            resetRecommendState();
            MallMgr mgr = MallMgr.getInstance();
            mgr.refreshOrderList(orderStatus, 0, true);
            setState(2, true, false);
        }
    }

    /**
     * Picks the action by comparing the operation label with string resources, so a label that
     * matches none of them does nothing. oid is stored first, because later pay-mode selection and
     * the rebuy reply read selectedOrderId.
     */
    @Override
    public void onOper(long oid, String operName, int type) {
        selectedOrderId = oid;
        if (getResources().getString(R.string.str_mall_order_delete_order).equals(operName)) {
            showDeleteOrderDialog(oid);
        } else if (getResources().getString(R.string.str_mall_order_detail_delete).equals(operName)) {
            // A type of 0 is passed to the cancel dialog as its boolean flag.
            showCancelOrderDialog(oid, type == 0);
        } else if (getResources().getString(R.string.str_mall_order_rebuy).equals(operName)) {
            toReBuy(oid);
        } else if (getResources().getString(R.string.str_mall_order_view_logistics).equals(operName)) {
            logisticsRequestId = toLogistics(oid, false);
            MallOrder order = MallMgr.getInstance().getMallOrder(oid);
            if (order != null) {
                AliAnalytics.logMallV3(getPageNameWithId(), "Click_Logistics", order.getLogTrackInfo(), null);
            }
        } else if (getResources().getString(R.string.str_mall_order_add_comment).equals(operName)) {
            toCommentGood(oid);
        } else if (getResources().getString(R.string.str_mall_confirm_order).equals(operName)) {
            showConfirmOrderDlg(oid, false);
        } else if (getResources().getString(R.string.str_mall_order_to_pay).equals(operName)) {
            // With more than one pay option, the pay-mode bar is shown. With one or none, payment
            // starts at once, except that nothing is sent when mPayType is 10 and
            // isWechatAppInstall reports false.
            loadPayModes(oid);
            if (canPayModeClick()) {
                showPayModeBar();
            } else {
                if (mPayType == 10 && !isWechatAppInstall()) {
                    return;
                }
                payRequestId = toPay(oid, false, false);
            }
        } else if (getResources().getString(R.string.str_mall_order_contact_im).equals(operName)) {
            // The IM URL is read only from the order's type 6 row. Orders built without that row,
            // such as custom goods orders, find no item here, and nothing opens beyond the log.
            MallOrderCommonItemV2 item = findOrderCommonItem(oid);
            AliAnalytics.logMallV3(getPageNameWithId(), "Click_Service", null);
            if (item != null && !TextUtils.isEmpty(item.imUrl)) {
                // A URL that BTUrl can parse is handled in the app. Any other URL opens through
                // the help route as a web page with title type 1.
                BTUrl btUrl = BTUrl.parser(item.imUrl);
                if (btUrl != null) {
                    loadBTUrl(item.imUrl, null, 1, getPageNameWithId());
                } else {
                    Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                    intent.putExtra("webview_url", item.imUrl);
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                }
                saveServiceContact();
            }
        } else if (getResources().getString(R.string.str_mall_modify_address_title).equals(operName)) {
            // Opens a confirm dialog, and continuing opens the order detail straight into the
            // address list. When the order is not cached, an empty track string is logged.
            DWDialog.showCommonDialog(this, getString(R.string.str_mall_modify_address_title),
                    getString(R.string.str_mall_modify_address_message),
                    R.layout.bt_custom_hdialog, true,
                    getString(R.string.continue_string),
                    getString(R.string.str_search_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            startOrderDetailActivity(oid, true);
                            MallMgr mgr = MallMgr.getInstance();
                            MallOrder order = mgr.getMallOrder(oid);
                            String logTrackInfo = (order != null) ? order.getLogTrackInfo() : "";
                            AliAnalytics.logMallV3(getPageNameWithId(), "Click_AlterAddress", logTrackInfo);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    /**
     * Appends one later page of orders. The boolean, named currentTab, carries whether more pages
     * exist. The old footer is removed first, and each order is followed by a divider keyed by its
     * oid. A new footer is added only when more pages exist. Otherwise the list switches to
     * recommendations.
     */
    private void appendOrders(List<MallOrder> orders, boolean currentTab) {
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            removeFooterItem();
        }
        int last = items.size();
        if (orders != null) {
            if (orders.size() > 0) {
                // This cursor is read from the last order before null orders are skipped.
                lastOrderId = orders.get(orders.size() - 1).getOid();
            }
            for (int i = 0; i < orders.size(); i++) {
                MallOrder order = orders.get(i);
                if (order == null) {
                    continue;
                }
                long oid = 0;
                if (order.getOid() != null) {
                    oid = order.getOid();
                }
                addOrderItems(order, items);
                MyOrderDivItem divItem = new MyOrderDivItem(2, this);
                divItem.id = oid;
                items.add(divItem);
            }
        }
        if (currentTab) {
            items.add(new BaseItem(3));
        }
        if (adapter == null) {
            adapter = new MyOrderAdapter(mRecyclerView, items, this, getPageNameWithId());
            adapter.setOperClickListener(this);
            mRecyclerView.setAdapter(adapter);
        } else {
            // The footer removal above sends its own notification, so only the newly added range
            // is inserted here.
            adapter.notifyItemRangeInserted(last, items.size() - last);
        }
        // Without more orders, the first recommendation page is requested and will be appended
        // after the orders.
        if (!currentTab) {
            recommendMode = true;
            loadRecommend(true);
        }
    }

    /**
     * Rebuilds the whole list from MallMgr's order list: the banner, a leading divider when orders
     * exist, each order's rows with a divider, and a load-more footer for full pages. It then
     * loads recommendations when there are no order rows or the page was not full. toTop scrolls
     * back to the first row.
     */
    private void updateEmptyView(boolean toTop) {
        MallMgr mgr = MallMgr.getInstance();
        ArrayList<MallOrder> orders = mgr.getMallOrderList();
        List<BaseItem> tmpItems = new ArrayList<>();
        boolean currentTab = false;
        boolean hasOrderBanner = hasOrderBanner();
        if (hasOrderBanner) {
            tmpItems.add(new MyOrderBannerItem(banner, 7));
        }
        if (orders != null) {
            if (orders.size() > 0) {
                // This leading divider is only added when orders exist, and adjustPlaceholders
                // removes it again when the last order leaves the list.
                tmpItems.add(new MyOrderDivItem(2, this));
                lastOrderId = orders.get(orders.size() - 1).getOid();
            }
            if (goodItemsByOrder != null) {
                goodItemsByOrder.clear();
            }
            if (fullRewardItemsByOrder != null) {
                fullRewardItemsByOrder.clear();
            }
            // Twenty or more orders on the first page are taken to mean more pages, so a footer is
            // added and recommendations wait until the orders run out. For example, 25 orders give
            // a footer and 12 give recommendations.
            if (orders.size() >= 20) {
                currentTab = true;
            }
            int count = tmpItems.size();
            for (int i = 0; i < orders.size(); i++) {
                MallOrder order = orders.get(i);
                if (order == null) {
                    continue;
                }
                long oid = -1;
                if (order.getOid() != null) {
                    oid = order.getOid();
                }
                addOrderItems(order, tmpItems);
                MyOrderDivItem divItem = new MyOrderDivItem(2, this);
                divItem.id = oid;
                tmpItems.add(divItem);
            }
            // An order list that produced no rows, for example an empty list, gets a spacer of
            // type 8. With a banner, the result is [banner, spacer]. A null order list gets no
            // spacer.
            int newCount = tmpItems.size();
            if (newCount == count) {
                tmpItems.add(new BaseItem(8));
            }
        }
        if (currentTab && tmpItems.size() > 0) {
            tmpItems.add(new BaseItem(3));
        }
        items.clear();
        items.addAll(tmpItems);
        // The empty view is hidden here only when rows exist. It is never shown from this method.
        if (!items.isEmpty()) {
            setEmptyVisible(false, false);
        }
        // With no order rows, the list is in recommendation mode before the recommendations load,
        // so reaching the bottom fetches recommendations.
        if (hasNoOrders()) {
            recommendMode = true;
            updateAdapter();
            if (toTop && mRecyclerView != null && items.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
            loadRecommend(true);
        } else {
            updateAdapter();
            if (toTop && mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
            if (!currentTab) {
                recommendMode = true;
                loadRecommend(true);
            }
        }
    }

    /**
     * Creates the adapter once on first use. After that it is told that the whole data set
     * changed, because the list was replaced in full.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new MyOrderAdapter(mRecyclerView, items, this, getPageNameWithId());
            adapter.setOperClickListener(this);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one order's rows into the given list: a type 0 common row, up to two goods rows, then
     * a reward row or an expand row (type 4), then a type 5 row and, unless the first goods has
     * custom value 4, a type 6 row. For example, 3 goods give two visible goods rows, one held
     * back, and an expand row.
     */
    private void addOrderItems(MallOrder order, List<BaseItem> items) {
        if (order == null || items == null) {
            return;
        }
        boolean hasCustomGoods = false;
        // A null oid becomes -1, so held-back goods and reward entries are keyed under -1.
        long oid = V.tl(order.getOid(), -1);
        items.add(new MallOrderCommonItemV2(order, 0));
        List<MallGoods> goodsList = order.getGoodsList();
        List<MallFullReward> fullRewardList = order.getFullRewardItems();
        if (goodsList != null) {
            int size = goodsList.size();
            for (int i = 0; i < goodsList.size(); i++) {
                MallGoods goods = goodsList.get(i);
                if (goods != null) {
                    MallGoodItem goodItem = new MallGoodItem(goods, oid, 1);
                    // Each goods row carries the total goods count and its own index in the order.
                    goodItem.orderGoodSize = goodsList.size();
                    goodItem.position = i;
                    if (order.getPayType() != null) {
                        goodItem.payType = order.getPayType();
                    }
                    // only the first two goods are shown; the rest are kept until the order is expanded
                    if (i < 2) {
                        items.add(goodItem);
                    } else {
                        goodItem.isAllExpandedInOrder = true;
                        addGoodItem(oid, goodItem);
                    }
                }
            }
            // The reward row placement depends on the counts. With fewer than 2 goods, any rewards
            // show inline. With exactly 2 goods, one reward shows inline, while several rewards
            // are held and an expand row is added. With 3 or more goods, rewards are held and an
            // expand row is always added. A null goods list adds neither a reward row nor an
            // expand row.
            int rewardSize = ArrayUtils.getSize(fullRewardList);
            if (size < 2) {
                if (rewardSize > 0) {
                    items.add(new MallFullRewardItem(12, fullRewardList, oid));
                }
            } else if (size == 2) {
                if (rewardSize == 1) {
                    items.add(new MallFullRewardItem(12, fullRewardList, oid));
                } else if (rewardSize > 1) {
                    putFullRewardItem(oid, new MallFullRewardItem(12, fullRewardList, oid));
                    items.add(new MallOrderCommonItemV2(order, 4));
                }
            } else {
                if (rewardSize > 0) {
                    putFullRewardItem(oid, new MallFullRewardItem(12, fullRewardList, oid));
                }
                items.add(new MallOrderCommonItemV2(order, 4));
            }
            if (goodsList.size() > 0 && goodsList.get(0) != null
                    && goodsList.get(0).getCustom() != null && goodsList.get(0).getCustom() == 4) {
                hasCustomGoods = true;
            }
        }
        items.add(new MallOrderCommonItemV2(order, 5));
        if (!hasCustomGoods) {
            items.add(new MallOrderCommonItemV2(order, 6));
        }
    }

    /**
     * Opens the detail screen normally, without jumping to the address list.
     */
    private void openOrderDetail(long oid) {
        startOrderDetailActivity(oid, false);
    }

    /**
     * Uses a request code so that onActivityResult can rebuild the list when the detail screen
     * returns RESULT_OK.
     */
    private void startOrderDetailActivity(long oid, boolean toAddress) {
        Intent intent = new Intent(this, MallOrderDetailListActivity.class);
        intent.putExtra("id", oid);
        intent.putExtra("to_address_list", toAddress);
        startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_ORDER_DETAIL);
    }

    /**
     * Expands an order: its visible goods rows are flagged as expanded and redrawn, its expand row
     * is removed, and its held-back goods and reward row are inserted after the last visible goods
     * row. For example, goods rows at 5 and 6, an expand row at 7 and two held goods give held
     * goods at 7 and 8 and the reward row at 9.
     */
    private void collapseOrderItems(long oid) {
        if (items == null) {
            return;
        }
        List<BaseItem> oldItems = new ArrayList<>(items);
        boolean hasExpanded = false;
        int expandIndex = -1;
        int startIndex = -1;
        // Walking backwards, startIndex becomes the highest goods row of the order. The expand row
        // normally comes after it, so it is met first while startIndex is still -1. If it is met
        // at or before startIndex instead, the order counts as already expanded and nothing is
        // inserted.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (BaseItem.isType(item, 1)) {
                MallGoodItem goodItem = (MallGoodItem) item;
                if (goodItem.oid == oid) {
                    if (startIndex == -1) {
                        startIndex = i;
                    }
                    goodItem.isAllExpandedInOrder = true;
                    refreshItemAt(i);
                }
            } else if (BaseItem.isType(item, 4)) {
                MallOrderCommonItemV2 commonItem = (MallOrderCommonItemV2) item;
                if (commonItem.oid == oid) {
                    if (i <= startIndex) {
                        hasExpanded = true;
                    }
                    expandIndex = i;
                }
            }
        }
        // The expand row is removed before inserting. It lies after startIndex, so startIndex
        // stays valid.
        if (expandIndex != -1) {
            items.remove(expandIndex);
        }
        try {
            List<MallGoodItem> goodItems = getGoodItems(oid);
            // The size is read before the held list is cleared, because it places the reward row
            // after the inserted goods. Clearing the list makes a second expansion insert no
            // goods.
            int goodSize = ArrayUtils.getSize(goodItems);
            if (startIndex != -1 && !hasExpanded) {
                if (ArrayUtils.isNotEmpty(goodItems)) {
                    items.addAll(startIndex + 1, goodItems);
                    goodItems.clear();
                }
                MallFullRewardItem item = getFullRewardItem(oid);
                if (item != null) {
                    items.add(startIndex + 1 + goodSize, item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The diff runs even when the insertion threw, so rows that were already changed are still
        // dispatched.
        dispatchDiff(oldItems);
    }

    /**
     * Compares the copy taken before an edit with the current list. The adapter gets the current
     * list and then the batched updates. Without an adapter, the diff is computed but nothing is
     * notified.
     */
    private void dispatchDiff(List<BaseItem> oldItems) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MallOrderDiffCallback(oldItems, items));
        if (adapter != null) {
            adapter.setItems(items);
            diffResult.dispatchUpdatesTo(adapter);
        }
    }

    private void refreshItemAt(int which) {
        if (adapter != null) {
            adapter.notifyItemChanged(which);
        }
    }

    /**
     * Runs only while idle and sets state 3 during the load. It asks for orders below the last
     * loaded oid, for example last 1050 gives a start of 1049. The returned id lets
     * onOrderListReceived treat the reply as a later page.
     */
    private void loadMoreOrders() {
        if (mState == 0) {
            setState(3, false, false);
            MallMgr mgr = MallMgr.getInstance();
            mMoreRequestId = mgr.refreshOrderList(orderStatus, (lastOrderId - 1), false);
        }
    }

    private void closeActivity() {
        finish();
    }

    private void logMallClick(String logTrackInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrackInfo);
    }

    @Override
    protected int getAddTradeRequestId() {
        return payRequestId;
    }

    @Override
    protected int getLogisticsRequestId() {
        return logisticsRequestId;
    }

    /**
     * Finds the type 6 common row of an order, the only row type searched. It returns null when
     * none exists.
     */
    private MallOrderCommonItemV2 findOrderCommonItem(long oid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 6) {
                    MallOrderCommonItemV2 commonItem = (MallOrderCommonItemV2) item;
                    if (commonItem.oid == oid) {
                        return commonItem;
                    }
                }
            }
        }
        return null;
    }

    private void saveServiceContact() {
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "saveServiceIMUsualContact", Void.class);
    }

    /**
     * Copies the cached order's pay options before filling the pay-mode bar. When the order is not
     * cached, the options from a previous order stay in place.
     */
    private void loadPayModes(long orderId) {
        MallMgr mgr = MallMgr.getInstance();
        MallOrder order = mgr.getMallOrder(orderId);
        if (order != null) {
            mSupportedPayInfos = order.getSupportedPayInfos();
        }
        setPayModeBarData();
    }

    /**
     * The pay-mode bar appears only when there is more than one option. With one option, or none,
     * onOper pays at once.
     */
    @Override
    protected boolean canPayModeClick() {
        return mSupportedPayInfos != null && mSupportedPayInfos.size() > 1;
    }

    /**
     * Pays for selectedOrderId with the chosen type. Type 10 is skipped when isWechatAppInstall
     * reports false.
     */
    @Override
    public void onPayModeSelected(int payType) {
        mPayType = payType;
        if (mPayType == 10 && !isWechatAppInstall()) {
            return;
        }
        payRequestId = toPay(selectedOrderId, false, false);
    }

    /**
     * Builds an image pager for a goods row's image set through PageViewCacheHelper, the cache
     * that the order-changing handlers clear. A null item gives null.
     */
    public MallImgPageView initPageView(MallGoodItem item, int width, int height) {
        if (item != null) {
            return PageViewCacheHelper.getInstance().initPageView(this, item.imgPageSet,
                    width, height, mDensity, mStaticHandler);
        }
        return null;
    }

    @Override
    public String getPageName() {
        return "Mall_My_Order";
    }

    @Override
    protected boolean isOrderList() {
        return true;
    }

    /**
     * Creates the map on first use and appends to the order's list, keeping goods in order.
     */
    private void addGoodItem(long orderId, MallGoodItem goodItem) {
        if (goodItemsByOrder == null) {
            goodItemsByOrder = new LongSparseArray<>();
        }
        if (goodItemsByOrder.get(orderId) == null) {
            ArrayList<MallGoodItem> goodItems = new ArrayList<>();
            goodItems.add(goodItem);
            goodItemsByOrder.put(orderId, goodItems);
        } else {
            goodItemsByOrder.get(orderId).add(goodItem);
        }
    }

    /**
     * Empties the order's held-back goods list and drops it from the map. A missing map or entry
     * is ignored.
     */
    private void removeGoodItems(long orderId) {
        if (goodItemsByOrder == null || goodItemsByOrder.get(orderId) == null) {
            return;
        }
        goodItemsByOrder.get(orderId).clear();
        goodItemsByOrder.remove(orderId);
    }

    private ArrayList<MallGoodItem> getGoodItems(long orderId) {
        if (goodItemsByOrder != null) {
            return goodItemsByOrder.get(orderId);
        }
        return null;
    }

    /**
     * A later reward row for the same oid replaces the earlier one.
     */
    private void putFullRewardItem(long orderId, MallFullRewardItem rewardItem) {
        if (fullRewardItemsByOrder == null) {
            fullRewardItemsByOrder = new LongSparseArray<>();
        }
        fullRewardItemsByOrder.put(orderId, rewardItem);
    }

    private void removeFullRewardItem(long orderId) {
        if (fullRewardItemsByOrder == null || fullRewardItemsByOrder.get(orderId) == null) {
            return;
        }
        fullRewardItemsByOrder.remove(orderId);
    }

    private MallFullRewardItem getFullRewardItem(long orderId) {
        if (fullRewardItemsByOrder != null) {
            return fullRewardItemsByOrder.get(orderId);
        }
        return null;
    }

    private boolean hasOrderBanner() {
        return banner != null && !TextUtils.isEmpty(banner.getImg());
    }

    /**
     * Once no order rows are left, the top of the list is made to match what updateEmptyView
     * builds for an empty order list. A divider right after the banner or first divider is removed
     * when no recommendation rows exist, and a spacer is added if none exists. For example,
     * [banner, divider] becomes [banner, spacer].
     */
    private void adjustPlaceholders() {
        if (!hasNoOrders() || items == null || items.isEmpty()) {
            return;
        }
        BaseItem first = items.get(0);
        BaseItem second = null;
        if (items.size() >= 2) {
            second = items.get(1);
        }
        if (first instanceof MyOrderBannerItem) {
            if (hasNoDoubleRecommend() && second instanceof MyOrderDivItem) {
                items.remove(1);
            }
            if (hasNoSpacer()) {
                items.add(1, new BaseItem(8));
            }
        } else if (first instanceof MyOrderDivItem) {
            if (hasNoDoubleRecommend() && second instanceof MyOrderDivItem) {
                items.remove(1);
            }
            if (hasNoSpacer()) {
                items.add(0, new BaseItem(8));
            }
        }
    }

    /**
     * Only one recommendation request is in flight at a time, and a call made while one is pending
     * does nothing. The stored cursor values are sent with the request.
     */
    private void loadRecommend(boolean clear) {
        if (recommendRequestId == 0) {
            MallMgr mgr = MallMgr.getInstance();
            recommendRequestId = mgr.getOrderListRecommendData(orderStatus, recommendStartIndex, recommendStartId, recommendListId, clear);
        }
    }

    /**
     * Zero as the request id makes onRecommendReceived drop any response still pending, and the -1
     * values restart paging from the beginning.
     */
    private void resetRecommendState() {
        recommendRequestId = 0;
        recommendStartIndex = -1L;
        recommendStartId = -1L;
        recommendListId = -1;
        recommendMode = false;
    }

    /**
     * Tapping the retry row always reloads orders, and only while idle.
     */
    private void retryLoadMore() {
        loadMoreOrders();
    }

    /**
     * Replaces the last load-more footer with a retry row of type 9. An empty list gets no retry
     * row.
     */
    private void showLoadMoreError() {
        removeFooterItem();
        if (ArrayUtils.isNotEmpty(items)) {
            int last = items.size();
            items.add(new BaseItem(9));
            if (adapter != null) {
                adapter.notifyItemRangeInserted(last, 1);
            }
        }
    }

    /**
     * The first recommendation page is appended after any orders, with a title row.
     */
    private void onRecommendRefresh(MallCommonRecommendListRes res) {
        appendRecommendItems(res, true);
    }

    /**
     * Shows the empty view only when there are no rows at all, so existing orders stay visible.
     */
    private void showEmptyState() {
        if (ArrayUtils.isEmpty(items)) {
            setEmptyVisible(true, false);
        }
    }

    /**
     * The old footer is removed before a later page is appended, so a new footer can follow it.
     */
    private void onRecommendLoadMore(MallCommonRecommendListRes res) {
        removeFooterItem();
        appendRecommendItems(res, false);
    }

    /**
     * Dropping the footer stops further automatic recommendation loads from the footer.
     */
    private void onRecommendLoadFailed() {
        removeFooterItem();
    }

    /**
     * Stores the reply's paging cursor, where null values become -1 and restart paging, then
     * appends rows. The title row comes only on the first page, and a footer follows when the
     * reply allows more. An empty first page with an empty list shows the empty view.
     */
    private void appendRecommendItems(MallCommonRecommendListRes res, boolean clear) {
        if (res == null) {
            return;
        }
        // The cursor is updated even when the reply's list is empty.
        recommendListId = res.getListId() != null ? res.getListId() : -1;
        recommendStartId = res.getStartId() != null ? res.getStartId() : -1L;
        recommendStartIndex = res.getStartIndex() != null ? res.getStartIndex() : -1L;
        boolean hasMore = res.getLoadMore() != null && res.getLoadMore();
        List<MallCommonRecommendItem> sourceList = res.getList();
        List<BaseItem> appendItems = new ArrayList<>();
        if (sourceList != null && !sourceList.isEmpty()) {
            if (clear) {
                MallGoodRecommendTitleItem titleItem = new MallGoodRecommendTitleItem(
                        10,
                        getResources().getString(R.string.str_mall_goods_recommend_title));
                appendItems.add(titleItem);
            }
            // recommended goods are shown two per row
            MallDoubleRecommItem doubleRecommItem = null;
            // Only the first row of the first page is marked first.
            boolean first = clear;
            int size = sourceList.size();
            // Items are paired in order and null entries are skipped, so 5 items give rows (1,2),
            // (3,4) and (5 alone). An odd last item leaves recommItem2 unset.
            for (int i = 0; i < size; i++) {
                MallCommonRecommendItem recommendItem = sourceList.get(i);
                if (recommendItem == null) {
                    continue;
                }
                if (doubleRecommItem == null) {
                    doubleRecommItem = new MallDoubleRecommItem(11);
                    doubleRecommItem.needBackground = true;
                    MallRecommItem recomm = new MallRecommItem(recommendItem, 11);
                    doubleRecommItem.recommItem1 = recomm;
                    if (first) {
                        doubleRecommItem.isFirst = true;
                        first = false;
                    }
                    appendItems.add(doubleRecommItem);
                } else {
                    MallRecommItem recomm = new MallRecommItem(recommendItem, 11);
                    doubleRecommItem.recommItem2 = recomm;
                    doubleRecommItem = null;
                }
            }
            if (hasMore) {
                appendItems.add(new BaseItem(3));
            }
        }

        if (!appendItems.isEmpty()) {
            if (items == null) {
                items = new ArrayList<>();
            }
            int oldSize = items.size();
            items.addAll(appendItems);
            // An adapter is created here when no order page created one earlier.
            if (adapter == null) {
                adapter = new MyOrderAdapter(mRecyclerView, items, this, getPageNameWithId());
                adapter.setOperClickListener(this);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.notifyItemRangeInserted(oldSize, appendItems.size());
            }
        } else if (clear && ArrayUtils.isEmpty(items)) {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Removes only the last footer, either load-more (3) or retry (9), searching from the end, and
     * notifies that single removal.
     */
    private void removeFooterItem() {
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (BaseItem.isAnyType(item, 3, 9)) {
                    items.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns true when no row has a type listed in MyOrderAdapter.orderType. An empty list counts
     * as having no orders.
     */
    private boolean hasNoOrders() {
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null) {
                    int type = item.itemType;
                    if (MyOrderAdapter.orderType.contains(type)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Type 11 is the two-per-row recommendation row built in appendRecommendItems.
     */
    private boolean hasNoDoubleRecommend() {
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 11) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Type 8 is the spacer added by updateEmptyView and adjustPlaceholders.
     */
    private boolean hasNoSpacer() {
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 8) {
                    return false;
                }
            }
        }
        return true;
    }
}
