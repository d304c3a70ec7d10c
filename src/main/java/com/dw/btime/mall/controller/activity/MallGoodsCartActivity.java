/*
 * Runs the shopping-cart screen. It asks MallMgr for the cart and flattens the reply's seller
 * groups, rebate groups, red tips, invalid goods and recommendations into one BaseItem list for a
 * single adapter. It keeps a bottom bar in step with that list: select-all, total price, discount
 * details, and a pay or delete button. Server replies come in through onRegisterMessageReceiver,
 * and most reach applyCartMessage and bindCartData, which refill cartItems in place and then
 * redraw the bar. Selection changes are applied locally first and then sent as a check request
 * that sets checkingGoods until its reply; count changes go through the small pendingGoods queue.
 * Edit mode snapshots selection into editSnapshots on entry and restores it on exit; while it is
 * on, checks stay local and the bottom button deletes.
 */
package com.dw.btime.mall.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemModels;
import com.dw.btime.dto.mall.MallItemModelsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderGroup;
import com.dw.btime.dto.mall.MallOrderGroupRes;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.cart.CartDiscountDetail;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.dto.mall.cart.CartRecommend;
import com.dw.btime.dto.mall.cart.CartSellerGoods;
import com.dw.btime.dto.mall.cart.SaleCartData;
import com.dw.btime.dto.mall.cart.SaleCartDataRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallGoodsCartAdapter;
import com.dw.btime.mall.adapter.holder.MallGoodCardItemHolder;
import com.dw.btime.mall.config.MallRequestCode;
import com.dw.btime.mall.controller.helper.MallGoodsCartHelper;
import com.dw.btime.mall.item.MallGoodCardEmptyItem;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallGoodRedTipItem;
import com.dw.btime.mall.item.MallRebateItem;
import com.dw.btime.mall.item.MallSellerItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.view.GlobalSkuView;
import com.dw.btime.mall.view.MallGoodsCartDiscountPopView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MallGoodsCartActivity extends MallOrderBaseActivity implements RefreshableView.RefreshListener {
    private RecyclerListView listView;
    private TitleBarV1 titleBar;
    private MallGoodsCartAdapter cartAdapter;
    /**
     * When true, selection stays local because requestUpdateCheck returns early, the price is
     * hidden, and the bottom button deletes the selected goods instead of starting an order.
     */
    private boolean editMode = false;
    private TextView selectAllText;
    private TextView operText;
    private TextView priceAllText;
    /**
     * Total from the last cart reply, in hundredths of the shown price: updatePriceDisplay divides
     * it by 100, so 12345 is displayed as 123.45.
     */
    private long amount;
    /**
     * Backing list handed to the adapter in initAdapter. bindCartData refills this same instance
     * with clear and addAll rather than replacing it, so the adapter always sees the current rows,
     * and every position passed from the adapter indexes this list.
     */
    private List<BaseItem> cartItems;
    private TextView editText;
    /**
     * Selection saved when edit mode starts: goods rows as type 1 keyed by gid, seller headers as
     * type 0 keyed by sid. It is read back when edit mode ends.
     */
    private List<EditSnapshot> editSnapshots;
    private TextView membershipTipText;
    /**
     * Extra text from the last cart reply, shown under the price only outside edit mode and only
     * when it is non-empty.
     */
    private String affixDes;
    /**
     * Request ids are 0 while nothing is pending. A handler binds a reply only when isRequestIdOk
     * matches its id, then resets the id to 0. A non-zero id blocks a second request of the same
     * kind.
     */
    private int prepareOrderRequestId = 0;
    private int deleteRequestId = 0;
    private View bottomBar;
    private View titleLine;
    private GlobalSkuView skuView;
    /**
     * Goods row whose SKU sheet is open. It is set in onChangeSku and read both when the models
     * reply arrives and when the user picks a model in the sheet.
     */
    private MallGoodItem pendingGoodItem;
    private int itemModelsRequestId = 0;
    private RefreshReceiver refreshReceiver;
    private boolean payClicking = false;
    /**
     * Queue of count updates: index 0 is the request in flight and index 1 is the latest change
     * waiting. changeGoodsCount keeps at most two entries, and onGoodUpdateResult drops the head
     * and sends the next one.
     */
    private List<CartGoods> pendingGoods = new ArrayList<>();
    /**
     * True from requestUpdateCheck until onGoodsCheckResult. Select-all, seller and single goods
     * taps are ignored meanwhile, so check requests never overlap.
     */
    private boolean checkingGoods = false;
    /**
     * Read from the clear_count intent extra. When set, the stored cart count state is reset to 0
     * on create and again on every resume.
     */
    private boolean clearCountOnResume;
    /**
     * Skips the reach-bottom check on the first onResume, which directly follows onCreate before
     * any cart data has been bound.
     */
    private boolean firstResume = true;
    private MallGoodsCartHelper cartHelper = new MallGoodsCartHelper();
    /**
     * Set on back key down, so onKeyUp reacts only to a press that began while this activity had
     * focus.
     */
    private boolean backKeyDown = false;

    private TextView discountText;
    /**
     * Recommendation rows from the latest full list reply. bindCartData reuses them when a check,
     * update or delete reply is bound, so those replies keep the recommendations on screen.
     */
    private List<BaseItem> recommendItems;
    private MallGoodsCartDiscountPopView discountPopView;
    private ImageView discountIcon;
    /**
     * Discount breakdown from the last reply. While it is null, the discount text and arrow are
     * hidden and showDiscountPop refuses to open.
     */
    private CartDiscountDetail discountDetail;
    private TextView pricePrefixText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        clearCountOnResume = getIntent().getBooleanExtra("clear_count", false);
        if (clearCountOnResume) {
            MallSp.getInstance().updateGoodsCartCountState(0);
        }
        // Optional id list passed only to this first refreshCart; every later refresh passes null.
        String checkIdList = getIntent().getStringExtra("mall_check_id_list");
        setContentView(R.layout.mall_goods_card_list);
        initTitleBar();

        initBottomBar();
        mEmpty = findViewById(R.id.empty);
        // The empty and progress overlays consume touches, so taps on them do not fall through to
        // the list underneath.
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        Button emptyBrowseBtn = (Button) mEmpty.findViewById(R.id.btn_guang);
        // The browse button on the empty view runs the same back logic as the title bar.
        emptyBrowseBtn.setOnClickListener(this::onEmptyBrowseClick);

        mProgress = findViewById(R.id.progress);
        DWViewUtils.setOnTouchListenerReturnTrue(mProgress);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        membershipTipText = (TextView) findViewById(R.id.tv_bottom_membership_tip);

        initListView();
        skuView = new GlobalSkuView(this);
        skuView.setOnSkuItemClickListener(new GlobalSkuView.OnSkuItemClickListener() {
            @Override
            public void onSkuOnClick(MallItemModel model, int num) {
                MallMgr mgr = MallMgr.getInstance();
                // The sheet can outlive its target row; with no pending row, a pick is ignored.
                if (pendingGoodItem == null) return;
                // Picking the model and count the row already has just closes the sheet without a
                // request. For example, a row on model 10 with num 2 that is picked again as 10
                // and 2 sends nothing.
                if (pendingGoodItem.model_id == model.getMid() && pendingGoodItem.num == num) {
                    pendingGoodItem = null;
                    skuView.toggleVisual(false);
                    return;
                }
                // The wait view shown here, and the sheet itself, are closed in onGoodUpdateResult
                // once the count update reply arrives.
                showBTWaittingView(false);
                mgr.requestUpdateGoodCount(mgr.getMallCartUpdateRequest(pendingGoodItem, model.getMid(), num));
                AliAnalytics.logMallV3(getPageNameWithId(), "Alter_Sku", pendingGoodItem.logTrackInfo);
            }

            @Override
            public void onItemHeightTvClick(String uriStr) {
                onQbb6Click(uriStr);
            }
        });
        // resetRecommendCache is true only here and in RefreshReceiver; pull-to-refresh and the
        // web refresh keep the cached recommendations.
        refreshCart(checkIdList, true, false);
        registerRefreshReceiver();
        MallMgr.getInstance().requestGoodsCount();
    }

    private void onEmptyBrowseClick(View view) {
        handleBack();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because of the full-screen layout, initTitleBar sizes a separate background view to the
        // status bar height.
        DWStatusBarUtils.setSystemFullScreenSpecial(this, true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each path maps one reply type to its handler. Only the list reply checks its status
        // before binding. Check, update and delete replies go through handleCartResult, which
        // binds data even from a failed reply and keeps the cached recommendations.
        registerMessageReceiver("/mall/cart/goods/list/get/v6", msg -> onGoodsListResult(msg));

        registerMessageReceiver("/mall/cart/goods/check/v6", msg -> onGoodsCheckResult(msg));

        registerMessageReceiver("/mall/cart/goods/update/v6", msg -> onGoodUpdateResult(msg));

        registerMessageReceiver("/mall/cart/goods/delete/v6", msg -> onGoodsDeleteResult(msg));

        registerMessageReceiver("/mall/v4/orders/prepare", msg -> onPrepareOrderResult(msg));

        registerMessageReceiver("/mall/item/models/get", msg -> onItemModelsResult(msg));

        // refresh_from_web binds nothing itself; it only starts a new cart request with default
        // flags.
        registerMessageReceiver("refresh_from_web", msg -> onRefreshFromWeb(msg));
    }

    private void onGoodsListResult(Message msg) {
        applyCartMessage(msg, true, false);
    }

    /**
     * checkingGoods is cleared only after the reply is bound, so the rebuilt selection is in place
     * before taps are accepted again.
     */
    private void onGoodsCheckResult(Message msg) {
        handleCartResult(msg);
        checkingGoods = false;
    }

    private void onGoodUpdateResult(Message msg) {
        // The wait view and SKU sheet opened by the SKU picker are closed before the reply is
        // bound, whichever path started the update.
        hideBTWaittingView();
        if (skuView != null) {
            skuView.toggleVisual(false);
        }
        handleCartResult(msg);
        MallMgr businessMgr = MallMgr.getInstance();
        // Pops the finished head and sends the next queued change, if any, which becomes the new
        // head. Example: changes A, B, C made while A is in flight leave [A, C]; A's reply removes
        // A and sends C.
        ArrayUtils.removeItem(pendingGoods, 0);
        if (ArrayUtils.isEmpty(pendingGoods))
            return;
        businessMgr.requestUpdateGoodCount(businessMgr.getMallCartUpdateRequest(pendingGoods.get(0), null));
    }

    private void onGoodsDeleteResult(Message msg) {
        // Replies for other delete requests are ignored. Resetting the id lets the next delete go
        // out, including the goodType 1 path in onSelectGood.
        if (ConfigCommonUtils.isRequestIdOk(deleteRequestId, msg)) {
            deleteRequestId = 0;
            handleCartResult(msg);
        }
    }

    private void onPrepareOrderResult(Message msg) {
        // The wait dialog is hidden before the id check, so any prepare reply closes it.
        hideWaitDialog();
        if (ConfigCommonUtils.isRequestIdOk(prepareOrderRequestId, msg)) {
            prepareOrderRequestId = 0;
            if (isMessageOK(msg)) {
                MallOrderGroupRes res = (MallOrderGroupRes) msg.obj;
                if (res == null)
                    return;
                List<MallOrderGroup> groups = res.getGroups();
                if (ArrayUtils.isEmpty(groups))
                    return;
                // Only the first group is confirmed; a missing or empty group list does nothing.
                startOrderConfirm(groups.get(0));
            } else {
                showRequestError(msg);
            }
        }
    }

    private void onItemModelsResult(Message msg) {
        if (ConfigCommonUtils.isRequestIdOk(itemModelsRequestId, msg)) {
            itemModelsRequestId = 0;
            // A matching reply ends the request whatever its status, so the SKU wait state is
            // cleared before the status is read.
            hideSkuWaiting();
            if (isMessageOK(msg)) {
                MallItemModelsRes res = (MallItemModelsRes) msg.obj;
                if (res == null || res.getData() == null)
                    return;
                MallItemModels itemModels = res.getData();
                skuView.init(itemModels);
                if (pendingGoodItem != null) {
                    // The sheet is preset to the row's model and count only when the row allows
                    // changing its SKU; otherwise only init runs before the sheet opens.
                    if (pendingGoodItem.canChangeSku()) {
                        skuView.updateData(pendingGoodItem.model_id, pendingGoodItem.num);
                    }
                }
                skuView.toggleVisual(true);
            } else {
                showRequestError(msg);
            }
        }
    }

    private void onRefreshFromWeb(Message msg) {
        refreshCart((String) null, false, false);
    }

    /**
     * Errors show only while the screen is not paused: network failures through the code in arg1,
     * and anything else with the server's message.
     */
    private void showRequestError(Message msg) {
        if (msg == null) {
            return;
        } else if (!mPause) {
            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                ConfigCommonUtils.showError(this, msg.arg1);
            } else {
                DWCommonUtils.showError(this, getErrorInfo(msg));
            }
        }
    }

    private void initTitleBar(){
        View topBg = findViewById(R.id.mall_cart_title_bg);
        ViewGroup.LayoutParams bgLayoutParams = topBg.getLayoutParams();
        // The top background takes exactly the status bar height. A view without layout params
        // gets new match-parent ConstraintLayout params of that height.
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(topBg.getContext());
        if(bgLayoutParams == null){
            bgLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,statusBarHeight);
        }else{
            bgLayoutParams.height = statusBarHeight;
        }

        topBg.setLayoutParams(bgLayoutParams);
        titleBar = findViewById(R.id.title_bar);
        setTitleText(R.string.str_mall_card);
        titleLine = titleBar.getBtLine();
        // The title bottom line starts hidden; the scroll listener in initListView shows or hides
        // it afterwards.
        BtBottomLineHelper.initTitleBarBottomLineGone(titleLine);
        titleBar.setOnLeftItemClickListener(this::onTitleLeftClick);
        titleBar.setOnDoubleClickTitleListener(this::onTitleDoubleClick);
    }

    private void onTitleLeftClick(View view) {
        handleBack();
    }

    private void onTitleDoubleClick(View view) {
        DWViewUtils.moveRecyclerListViewToTop(listView);
    }

    private void initListView() {
        listView = findViewById(R.id.list);
        cartItems = new ArrayList<>();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mLinearLayoutManager);
        // With no item animator, the frequent notifyDataSetChanged and notifyItemChanged calls
        // redraw rows without change animations.
        listView.setItemAnimator(null);
        listView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int firstVisibleItems, int visibleItemCount, int itemCount) {
                BtBottomLineHelper.
                        displayTitleBarBottomLine(listView,titleLine);
                // Every scroll event that leaves the list at its end runs checkReachBottom, which
                // logs only when a type 4 row exists.
                if (isListAtBottom()) {
                    checkReachBottom();
                }
            }

            @Override
            public void onIdea() {

            }
        });
        listView.setItemClickListener(this::onListItemClick);
    }

    /**
     * Dispatches on the row's itemType. Type 0 (seller header) opens the add-on list, 1 (goods)
     * opens a detail page, 3 (rebate tip) opens its url, and 7 and 8 (red tips) go through
     * onQbb6Click. Other types do nothing.
     */
    private void onListItemClick(BaseRecyclerHolder holder, int position) {
        BaseItem item = ArrayUtils.getItem(cartItems, position);
        if (item == null) return;
        switch (item.itemType) {
            case 0:
                if (item instanceof MallSellerItem) {

                    MallSellerItem sellerItem = (MallSellerItem) item;
                    // When the seller has no tip bar data, both ids are sent as -1 and the
                    // subtitle as null.
                    long goodsCardId = -1L;
                    long goodsCardLoopId = -1L;
                    String subTitle = null;
                    if (sellerItem.mSaleCardBarTip != null) {
                        goodsCardId = V.tl(sellerItem.mSaleCardBarTip.getId(), -1L);
                        goodsCardLoopId = V.tl(sellerItem.mSaleCardBarTip.getSid(), -1L);
                        subTitle = sellerItem.mSaleCardBarTip.getSubTitle();
                    }
                    Intent intent = MallAddOnListActivity.buildIntent(MallGoodsCartActivity.this, goodsCardId, goodsCardLoopId, subTitle);
                    startActivity(intent);
                    AliAnalytics.logMallV3(getPageNameWithId(), "Click_Gather", null);
                }
                break;
            case 1:
                MallGoodItem goodItem = (MallGoodItem) item;
                logClick(goodItem.logTrackInfo);
                // custom values 0, 2, 8, 9 and 11 open the goods detail. custom 1 opens the item
                // detail, expecting a result under REQUEST_CODE_TO_MALL_DETAIL. Any other value
                // only logs the click.
                if (isCustomGoods(goodItem)) {
                    startActivity(MallGoodsDetailActivity.getGoodsDetailIntent(this, goodItem.num_iid));
                } else if (goodItem.custom == 1) {
                    Intent intent = new Intent(this, MallItemDetailActivity.class);
                    intent.putExtra("mall_numiid", goodItem.num_iid);
                    intent.putExtra("from_mall_card", true);
                    intent.putExtra("mall_goods_id", goodItem.gid);
                    startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_MALL_DETAIL);
                }
                break;
            case 3:
                MallRebateItem rebateItem = (MallRebateItem) item;
                if (rebateItem.tip != null) {
                    String url = rebateItem.tip.getUrl();
                    logClick(rebateItem.tip.getLogTrackInfo());
                    if (!TextUtils.isEmpty(url)) {
                        // Urls that BTUrl can parse are loaded in the app; any other url opens in
                        // the help web view with title type 1.
                        if (BTUrl.parser(url) != null)
                            loadBTUrl(url, null, 1, getPageName());
                        else {
                            Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                            intent.putExtra("webview_url", url);
                            intent.putExtra("webview_title_type", 1);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case 7:
            case 8:
                MallGoodRedTipItem tipItem = (MallGoodRedTipItem) item;
                logClick(tipItem.logTrackInfo);
                onQbb6Click(tipItem.url);
                break;
        }
    }

    /**
     * The order list reaches the confirm screen through MallMgr's temporary slot, not the intent.
     * Request code 101 is the same one used by the local-order path in onPayClick. The cast
     * requires getOrders to return an ArrayList.
     */
    private void startOrderConfirm(MallOrderGroup group) {
        if (group == null || group.getOrders() == null || group.getOrders().isEmpty())
            return;
        MallOrderList orderList = new MallOrderList();
        orderList.setList((ArrayList<MallOrder>) group.getOrders());
        Intent intent = new Intent(this, MallOrderConfirmActivity.class);
        MallMgr.getInstance().setTempMallOrderList(orderList);
        startActivityForResult(intent, 101);
    }

    private void handleCartResult(Message msg) {
        applyCartMessage(msg, false, true);
    }

    /**
     * checkOk decides whether the status gates the data. With true, data is read only from an OK
     * reply, and otherwise the error is shown. With false, any data present is bound and a
     * reported error is shown as well. keepRecommend is passed on as bindCartData's
     * fromRecommendMessage.
     */
    private void applyCartMessage(Message msg, boolean checkOk, boolean keepRecommend) {
        // Resets the refresh state set by onDoRefresh and closes the discount pop, whose data may
        // change below.
        setState(0, false, false);
        hideDiscountPop();
        CartRecommend recommend = null;
        List<CartSellerGoods> sellerGoodsList = null;
        try {
            if (checkOk) {
                if (isMessageOK(msg)) {
                    SaleCartDataRes dataRes = (SaleCartDataRes) msg.obj;
                    if (dataRes != null && dataRes.getData() != null) {
                        SaleCartData saleCartData = dataRes.getData();
                        amount = V.tl(saleCartData.getAmount());
                        sellerGoodsList = saleCartData.getSellerGoodsList();
                        affixDes = saleCartData.getAffixDes();
                        if (pricePrefixText != null) {
                            pricePrefixText.setText(saleCartData.getAmountDes());
                        }
                        recommend = saleCartData.getRecommend();
                        setDiscountDetail(saleCartData.getDiscountDetailList());
                    }
                } else {
                    if (!mPause && !TextUtils.isEmpty(getErrorInfo(msg))) {
                        DWCommonUtils.showError(this, getErrorInfo(msg));
                    }
                }
            } else {
                SaleCartDataRes dataRes = (SaleCartDataRes) msg.obj;
                if (dataRes != null && dataRes.getData() != null) {
                    SaleCartData saleCartData = dataRes.getData();
                    amount = V.tl(saleCartData.getAmount());
                    affixDes = saleCartData.getAffixDes();
                    sellerGoodsList = saleCartData.getSellerGoodsList();
                    if (pricePrefixText != null) {
                        pricePrefixText.setText(saleCartData.getAmountDes());
                    }
                    recommend = saleCartData.getRecommend();
                    setDiscountDetail(saleCartData.getDiscountDetailList());
                }
                if (isMessageError(msg)) {
                    if (!mPause && !TextUtils.isEmpty(getErrorInfo(msg))) {
                        DWCommonUtils.showError(this, getErrorInfo(msg));
                    }
                }
            }
        } catch (Exception e) {
        }
        // An exception while reading the reply leaves sellerGoodsList and recommend as far as they
        // were assigned, possibly null. Binding still runs, and with no seller data it shows the
        // empty row.
        bindCartData(sellerGoodsList, recommend, keepRecommend);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen re-checks the list bottom only after the first resume and once
        // the adapter exists.
        if (cartAdapter != null && !firstResume && isListAtBottom()) {
            checkReachBottom();
        }
        firstResume = false;
        // mPause gates the error messages in showRequestError and applyCartMessage.
        mPause = false;
        if (clearCountOnResume) {
            MallSp.getInstance().updateGoodsCartCountState(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the local receiver and empties the lists. pendingGoods becomes null here, so
        // no count change may run after destroy.
        unregisterRefreshReceiver();
        if (pendingGoods != null) {
            pendingGoods.clear();
            pendingGoods = null;
        }
        if (editSnapshots != null) {
            editSnapshots.clear();
            editSnapshots = null;
        }
        if (recommendItems != null) {
            recommendItems.clear();
            recommendItems = null;
        }
    }

    /**
     * Thin pass-through to MallMgr; results come back through the receivers registered in
     * onRegisterMessageReceiver.
     */
    private void refreshCart(String checkIdList,
                             boolean resetRecommendCache,
                             boolean ignoreCache) {
        MallMgr.getInstance().refreshGoodsInCard(checkIdList, resetRecommendCache, ignoreCache);
    }

    /**
     * Edit-mode selection never reaches the server, and an empty change list sends nothing.
     * Otherwise checkingGoods stays true until onGoodsCheckResult.
     */
    private void requestUpdateCheck(ArrayList<CartGoods> cartGoodsList) {
        if (editMode) return;
        if (!ArrayUtils.isNotEmpty(cartGoodsList)) return;
        MallMgr businessMgr = MallMgr.getInstance();
        businessMgr.requestUpdateGoodCheck(cartGoodsList);
        checkingGoods = true;
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        operText = (TextView) findViewById(R.id.tv_oper);
        priceAllText = (TextView) findViewById(R.id.tv_price_all);
        pricePrefixText = (TextView) findViewById(R.id.tv_mall_good_cart_bottom_bar_price_prefix);
        discountText = (TextView) findViewById(R.id.tv_bottom_discount_tv);
        discountIcon = (ImageView) findViewById(R.id.tv_bottom_discount_iv);
        View amountLl = findViewById(R.id.amount_ll);
        // Uses the same padding as the pay layout in updateOperButton, so the button starts in pay
        // form.
        operText.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding),
                getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding),
                getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding),
                getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
        selectAllText.setOnClickListener(this::onSelectAllClick);
        operText.setOnClickListener(this::onPayClick);
        // Tapping the amount area toggles the discount pop; showDiscountPop itself refuses in edit
        // mode or without data.
        amountLl.setOnClickListener(this::onDiscountToggleClick);
        HashMap<String, String> args = new HashMap<>();
        args.put("itemType", "Button");
        args.put("itemId", "Discount_Details");
        // Registers discountText with the analytics view monitor under itemType Button and itemId
        // Discount_Details.
        AliAnalytics.instance.monitorMallView(discountText, getPageNameWithId(), null, args);
    }

    private void onSelectAllClick(View view) {
        // Ignored while a check request is pending. The new state is the opposite of
        // isAllSelected, and the discount pop is hidden 100 ms later through the base message
        // queue.
        if (checkingGoods)
            return;
        selectAll(!isAllSelected());
        updatePriceDisplay();
        refreshSelectState();
        sendMessageOnBase(this::hideDiscountPopDelayed, 100L);
    }

    private void hideDiscountPopDelayed() {
        hideDiscountPop();
    }

    private void onPayClick(View view) {
        if (payClicking)
            return;
        payClicking = true;
        List<String> deleteList;
        // In edit mode the button deletes: the gid of every selected goods row is collected and
        // confirmed in a dialog. A tip shows when none is selected, and nothing happens when the
        // list is empty.
        if (editMode) {
            deleteList = new ArrayList<String>();
            if (ArrayUtils.isNotEmpty(cartItems)) {
                for (int i = 0; i < cartItems.size(); i++) {
                    BaseItem item = cartItems.get(i);
                    if (BaseItem.isType(item, 1)) {
                        MallGoodItem goodItem = (MallGoodItem) item;
                        if (goodItem.isSelected) {
                            deleteList.add(String.valueOf(goodItem.gid));
                        }
                    }
                }
                if (deleteList.size() > 0) {
                    confirmDelete(deleteList, R.string.str_mall_delete_goods_text);
                } else {
                    DWCommonUtils.showTipInfo(this, R.string.str_mall_goods_card_tip_toast);
                }
            }
        } else {
            List<CartGoods> orderList = collectCheckedGoods();
            // More than one checked goods goes to the server to prepare grouped orders; one or
            // none is built locally. Example: 3 checked goods send one prepare request; 1 checked
            // goods builds one MallOrder for its seller; 0 leaves orders null and shows the
            // no-selection tip.
            if (ArrayUtils.getSize(orderList) > 1) {
                // A prepare request already in flight makes this tap a no-op.
                if (prepareOrderRequestId != 0) {
                    payClicking = false;
                    return;
                }
                prepareOrderRequestId = MallMgr.getInstance().requestPrepareOrder(orderList);
                showWaitDialog();
            } else {
                ArrayList<Long> sids = collectSellerIds();
                ArrayList<MallOrder> orders = null;
                if (ArrayUtils.isNotEmpty(sids)) {
                    // Builds one MallOrder for each seller that has eligible selected goods. Each
                    // order carries that seller's goods, their count as num, and the current user
                    // id.
                    for (int i = 0; i < sids.size(); i++) {
                        long sid = sids.get(i);
                        List<MallGoods> list = collectOrderGoods(sid);
                        if (ArrayUtils.isNotEmpty(list)) {
                            if (orders == null) {
                                orders = new ArrayList<>();
                            }
                            MallOrder order = new MallOrder();
                            order.setGoodsList(list);
                            order.setUid(UserDataMgr.getInstance().getUID());
                            order.setNum(list.size());
                            orders.add(order);
                        }
                    }
                }
                if (ArrayUtils.isNotEmpty(orders)) {
                    MallOrderList allOrderList = new MallOrderList();
                    allOrderList.setList(orders);
                    Intent intent = new Intent(this, MallOrderConfirmActivity.class);
                    MallMgr.getInstance().setTempMallOrderList(allOrderList);
                    startActivityForResult(intent, 101);
                } else {
                    DWCommonUtils.showTipInfo(this, R.string.str_mall_goods_card_no_select_tip);
                }
            }
        }
        payClicking = false;

        // Any pay or delete action also closes the discount pop.
        hideDiscountPop();
    }

    private void onDiscountToggleClick(View view) {
        if(DWViewUtils.isViewVisible(discountPopView)){
            hideDiscountPop();
        }else{
            showDiscountPop();
        }
    }

    /**
     * Deletion runs only on the positive button; cancel does nothing. tip is the message string
     * id, which differs for one goods, a selection and invalid goods.
     */
    private void confirmDelete(List<String> gidList, int tip) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                requestDelete(gidList);
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    private void refreshAdapter() {
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Distinct seller ids in list order, or null when there is no seller row. onPayClick builds
     * orders in this order.
     */
    private ArrayList<Long> collectSellerIds() {
        ArrayList<Long> ids = null;
        if (cartItems != null) {
            for (int i = 0; i < cartItems.size(); i++) {
                BaseItem item = cartItems.get(i);
                if (BaseItem.isType(item, 0)) {
                    MallSellerItem sellerItem = (MallSellerItem) item;
                    if (ids == null) {
                        ids = new ArrayList<>();
                    }
                    if (!ids.contains(sellerItem.sid)) {
                        ids.add(sellerItem.sid);
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Returns the first seller header with this sid, or null when none matches.
     */
    private MallSellerItem findSellerItem(long sid) {
        if (ArrayUtils.isNotEmpty(cartItems)) {
            for (int i = 0; i < cartItems.size(); i++) {
                BaseItem item = cartItems.get(i);
                if (BaseItem.isType(item, 0)) {
                    MallSellerItem sellerItem = (MallSellerItem) item;
                    if (sellerItem.sid == sid) {
                        return sellerItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects one seller's selected goods whose itemStatus and qSta are both 0, converted from
     * MallMgr's cached CartGoods. Rows missing from that cache are skipped. Returns null, not an
     * empty list, when nothing qualifies.
     */
    private ArrayList<MallGoods> collectOrderGoods(long sid) {
        ArrayList<MallGoods> list = null;
        if (cartItems != null) {
            MallMgr mgr = MallMgr.getInstance();
            for (int i = 0; i < cartItems.size(); i++) {
                BaseItem item = cartItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if (goodItem.isSelected) {
                        if (goodItem.sid != sid)
                            continue;
                        if (goodItem.itemStatus == 0 && goodItem.qSta == 0) {
                            CartGoods cartGoods = mgr.getGoodInCard(goodItem.gid);
                            MallGoods goods = toMallGoods(cartGoods);
                            if (goods != null) {
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                list.add(goods);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same eligibility as collectOrderGoods but across all sellers, returning the cached CartGoods
     * themselves. Returns null when cartItems is null or nothing qualifies.
     */
    private List<CartGoods> collectCheckedGoods() {
        List<CartGoods> list = null;
        if (cartItems == null)
            return null;
        MallMgr mgr = MallMgr.getInstance();
        for (int i = 0; i < cartItems.size(); i++) {
            BaseItem item = cartItems.get(i);
            if (BaseItem.isType(item, 1)) {
                MallGoodItem goodItem = (MallGoodItem) item;
                if (goodItem.isSelected) {
                    if (goodItem.qSta == 0 && goodItem.itemStatus == 0) {
                        CartGoods cartGoods = mgr.getGoodInCard(goodItem.gid);
                        if (cartGoods != null) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(cartGoods);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Answers whether select-all is on. An empty list counts as all selected, and any unselected
     * seller header gives false. In edit mode every goods row must be selected. Otherwise
     * unselectable rows are skipped, but if every goods row is unselectable the answer is false,
     * which includes a list with no goods rows. Example: one sold-out row plus one selected row
     * gives true; two sold-out rows give false.
     */
    private boolean isAllSelected() {
        if (ArrayUtils.isEmpty(cartItems)) {
            return true;
        }
        boolean allSelected = true;
        int invalidTotal = 0;
        int totalGoods = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            BaseItem item = cartItems.get(i);
            if (BaseItem.isType(item, 1)) {
                totalGoods += 1;
                MallGoodItem goodItem = (MallGoodItem) item;
                if (editMode) {
                    if (!goodItem.isSelected) {
                        return false;
                    }
                } else {
                    if (goodItem.canSelected()) {
                        if (!goodItem.isSelected) {
                            allSelected = false;
                            break;
                        }
                    } else {
                        invalidTotal += 1;
                    }
                }
            } else if (BaseItem.isType(item, 0)) {
                MallSellerItem sellerItem = (MallSellerItem) item;

                if (!sellerItem.isSelected) {
                    return false;
                }
            }
        }
        if (invalidTotal == totalGoods)
            allSelected = false;
        return allSelected;
    }

    private boolean isCustomGoods(MallGoodItem goodItem) {
        return goodItem.custom == 0 ||
                goodItem.custom == 2 ||
                goodItem.custom == 8 ||
                goodItem.custom == 9 || goodItem.custom == 11;
    }

    /**
     * Like isAllSelected but for one seller's goods, without looking at the header. Outside edit
     * mode, a sellable row (itemStatus 0, qSta 0) that is unselected gives false, and rows whose
     * itemStatus is neither 0 nor 9 count as invalid. If all of the seller's rows are invalid, or
     * it has none, the answer is false; an empty cartItems gives true.
     */
    private boolean isSellerAllSelected(long sid) {
        if (ArrayUtils.isEmpty(cartItems)) {
            return true;
        }
        boolean allSelected = true;
        int total = 0;
        int invalidTotal = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            BaseItem item = cartItems.get(i);
            if (BaseItem.isType(item, 1)) {
                MallGoodItem goodItem = (MallGoodItem) item;
                if (goodItem.sid != sid) continue;
                total += 1;
                if (editMode) {
                    if (!goodItem.isSelected) {
                        return false;
                    }
                } else {
                    if (goodItem.itemStatus == 0 && goodItem.qSta == 0 && !goodItem.isSelected) {
                        return false;
                    }
                    if (goodItem.itemStatus != 0 &&
                            goodItem.itemStatus != 9) {
                        invalidTotal += 1;
                    }
                }
            }
        }
        if (total == invalidTotal)
            allSelected = false;
        return allSelected;
    }

    /**
     * selected is the header's state before the tap. Each eligible row of the seller, and the
     * header, take its inverse, while the checked flag queued for the server carries the passed
     * value, the same convention onSelectGood uses. Outside edit mode, unselectable rows are
     * forced off and sent nothing. The adapter is redrawn before the request goes out.
     */
    private void setSellerSelected(boolean selected, long sid) {
        if (ArrayUtils.isEmpty(cartItems)) return;
        ArrayList<CartGoods> cartGoodsList = new ArrayList<>();
        for (int i = 0; i < cartItems.size(); i++) {
            BaseItem item = cartItems.get(i);
            if (BaseItem.isType(item, 1)) {
                MallGoodItem goodItem = (MallGoodItem) item;
                if (goodItem.sid == sid) {
                    if (editMode) {
                        goodItem.isSelected = !selected;
                        CartGoods cartGoods = new CartGoods();
                        cartGoods.setGid(goodItem.gid);
                        cartGoods.setChecked(selected ? 1 : 0);
                        cartGoodsList.add(cartGoods);
                    } else if (goodItem.canSelected()) {
                        goodItem.isSelected = !selected;
                        CartGoods cartGoods = new CartGoods();
                        cartGoods.setGid(goodItem.gid);
                        cartGoods.setChecked(selected ? 1 : 0);
                        cartGoodsList.add(cartGoods);
                    } else {
                        goodItem.isSelected = false;
                    }
                }
            } else if (BaseItem.isType(item, 0)) {
                MallSellerItem sellerItem = (MallSellerItem) item;
                if (sellerItem.sid == sid) {
                    sellerItem.isSelected = !selected;
                }
            }
        }
        refreshAdapter();
        requestUpdateCheck(cartGoodsList);
    }

    /**
     * select is the new state. Only rows whose flag actually changes are queued, each with checked
     * set to the inverse of select, in line with the pre-tap convention of the other selection
     * paths. Headers that cannot be selected are forced off. The adapter is redrawn only when
     * something changed.
     */
    private void selectAll(boolean select) {
        if (ArrayUtils.isEmpty(cartItems))
            return;
        ArrayList<CartGoods> cartGoodsList = new ArrayList<>();
        boolean needUpdate = false;
        for (int i = 0; i < cartItems.size(); i++) {
            BaseItem baseItem = cartItems.get(i);
            if (BaseItem.isType(baseItem, 1)) {
                MallGoodItem goodItem = (MallGoodItem) baseItem;
                if (editMode) {
                    if (goodItem.isSelected != select) {
                        goodItem.isSelected = select;
                        needUpdate = true;
                    }
                } else {
                    if (goodItem.canSelected()) {
                        if (goodItem.isSelected != select) {
                            goodItem.isSelected = select;
                            needUpdate = true;
                            CartGoods cartGoods = new CartGoods();
                            cartGoods.setGid(goodItem.gid);
                            cartGoods.setChecked(!select ? 1 : 0);
                            cartGoodsList.add(cartGoods);
                        }
                    } else {
                        goodItem.isSelected = false;
                    }
                }
            } else if (BaseItem.isType(baseItem, 0)) {
                MallSellerItem sellerItem = (MallSellerItem) baseItem;
                if (editMode) {
                    if (sellerItem.isSelected != select) {
                        sellerItem.isSelected = select;
                        needUpdate = true;
                    }
                } else {
                    if (sellerItem.isSelected != select) {
                        if (!sellerItem.canSelected) {
                            sellerItem.isSelected = false;
                        } else {
                            sellerItem.isSelected = select;
                            needUpdate = true;
                        }
                    }
                }
            }
        }
        requestUpdateCheck(cartGoodsList);
        if (needUpdate)
            refreshAdapter();
    }

    private void setTitleText(int titleId) {
        if (titleBar != null) {
            titleBar.setTitleText(titleId);
        }
    }

    /**
     * Back closes the innermost layer first: the SKU sheet, then the discount pop, then the
     * screen.
     */
    private void handleBack() {
        if (skuView != null && skuView.skuVisual()) {
            skuView.toggleVisual(false);
        } else if (isDiscountPopVisible()) {
            hideDiscountPop();
        } else {
            finish();
        }
    }

    /**
     * Builds a fresh row list from the reply and then swaps it into cartItems. The helper methods
     * receive the current cartItems, the new list and editMode, so they can consult the rows still
     * on screen while adding new ones.
     */
    private void bindCartData(List<CartSellerGoods> sellerGoodsList,
                              CartRecommend cartRecommend,
                              boolean fromRecommendMessage) {
        if (cartItems == null)
            return;
        List<BaseItem> list = new ArrayList<>();
        ArrayList<CartGoods> rebateGoods = new ArrayList<>();
        ArrayList<Long> rebateSids = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(sellerGoodsList)) {
            for (int i = 0; i < sellerGoodsList.size(); i++) {
                CartSellerGoods sellerGoods = sellerGoodsList.get(i);
                // A seller without a seller object, or with a missing or empty group list, adds no
                // rows at all.
                if (!isValidSeller(sellerGoods))
                    continue;
                cartHelper.updateSellerItem(cartItems, list, sellerGoods, editMode);
                cartHelper.updateRedTipItem(list, sellerGoods.getRedemptionTip());
                cartHelper.updateRebateGroupItem(cartItems, list, rebateGoods, rebateSids,
                        sellerGoods, editMode);

                // Runs after each seller: if the last row so far is a goods row, it is marked as
                // that seller's bottom row with lineState 0.
                if (!list.isEmpty()) {
                    BaseItem item = list.get(list.size() - 1);
                    if (BaseItem.isType(item, 1)) {
                        MallGoodItem goodItem = (MallGoodItem) item;
                        goodItem.needBottom = true;
                        goodItem.lineState = 0;
                    }
                }
            }
        }

        // With no seller rows and no rebate goods, a type 6 empty row is added, carrying the
        // shouldShowRecommend result as its flag.
        if (list.isEmpty() && ArrayUtils.isEmpty(rebateGoods)) {
            list.add(new MallGoodCardEmptyItem(6,
                    shouldShowRecommend(cartRecommend, recommendItems, fromRecommendMessage)));
        }
        // checkInvalidGoods also gets the new list and rebate data. Afterwards, a list that is
        // empty or holds only the empty row resets the stored cart count to 0, and the empty row
        // is added if it is still missing.
        cartHelper.checkInvalidGoods(cartItems, list, rebateGoods, rebateSids, editMode);
        if (list.isEmpty() || (list.size() == 1 && list.get(0) instanceof MallGoodCardEmptyItem)) {
            MallSp.getInstance().updateGoodsCartCountState(0);
        }
        if (list.isEmpty() && ArrayUtils.isEmpty(rebateGoods)) {
            list.add(new MallGoodCardEmptyItem(6,
                    shouldShowRecommend(cartRecommend, recommendItems, fromRecommendMessage)));
        }
        // A full list reply replaces recommendItems with the newly built rows. Other replies
        // append the cached rows, and whatever cartRecommend produced is not used.
        List<BaseItem> recommendList = cartHelper.updateRecommendGoods(cartRecommend);
        if (!fromRecommendMessage) {
            if (!recommendList.isEmpty())
                list.addAll(recommendList);
            recommendItems = recommendList;
        } else {
            if (ArrayUtils.isNotEmpty(recommendItems))
                list.addAll(recommendItems);
        }

        // Filling the same list instance keeps the adapter in sync. The adapter itself is created
        // on the first bind.
        cartItems.clear();
        cartItems.addAll(list);

        if (cartAdapter == null) {
            initAdapter();
            listView.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSetChanged();
        }

        // The bar is refreshed after the rows: visibility first, then price, selection and
        // discount entry, all reading the new cartItems.
        updateBottomVisibility();
        updatePriceDisplay();
        refreshSelectState();
        updateDiscountVisibility();
    }

    /**
     * When the first row is of type 6 or type 2, the bottom bar hides and the edit button is
     * removed; otherwise both are shown.
     */
    private void updateBottomVisibility() {
        boolean disableCart = !cartItems.isEmpty() && cartItems.get(0) != null
                && BaseItem.isAnyType(cartItems.get(0), 6, 2);
        if (disableCart) {
            setBottomBarVisible(false);
            updateRightButton(true);
        } else {
            setBottomBarVisible(true);
            updateRightButton(false);
        }
    }

    private void initAdapter() {
        cartAdapter = new MallGoodsCartAdapter(listView, cartItems, this, getPageNameWithId());
        cartAdapter.setGoodCardListener(new MallGoodCardItemHolder.OnOperClickListener() {
            @Override
            public void onSelectGood(boolean isSelected, final long gid, final long sid) {
                if (checkingGoods)
                    return;
                if (cartItems == null || cartItems.isEmpty()) return;
                final ArrayList<CartGoods> gidList = new ArrayList<>();
                for (int i = 0; i < cartItems.size(); i++) {
                    BaseItem baseItem = cartItems.get(i);
                    if (baseItem instanceof MallGoodItem) {
                        final MallGoodItem goodItem = (MallGoodItem) baseItem;
                        if (goodItem.gid == gid) {
                            if (isSelected) {
                                // A goodType 1 row being unchecked is deleted from the cart
                                // instead, unless a delete is already pending. In that case its
                                // flag is left as it is, and only the check request is sent.
                                if (goodItem.goodType == 1) {
                                    if (deleteRequestId == 0) {
                                        List<String> deleteList = new ArrayList<>();
                                        deleteList.add(String.valueOf(goodItem.gid));
                                        requestDelete(deleteList);
                                        return;
                                    }
                                } else {
                                    goodItem.isSelected = false;
                                }
                            } else {
                                goodItem.isSelected = true;
                            }
                            CartGoods cartGoods = new CartGoods();
                            cartGoods.setGid(gid);
                            cartGoods.setChecked(isSelected ? 1 : 0);
                            gidList.add(cartGoods);
                            // After the flip, the header shows selected only when
                            // isSellerAllSelected holds for the seller's remaining rows.
                            if (isSellerAllSelected(sid)) {
                                MallSellerItem sellerItem = findSellerItem(sid);
                                if (sellerItem != null)
                                    sellerItem.isSelected = true;
                            } else {
                                MallSellerItem sellerItem = findSellerItem(sid);
                                if (sellerItem != null)
                                    sellerItem.isSelected = false;
                            }
                            refreshAdapter();
                            updatePriceDisplay();
                            refreshSelectState();
                            requestUpdateCheck(gidList);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPlus(long gid) {
                changeGoodsCount(gid, true);
            }

            @Override
            public void onMinus(long gid) {
                changeGoodsCount(gid, false);
            }

            @Override
            public void onLongClick(final MallGoodItem goodItem) {
                String[] values = new String[]{getResources().getString(R.string.str_mall_cart_delete)};
                int[] types = new int[]{0x700 + 1};
                ListDialogConfig dialogConfig = new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(values)
                        .build();
                DWDialog.showListDialogV2(MallGoodsCartActivity.this, dialogConfig,
                        value -> onDeleteChosen(goodItem, value));
            }

            private void onDeleteChosen(MallGoodItem goodItem, int value) {
                if (value == 0x701) {
                    List<String> deleteList = new ArrayList<String>();
                    deleteList.add(String.valueOf(goodItem.gid));
                    confirmDelete(deleteList, R.string.str_mall_delete_good_text);
                }
            }

            @Override
            public void onChangeSku(MallGoodItem goodItem, String clickId) {
                if (itemModelsRequestId == 0) {
                    if (skuView != null)
                        skuView.interceptTouchEventReturnTrue(true);
                    sendMessageOnBase(SHOW_DIALOG, 500L);
                    pendingGoodItem = goodItem;
                    itemModelsRequestId = MallMgr.getInstance()
                            .requestItemModels(goodItem.num_iid, goodItem.secret);
                }
                AliAnalytics.logMallV3(getPageNameWithId(), clickId, goodItem.logTrackInfo);
            }
        });
        // Seller header taps and the invalid-goods delete action from the adapter go through the
        // same checkingGoods and confirmation paths as the bar.
        cartAdapter.setSellerListener((isSelected, sellerId) -> {
            onSellerSelect(isSelected, sellerId);
        });
        cartAdapter.setInvalidListener(() -> {
            deleteInvalidGoods();
        });
    }

    private void onSellerSelect(boolean isSelected, long sellerId) {
        if (checkingGoods)
            return;
        setSellerSelected(isSelected, sellerId);
        updatePriceDisplay();
        refreshSelectState();
    }

    /**
     * Collects every goods row whose itemStatus is neither 0 nor 9 and asks for confirmation. The
     * dialog opens even when no such row exists, as long as cartItems is not empty.
     */
    private void deleteInvalidGoods() {
        if (ArrayUtils.isNotEmpty(cartItems)) {
            List<String> deleteList = new ArrayList<String>();
            for (int i = 0; i < cartItems.size(); i++) {
                BaseItem baseItem = cartItems.get(i);
                if (BaseItem.isType(baseItem, 1)) {
                    MallGoodItem goodItem = (MallGoodItem) baseItem;
                    if (goodItem.itemStatus != 0 &&
                            goodItem.itemStatus != 9) {
                        // 不可出售的商品集合
                        deleteList.add(String.valueOf(goodItem.gid));
                    }
                }
            }
            confirmDelete(deleteList, R.string.str_mall_goods_card_delete_invalid_goods_toast);
        }
    }

    /**
     * A seller is bound only when it has a seller object and at least one group.
     */
    private boolean isValidSeller(CartSellerGoods sellerGoods) {
        if (sellerGoods == null) return false;
        if (sellerGoods.getSeller() == null) return false;
        if (sellerGoods.getGroupList() == null || sellerGoods.getGroupList().isEmpty())
            return false;
        return true;
    }

    /**
     * Counts selected goods for the button and sets the select-all icon. When disabled (an empty
     * list or an empty row first), totalGoods stays 0 and allSelected false. In edit mode every
     * goods row counts but totalGoods stays 0, which is harmless because updateSelectAllIcon
     * checks totalGoods only outside edit mode. Example: 3 selectable rows with 2 selected give
     * totalGoods 3, selected 2, allSelected false.
     */
    private void refreshSelectState() {
        boolean disabled = ArrayUtils.isEmpty(cartItems) || BaseItem.isType(cartItems.get(0), 6);
        boolean allSelected = false;
        int totalGoods = 0;
        int selected = 0;
        if (!disabled) {
            allSelected = true;
            for (int i = 0; i < cartItems.size(); i++) {
                BaseItem item = cartItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if (editMode) {
                        if (!goodItem.isSelected) {
                            allSelected = false;
                        } else {
                            selected += 1;
                        }
                    } else {
                        if (goodItem.canSelected()) {
                            totalGoods += 1;
                            if (!goodItem.isSelected) {
                                allSelected = false;
                            } else {
                                selected += 1;
                            }
                        }
                    }
                }
            }
        }
        updateSelectAllIcon(totalGoods, allSelected);
        updateOperButton(selected);
    }

    /**
     * Outside edit mode with nothing selectable, the icon is the invalid one and not clickable;
     * otherwise it shows the selected or default icon and stays clickable.
     */
    private void updateSelectAllIcon(int totalGoods, boolean allSelected) {
        if (selectAllText != null) {

            if (!editMode && totalGoods == 0) {

                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_card_invalid_nor,
                        0, 0, 0);
                selectAllText.setClickable(false);

            } else if (allSelected) {
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_card_default_sel,
                        0, 0, 0);
                selectAllText.setClickable(true);

            } else {

                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_card_default_nor,
                        0, 0, 0);
                selectAllText.setClickable(true);
            }
        }
    }

    /**
     * Counts above 99 show as 99+, so 120 shows 99+. Outside edit mode the label is a pay text
     * with the count, or a hint at 0, with pay padding; in edit mode it is a delete text with
     * wider side padding. The button is disabled at 0.
     */
    private void updateOperButton(int selected) {
        if (operText == null)
            return;
        String scnt;
        if (selected > 99) {
            scnt = "99+";
        } else {
            scnt = String.valueOf(selected);
        }
        if (!editMode) {
            if (selected > 0)
                operText.setText(getResources().getString(R.string.str_mall_payment, scnt));
            else {
                operText.setText(R.string.str_mall_payment_hint);
            }
            operText.setCompoundDrawables(null, null, null, null);
            operText.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding),
                    getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding),
                    getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding),
                    getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
        } else {
            operText.setText(getResources().getString(R.string.str_mall_good_card_delete, scnt));
            operText.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_oper_del_left_Padding),
                    getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding),
                    getResources().getDimensionPixelSize(R.dimen.mall_oper_del_left_Padding),
                    getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
        }
        operText.setEnabled(selected != 0);
    }

    private void updatePriceDisplay() {
        if (editMode) {
            if (priceAllText != null) {
                DWViewUtils.setViewGone(pricePrefixText);
                DWViewUtils.setViewGone(priceAllText);
                priceAllText.setText("");
            }
            if (membershipTipText != null) {
                DWViewUtils.setViewGone(membershipTipText);
                membershipTipText.setText("");
            }
        } else {
            float f = amount / 100.0F;
            if (priceAllText != null) {
                DWViewUtils.setViewVisible(pricePrefixText);
                DWViewUtils.setViewVisible(priceAllText);
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                priceAllText.setText(getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(), "%.2f", f)));
            }
            if (membershipTipText != null) {
                if (TextUtils.isEmpty(affixDes)) {
                    DWViewUtils.setViewGone(membershipTipText);
                } else {
                    DWViewUtils.setViewVisible(membershipTipText);
                    membershipTipText.setText(affixDes);
                }
            }
        }
    }

    private void updateEditButton() {
        if (editText != null) {
            if (editMode) {
                editText.setText(R.string.str_title_bar_rbtn_done);
            } else {
                editText.setText(R.string.str_title_bar_title_edit);
            }
        }
    }

    /**
     * The right item is removed first so repeated binds never stack buttons. The placeholder text
     * is replaced at once by updateEditButton.
     */
    private void updateRightButton(boolean disable) {
        titleBar.removeRight();
        if (disable) return;
        editText = titleBar.addRightText(R.string.str_title_bar_rbtn_next, getResources().getColor(R.color.text_desc));
        updateEditButton();
        titleBar.setOnRightItemClickListener(view -> {
            onEditToggleClick(view);
        });
    }

    private void onEditToggleClick(View view) {
        if (cartItems == null) return;
        // Leaving edit mode restores each snapshot onto the goods or seller row with the same type
        // and id. Rows that appeared since entering keep their current flag, and each seller's
        // isEditSelected is cleared during this loop.
        if (editMode) {
            setTitleText(R.string.str_mall_card);
            editMode = false;
            if (editSnapshots == null) return;
            for (int i = 0; i < editSnapshots.size(); i++) {
                EditSnapshot snapshot = editSnapshots.get(i);
                if (snapshot == null)
                    continue;
                for (int j = 0; j < cartItems.size(); j++) {
                    BaseItem baseItem = cartItems.get(j);
                    if (BaseItem.isType(baseItem, 1)) {
                        MallGoodItem goodItem = (MallGoodItem) baseItem;
                        if (snapshot.itemType == 1 && snapshot.id == goodItem.gid) {
                            goodItem.isSelected = snapshot.selected;
                        }
                    } else if (BaseItem.isType(baseItem, 0)) {
                        MallSellerItem sellerItem = (MallSellerItem) baseItem;
                        if (snapshot.itemType == 0 && snapshot.id == sellerItem.sid) {
                            sellerItem.isSelected = snapshot.selected;
                        }
                        sellerItem.isEditSelected = false;
                    }
                }
            }
        } else {
            // Entering edit mode saves every goods and seller selection, clears them so edit mode
            // starts with nothing chosen, and marks sellers with isEditSelected.
            setTitleText(R.string.str_edit_mall_card);
            editMode = true;
            if (editSnapshots != null) {
                editSnapshots.clear();
            }
            for (int i = 0; i < cartItems.size(); i++) {
                BaseItem baseItem = cartItems.get(i);
                EditSnapshot snapshot = null;
                if (BaseItem.isType(baseItem, 1)) {
                    MallGoodItem goodItem = (MallGoodItem) baseItem;
                    snapshot = new EditSnapshot(1);
                    snapshot.selected = goodItem.isSelected;
                    snapshot.id = goodItem.gid;
                    goodItem.isSelected = false;
                } else if (BaseItem.isType(baseItem, 0)) {
                    MallSellerItem sellerItem = (MallSellerItem) baseItem;
                    snapshot = new EditSnapshot(0);
                    snapshot.selected = sellerItem.isSelected;
                    snapshot.id = sellerItem.sid;
                    sellerItem.isSelected = false;
                    sellerItem.isEditSelected = true;
                }
                if (snapshot != null) {
                    if (editSnapshots == null)
                        editSnapshots = new ArrayList<>();
                    editSnapshots.add(snapshot);
                }
            }
        }
        // Redraws the price, button texts, selection state, discount entry and rows for the new
        // mode.
        updatePriceDisplay();
        updateEditButton();
        refreshSelectState();
        updateDiscountVisibility();
        refreshAdapter();
    }

    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(bottomBar);
        } else {
            DWViewUtils.setViewGone(bottomBar);
        }
    }

    /**
     * Starts a refresh only from idle state 0 and moves to state 2; applyCartMessage sets state 0
     * again when a reply is bound.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        if (mState == 0) {
            refreshCart((String) null, false, false);
            setState(2, true, false);
        }
    }

    /**
     * Logs Reach_Bottom only when a type 4 row exists anywhere in the list.
     */
    private void checkReachBottom() {
        boolean reachBottom = false;
        if (cartItems != null && !cartItems.isEmpty()) {
            for (int i = cartItems.size() - 1; i >= 0; i--) {
                BaseItem item = cartItems.get(i);
                if (BaseItem.isType(item, 4)) {
                    reachBottom = true;
                    break;
                }
            }
        }
        if (reachBottom)
            AliAnalytics.logMallV3(getPageNameWithId(), "Reach_Bottom", null);
    }

    @Override
    public String getPageName() {
        return "Mall_Cart";
    }

    private void logClick(String logTrackInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrackInfo);
    }

    /**
     * Finds the row by gid, refuses rows whose itemStatus is neither 0 nor 9, and applies
     * adjustCount. It then writes the new num into MallMgr's cached CartGoods and queues that
     * entry.
     */
    private void changeGoodsCount(long gid, boolean add) {
        int findIndex = 0;
        MallGoodItem findItem = null;
        if (cartItems != null && !cartItems.isEmpty()) {
            for (int i = 0; i < cartItems.size(); i++) {
                BaseItem baseItem = cartItems.get(i);
                if (BaseItem.isType(baseItem, 1)) {
                    findItem = (MallGoodItem) baseItem;
                    if (findItem.gid == gid) {
                        findIndex = i;
                        break;
                    }
                }
            }
        }
        if (findItem == null)
            return;
        if (findItem.itemStatus != 0 &&
                findItem.itemStatus != 9) {
            // 宝贝已经下架
            DWCommonUtils.showTipInfo(this, R.string.str_mall_goods_card_event_over);
            return;
        }
        if (!adjustCount(findItem, add))
            return;
        MallMgr businessMgr = MallMgr.getInstance();
        CartGoods cartGoods = businessMgr.getGoodInCard(findItem.gid);
        if (cartGoods == null) return;
        cartGoods.setNum(findItem.num);
        // With nothing in flight, the row is redrawn and the update is sent at once. With one in
        // flight, the change waits behind it. With one already waiting, it replaces that entry, so
        // only the latest count is sent next.
        if (pendingGoods.isEmpty()) {
            if (findItem.num > 0) {
                notifyGoodChanged(findIndex);
            }
            pendingGoods.add(cartGoods);
            businessMgr.requestUpdateGoodCount(businessMgr.getMallCartUpdateRequest(cartGoods, null));
        } else if (pendingGoods.size() == 1) {
            pendingGoods.add(cartGoods);
        } else if (pendingGoods.size() == 2) {
            pendingGoods.remove(1);
            pendingGoods.add(cartGoods);
        }
    }

    /**
     * Adding is refused when the limit is reached (limitCount -1 means no limit), when stock is 0,
     * or when num already equals stock; for example, limitCount 3 with num 3 shows the quota tip.
     * Subtracting sets num to limitCount when qSta is 2, and to quantity when qSta is 1 (refused
     * at stock 0). Otherwise it decrements but never below 1. Returns false whenever a tip was
     * shown and num was kept.
     */
    private boolean adjustCount(MallGoodItem goodItem, boolean add) {
        if (add) {
            if (goodItem.limitCount != -1 && goodItem.num >= goodItem.limitCount) {
                DWCommonUtils.showTipInfo(MallGoodsCartActivity.this,
                        getResources().getString(R.string.str_mall_quota_over_text1, goodItem.limitCount));
                return false;
            } else if (goodItem.quantity <= 0) {
                //库存已为0
                DWCommonUtils.showTipInfo(this, getResources().getString(R.string.str_mall_goods_card_soldout));
                return false;
            } else if (goodItem.num >= goodItem.quantity) {
                //超过最大库存
                DWCommonUtils.showTipInfo(this,
                        getResources().getString(R.string.str_mall_stockout_over_tip, goodItem.quantity));
                return false;
            } else {
                ++goodItem.num;
            }
        } else {
            if (goodItem.qSta == 2) {
                goodItem.num = goodItem.limitCount;
            } else if (goodItem.qSta == 1) {
                if (goodItem.quantity <= 0) {
                    DWCommonUtils.showTipInfo(this, R.string.str_mall_goods_card_soldout);
                    return false;
                } else {
                    goodItem.num = goodItem.quantity;
                }
            } else {
                if (goodItem.num <= 1) {
                    DWCommonUtils.showTipInfo(MallGoodsCartActivity.this,
                            getResources().getString(R.string.str_mall_detail_min_count_one));
                    return false;
                }
                --goodItem.num;
            }
        }
        return true;
    }

    /**
     * Redraws just the changed row and the price, skipping both before the adapter exists.
     */
    private void notifyGoodChanged(int findIndex) {
        if (listView != null && cartAdapter != null) {
            cartAdapter.notifyItemChanged(findIndex);
            updatePriceDisplay();
        }
    }

    /**
     * The receiver is registered through DWBroadcastMgr's local channel and removed in onDestroy.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_good_card");
        DWBroadcastMgr.getInstance().registerLocalReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        DWBroadcastMgr.getInstance().unregisterLocalReceiver(refreshReceiver);
        refreshReceiver = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event is recorded here; the back handling itself waits for key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key-up only when its key-down was seen here, running handleBack
        // instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * For a full list reply, the flag is true when the reply carries no recommendation items. For
     * other replies, it is true only when the reply and the cached recommendItems are both empty.
     * Example: a delete reply without items while three cached recommendations exist yields false.
     */
    private boolean shouldShowRecommend(CartRecommend recommend, List<BaseItem> recommendItems, boolean fromRecommendMessage) {
        boolean shouldRecommend = false;
        boolean isNullRecommend = recommend == null ||
                recommend.getItemList() == null ||
                recommend.getItemList().isEmpty();
        boolean allEmptyRecommendItemList = recommendItems == null || recommendItems.isEmpty();
        if (!fromRecommendMessage) {
            shouldRecommend = isNullRecommend;
        } else {
            shouldRecommend = isNullRecommend && allEmptyRecommendItemList;
        }
        return shouldRecommend;
    }

    /**
     * A refresh_good_card broadcast forces a full reload that resets the recommendation cache and
     * ignores cached data.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("refresh_good_card".equals(intent.getAction())) {
                refreshCart((String) null, true, true);
            }
        }
    }

    /**
     * Stores the new id; onGoodsDeleteResult binds only the reply that matches it.
     */
    private void requestDelete(List<String> deleteList) {
        deleteRequestId = MallMgr.getInstance().requestDeleteGoods(deleteList);
    }

    /**
     * Reuses BaseItem's itemType as a tag: 1 for a goods row keyed by gid, 0 for a seller header
     * keyed by sid.
     */
    static class EditSnapshot extends BaseItem {
        public boolean selected;
        private long id;

        EditSnapshot(int itemType) {
            super(itemType);
        }
    }

    public boolean isEdit() {
        return editMode;
    }

    /**
     * At the bottom when the list cannot scroll further down; false before the list exists.
     */
    private boolean isListAtBottom() {
        boolean atBottom = false;
        if (listView != null) {
            atBottom = !listView.canScrollVertically(1);
        }
        return atBottom;
    }

    /**
     * SHOW_DIALOG is posted with a delay from onChangeSku, and HIDE_DIALOG from hideSkuWaiting;
     * both toggle the same wait view.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case SHOW_DIALOG:
                showBTWaittingView(false);
                break;
            case HIDE_DIALOG:
                hideBTWaittingView();
                break;
        }
    }

    /**
     * Re-enables touches on the sheet and clears queued base messages before HIDE_DIALOG is
     * posted, so a SHOW_DIALOG still waiting from onChangeSku is dropped.
     */
    private void hideSkuWaiting() {
        if (skuView != null)
            skuView.interceptTouchEventReturnTrue(false);
        removeCallbacksAndMessages();
        sendMessageOnBase(HIDE_DIALOG, 0L);
    }

    /**
     * Copies the cart entry field by field into the order goods type, with imgUrl mapped to url;
     * null in gives null.
     */
    private MallGoods toMallGoods(CartGoods cartGoods) {
        if (cartGoods == null)
            return null;
        MallGoods mallGoods = new MallGoods();
        mallGoods.setUid(cartGoods.getUid());
        mallGoods.setGid(cartGoods.getGid());
        mallGoods.setNumIId(cartGoods.getNumIId());
        mallGoods.setSecret(cartGoods.getSecret());
        mallGoods.setModelId(cartGoods.getModelId());
        mallGoods.setChecked(cartGoods.getChecked());
        mallGoods.setTitle(cartGoods.getTitle());
        mallGoods.setNum(cartGoods.getNum());
        mallGoods.setStatus(cartGoods.getStatus());
        mallGoods.setItemStatus(cartGoods.getItemStatus());
        mallGoods.setAmount(cartGoods.getAmount());
        mallGoods.setPropSet(cartGoods.getPropSet());
        mallGoods.setUrl(cartGoods.getImgUrl());
        mallGoods.setTag(cartGoods.getTag());
        mallGoods.setQuantity(cartGoods.getQuantity());
        mallGoods.setLimitCount(cartGoods.getLimitCount());
        mallGoods.setAllowUpdateModel(cartGoods.getAllowUpdateModel());
        mallGoods.setType(cartGoods.getType());
        mallGoods.setRemark(cartGoods.getRemark());
        mallGoods.setCustom(cartGoods.getCustom());
        mallGoods.setDesc(cartGoods.getDesc());
        return mallGoods;
    }

    //region 价格计算结果Pop
    private void updateDiscountVisibility(){
        // The discount text and arrow show only with discount data and outside edit mode, and they
        // are updated after every bind and mode switch.
        DWViewUtils.setViewVisibleOrGone(discountText, discountDetail != null && !isEdit());
        DWViewUtils.setViewVisibleOrGone(discountIcon, discountDetail != null && !isEdit());
    }

    private void updateDiscountArrow(boolean show) {
        if(show){
            discountIcon.setImageResource(R.drawable.icon_mall_cart_arrow_up);
        }else{
            discountIcon.setImageResource(R.drawable.icon_mall_cart_arrow_down);
        }
    }

    /**
     * Does nothing in edit mode or without data. The arrow turns up before the pop shows and back
     * down through onDiscountPopHidden. The pop is inflated once from its ViewStub and kept in
     * discountPopView; a missing stub just returns.
     */
    private void showDiscountPop() {
        if(discountDetail == null || isEdit()){
            return;
        }
        updateDiscountArrow(true);
        if(discountPopView == null) {
            ViewStub viewStub = findViewById(R.id.discount_pop);
            if(viewStub == null){
                return;
            }
            discountPopView = (MallGoodsCartDiscountPopView) viewStub.inflate();
            discountPopView.setPageName(getPageNameWithId());
            discountPopView.setData(discountDetail);
            discountPopView.setOnVisibleChangeListener(this::onDiscountPopHidden);
            //直接隐藏
            DWViewUtils.setViewGone(discountPopView);
        }
        if(discountPopView != null) {
            discountPopView.show();
        }
    }

    private void onDiscountPopHidden() {
        updateDiscountArrow(false);
    }

    private void hideDiscountPop() {
        if(discountPopView != null){
            discountPopView.hide();
        }
    }

    /**
     * Keeps an already inflated pop in step with new data; a null detail hides the entry once
     * updateDiscountVisibility runs at the end of the bind.
     */
    private void setDiscountDetail(CartDiscountDetail discountDetail) {
        this.discountDetail = discountDetail;
        if(discountPopView != null){
            discountPopView.setData(discountDetail);
        }
    }

    private boolean isDiscountPopVisible() {
        return DWViewUtils.isViewVisible(discountPopView);
    }
    //endregion
}
