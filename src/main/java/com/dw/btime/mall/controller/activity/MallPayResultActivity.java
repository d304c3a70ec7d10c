/*
 * Shows the result of a mall trade payment and lets the user retry the payment, open the order
 * list or the home page, and browse recommended goods. onCreate and onNewIntent read the pay
 * result, order id, trade id, tracking info and pay type from the intent, then ask MallMgr for the
 * trade result; the reply comes back through the receivers registered in onRegisterMessageReceiver
 * and is accepted only when it matches payRequestId. An accepted reply is turned into list rows by
 * bindPayResult and triggers a coupon request, whose reply can show an image dialog over the page.
 * A retry goes through onPayClick, then handlePayInfoMessage and MallPayProvider, or through the
 * free-trade call whose outcome arrives in handlePayTradeMessage. paySucceeded, mPayType and
 * mItems are shared by all of these paths.
 */
package com.dw.btime.mall.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallCouponBackData;
import com.dw.btime.dto.mall.MallCouponBackRes;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallRecommendDTO;
import com.dw.btime.dto.mall.MallTradePayInfoListRes;
import com.dw.btime.dto.mall.sale.TradePayResult;
import com.dw.btime.dto.mall.sale.TradePayResultRes;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallRecommendAdapter;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodRecommendTitleItem;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.item.PayResultInfoItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.provider.MallPayProvider;
import com.dw.btime.mall.view.PayResultView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.List;

public class MallPayResultActivity extends MallOrderBaseActivity
        implements PayResultView.OnPayResultInfoClickListener {
    private long orderId;
    private long tradeId;
    /**
     * True only when the pay status code is 100; first set from the intent, then overwritten by
     * the server reply or a successful free-trade payment, and it gates whether the coupon image
     * is shown.
     */
    private boolean paySucceeded;
    private String logTrackInfo;
    private PayResultAdapter resultAdapter;
    private PayResultView payResultView;
    /**
     * Id of the outstanding trade-result request; 0 means none, and replies carrying any other id
     * are ignored.
     */
    private int payRequestId = 0;
    /**
     * Cleared back to 0 once its reply is handled, so a second reply with the same id is dropped.
     */
    private int couponRequestId = 0;
    private TitleBarV1 titleBar;
    /**
     * Set on resume so that a scroll check with no visible children is skipped instead of counting
     * as reaching the bottom.
     */
    private boolean pendingInitialScroll = false;
    private View adDialogView;
    private ImageView adDialogImage;
    private View adDialogClose;
    /**
     * Pixel size computed in initAdDialog, reused as the display size of the coupon image load.
     */
    private int adDialogWidth;
    private int adDialogHeight;

    /**
     * Receives the coupon image load started in showCouponDialog and decides whether the dialog
     * becomes visible.
     */
    private ITarget<Drawable> adImageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int status) {
            setAdImage(result, status);
        }

        // Placeholders are ignored, so the dialog keeps its current visibility while the image
        // loads.
        @Override
        public void loadPlaceholder(Drawable placeHolder, int status) {

        }

        @Override
        public void loadError(Drawable errorHolder, int status) {
            DWViewUtils.setViewGone(adDialogView);
        }

        // Shows the dialog only for a non-null image on a succeeded payment; a failed payment
        // clears the image and hides the dialog even after a good load.
        public void setAdImage(Drawable result, int status) {
            if (adDialogImage == null) {
                return;
            } else if (result != null && paySucceeded) {
                adDialogImage.setImageDrawable(result);
                DWViewUtils.setViewVisible(adDialogView);
            } else {
                adDialogImage.setImageDrawable(null);
                DWViewUtils.setViewGone(adDialogView);
            }
        }
    };

    private ImageView lollipopImage;

    /**
     * setContentView must run before updateEmptyView, initViews and initAdDialog, because all of
     * them look up views from that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711935);
        // A missing extra gives 0, which is not 100, so the page starts as failed; the raw code is
        // also passed on to requestTradePayResult.
        int payResutl = getIntent().getIntExtra("mall_pay_result", 0);
        paySucceeded = payResutl == 100;
        orderId = getIntent().getLongExtra("mall_order_id", 0);
        tradeId = getIntent().getLongExtra("mall_trade_id", 0);
        logTrackInfo = getIntent().getStringExtra("mall_log_track_info");
        // Defaults to -1, a value onPayClick ignores, so a retry does nothing until a pay type is
        // chosen.
        mPayType = getIntent().getIntExtra("mall_pay_type", -1);
        setContentView(R.layout.mall_pay_result);
        updateEmptyView(paySucceeded);
        initViews();
        initAdDialog();
        setState(1, false, true);
        // The returned id is kept so handlePayResultMessage can tell this reply from others on the
        // same message key.
        payRequestId = MallMgr.getInstance().requestTradePayResult(tradeId, payResutl);
        DWStatusBarUtils.layoutLollipopImg(lollipopImage);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        DWStatusBarUtils.setStatusFontColor(this, true);
    }

    /**
     * Reuses this instance for a new payment: the intent is replaced so later getIntent calls see
     * the new extras, and the fresh payRequestId makes replies to the older request be ignored;
     * the old rows stay until the new reply is bound.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
        int payResutl = getIntent().getIntExtra("mall_pay_result", 0);
        paySucceeded = payResutl == 100;
        orderId = getIntent().getLongExtra("mall_order_id", 0);
        tradeId = getIntent().getLongExtra("mall_trade_id", 0);
        logTrackInfo = getIntent().getStringExtra("mall_log_track_info");
        mPayType = getIntent().getIntExtra("mall_pay_type", -1);
        setState(1, false, true);
        updatePayTitle(paySucceeded);
        payRequestId = MallMgr.getInstance().requestTradePayResult(tradeId, payResutl);
    }

    private void initViews() {
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list_view);
        // Transparent selector and divider, with zero divider height, so rows draw without list
        // decorations.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDividerHeight(0);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                false, this));

        lollipopImage = (ImageView) findViewById(R.id.top_lollipop);
    }

    // Item types: 0 pay result info, 1 recommended goods row, 2 recommend title
    private class PayResultAdapter extends MallRecommendAdapter {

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

        /**
         * Title rows are type 2 items; a position out of range yields null and so counts as
         * neither title nor good.
         */
        @Override
        public boolean isMallRecommendTitle(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            return item != null && item.itemType == 2;
        }

        @Override
        public boolean isMallRecommendGood(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            return item != null && item.itemType == 1;
        }

        @Override
        public BaseItem getRecommendItemData(int index) {
            return (BaseItem) getItem(index);
        }

        @Override
        public Activity getActivity() {
            return MallPayResultActivity.this;
        }

        @Override
        public String getPageNameWithId() {
            return MallPayResultActivity.this.getPageNameWithId();
        }

        /**
         * Type 0 rows are drawn by a PayResultView held in payResultView, which
         * handlePayTradeMessage later updates directly; recommendation rows are drawn by the
         * parent adapter.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // A new PayResultView is built only when no recycled view is offered; with separate
            // view types a recycled type 0 view is the earlier PayResultView.
            if (convertView == null && item.itemType == 0) {
                payResultView = new PayResultView(parent.getContext());
                convertView = payResultView;
            }
            if (item.itemType == 0 && payResultView != null) {
                payResultView.setInfo((PayResultInfoItem) item);
                payResultView.setOnPayResultListener(MallPayResultActivity.this);
            }

            if (isRecommendType(position, convertView, parent)) {
                return super.getView(position, convertView, parent);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The item type is used directly as the view type, so it must stay within 0 to 2 to
            // fit getViewTypeCount.
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }

    /**
     * Looks up the title bar, sets its pay-result title and makes its left item finish the
     * activity; it must run before updatePayTitle can change anything.
     */
    private void updateEmptyView(boolean payResult) {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        updatePayTitle(payResult);

        titleBar.setOnLeftItemClickListener(view -> {
            onBackClick(view);

        });
    }

    private void onBackClick(View view) {
        back();
    }

    private void back() {
        finish();
    }

    /**
     * Guarded so a call made before the title bar is found does nothing.
     */
    private void updatePayTitle(boolean payResult) {
        if (titleBar != null) {
            titleBar.setTitleText(payResult ? R.string.str_mall_pay_succeed : R.string.str_mall_pay_failed);
        }
    }

    /**
     * Changes visibility only when needed; INVISIBLE is treated like GONE when showing.
     */
    private void setEmptyVisible5(boolean visible) {
        if (mEmpty != null) {
            if (visible) {
                if (mEmpty.getVisibility() == View.GONE
                        || mEmpty.getVisibility() == View.INVISIBLE) {
                    mEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mEmpty.getVisibility() == View.VISIBLE) {
                    mEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The wait dialog shown here is hidden by handlePayInfoMessage when the pay info reply
     * arrives.
     */
    private void requestTradePayInfos() {
        showWaitDialog();
        MallMgr.getInstance().requestPayInfos(tradeId, mPayType);
    }

    /**
     * Opens the main route with the buy-immediately flag, ignoring any exception from building or
     * starting it, and then always opens the order list with status 1 on top.
     */
    @Override
    public void onOrderClick() {
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/main")
                    .forIntent();
            intent.putExtra("mall_buy_immediately", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        } catch (Exception e) {

        }
        Intent intent = new Intent(MallPayResultActivity.this, MallMyOrderListActivity.class);
        intent.putExtra("mall_order_status", 1);
        startActivity(intent);
    }

    /**
     * A url that does not parse as a BTUrl falls back to the recommend list when the mami type is
     * 1, or to page 0 of the main route otherwise, clearing the stack above it and finishing this
     * page; a parsed url is handed to loadBTUrl.
     */
    @Override
    public void onHomePageClick(String url) {
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl == null) {
            Intent intent;
            if (MallMgr.getInstance().getMamiType() == 1) {
                intent = new Intent(this, MallRecommListActivity.class);
            } else {
                intent = QbbRouter.with(this).build("qbb6url://app/main")
                        .forIntent();
                intent.putExtra("mall_page_index", 0);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            finish();
        } else {
            loadBTUrl(url, null, 1, getPageName());
        }
    }

    @Override
    public void onPayClick() {
        // Types 2 and 10 first fetch pay info, handled in handlePayInfoMessage; type 10 stops if
        // isWechatAppInstall returns false. Type 20 pays directly. Any other type, including the
        // default -1, does nothing.
        if (mPayType == 2) {
            requestTradePayInfos();
        } else if (mPayType == 20) {
            // Free-trade result arrives on the /pay/trade key and is handled by
            // handlePayTradeMessage, which also hides this wait dialog.
            MallMgr.getInstance().payFreeTrade(tradeId, orderId, logTrackInfo);
            showWaitDialog();
        } else if (mPayType == 10) {
            if (!isWechatAppInstall()) {
                return;
            }
            requestTradePayInfos();
        }
    }

    /**
     * Called from PayResultView when the user picks another method; the next onPayClick and
     * handlePayInfoMessage use the new type.
     */
    @Override
    public void onPayTypeChange(int type) {
        mPayType = type;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onListScrolled(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Checks the bottom right away; if the list has no children yet, onListScrolled returns early
     * and keeps the flag, so the first scroll with visible rows does the check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            pendingInitialScroll = true;
            onListScrolled(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    /**
     * Routes each server message key to its handler; the trade-result and coupon handlers filter
     * by request id, the other two act on any reply.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/trade/result/get", (Message msg) -> {
            handlePayResultMessage(msg);

        });
        registerMessageReceiver("/pay/trade", (Message msg) -> {
            handlePayTradeMessage(msg);

        });
        registerMessageReceiver("/mall/v4/trade/pay/info/get", (Message msg) -> {
            handlePayInfoMessage(msg);

        });
        registerMessageReceiver("/mall/trade/success/alter/info/get/v6", (Message msg) -> {
            handleCouponBackMessage(msg);
        });
    }

    /**
     * The wait dialog is hidden for every reply on this key, even one whose request id does not
     * match.
     */
    private void handlePayResultMessage(Message msg) {
        hideWaitDialog();
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);

        if (payRequestId == requestId && requestId != 0) {
            setState(0, false, false);
            if (isMessageOK(msg)) {
                TradePayResultRes res = (TradePayResultRes) msg.obj;
                TradePayResult tradePayResult = res != null ? res.getTradePayResult() : null;
                if (tradePayResult != null) {
                    // A missing status becomes -1, which is not 100, so it counts as a failed
                    // payment.
                    int payStatus = tradePayResult.getPayStatus() != null ?
                            tradePayResult.getPayStatus() : -1;
                    // Supported pay methods from the reply are stored for later retries before the
                    // rows are rebuilt.
                    mSupportedPayInfos = tradePayResult.getSupportedPayInfos();
                    boolean payResult = payStatus == 100;
                    paySucceeded = payResult;
                    updatePayTitle(payResult);
                    bindPayResult(res);
                    setEmptyVisible5(false);

                    // On success the home page is told to refresh its data through the message
                    // looper.
                    if (paySucceeded) {
                        DWMessageLoopMgr.getMessageLooper()
                                .sendMessage("update_home_page_data_v8610", null);
                    }
                } else {
                    setEmptyVisible5(true);
                }
                // Requested for every OK reply, even a failed payment or a missing result; whether
                // the dialog appears is then decided by paySucceeded in setAdImage.
                couponRequestId = MallMgr.getInstance().getCounponAfterPayResult(tradeId);
            } else {
                setEmptyVisible5(true);
                // Errors are shown only while the page is not paused, preferring the server text
                // and otherwise the code in arg1.
                if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        DWCommonUtils.showError(this, getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(this, msg.arg1);
                    }
                }
            }
        }
    }

    /**
     * Not filtered by request id; the tracking info, trade id and order id read from the bundle
     * are locals that shadow the fields, which stay unchanged.
     */
    private void handlePayTradeMessage(Message msg) {
        hideWaitDialog();
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String logTrackInfo = bundle.getString("mall_log_track_info");

            long tradeId = bundle.getLong("mall_trade_id", 0);
            long orderId = bundle.getLong("mall_order_id", 0);
            // Maps the outcome to 100 for success or 1 for failure and reports it to onPayReturn
            // with pay type 20.
            int payResult = isMessageOK(msg) ? 100 : 1;
            onPayReturn(payResult, orderId, tradeId, null, 20,
                    "Pay", logTrackInfo);
            AliAnalytics.logMallV3(getPageNameWithId(), "Pay", logTrackInfo,
                    AliAnalytics.getLogExtInfo(null, null, null, null, null, null, String.valueOf(20), isMessageOK(msg) ? "1" : "0"));
        }
        // Success marks the page paid and refreshes the info row in place with no new pay infos;
        // failure only shows an error and leaves the title as it was.
        if (isMessageOK(msg)) {
            paySucceeded = true;
            updatePayTitle(true);
            DWMessageLoopMgr.getMessageLooper()
                    .sendMessage("update_home_page_data_v8610", null);
            if (payResultView != null) {
                payResultView.updateViews(paySucceeded, null, null);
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
     * Only the first pay info is used; its url goes to MallPayProvider as an Alipay-style pay for
     * type 2 or a WeChat pay for type 10, and an empty url or any other type does nothing beyond
     * hiding the wait dialog.
     */
    private void handlePayInfoMessage(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
            MallTradePayInfoListRes res = (MallTradePayInfoListRes) msg.obj;
            if (res != null) {
                List<MallTradePayInfo> infos = res.getMallTradePayInfos();
                if (infos != null && !infos.isEmpty()) {
                    MallTradePayInfo tradePayInfo = infos.get(0);
                    if (tradePayInfo != null) {
                        String url = tradePayInfo.getUrl();
                        if (mPayType == 2) {
                            if (!TextUtils.isEmpty(url)) {
                                MallPayProvider.init().pay(orderId, tradeId, url,
                                        6, logTrackInfo, mStaticHandler);
                            }
                        } else if (mPayType == 10) {
                            if (!TextUtils.isEmpty(url)) {
                                MallPayProvider.init().payWechat(url, 19,
                                        orderId, tradeId, logTrackInfo);
                            }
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
     * A reply is used at most once: the id is cleared before showing, and a failed reply shows
     * nothing.
     */
    private void handleCouponBackMessage(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);

        if (couponRequestId == requestId && requestId != 0) {
            couponRequestId = 0;
            if (isMessageOK(msg)) {
                MallCouponBackRes res = (MallCouponBackRes) msg.obj;
                showCouponDialog(res);
            }
        }

    }

    /**
     * Builds the rows as one type 0 info row, an optional type 2 title row, then type 1 rows
     * holding two recommendations each; for example 5 non-null goods give rows (1,2), (3,4) and (5
     * alone).
     */
    private void bindPayResult(TradePayResultRes res) {
        if (res == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        TradePayResult tradePayResult = res.getTradePayResult();
        if (tradePayResult != null) {
            MallRecommendDTO mallRecommend = tradePayResult.getMallRecommend();
            boolean isRecommendEmpty = mallRecommend == null
                    || mallRecommend.getItemRecommends() == null
                    || mallRecommend.getItemRecommends().isEmpty();
            PayResultInfoItem item = new PayResultInfoItem(0, mPayType, paySucceeded, isRecommendEmpty, tradePayResult.getSupportedPayInfos(), tradePayResult);
            items.add(item);

            if (mallRecommend != null) {
                if (mallRecommend.getTitle() != null) {
                    // The info row draws a bottom divider only when a title row follows it.
                    item.needBottomDiv = true;
                    items.add(new MallGoodRecommendTitleItem(2,
                            mallRecommend.getTitle()));
                }
                if (mallRecommend.getItemRecommends() != null) {
                    List<MallItemRecommend> recommends = mallRecommend.getItemRecommends();
                    boolean needFirst = true;
                    MallDoubleRecommItem doubleRecommItem = null;
                    for (int i = 0; i < recommends.size(); i++) {
                        MallItemRecommend recommend = recommends.get(i);
                        // Null goods are skipped without breaking the pairing, so a, null, b still
                        // form one row holding a and b.
                        if (recommend == null) {
                            continue;
                        }
                        if (doubleRecommItem == null) {
                            doubleRecommItem = new MallDoubleRecommItem(1);
                            doubleRecommItem.recommItem1 = new MallRecommItem(recommend, 1);
                            doubleRecommItem.needBackground = true;
                            // Only the first goods row is flagged as first.
                            if (needFirst) {
                                doubleRecommItem.isFirst = true;
                                needFirst = false;
                            }
                            items.add(doubleRecommItem);
                        } else {
                            doubleRecommItem.recommItem2 =
                                    new MallRecommItem(recommend, 1);
                            doubleRecommItem = null;
                        }
                    }
                }
            }
        }
        // The adapter is created and attached on the first bind; later binds replace mItems and
        // only notify it.
        mItems = items;
        if (resultAdapter == null) {
            resultAdapter = new PayResultAdapter();
            mListView.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
    }

    private void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (pendingInitialScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            pendingInitialScroll = false;
        }
        if (isListViewReachBottom(view)) {
            trackReachBottom();
        }
    }

    /**
     * Logs the reach-bottom event only when at least one goods row exists; scanning from the end
     * finds one quickly because goods rows come last.
     */
    private void trackReachBottom() {
        boolean shouldTrack = false;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; --i) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    shouldTrack = true;
                    break;
                }
            }
        }
        if (shouldTrack) {
            AliAnalytics.logMallV3(getPageNameWithId(),
                    "Reach_Bottom", null);
        }
    }

    /**
     * The image is 76 percent of the screen width with a 287 by 383 aspect; a 1080 pixel wide
     * screen gives 820 by 1094, since 820.8 is truncated and 820 times 383 divided by 287 is
     * 1094.29.
     */
    private void initAdDialog() {
        adDialogView = findViewById(R.id.ad_dialog_view);
        adDialogImage = (ImageView) findViewById(R.id.ad_dialog_img);
        adDialogClose = findViewById(R.id.ad_dialog_close);
        ViewGroup.LayoutParams imgParams = adDialogImage.getLayoutParams();
        int adWidth = (int) (BTScreenUtils.getScreenWidth(this) * 0.76f);
        int adHeight = adWidth * 383 / 287;
        adDialogWidth = adWidth;
        adDialogHeight = adHeight;
        imgParams.width = adWidth;
        imgParams.height = adHeight;
    }


    /**
     * No data hides the dialog; data with an empty image url leaves it as it was, and a url starts
     * a load whose result shows or hides the dialog in adImageTarget.
     */
    private void showCouponDialog(MallCouponBackRes res) {
        if (res == null || res.getData() == null) {
            DWViewUtils.setViewGone(adDialogView);
        } else {
            MallCouponBackData data = res.getData();
            String imgUrl = data.getFiledata();
            if (!TextUtils.isEmpty(imgUrl)) {
                FileItem adItem = new FileItem(0, 0, 2,
                        "" + System.currentTimeMillis());
                adItem.setData(imgUrl);
                adItem.displayWidth = adDialogWidth;
                adItem.displayHeight = adDialogHeight;
                ImageLoaderUtil.loadImage(this, adItem, adImageTarget);
                adDialogImage.setOnClickListener((View view) -> {
                    onCouponClick(data, view);
                });
                adDialogClose.setOnClickListener((View view) -> {
                    onCouponClose(data, view);
                });
                adDialogView.setOnClickListener((View view) -> {
                    onAdDialogClick(view);
                });

                // Registers the image for exposure tracking with the coupon's tracking info.
                AliAnalytics.instance.monitorMallView(adDialogImage, getPageNameWithId(),
                        data.getLogTrackInfo());
            }
        }
    }

    private static void onAdDialogClick(View view) {
    }

    /**
     * Opens the coupon url and logs a click only when tracking info exists; the dialog stays
     * visible afterwards.
     */
    private void onCouponClick(MallCouponBackData data, View view) {
        String url = data.getUrl();
        onQbb6Click(url);
        if (!TextUtils.isEmpty(data.getLogTrackInfo())) {
            AliAnalytics.logMallV3(getPageNameWithId(),
                    "Click", data.getLogTrackInfo());
        }
    }

    /**
     * Hides the dialog and logs a cancel only when tracking info exists.
     */
    private void onCouponClose(MallCouponBackData data, View view) {
        DWViewUtils.setViewGone(adDialogView);
        if (!TextUtils.isEmpty(data.getLogTrackInfo())) {
            AliAnalytics.logMallV3(getPageNameWithId(),
                    "Cancel", data.getLogTrackInfo());
        }
    }

    /**
     * Page name used by the analytics calls and by loadBTUrl in onHomePageClick.
     */
    @Override
    public String getPageName() {
        return "Mall_Pay_Result";
    }
}
