/*
 * Runs the order confirmation screen. It takes an order list staged in MallMgr, or builds one from
 * goods JSON passed by the mix page, and asks the server to create the orders. It then shows the
 * reply and sends the chosen pay mode to toPay. Address, coupon and allowance changes each send an
 * update request. The add and update replies share one refresh sequence, and the add-on reply goes
 * through applyOrdersRes. Replies arrive as looper messages matched by request id or order id. The
 * current reply lives in mOrderResHelper and is saved across recreation, so a restored screen
 * replays it instead of adding a second order.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.MallOrdersData;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.mall.R;
import com.dw.btime.mall.config.MallExinfo;
import com.dw.btime.mall.config.MallRequestCode;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.OrderTmpCacheMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MallOrderConfirmActivity extends MallOrderDetailBaseActivity {
    private TitleBarV1 titleBar;
    private TextView priceText;
    private Button operButton;
    private TextView coursePayText;
    private View confirmGroup;

    /**
     * Read from the "mall_buy_immediately" extra, which openOrderConfirm sets to true. It is
     * passed to toPay, picks the analytics event in logOrdersCreated and changes the back button
     * text in openCourseDetail.
     */
    private boolean buyImmediately = false;
    /**
     * Holds the id returned by the last toPay call, exposed through getAddTradeRequestId.
     */
    private int addTradeRequestId = 0;
    private boolean fromPrepare = false;
    /**
     * Read from the "id" extra, defaulting to -1, and handed back to the caller in the pay result
     * intent.
     */
    private int preparePos;
    private boolean fromMommyDetail = false;
    private boolean fromMallMix = false;
    /**
     * Set only to true, by removeFarawayGoods, and never cleared here. Once set,
     * refreshTitleAndButtons shows the course pay text in place of the confirm bar.
     */
    private boolean knowledgePay;

    /**
     * Zero means no add-order request is pending. Replies on the add paths carrying any other id
     * are ignored.
     */
    private int addOrderRequestId = 0;
    /**
     * Each new update request overwrites this id, so only the reply to the latest request is
     * applied and earlier replies are dropped.
     */
    private int updateOrdersRequestId = 0;
    /**
     * Order ids from the current reply, rebuilt by initData and read by isOrderInList to filter
     * add-on messages.
     */
    protected ArrayList<Long> oidList;

    private final String orderResKey = "tmpOrderRes";
    /**
     * Cancel-confirm text from the last successful reply. When null or empty, confirmExit finishes
     * without asking.
     */
    protected String exitTipStr;


    /**
     * Stages the order list on the MallMgr singleton instead of in the intent; onCreate reads it
     * back with getTempMallOrderList.
     */
    public static void openOrderConfirm(Context context, long aid, long gid, int itemID) {
        MallOrderList mallOrderList = MallUtils.createMallOrderConfirmParam(aid, gid, itemID);
        MallMgr mallMgr = MallMgr.getInstance();
        mallMgr.setTempMallOrderList(mallOrderList);
        Intent intent = new Intent(context, MallOrderConfirmActivity.class);
        intent.putExtra("mall_buy_immediately", true);
        context.startActivity(intent);
    }

    /**
     * Same behavior as openOrderConfirm.
     */
    public static void openOrderConfirmFromQbb6(Context context, long aid, long gid, int itemID) {
        openOrderConfirm(context, aid, gid, itemID);
    }

    /**
     * Same behavior as openOrderConfirm.
     */
    public static void openOrderConfirmFromCourse(Context context, long aid, long gid, int itemID) {
        openOrderConfirm(context, aid, gid, itemID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        MallMgr mallMgr = MallMgr.getInstance();
        MallOrderList mallOrderList = mallMgr.getTempMallOrderList();
        // The seckill flag is read and cleared at once, so it affects only this launch and not a
        // later confirm screen.
        boolean isSecKillAddOrder = mallMgr.isSecKillAddOrder();
        mallMgr.setSecKillAddOrder(false);
        Intent intent = getIntent();
        if (intent != null) {
            buyImmediately = intent.getBooleanExtra("mall_buy_immediately", false);
            fromPrepare = intent.getBooleanExtra("from_prepare_order", false);
            fromMommyDetail = intent.getBooleanExtra("is_from_mommy_detail", false);
            fromMallMix = intent.getBooleanExtra("is_from_mall_mix", false);
            preparePos = intent.getIntExtra("id", -1);
            // A mix launch replaces the staged list with a single order wrapping the decoded
            // goods. If the JSON decodes to null, the staged list is kept.
            if (fromMallMix) {
                String goodsJson = intent.getStringExtra("extra_good_list_json_str");
                ArrayList<MallGoods> goodsList = GsonUtil.convertJsonToObj(goodsJson,
                        new TypeToken<ArrayList<MallGoods>>() {
                        }.getType());
                if (goodsList != null) {
                    MallOrder mallOrder = new MallOrder();
                    mallOrder.setGoodsList(goodsList);
                    mallOrderList = new MallOrderList();
                    ArrayList<MallOrder> list = new ArrayList<>();
                    list.add(mallOrder);
                    mallOrderList.setList(list);
                }
            }
        }

        // Without an order list there is nothing to request, so the screen closes before any
        // layout is set.
        if (mallOrderList == null) {
            finish();
            return;
        }

        setContentView(R.layout.mall_order_confirm_list);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                confirmExit();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        // The course pay text and the confirm bar's button both call submitOrder; which one is
        // visible depends on knowledgePay.
        coursePayText = findViewById(R.id.course_confirm_pay_btn);
        View.OnClickListener buttonClick = ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        coursePayText.setOnClickListener(buttonClick);

        mRecyclerView = (RecyclerListView) findViewById(R.id.mall_confirm_order_recycler_view);
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder baseRecyclerHolder, int position) {
                onListItemClick(position);
            }
        });
        // initConfirmBar inflates the bar and hides it; refreshTitleAndButtons decides visibility
        // once a reply is handled.
        initPayModeBar();
        initConfirmBar();

        // Restore path. A saved response is replayed through handleAddOrderResult as if the add-order
        // reply had just arrived. The return skips the request below, so no second order is added.
        // If reading the bundle throws, the code falls through and requests a fresh order.
        if (savedInstanceState != null) {
            try {
                MallOrdersRes res = (MallOrdersRes) savedInstanceState.getSerializable(orderResKey);
                if (res != null) {
                    Message msg = new Message();
                    msg.obj = res;
                    msg.arg1 = 0;
                    // Mirrors what the add-order receivers do before calling handleAddOrderResult,
                    // so a replayed reply takes the same path as a live one.
                    setState(0, false, false);
                    mOrderResHelper.setOrdersRes(res);
                    handleAddOrderResult(msg);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The request id is stored so that the matching receiver (plain or seckill path) accepts
        // only this reply.
        setState(1, false, true);
        if (isSecKillAddOrder) {
            addOrderRequestId = mallMgr.requestSecKillAddOrder(mallOrderList);
        } else {
            addOrderRequestId = mallMgr.requestAddOrder(mallOrderList);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current reply under orderResKey; it may be null if no successful reply
        // arrived yet, and onCreate then requests a fresh order.
        super.onSaveInstanceState(outState);
        if (mOrderResHelper != null) {
            MallOrdersRes res = mOrderResHelper.getTempMallOrdersRes();
            outState.putSerializable(orderResKey, res);
        }
    }

    @Override
    protected void initData() {
        // Rebuilds oidList from the current reply, reusing the list and skipping null orders and
        // null ids. An absent or empty reply leaves it empty.
        super.initData();
        if (oidList == null) {
            oidList = new ArrayList<>();
        } else {
            oidList.clear();
        }
        MallOrdersRes ordersRes = mOrderResHelper.getTempMallOrdersRes();
        if (ordersRes != null) {
            List<MallOrder> orderList = ordersRes.getList();
            if (ArrayUtils.isNotEmpty(orderList)) {
                for (int i = 0; i < orderList.size(); i++) {
                    MallOrder order = orderList.get(i);
                    if (order != null && order.getOid() != null) {
                        oidList.add(order.getOid());
                    }
                }
            }
        }
    }

    /**
     * Checks mCurOid first, then oidList. Example: with mCurOid 0 and oidList [5, 7], oid 7
     * returns true and oid 9 returns false.
     */
    private boolean isOrderInList(long oid) {
        if (mCurOid == oid) {
            return true;
        }
        if (ArrayUtils.isEmpty(oidList)) {
            return false;
        }
        return oidList.contains(oid);
    }

    private void updateEmptyView(boolean hasOrder) {
        // operButton is assigned in initConfirmBar; before that there is no button to update.
        if (operButton == null) {
            return;
        }
        operButton.setEnabled(hasOrder);
        if (hasOrder) {
            operButton.setBackgroundResource(R.drawable.btn_mall_buy);
        } else {
            operButton.setBackgroundColor(getResources().getColor(R.color.text_disable_gray));
        }
    }

    /**
     * Called once from onCreate; the inflated bar starts hidden. The recycler view gets bottom
     * padding equal to the bar's height so the bar does not cover the last rows.
     */
    private void initConfirmBar() {
        ViewStub confirmStub = findViewById(R.id.view_confirm);
        confirmGroup = confirmStub.inflate();
        priceText = (TextView) confirmGroup.findViewById(R.id.tv_price_all);
        operButton = (Button) confirmGroup.findViewById(R.id.tv_oper);
        View.OnClickListener buttonClick = ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        operButton.setOnClickListener(buttonClick);
        if (mRecyclerView != null) {
            mRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_order_detail_bottom_height));
        }
        // Writes the initial total-price text, which reads zero until a reply updates mPayment.
        setupAdapter();
        DWViewUtils.setViewGone(confirmGroup);
    }


    /**
     * Uses a different prompt when mContainRealia is set. Confirming opens the create-address
     * screen, whose result is handled in onActivityResult.
     */
    private void showAddressEmptyDialog() {
        int tmpId = R.string.str_mall_address_empty_tip;
        if (mContainRealia) {
            tmpId = R.string.str_mall_address_empty_tip1;
        }
        DWDialog.showCommonHDialog(this,
                tmpId,
                true,
                R.string.str_confirm,
                R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        gotoCreateAddress();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Checks run in this order: a required address, then a zero or negative payment, which needs
     * an extra confirm dialog. Both paths log the ad event when an ad tip and mAid are present,
     * then call toPay and keep its id.
     */
    private void submitOrder() {
        if (mNeedAddr && !hasAddress()) {
            showAddressEmptyDialog();
            return;
        }
        if (mPayment <= 0) {
            DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_no_payment_order_confirm_prompt,
                    R.layout.bt_custom_hdialog, true,
                    R.string.str_ok,
                    R.string.str_cancel_nopayment_order_confirm, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (mAdTip != null && mAid != -1) {
                                AliAnalytics.logMallV3(getPageNameWithId(), "Confirm_Ad", mAdTip.getLogTrackInfo());
                            }
                            addTradeRequestId = toPay(0L, fromMommyDetail, buyImmediately);

                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        } else {
            // pay type 10 needs the WeChat app
            if (mPayType == 10 && !isWechatAppInstall())
                return;

            if (mAdTip != null && mAid != -1) {
                AliAnalytics.logMallV3(getPageNameWithId(), "Confirm_Ad", mAdTip.getLogTrackInfo());
            }
            addTradeRequestId = toPay(0L, fromMommyDetail, buyImmediately);
        }
    }

    /**
     * Shows the server's message in the empty-goods stub, with a back button that runs
     * confirmExit. It is reached only for error 14013 in handleAddOrderResult, and nothing is
     * shown for empty text.
     */
    private void openCourseDetail(String text) {
        if (!TextUtils.isEmpty(text)) {
            View groupView = ((ViewStub) findViewById(R.id.view_good_empty)).inflate();
            TextView textView = groupView.findViewById(R.id.tv_good_empty_prompt);
            Drawable drawable1 = getResources().getDrawable(R.drawable.ic_empty_no_data);
            if (drawable1 != null) {
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable1, null, null);
                textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.mall_home_category_padding));
            }
            textView.setText(text);
            Button backBtn = (Button) groupView.findViewById(R.id.btn_back_to_buycard);
            // When buying immediately, the button is relabeled as a plain back button.
            if (isBuyImmediately()) {
                backBtn.setText(R.string.str_title_bar_lbtn_back);
            }
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmExit();
                }
            });
        }
    }

    /**
     * Treats mPayment as hundredths. Example: 12345 becomes "123.45"; the default locale may print
     * "123,45".
     */
    private void setupAdapter() {
        if (priceText != null) {
            float price = mPayment / 100.0F;
            String text = getResources().getString(R.string.str_mall_price,
                    String.format(Locale.getDefault(), "%.2f", price));
            priceText.setText(text);
        }
    }

    /**
     * Same formatting as setupAdapter, placed into the course pay string.
     */
    private void refreshCoursePayText() {
        if (coursePayText != null) {
            float price = mPayment / 100.0F;
            String text = getResources().getString(R.string.str_course_confirm_pay_format,
                    String.format(Locale.getDefault(), "%.2f", price));
            coursePayText.setText(text);
        }
    }

    @Override
    protected boolean isBuyImmediately() {
        return buyImmediately;
    }

    @Override
    protected int getAddTradeRequestId() {
        return addTradeRequestId;
    }

    @Override
    protected boolean isFromPrepare() {
        return fromPrepare;
    }

    @Override
    protected int getPreparePos() {
        return preparePos;
    }

    @Override
    protected void setPayModeBarData() {
        if (mMallPayModeBar != null) {
            mMallPayModeBar.setData(mSupportedPayInfos);
            if (ArrayUtils.isNotEmpty(mSupportedPayInfos)) {
                boolean isExistPayType = false;
                MallTradePayInfo selType = null;
                for (int i = 0; i < mSupportedPayInfos.size(); i++) {
                    MallTradePayInfo payInfo = mSupportedPayInfos.get(i);
                    if (payInfo != null && payInfo.getType() != null) {
                        if (payInfo.getType() == mPayType) {
                            isExistPayType = true;
                            break;
                        }
                    }
                }
                if (!isExistPayType) {
                    for (int i = 0; i < mSupportedPayInfos.size(); i++) {
                        MallTradePayInfo payInfo = mSupportedPayInfos.get(i);
                        if (payInfo != null && payInfo.isSelected() && payInfo.getType() != null) {
                            selType = payInfo;
                            break;
                        }
                    }
                    if (selType != null) {
                        mPayType = selType.getType();
                        if (mAdapter != null) {
                            mAdapter.setPayType(mPayType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs one event per non-null order. For a mix purchase, "Type1" is put into the shared
     * mLogExt map, so it stays in that map for later logs that pass mLogExt.
     */
    private void logOrdersCreated(MallOrdersRes res) {
        List<MallOrder> list = res.getList();
        if (ArrayUtils.isNotEmpty(list)) {
            for (MallOrder order : list) {
                if (order == null) continue;
                if (buyImmediately) {
                    if (fromMallMix) {
                        if (mLogExt == null) {
                            mLogExt = new HashMap<>();
                        }
                        mLogExt.put("Type1", "Mix_Buy");
                    }
                    AliAnalytics.logMallV3(getPageNameWithId(), "Instant_Make_Order",
                            order.getLogTrackInfo(), mLogExt);
                } else {
                    AliAnalytics.logMallV3(getPageNameWithId(), "Open_Make_Order",
                            order.getLogTrackInfo());
                }
            }
        }
    }

    /**
     * Only the first goods item of the first order decides the course layout. The refresh order
     * matches handleAddOrderResult.
     */
    private void applyOrdersRes(MallOrdersRes res) {
        if (res != null) {
            ArrayList<MallOrder> orders = res.getList();
            if (orders != null && !orders.isEmpty()) {
                MallOrder order = orders.get(0);
                // Only the first order is passed; this can turn knowledgePay on but never off.
                removeFarawayGoods(order);
            }
            mSupportedPayInfos = res.getSupportedPayInfos();
            // The confirm button is disabled when every order is faraway.
            boolean allFaraway = isAllOrderFaraway(res.getList());
            if (allFaraway) {
                updateEmptyView(false);
            } else {
                updateEmptyView(true);
            }
        }
        // Runs even when res is null, redrawing from whatever mOrderResHelper holds.
        refreshTitleAndButtons();
        setPayModeBarData();
        initData();
        updateList();
        setupAdapter();
        refreshCoursePayText();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Filtered by order id rather than request id, so a change made elsewhere to one of these
        // orders also refreshes this screen. Messages flagged just-refresh and failed replies are
        // ignored. exitTipStr is left unchanged.
        registerMessageReceiver("/mall/v5/order/addon/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long oid = bundle.getLong("mall_order_id", -1);
                boolean justRefresh = bundle.getBoolean("key_just_refresh", false);
                if (isMessageOK(msg)) {
                    if (!justRefresh) {
                        if (isOrderInList(oid)) {
                            mOrderResHelper.setOrdersRes((MallOrdersRes) msg.obj);
                            MallOrdersRes res = (MallOrdersRes) msg.obj;
                            if (res != null) {
                                mMallOrderTip = res.getOrderTip();
                            }
                            applyOrdersRes(res);
                        }
                    }
                }
            }
        });
        // The id is cleared before handling so a repeated message is ignored, and the wait dialog
        // shown by the requester is hidden. On failure the previous reply stays on screen, an
        // error shows unless paused, and the exit tip is cleared.
        registerMessageReceiver("/mall/v4/orders/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == updateOrdersRequestId) {
                    updateOrdersRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        MallOrdersRes res = (MallOrdersRes) msg.obj;
                        mOrderResHelper.setOrdersRes(res);
                        if (res != null) {
                            mMallOrderTip = res.getOrderTip();
                            exitTipStr = res.getCancelConfirm();
                        } else {
                            exitTipStr = null;
                        }
                        applyOrdersRes(res);
                    } else {
                        if (!mPause) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                DWCommonUtils.showError(MallOrderConfirmActivity.this, getErrorInfo(msg));
                            } else {
                                ConfigCommonUtils.showError(MallOrderConfirmActivity.this, msg.arg1);
                            }
                        }
                        exitTipStr = null;
                    }
                }
            }
        });
        // The reply is stored only on success; failures are handled entirely by
        // handleAddOrderResult.
        registerMessageReceiver("/mall/v4/orders/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == addOrderRequestId) {
                    if (isMessageOK(msg)) {
                        mOrderResHelper.setOrdersRes((MallOrdersRes) msg.obj);
                    }
                    addOrderRequestId = 0;
                    setState(0, false, false);
                    handleAddOrderResult(msg);
                }
            }
        });
        // Same handling as the plain add path; the two share addOrderRequestId, and only one of
        // them is requested per launch.
        registerMessageReceiver("/mall/v4/orders/add/seckill", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == addOrderRequestId) {
                    if (isMessageOK(msg)) {
                        mOrderResHelper.setOrdersRes((MallOrdersRes) msg.obj);
                    }
                    addOrderRequestId = 0;
                    setState(0, false, false);
                    handleAddOrderResult(msg);
                }
            }
        });
    }

    /**
     * Only the first goods item of the order is inspected.
     */
    private void removeFarawayGoods(MallOrder order) {
        if (order != null) {
            List<MallGoods> goodsLis = order.getGoodsList();
            if (goodsLis != null && goodsLis.size() > 0) {
                MallGoods goods = goodsLis.get(0);
                // custom type 4 marks a paid knowledge course
                if (goods != null && goods.getCustom() != null && goods.getCustom() == 4) {
                    knowledgePay = true;
                }
            }
        }
    }

    /**
     * Exactly one of the two bottom bars is visible after this, chosen by knowledgePay.
     */
    private void refreshTitleAndButtons() {
        if (knowledgePay) {
            titleBar.setTitleText(R.string.str_course_confirm_pay_title);
            DWViewUtils.setViewVisible(coursePayText);
            DWViewUtils.setViewGone(confirmGroup);
        } else {
            titleBar.setTitleText(R.string.str_mall_order_detail_order_confirm);
            DWViewUtils.setViewGone(coursePayText);
            DWViewUtils.setViewVisible(confirmGroup);
        }
    }

    /**
     * On success, reply fields feed the shared refresh sequence, and only this path logs creation
     * and defaults an unset ad tip to selected. On failure, error 14013 shows the server text
     * through openCourseDetail, without the error toast or the empty view. Other errors show a
     * message unless paused, then the empty view. Each failure clears the exit tip.
     */
    private void handleAddOrderResult(Message msg) {
        if (isMessageOK(msg)) {
            MallOrdersRes res = (MallOrdersRes) msg.obj;
            if (res != null) {
                ArrayList<MallOrder> orders = res.getList();
                if (ArrayUtils.isNotEmpty(orders)) {
                    MallOrder order = orders.get(0);
                    removeFarawayGoods(order);
                }
                logOrdersCreated(res);
                mSupportedPayInfos = res.getSupportedPayInfos();
                updateEmptyView(!isAllOrderFaraway(res.getList()));
                mMallOrderTip = res.getOrderTip();
                exitTipStr = res.getCancelConfirm();
            } else {
                exitTipStr = null;
            }
            refreshTitleAndButtons();
            setPayModeBarData();
            initData();
            // A null or 0 selection on the ad tip becomes 1, so the ad is selected by default on
            // first load.
            if (mAdTip != null
                    && (mAdTip.getSelected() == null || mAdTip.getSelected() == 0)) {
                mAdTip.setSelected(1);
            }
            updateList();
            setupAdapter();
            refreshCoursePayText();
        } else {
            if (msg.arg1 == 14013) {
                exitTipStr = null;
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    openCourseDetail(getErrorInfo(msg));
                }
                return;
            }
            if (!mPause) {
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                } else {
                    ConfigCommonUtils.showError(this, msg.arg1);
                }
            }
            setEmptyVisible(true, true);
            exitTipStr = null;
        }
    }

    /**
     * "Click_Return" is logged on every call, even when the screen finishes at once because no
     * exit tip is set.
     */
    private void confirmExit() {
        if (TextUtils.isEmpty(exitTipStr)) {
            finish();
        } else {
            DWDialog.showOrderConfirmExitDialog(this, exitTipStr, false,
                    getResources().getString(R.string.exit),
                    getResources().getString(R.string.order_confirm_stay),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            AliAnalytics.logMallV3(getPageNameWithId(), "Return", null);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            AliAnalytics.logMallV3(getPageNameWithId(), "Continue", null);
                        }
                    });
        }
        AliAnalytics.logMallV3(getPageNameWithId(), "Click_Return", null);
    }

    @Override
    public void onAddrClick() {
        ArrayList<MallOrder> orders = mOrderResHelper.getTempOrderList();
        long oid = 0;
        if (orders != null && !orders.isEmpty()) {
            MallOrder order = orders.get(0);
            if (order != null && order.getOid() != null) {
                oid = order.getOid();
            }
        }

        String oKey = OrderTmpCacheMgr.setTmpCache(this, mOrderResHelper.getTempMallOrdersRes());
        Intent intent = MallAddressListActivity.buildIntent(MallOrderConfirmActivity.this, oid, true);
        intent.putExtra("mall_order_tmp_key", oKey);
        startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_ADDRESS_LIST);
    }

    @Override
    public void onAddrEmpty() {
        gotoCreateAddress();
    }

    private void gotoCreateAddress() {
        Intent intent = new Intent(this, MallCreateAddressActivity.class);
        startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_CREATE_ADDRESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == MallRequestCode.REQUEST_CODE_TO_ADDRESS_LIST) {
            if (data == null) return;
            long id = data.getLongExtra("id", 0);
            MallAddress address = MallMgr.getInstance().getAddress(id);
            applyAddress(address);
        } else if (requestCode == MallRequestCode.REQUEST_CODE_TO_CREATE_ADDRESS) {
            ArrayList<MallAddress> addresses = MallMgr.getInstance().getAddresses();
            if (ArrayUtils.isNotEmpty(addresses)) {
                // After creating an address, the first entry in MallMgr's address list is applied.
                applyAddress(addresses.get(0));
            }
        } else if (requestCode == MallExinfo.REQUEST_CODE_TO_SELECT_COUPON) {
            if (data != null) {
                try {
                    // The extra is cast unchecked to a list of ids; the catch covers a cast
                    // failure there.
                    applyCoupons((ArrayList<Long>) data.getSerializableExtra("id"), allowMultiCoupon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == MallRequestCode.REQUEST_CODE_TO_MALL_PAY) {
            if (data == null) return;
            boolean paySucceed = data.getBooleanExtra("pay_succeed", false);
            Intent intent = new Intent();
            intent.putExtra("pay_succeed", paySucceed);
            intent.putExtra("has_order_in_cloud", true);
            intent.putExtra("id", getPreparePos());
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == DWCommonUtils.REQUEST_CODE_TO_ID_CARD) {
            if (data != null) {
                String jsonData = data.getStringExtra("filedate");
                if (!TextUtils.isEmpty(jsonData)) {
                    mIDCard = GsonUtil.convertJsonToObj(jsonData, MallIDCardData.class);
                    notifyDataChanged();
                }
            }
        }
    }

    /**
     * In single-coupon mode the first id is matched against mCanUserCouponItems to build
     * couponData. Example: cids [42] with an item of id 42 gives couponData with cpid 42. With no
     * match, or in multi-coupon mode, couponData is null but cids are still sent. Pay info is
     * included through buildOrderListWithPayInfo.
     */
    private void applyCoupons(ArrayList<Long> cids, boolean mulCoupon) {
        MallMgr mgr = MallMgr.getInstance();
        MallCouponItem selectCoupon = null;
        if (!mulCoupon && ArrayUtils.isNotEmpty(cids)) {
            long couponId = V.tl(cids.get(0));
            if (couponId > 0 && mCanUserCouponItems != null) {
                for (int i = 0; i < mCanUserCouponItems.size(); i++) {
                    MallCouponItem couponItem = mCanUserCouponItems.get(i);
                    if (couponItem != null && couponItem.getId() != null) {
                        if (couponItem.getId() == couponId) {
                            selectCoupon = couponItem;
                            break;
                        }
                    }
                }
            }
        }

        MallCouponData couponData = null;
        if (selectCoupon != null) {
            couponData = new MallCouponData();
            couponData.setCpid(selectCoupon.getId());
            couponData.setMid(selectCoupon.getMid());
            couponData.setAddTime(selectCoupon.getAddTime());
            couponData.setModel(selectCoupon.getModel());
        }

        MallOrdersData ordersData = buildOrdersData(buildOrderListWithPayInfo(),
                mulCoupon, useAllowance, cids, couponData);
        updateOrdersRequestId = mgr.requestUpdateOrders(ordersData);
        showWaitDialog();
    }

    @Override
    protected void updateAllowance(boolean useAllowance) {
        MallMgr mgr = MallMgr.getInstance();
        ArrayList<MallOrder> orders = buildOrderListWithPayInfo();
        MallOrdersData ordersData = buildOrdersData(orders,
                allowMultiCoupon, useAllowance, selectedCids, mUserCouponData);
        updateOrdersRequestId = mgr.requestUpdateOrders(ordersData);
        showWaitDialog();
    }


    /**
     * Returns without a request when the address or its JSON location is missing. Each order gets
     * the receiver and pay infos, but unlike buildOrderListWithPayInfo no pay type is set on the
     * orders.
     */
    private void applyAddress(MallAddress address) {
        if (address == null) return;
        Location location = GsonUtil.convertJsonToObj(address.getJsonData(), Location.class);
        if (location == null) return;
        List<MallTradePayInfo> payInfos = buildSelectedPayInfos();

        MallMgr mgr = MallMgr.getInstance();
        ArrayList<MallOrder> list = new ArrayList<>();
        ArrayList<MallOrder> orders = mOrderResHelper.getTempOrderList();
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                MallOrder order = copyOrder(orders.get(i));
                if (order == null) continue;
                if (payInfos != null) {
                    order.setSupportedPayInfos(payInfos);
                }
                order.setReceiver(location);
                list.add(order);
            }

        }
        updateOrdersRequestId = mgr.requestUpdateOrders(buildOrdersData(list,
                allowMultiCoupon, useAllowance, selectedCids, mUserCouponData));
        showWaitDialog();
    }

    /**
     * Pay type is set on each order only when mPayType is positive; null orders are skipped.
     */
    private ArrayList<MallOrder> buildOrderListWithPayInfo() {
        ArrayList<MallOrder> orders = mOrderResHelper.getTempOrderList();
        List<MallTradePayInfo> payInfos = buildSelectedPayInfos();
        ArrayList<MallOrder> list = new ArrayList<>();
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                MallOrder order = copyOrder(orders.get(i));
                if (order == null) continue;
                if (payInfos != null) {
                    order.setSupportedPayInfos(payInfos);
                }
                if (mPayType > 0) {
                    order.setPayType(mPayType);
                }
                list.add(order);
            }

        }
        return list;
    }

    /**
     * Changes the selected flags on the shared mSupportedPayInfos entries themselves, marking only
     * those whose type equals mPayType. Returns null when there is no list or every entry is null.
     */
    private List<MallTradePayInfo> buildSelectedPayInfos() {
        List<MallTradePayInfo> payInfos = null;
        if (mSupportedPayInfos != null) {
            for (MallTradePayInfo payInfo : mSupportedPayInfos) {
                if (payInfo == null) continue;
                if (payInfo.getType() != null && payInfo.getType() == mPayType) {
                    payInfo.setSelected(true);
                } else {
                    payInfo.setSelected(false);
                }
                if (payInfos == null) {
                    payInfos = new ArrayList<>();
                }
                payInfos.add(payInfo);
            }
        }
        return payInfos;
    }

    /**
     * The ad tip is attached only when present; the other fields are set as given, null included.
     */
    private MallOrdersData buildOrdersData(ArrayList<MallOrder> list, boolean mulCoupon,
                                           boolean useAllowance, ArrayList<Long> cids,
                                           MallCouponData couponData) {
        MallOrdersData ordersData = new MallOrdersData();
        if (mAdTip != null) {
            ordersData.setAdTip(mAdTip);
        }
        ordersData.setList(list);
        ordersData.setAllowMultiCoupon(mulCoupon);
        ordersData.setUseAllowance(useAllowance);
        ordersData.setSelectedCouponIds(cids);
        ordersData.setCoupon(couponData);
        return ordersData;
    }

    @Override
    protected void addViewLog(String buttonTitle) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", buttonTitle);
    }

    @Override
    protected boolean isKnowledgePay() {
        return knowledgePay;
    }

    @Override
    public void onResume() {
        AdUtils.setNeedAdScreenLaunch(false);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdUtils.setNeedAdScreenLaunch(true);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }


    @Override
    public String getPageName() {
        return "Mall_Order_Confirm";
    }

    @Override
    protected boolean isConfirm() {
        return true;
    }
}
