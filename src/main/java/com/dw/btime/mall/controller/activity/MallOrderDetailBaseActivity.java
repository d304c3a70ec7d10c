/*
 * Shows a mall order in either confirm or detail mode by turning the helper's cached order
 * response into a flat list of typed BaseItems for a RecyclerView adapter, and reacts to taps on
 * those items. initData copies totals, coupon, allowance and first-order fields out of the
 * temporary response into protected fields. updateList reads those fields together with the cached
 * order list and builds items in a fixed order: tip, status, address, express or pay modes, each
 * order's seller, goods and summary, coupons, far-away goods, ad tip, price and order info, then
 * recommendations. It passes the result to setupAdapter, so the list reflects whatever initData
 * last stored. onListItemClick dispatches on each item's itemType to navigation, dialogs or
 * in-place changes such as pay mode selection, and several callbacks here have empty bodies.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.dw.ad.dto.ad.AdTip;
import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponRequestData;
import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderDetailExpressInfo;
import com.dw.btime.dto.mall.MallOrderSettlmentInfo;
import com.dw.btime.dto.mall.MallOrderTip;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.MallRecommendDTO;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.OrderCouponUsedInfoVO;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.ConfirmOrderAdapter;
import com.dw.btime.mall.adapter.holder.AdTipItemHolder;
import com.dw.btime.mall.config.MallExinfo;
import com.dw.btime.mall.item.InvoiceItem;
import com.dw.btime.mall.item.MallAddOnTipItem;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallFullRewardItem;
import com.dw.btime.mall.item.MallGoodRecommendTitleItem;
import com.dw.btime.mall.item.MallOrderAdTipItem;
import com.dw.btime.mall.item.MallOrderAddressItem;
import com.dw.btime.mall.item.MallOrderAllowanceItem;
import com.dw.btime.mall.item.MallOrderCommonItemV2;
import com.dw.btime.mall.item.MallOrderCouponItem;
import com.dw.btime.mall.item.MallOrderDetailExpressInfoItem;
import com.dw.btime.mall.item.MallOrderGoodInfoItem;
import com.dw.btime.mall.item.MallOrderGoodItem;
import com.dw.btime.mall.item.MallOrderInfoItem;
import com.dw.btime.mall.item.MallOrderPriceInfoItem;
import com.dw.btime.mall.item.MallOrderStatusItem;
import com.dw.btime.mall.item.MallOrderTipItem;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.item.PayModeItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.OrderTmpCacheMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallOrderAddrItemView;
import com.dw.btime.mall.view.MallOrderGoodItemView;
import com.dw.btime.mall.view.MallPayModeBar;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MallOrderDetailBaseActivity extends MallOrderBaseActivity
        implements AbsListView.OnScrollListener,
        MallOrderAddrItemView.OnAddrClickListener, MallOrderGoodItemView.OnReturnClickListener {
    protected MallOrderDetailExpressInfo mMallOrderDetailExpressInfo;
    protected MallOrderTip mMallOrderTip;
    /**
     * Coupon ids chosen in multi-coupon mode; initData replaces the list on each call, and the
     * list is handed to the coupon picker and the add-on list.
     */
    protected ArrayList<Long> selectedCids;
    /**
     * Decides whether openCouponSelect sends the whole selectedCids list or the single cpid, and
     * which condition addCouponItems checks before showing the coupon row.
     */
    protected boolean allowMultiCoupon;
    protected MallCouponData mUserCouponData;
    protected List<MallCouponItem> mCanUserCouponItems;
    protected MallFullRebateData mFullRebateData;
    protected ConfirmOrderAdapter mAdapter;
    protected List<BaseItem> mItems;

    /**
     * The five money fields are overwritten only when the response value is non-null, so a missing
     * value keeps its earlier value, which starts at 0.
     */
    protected long mAmount;
    protected long mPostfee;
    protected long mDiscount;
    protected long mPayment;
    protected long mRebate;
    protected AdTip mAdTip;
    protected String mInvoiceNo;
    protected String mLogisticsCompany;
    protected Date mOrderCreateTime;

    protected int mOrderSource;
    /**
     * Stays -1 until a status arrives; status 0 blocks buy-again, blocks the phone dialog and is
     * passed to the order status and order info items.
     */
    protected int mOrderStatue = -1;

    protected int mOrderReject;
    protected String mOrderStatusText;
    /**
     * Stays -1 unless the first order carries a track status.
     */
    protected int mOrderTrack = -1;
    protected String mOrderTips;

    protected MallIDCardData mIDCard;
    protected String mIDCardRule;

    protected boolean mContainRealia;
    protected String mPhone;
    protected String mIMUrl;

    /**
     * Id of the first order; used to look up that order for logistics logging and passed to the
     * item detail screen and the status item.
     */
    protected long mCurOid;
    protected boolean mCommented = false;
    protected boolean useAllowance;
    /**
     * Set just before dialing, so the next onResume restores the gesture and ad-launch flags
     * exactly once.
     */
    private boolean pendingGestureRestore = false;
    /**
     * initData only ever clears this, when the first order explicitly says no address is needed,
     * so once false it stays false for this activity.
     */
    protected boolean mNeedAddr = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both thumbnail sizes come from the same dimension resource and are passed to the adapter
        // in setupAdapter.
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_width);
    }

    protected void initData() {
        // A null response leaves every field untouched, so the page keeps the values from any
        // earlier call.
        MallOrdersRes res = mOrderResHelper.getTempMallOrdersRes();
        if (res != null) {
            if (res.getAmount() != null) {
                mAmount = res.getAmount();
            }
            if (res.getPostfee() != null) {
                mPostfee = res.getPostfee();
            }
            if (res.getDiscount() != null) {
                mDiscount = res.getDiscount();
            }
            if (res.getPayment() != null) {
                mPayment = res.getPayment();
            }
            if (res.getRebate() != null) {
                mRebate = res.getRebate();
            }
            mAdTip = res.getAdTip();
            mIDCard = res.getIdcard();
            mIDCardRule = res.getIdcardRule();
            mUserCouponData = res.getCoupon();
            mFullRebateData = res.getRebateData();
            mCanUserCouponItems = res.getCouponItems();
            allowMultiCoupon = V.tb(res.getAllowMultiCoupon());
            this.useAllowance = V.tb(res.getAllowanceTipChecked());
            // A new list is built on every call so that repeated initData calls do not pile up old
            // coupon ids.
            selectedCids = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(res.getSelectedCouponIds())) {
                selectedCids.addAll(res.getSelectedCouponIds());
            }
            List<MallOrder> orderList = res.getList();
            if (orderList != null && !orderList.isEmpty()) {
                // Only the first order feeds these single-order fields; any further orders are
                // read later by updateList.
                MallOrder mallOrder = orderList.get(0);
                if (mallOrder != null) {
                    if (mallOrder.getNeedAddress() != null && !mallOrder.getNeedAddress()) {
                        mNeedAddr = false;
                    }
                    // A missing containRealia flag counts as false.
                    mContainRealia = mallOrder.getContainRealia() != null ? mallOrder.getContainRealia() : false;
                    mOrderStatusText = mallOrder.getStatusText();
                    mOrderCreateTime = mallOrder.getCreateTime();
                    mLogisticsCompany = mallOrder.getLogisticsCompany();
                    mMallOrderDetailExpressInfo = mallOrder.getOrderDetailExpressInfo();
                    mInvoiceNo = mallOrder.getInvoiceNo();
                    if (mallOrder.getStatus() != null) {
                        mOrderStatue = mallOrder.getStatus();
                    }
                    if (mallOrder.getTrackStatus() != null) {
                        mOrderTrack = mallOrder.getTrackStatus();
                    }
                    if (mallOrder.getReject() != null) {
                        mOrderReject = mallOrder.getReject();
                    }
                    mIMUrl = mallOrder.getImUrl();
                    MallSeller seller = mallOrder.getSeller();
                    if (seller != null) {
                        mPhone = seller.getPhone();
                    }
                    if (mallOrder.getOid() != null) {
                        mCurOid = mallOrder.getOid();
                    }
                    // A missing source becomes 0.
                    mOrderSource = mallOrder.getSource() != null ? mallOrder.getSource().intValue() : 0;
                    mCommented = MallUtils.allowComment(mallOrder);
                }
            }
        }

    }

    /**
     * Does nothing outside detail mode; any exception from building or starting the routed intent
     * is printed and swallowed, so the user stays on this page.
     */
    private void openCourseDetail(String outCode){
        if (isDetail()) {
            try {
                Intent intent = QbbRouter.with(this).build("qbb6url://parent/pt/course/detail/list").forIntent();
                intent.putExtra("course_out_code", outCode);
                intent.putExtra("chapter_right_play", false);
                intent.putExtra("is_skip", false);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty URL does nothing, not even logging. A URL that BTUrl.parser cannot read is opened
     * as a web page in MallLogisticsActivity; a readable one goes to onQbb6Click. The click is
     * logged only when the order for mCurOid can still be found.
     */
    private void openExpressInfo(MallOrderDetailExpressInfoItem orderExpressInfo) {
        if (!TextUtils.isEmpty(orderExpressInfo.getUrl())) {
            String url = orderExpressInfo.getUrl();
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl == null) {
                Intent intent = new Intent(this, MallLogisticsActivity.class);
                intent.putExtra("webview_url", url);
                startActivity(intent);
            } else {
                onQbb6Click(url);
            }
            MallOrder mallOrder = mOrderResHelper.getMallOrder(mCurOid);
            if (mallOrder != null) {
                HashMap<String, String> props = new HashMap<>();
                props.put("Type", "up");
                AliAnalytics.logMallV3(getPageNameWithId(), "Click_Logistics", mallOrder.getLogTrackInfo(), props);
            }
        }
    }

    /**
     * Captures the current coupon, allowance and pay-type state so that the add-on list can work
     * from the same choices, but opens it only when id and sid are positive and data is non-empty.
     */
    private void openAddOnList(MallAddOnTipItem addOnTipItem) {


        MallCouponRequestData mallCouponRequestData = new MallCouponRequestData();
        mallCouponRequestData.setAllowMultiCoupon(allowMultiCoupon);
        mallCouponRequestData.setSelectedCouponIds(selectedCids);
        mallCouponRequestData.setUseAllowance(useAllowance);
        mallCouponRequestData.setCouponData(mUserCouponData);

        if (addOnTipItem.id > 0 && addOnTipItem.sid > 0 && !TextUtils.isEmpty(addOnTipItem.data)) {

            Intent intent = MallAddOnListActivity.buildIntent(this, addOnTipItem.id,
                    addOnTipItem.sid, addOnTipItem.subTitle, true, addOnTipItem.oid,
                    mallCouponRequestData, mOrderResHelper.getTempOrderList(), mPayType);
            startActivity(intent);
            AliAnalytics.logMallV3(getPageNameWithId(), "Click_Gather", null);
        }
    }

    /**
     * Routes on the good's custom value: 0, 2, 8, 9 and 11 open goods detail; 1 opens item detail
     * with order extras and caches the good's custom data first; 4 opens the course list. Any
     * other value does nothing.
     */
    private void onGoodItemClick(MallOrderGoodItem goodItem) {

        if (isGoodsDetailType(goodItem.custom)) {
            addViewLog(goodItem.logTrackInfoV2);
            Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(this, goodItem.num_iid);
            startActivity(intent);
        } else if (goodItem.custom == 1) {
            addViewLog(goodItem.logTrackInfoV2);
            Intent intent = new Intent(this, MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", goodItem.num_iid);
            intent.putExtra("from_mall_order", true);
            intent.putExtra("mall_goods_id", goodItem.gid);
            intent.putExtra("mall_allow_buy_again", allowBuyAgain());
            intent.putExtra("mall_order_id", mCurOid);
            // The custom data is cached before the screen starts, so the item detail screen can
            // read it when it opens.
            MallMgr.getInstance().cacheGoodCustomData(goodItem);
            startActivity(intent);
        } else if (goodItem.custom == 4) {//跳课程列表

            openCourseDetail(goodItem.outIId);

        }
    }

    /**
     * Looks up the tapped item through the adapter and dispatches on itemType. The casts in each
     * branch depend on items of that type being built with the matching class by updateList; only
     * type 24 is checked with instanceof.
     */
    protected void onListItemClick(int position) {
        if (mAdapter == null || mAdapter.getItem(position) == null) {
            return;
        }

        BaseItem baseItem = mAdapter.getItem(position);
        if (baseItem.itemType == 10) {
            openCouponSelect();
            AliAnalytics.logMallV3(getPageNameWithId(), "Click", BaseItem.getLogTrackInfo(baseItem));
        } else if (baseItem.itemType == 1) {
            MallOrderGoodItem goodItem = (MallOrderGoodItem) baseItem;
            onGoodItemClick(goodItem);
        } else if (baseItem.itemType == 2) {//顶部红条
            onQbb6Click(mMallOrderTip.getTargetUrl());

        } else if (baseItem.itemType == 5) {
            if (canPayModeClick()) {
                // The pay mode bar opens only when canPayModeClick allows it: more than one
                // supported pay method, not confirm mode, and a payable status.
                showPayModeBar();
            }
        } else if (baseItem.itemType == 13) {
            if (mOrderStatue == 0) {
                //未支付的订单不允许拨打电话
            } else {
                if (!TextUtils.isEmpty(mPhone)) {//拨打电话
                    showCallDialog();
                }
            }
        } else if (baseItem.itemType == 17) {
            selectPayMode(position);
        } else if (baseItem.itemType == 9) {
            MallOrderDetailExpressInfoItem orderExpressInfo = (MallOrderDetailExpressInfoItem) baseItem;
            openExpressInfo(orderExpressInfo);
        } else if (baseItem.itemType == 19) {
            openAddOnList((MallAddOnTipItem) baseItem);
        } else if (baseItem.itemType == 22) {
            InvoiceItem invoiceItem = (InvoiceItem) baseItem;
            if (!TextUtils.isEmpty(invoiceItem.url)) {
                AliAnalytics.logMallV3(getPageNameWithId(), "Click_Invoice", null);
                onQbb6Click(invoiceItem.url);
            }
        } else if (baseItem.itemType == 24) {
            if (baseItem instanceof MallOrderAllowanceItem) {
                MallOrderAllowanceItem allowanceItem = (MallOrderAllowanceItem) baseItem;
                // Passes the opposite of the row's current checked state; updateAllowance has an
                // empty body here.
                updateAllowance(!allowanceItem.isChecked);
            }
        }
    }

    /**
     * Treats the type-17 rows as one radio group. The tapped row is selected and every other pay
     * row cleared. Tapping a row that is already selected changes nothing and skips the refresh.
     * position must index mItems the same way the adapter does, which holds because setupAdapter
     * gives the adapter this same list. Example: rows at 5 and 6 with 5 selected; tapping 6 clears
     * 5, selects 6, copies its payModeType into mPayType and the adapter, and redraws.
     */
    private void selectPayMode(int position) {
        boolean needRefresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 17) {
                    PayModeItem payModeItem = (PayModeItem) item;
                    if (i == position) {
                        if (!payModeItem.selected) {
                            payModeItem.selected = true;
                            mPayType = payModeItem.payModeType;
                            if (mAdapter != null) {
                                mAdapter.setPayType(mPayType);
                            }
                            needRefresh = true;
                        }
                    } else {
                        payModeItem.selected = false;
                    }
                }
            }
        }
        if (needRefresh) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On confirm it marks pendingGestureRestore, starts the dialer with mPhone, and turns gesture
     * display off and ad screen launch on. onResume turns both back when the user returns. Cancel
     * does nothing.
     */
    private void showCallDialog() {
        String text = getResources().getString(R.string.str_mall_order_detail_call_phone, mPhone);
        DWDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), text,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        pendingGestureRestore = true;
                        DWUtils.showDial(MallOrderDetailBaseActivity.this, mPhone);
                        ConfigSp.getInstance().setNeedShowGesture(false);
                        AdUtils.setNeedAdScreenLaunch(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Buy-again is offered only in detail mode and only when the status is not 0.
     */
    private boolean allowBuyAgain() {
        return isDetail() && mOrderStatue != 0;
    }

    /**
     * In multi-coupon mode it sends every selected id. Otherwise it sends a single id: the current
     * coupon's cpid, or 0 when there is none. The whole response is stored through
     * OrderTmpCacheMgr and only the returned cache name goes into the intent, and the picker is
     * started for a result with the coupon request code.
     */
    private void openCouponSelect() {
        MallOrdersRes res = mOrderResHelper.getTempMallOrdersRes();
        ArrayList<Long> curCids = new ArrayList<>();
        if (allowMultiCoupon) {
            curCids.addAll(selectedCids);
        } else {
            long cpid = 0;
            if (mUserCouponData != null && mUserCouponData.getCpid() != null) {
                cpid = mUserCouponData.getCpid();
            }
            curCids.add(cpid);
        }

        String orderCacheName = OrderTmpCacheMgr.setTmpCache(this, res);

        Intent intent = MallCouponSelectActivity.buildIntent(this, allowMultiCoupon,
                curCids, orderCacheName);
        startActivityForResult(intent, MallExinfo.REQUEST_CODE_TO_SELECT_COUPON);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first makes the restore run once per dial, not on every resume.
        if (pendingGestureRestore) {
            pendingGestureRestore = false;
            ConfigSp.getInstance().setNeedShowGesture(true);
            AdUtils.setNeedAdScreenLaunch(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // When an after-sale logistics entry is added successfully, the cached order for the given
        // order and goods ids is moved to status 6. Missing bundle keys read as 0.
        registerMessageReceiver("/mall/v4/afterSale/user/logistics/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long oid = bundle.getLong("mall_order_id", 0);
                            long gid = bundle.getLong("mall_goods_id", 0);
                            mOrderResHelper.updateCacheOrderAfterStatusChanged(6, gid, oid);
                        }
                    }
                });
    }


    @Override
    public void onAddrClick() {

    }

    @Override
    public void onAddrEmpty() {

    }

    @Override
    public void onReturn(long goodId,int orderReturnId) {
    }

    /**
     * Drops the adapter, the item list and the coupon data after the superclass teardown so they
     * are not held past destruction; mItems is cleared before it is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter = null;
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mCanUserCouponItems != null) {
            mCanUserCouponItems = null;
        }
        mUserCouponData = null;
        mFullRebateData = null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    protected void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * mIsScroll is true while the list is dragged or flinging and false once it is idle; any other
     * state value leaves it unchanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
        }
    }

    public void startTipCount() {

    }

    protected void updateAllowance(boolean allowed) {

    }

    /**
     * A null list gives false, but an empty list, or one whose orders or goods lists are all null,
     * gives true. The first good that is not far away ends both loops. Example: the first order is
     * all far and the second has one near good, so the result is false.
     */
    protected boolean isAllOrderFaraway(ArrayList<MallOrder> orders) {
        if (orders == null) {
            return false;
        }
        boolean allFaraway = true;
        for (MallOrder order : orders) {
            if (order == null) {
                continue;
            }
            List<MallGoods> goodsList = order.getGoodsList();
            if (goodsList == null) {
                continue;
            }
            for (MallGoods good : goodsList) {
                if (!MallUtils.isFarawayLocal(good)) {
                    allFaraway = false;
                    break;
                }
            }
            if (!allFaraway) {
                break;
            }
        }
        return allFaraway;
    }

    /**
     * Unlike isAllOrderFaraway, a null goods list gives false here, while an empty goods list
     * gives true because the loop never runs.
     */
    protected boolean isAllGoodsFaraway(MallOrder order) {
        if (order == null) {
            return false;
        }
        boolean allFaraway = true;
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList == null) {
            return false;
        }
        for (MallGoods good : goodsList) {
            if (!MallUtils.isFarawayLocal(good)) {
                allFaraway = false;
                break;
            }
        }
        return allFaraway;
    }

    /**
     * Returns null for a null order or list, or when the goods list is empty, and updateList
     * checks for that. In confirm mode near goods go straight into baseItemList. Far goods go into
     * a separate returned list, headed by a limited seller item when a seller exists and closed by
     * a type-14 item, so updateList can place them together after the coupon rows. In other modes
     * every good goes straight in and the returned list is empty. Example: near A and far B give
     * baseItemList + [A] and a return of [seller, B, 14].
     */
    private List<BaseItem> buildGoodsItems(MallOrder order, List<BaseItem> baseItemList) {
        if (order == null || baseItemList == null) {
            return null;
        }
        long orderId = order.getOid() == null ? 0 : order.getOid();
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList == null || goodsList.isEmpty()) {
            return null;
        }
        List<BaseItem> faraList = new ArrayList<>();
        if (isConfirm()) {
            List<MallGoods> nearList = new ArrayList<>();
            List<MallGoods> farList = new ArrayList<>();
            for (MallGoods good : goodsList) {
                if (good == null) {
                    continue;
                }
                if (MallUtils.isFarawayLocal(good)) {
                    farList.add(good);
                } else {
                    nearList.add(good);
                }
            }
            addGoodsItems(nearList, baseItemList, orderId);
            if (!farList.isEmpty()) {
                if (order.getSeller() != null) {
                    MallOrderCommonItemV2 commonItem = new MallOrderCommonItemV2(order, 0);
                    commonItem.limited = true;
                    faraList.add(commonItem);
                }
                addGoodsItems(farList, faraList,orderId);
                faraList.add(new BaseItem(14));
            }
        } else {
            addGoodsItems(goodsList, baseItemList, orderId);
        }
        // The full-reward row is always added to the main list after the near goods, even when
        // some goods went to the far list.
        if(ArrayUtils.isNotEmpty(order.getFullRewardItems())){
            baseItemList.add(new MallFullRewardItem(23,
                    order.getFullRewardItems(),orderId));
        }
        return faraList;
    }

    /**
     * Each good becomes an expanded item of type 1 tagged with the order id; only the entry at the
     * last index gets no bottom line margin. Example: three goods give margins true, true, false.
     */
    private void addGoodsItems(List<MallGoods> goodsList,
                               List<BaseItem> baseItemList,
                               long orderId) {
        for (int i = 0;i < goodsList.size();i++) {
            MallGoods goods = goodsList.get(i);
            if (goods == null) {
                continue;
            }
            MallOrderGoodItem baseItem = new MallOrderGoodItem(goods, orderId, 1);
            baseItem.isExpanded = true;
            baseItem.needBottomLineMargin = i != goodsList.size() - 1 ;
            baseItemList.add(baseItem);
        }
    }

    /**
     * Judges the whole order by its first good alone: custom 4 on that good makes it a course
     * order, and an empty list or a null first good does not.
     */
    private boolean isCourseOrder(MallOrder order) {
        if (order == null)
            return false;
        if (order.getGoodsList() != null) {
            List<MallGoods> goodsList = order.getGoodsList();
            if (goodsList == null || goodsList.size() <= 0)
                return false;
            MallGoods goods = goodsList.get(0);
            if (goods == null)
                return false;

            if (goods.getCustom() != null && goods.getCustom().intValue() == 4) {
                return true;
            }

        }
        return false;
    }

    /**
     * Detail mode only; snapshots the current status fields into the status row and follows it
     * with a type-14 item.
     */
    private void addOrderStatusItem(List<BaseItem> baseItemList) {
        if (isDetail()) {
            MallOrderStatusItem statusItem = new MallOrderStatusItem(8);
            statusItem.mCurOid = mCurOid;
            statusItem.mOrderStatue = mOrderStatue;
            statusItem.mOrderStatusText = mOrderStatusText;
            statusItem.mOrderTips = mOrderTips;
            baseItemList.add(statusItem);
            BaseItem baseItem = new BaseItem(14);
            baseItemList.add(baseItem);
        }
    }

    /**
     * Added only when a tip exists and has a non-empty title; this is the row that a type-2 tap in
     * onListItemClick opens.
     */
    private void addOrderTipItem(List<BaseItem> baseItemList) {
        if (mMallOrderTip != null && !TextUtils.isEmpty(mMallOrderTip.getTitle())) {
            MallOrderTipItem tipItem = new MallOrderTipItem(2);
            tipItem.mMallOrderTip = mMallOrderTip;
            baseItemList.add(tipItem);
        }
    }

    /**
     * Course orders never get the express row.
     */
    private void addExpressItem(List<BaseItem> baseItemList,boolean isCourse) {
        if (mMallOrderDetailExpressInfo != null && !isCourse) {
            baseItemList.add(new MallOrderDetailExpressInfoItem(9, mMallOrderDetailExpressInfo));
            baseItemList.add(new BaseItem(14));
        }
    }

    /**
     * Always adds the type-16 header and a trailing type-14 item, even when there are no pay
     * infos. Each selected info sets mPayType, so if several are selected the last one wins. If
     * mPayType is still 0 afterwards it falls back to 2 and the adapter is told. Only the last row
     * gets the bottom flag.
     */
    private void addPayModeItems(List<BaseItem> baseItemList) {
        baseItemList.add(new BaseItem(16));
        MallPayModeBar.filterList(mSupportedPayInfos);
        if (mSupportedPayInfos != null && !mSupportedPayInfos.isEmpty()) {
            for (int i = 0; i < mSupportedPayInfos.size(); i++) {
                MallTradePayInfo payInfo = mSupportedPayInfos.get(i);
                if (payInfo != null) {
                    if (payInfo.isSelected()) {
                        mPayType = V.ti(payInfo.getType(),
                                2);
                    }
                    PayModeItem payModeItem = new PayModeItem(17, payInfo);
                    payModeItem.bottom = (i == mSupportedPayInfos.size() - 1);
                    baseItemList.add(payModeItem);
                }
            }
            if (mPayType == 0) {
                mPayType = 2;
                if (mAdapter != null) {
                    mAdapter.setPayType(mPayType);
                }
            }
        }
        BaseItem offsetItem = new BaseItem(14);
        baseItemList.add(offsetItem);
    }

    /**
     * Detail mode only. Any pay type other than 2, 10 or 21 is forced to 2 before the type-5
     * summary row is built, so that row always shows one of those three. The price and order info
     * rows follow, each closed by a type-14 item.
     */
    private void addPriceItems(List<BaseItem> baseItemList, List<MallOrderSettlmentInfo> settlmentInfos) {

        if(isDetail()){
            if(mPayType != 2 &&
                    mPayType != 10
                    &&  mPayType != 21){
                mPayType = 2;
            }
            PayModeItem payModeItem = new PayModeItem(5, mPayType);
            baseItemList.add(payModeItem);
            MallOrderPriceInfoItem priceInfoItem = new MallOrderPriceInfoItem(12);
            priceInfoItem.mPayment = mPayment;
            priceInfoItem.settlmentInfos = settlmentInfos;
            baseItemList.add(priceInfoItem);
            baseItemList.add(new BaseItem(14));
            MallOrderInfoItem orderInfoItem = new MallOrderInfoItem(13);
            orderInfoItem.setPhone(mPhone);
            orderInfoItem.setOrderCreateTime(mOrderCreateTime);
            orderInfoItem.setOrderStatue(mOrderStatue);
            baseItemList.add(orderInfoItem);
            baseItemList.add(new BaseItem(14));
        }
    }

    /**
     * Detail mode only; the invoice row needs invoice status info with a non-empty title or buyer
     * name. order must be non-null, which updateList ensures before calling.
     */
    private void addInvoiceItem(List<BaseItem> baseItemList, MallOrder order) {


        if (isDetail() && order.getInvoiceStatusInfo() != null &&
                (!TextUtils.isEmpty(order.getInvoiceStatusInfo().getTitle())
                        || !TextUtils.isEmpty(order.getInvoiceStatusInfo().getInvoiceBuyerName()))) {
            baseItemList.add(new InvoiceItem(22,
                    order.getInvoiceStatusInfo()));
            //发票后加一条默认分割线
            baseItemList.add(new BaseItem(14));
        }
    }

    /**
     * Confirm mode only. Because && binds tighter than ||, the coupon row shows when multi-coupon
     * mode has a non-empty title, or when single mode has either a coupon or coupon items.
     * Example: multi mode with an empty title shows nothing, even if coupons exist. A single
     * type-14 gap follows if either the coupon row or the allowance row was added.
     */
    private void addCouponItems(List<BaseItem> baseItemList, MallOrdersRes data) {
        if (isDetail()) {
            return;
        }

        boolean needGap = false;
        if (data != null) {
            String title = null;
            String brief = null;
            if (data.getCouponUsedInfo() != null) {
                OrderCouponUsedInfoVO couponUsedInfoVO = data.getCouponUsedInfo();
                title = couponUsedInfoVO.getTitle();
                brief = couponUsedInfoVO.getDesc();
            }


            if (!TextUtils.isEmpty(title) && allowMultiCoupon
                    || (!allowMultiCoupon && (data.getCoupon() != null || ArrayUtils.isNotEmpty(data.getCouponItems())))) {
                MallOrderCouponItem couponItem = new MallOrderCouponItem(
                        10,
                        title, brief, allowMultiCoupon);
                couponItem.useCoupon = mUserCouponData;
                couponItem.mCanUserCouponItems = mCanUserCouponItems;
                baseItemList.add(couponItem);
                needGap = true;
            }
            if (!TextUtils.isEmpty(data.getAllowanceTip())) {
                baseItemList.add(new MallOrderAllowanceItem(24,
                        data.getAllowanceTip(),
                        V.tb(data.getAllowanceTipChecked())));
                needGap = true;
            }
        }
        if (needGap) {
            BaseItem gapItem = new BaseItem(14);
            baseItemList.add(gapItem);
        }
    }

    /**
     * Confirm mode only. When the ad tip lacks content, a selected flag or an aid, mAid is reset
     * to -1 and nothing is added. Otherwise a trailing type-14 item is removed first, so the ad
     * row sits directly under the preceding content.
     */
    private void addAdTipItem(List<BaseItem> baseItemList) {
        if (!isDetail()) {
            if (mAdTip == null || TextUtils.isEmpty(mAdTip.getContent())
                    || mAdTip.getSelected() == null
                    || mAdTip.getAid() == null) {
                mAid = -1;
                return;
            }

            if (baseItemList.size() > 0 && baseItemList.get(baseItemList.size() - 1).itemType == 14) {
                baseItemList.remove(baseItemList.size() - 1);
            }
            MallOrderAdTipItem adTipItem = new MallOrderAdTipItem(18);
            adTipItem.setAdTip(mAdTip);
            baseItemList.add(adTipItem);
        }
    }

    private boolean isGoodsDetailType(int custom) {
        return custom == 0
                || custom == 2
                || custom == 8
                || custom == 9
                || custom == 11;
    }

    /**
     * Rebuilds the whole list from the cached orders and response. Page-level rows are added only
     * with the first order, per-order rows in the loop, and coupon, far-away, ad and price rows
     * once after it. With no orders only recommendations can appear, and an empty result shows the
     * empty view.
     */
    protected void updateList() {

        ArrayList<MallOrder> orders = mOrderResHelper.getTempOrderList();
        MallOrdersRes res = mOrderResHelper.getTempMallOrdersRes();

        List<BaseItem> tempItems = new ArrayList<>();
        addOrderTipItem(tempItems);
        if (ArrayUtils.isNotEmpty(orders)) {
            List<BaseItem> farawayTemps = new ArrayList<>();
            MallOrder tempOrder = null;
            boolean isCourse = false;
            for (int i = 0; i < orders.size(); i++) {
                tempOrder = orders.get(i);
                if (tempOrder == null) {
                    continue;
                }
                // When every good in this order is far away, the seller row, the goods summary and
                // the closing separator are skipped here, because in confirm mode the far list
                // carries its own seller header and separator.
                boolean allFaraway = isAllGoodsFaraway(tempOrder);
                if (i == 0) {
                    addOrderStatusItem(tempItems);
                    isCourse = isCourseOrder(tempOrder);
                    if(mNeedAddr) {
                        boolean hasAddress = V.tb(tempOrder.getEnableModifyAddress());
                        // The third flag is true in confirm mode or when the address can be
                        // modified; the fourth is true only in detail mode with modification
                        // enabled.
                        tempItems.add(new MallOrderAddressItem(tempOrder.getReceiver(),
                                4, isConfirm() || hasAddress, isDetail() && hasAddress));
                        tempItems.add(new BaseItem(14));
                    }
                    if (isDetail()) {
                        addExpressItem(tempItems,isCourse);
                    } else {
                        addPayModeItems(tempItems);
                    }
                }

                long postFee = V.tl(tempOrder.getPostFee());
                long amount = V.tl(tempOrder.getAmount());
                int num = V.ti(tempOrder.getNum());
                String remark = tempOrder.getRemark();
                if (tempOrder.getSeller() != null && !allFaraway) {
                    MallOrderCommonItemV2 commonItem = new MallOrderCommonItemV2(tempOrder, 0);
                    tempItems.add(commonItem);
                }

                long goodsDeals = V.tl(tempOrder.getGoodsDeals());
                List<BaseItem> faraList = buildGoodsItems(tempOrder, tempItems);
                if (!isDetail()) {
                    if (!allFaraway) {
                        MallOrderGoodInfoItem goodInfoItem = new MallOrderGoodInfoItem(goodsDeals,
                                postFee, num, amount, remark, 7);
                        goodInfoItem.faraway = false;
                        goodInfoItem.isKnowLedge = isCourse;
                        goodInfoItem.containRealia = mContainRealia;
                        goodInfoItem.settlmentInfos = tempOrder.getSettlmentInfos();
                        tempItems.add(goodInfoItem);
                        if (tempOrder.getAddOnTip() != null) {
                            SaleCartBarTip addOnItem = tempOrder.getAddOnTip();
                            MallAddOnTipItem addOnTipItem = new MallAddOnTipItem(19, V.tl(tempOrder.getOid()), addOnItem);
                            tempItems.add(addOnTipItem);
                        }
                    }
                }

                if (!allFaraway) {
                    tempItems.add(new BaseItem(14));
                }

                if (faraList != null) {
                    farawayTemps.addAll(faraList);
                }
                addInvoiceItem(tempItems, tempOrder);
            }
            addCouponItems(tempItems, res);
            if (!farawayTemps.isEmpty()) {
                tempItems.addAll(farawayTemps);
            }
            addAdTipItem(tempItems);
            // Price rows always use the first order's settlement info, even when there are several
            // orders; a null first order passes null.
            tempOrder = orders.get(0);
            addPriceItems(tempItems, tempOrder != null ? tempOrder.getSettlmentInfos() : null);
        }

        MallRecommendDTO mallRecommend = res == null ? null : res.getMallRecommend();
        addRecommendItems(tempItems, mallRecommend);

        // The existing list object is reused and refilled because the adapter was built around
        // this same instance in setupAdapter.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        mItems.addAll(tempItems);
        setupAdapter();
        setEmptyVisible(ArrayUtils.isEmpty(mItems), false);
    }

    /**
     * The adapter is created once; later calls only push the current pay type and redraw. The
     * ad-tip listener is set again on each call and stores whichever ad id the adapter reports in
     * mAid.
     */
    private void setupAdapter() {
        if (mAdapter == null) {
            mAdapter = new ConfirmOrderAdapter(mRecyclerView, mItems, getPageNameWithId(),this);
            mAdapter.setPayType(mPayType);
            mAdapter.setThumbSize(mThumbWidth, mThumbHeight);
            mAdapter.setDensity(mDensity);
            mAdapter.setHandler(mStaticHandler);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setPayType(mPayType);
            mAdapter.notifyDataSetChanged();
        }
        mAdapter.setOnAdTipChangedListener(new AdTipItemHolder.OnAdTipChangedListener() {
            @Override
            public void onAdTipChanged(long aid) {
                mAid = aid;
            }
        });
    }

    /**
     * Packs recommendations two per row. A null entry is skipped without breaking the pairing, and
     * an odd count leaves the last row with only recommItem1. Example: five entries give three
     * rows, the third with one item. Only the first row is flagged isFirst, and the title row is
     * added only when the title is non-empty.
     */
    private void addRecommendItems(List<BaseItem> tempItems,
                                   MallRecommendDTO mallRecommend) {
        if (mallRecommend == null) {
            return;
        }
        if (!TextUtils.isEmpty(mallRecommend.getTitle())) {
            BaseItem baseItem = new MallGoodRecommendTitleItem(
                    21,
                    mallRecommend.getTitle());
            tempItems.add(baseItem);
        }

        List<MallItemRecommend> itemRecommends = mallRecommend.getItemRecommends();
        if (itemRecommends != null && !itemRecommends.isEmpty()) {
            MallDoubleRecommItem doubleRecommItem = null;
            boolean isFirst = true;
            for (MallItemRecommend recommend : itemRecommends) {
                if (recommend == null) {
                    continue;
                }
                if (doubleRecommItem == null) {
                    doubleRecommItem = new MallDoubleRecommItem(20);
                    doubleRecommItem.recommItem1 = new MallRecommItem(recommend,
                            20);
                    doubleRecommItem.needBackground = true;
                    if (isFirst) {
                        doubleRecommItem.isFirst = true;
                        isFirst = false;
                    }
                    tempItems.add(doubleRecommItem);
                } else {
                    doubleRecommItem.recommItem2 = new MallRecommItem(recommend,
                            20);
                    doubleRecommItem = null;
                }
            }
        }
    }

    /**
     * State 1 shows progress and hides the update bar. State 3 marks get-more and disables pull
     * refresh. State 2 hides progress and starts a refresh only when there is no data. Any other
     * value shows the bar, hides progress, clears get-more and finishes the refresh.
     */
    @Override
    protected void setState(final int state, boolean hasData, boolean isLoadingMore) {
        mState = state;
        if (state == 1) {
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (state == 3) {
            setIsGetMore(true);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
        } else if (state == 2) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (mUpdateBar != null && !hasData) {
                mUpdateBar.startRefresh(!isLoadingMore);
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

    /**
     * Only the listed fields are set on the new order; other fields such as settlement infos or
     * status text are not set from src. A null src gives null.
     */
    protected MallOrder copyOrder(MallOrder src) {
        if (src == null) {
            return null;
        }
        MallOrder dst = new MallOrder();
        dst.setCoupon(src.getCoupon());
        dst.setCouponItems(src.getCouponItems());
        dst.setCreateTime(src.getCreateTime());
        dst.setDiscount(src.getDiscount());
        dst.setEndTime(src.getEndTime());
        dst.setGoodsList(src.getGoodsList());
        dst.setInvoiceNo(src.getInvoiceNo());
        dst.setLogisticsCompany(src.getLogisticsCompany());
        dst.setNum(src.getNum());
        dst.setOid(src.getOid());
        dst.setOutTradeNo(src.getOutTradeNo());
        dst.setPayment(src.getPayment());
        dst.setPostFee(src.getPostFee());
        dst.setReceiver(src.getReceiver());
        dst.setSeller(src.getSeller());
        dst.setStatus(src.getStatus());
        dst.setUid(src.getUid());
        dst.setUpdateTime(src.getUpdateTime());
        dst.setAmount(src.getAmount());
        return dst;
    }

    protected void addViewLog(String url) {
    }

    /**
     * Checks only the first cached order; true when it has a receiver.
     */
    protected boolean hasAddress() {
        ArrayList<MallOrder> orders = mOrderResHelper.getTempOrderList();
        if (orders != null && !orders.isEmpty()) {
            MallOrder mallOrder = orders.get(0);
            if (mallOrder != null && mallOrder.getReceiver() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the new mode, then retitles only the first type-5 row: mode 2 and mode 10 each get
     * their own string, and any other mode keeps the old title but still redraws.
     */
    @Override
    public void onPayModeSelected(int mode) {
        mPayType = mode;
        boolean needRefresh = false;
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 5) {
                    PayModeItem payModeItem = (PayModeItem) item;
                    if (mode == 2) {
                        payModeItem.payModeTitle = getResources().getString(R.string.str_mall_order_detail_pay_type_1);
                    } else if (mode == 10) {
                        payModeItem.payModeTitle = getResources().getString(R.string.str_mall_order_detail_pay_type_wx);
                    }
                    needRefresh = true;
                    break;
                }
            }
        }
        if (needRefresh) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean canPayModeClick() {
        // Pay mode can change only with more than one supported pay info, outside confirm mode,
        // and when MallUtils.allowPay accepts the current status.
        return (mSupportedPayInfos != null && mSupportedPayInfos.size() > 1
                && !isConfirm()
                && MallUtils.allowPay(mOrderStatue));
    }

    public boolean isOrderDetailList() {
        return false;
    }
}
