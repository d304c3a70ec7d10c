/*
 * Shows a single mall goods detail page. It reads the item id and any add-on-order extras from the
 * launching Intent, requests the item detail, and fills a RecyclerView whose item list mItems is
 * also given to MallGoodsDetailHelper and the adapter; detail images and recommendations arrive
 * through separate requests into placeholder rows. A handler tick (UPDATE_COUNT_DOWN) re-checks
 * the flash-sale window about once a second and moves prices and bottom-bar buttons between
 * not-started, imminent, running and ended states. The SKU panel's confirm is routed by skuAction,
 * set by the buy, add-to-cart or add-on button just before the panel opens. Scrolling fades the
 * title bar in and keeps the four section tabs in step with the row under it, while network
 * replies come back through message receivers keyed by API path.
 */
package com.dw.btime.mall.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.GoodsAddReqDTO;
import com.dw.btime.dto.mall.ItemImgInfo;
import com.dw.btime.dto.mall.MallAddOnBarTip;
import com.dw.btime.dto.mall.MallCommonRecommendListRes;
import com.dw.btime.dto.mall.MallCouponRequestData;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemDataRes;
import com.dw.btime.dto.mall.MallItemDetailImgDataRes;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderAddOnData;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.cart.MallCommonRecommendItem;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.dto.share.ShareTagRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallGoodsDetailAdapter;
import com.dw.btime.mall.adapter.PopCouponAdapter;
import com.dw.btime.mall.adapter.holder.CommentListHolder;
import com.dw.btime.mall.adapter.holder.SeckItemHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallDetailInfoHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailBaseInfoHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailBeltHolder;
import com.dw.btime.mall.config.SecKillState;
import com.dw.btime.mall.helper.MallGoodsDetailHelper;
import com.dw.btime.mall.helper.MallShareScreenShotHelper;
import com.dw.btime.mall.item.MallDetailBeltItem;
import com.dw.btime.mall.item.MallDetailGoodsInfoItem;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallEventBannerItem;
import com.dw.btime.mall.item.MallEventTipItem;
import com.dw.btime.mall.item.MallGoodDetailSecKillItem;
import com.dw.btime.mall.item.MallGoodsDetailBeltImgItem;
import com.dw.btime.mall.item.MallGoodsDetailDivItem;
import com.dw.btime.mall.item.MallGoodsDetailEmptyItem;
import com.dw.btime.mall.item.MallGoodsDetailImgItem;
import com.dw.btime.mall.item.MallMommyBuyCommentItem;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.item.PopCouponItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.GlobalSkuView;
import com.dw.btime.mall.view.MallAddOnBottomBar;
import com.dw.btime.mall.view.MallDetailSettlementSheetView;
import com.dw.btime.mall.view.MallGoodsDetailCouponPopWindow;
import com.dw.btime.mall.view.MallGoodsDetailTabItemView;
import com.dw.btime.mall.view.MallMultBottomBar;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.share.IMShareUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the bottom bar callbacks (buy, add to cart, collect, customer service, cart, remind).
 * Fields used here but not declared here, such as mItems, mItemData, mRecyclerView, mShareTag,
 * shareHelper and mPause, are inherited from the parent detail activity.
 */
public class MallGoodsDetailActivity extends MallShopDetailBaseActivity implements MallMultBottomBar.OnMultBottomBarClickListener {
    private ImageView topLollipopView;
    private View titleBar;
    private View tabParent;
    private View backView;
    private ImageView homeView;
    private ImageView shareView;
    private TextView soldStateView;
    private View emptyView;
    private View loadingView;
    private MallDetailSettlementSheetView settlementView;

    /**
     * @see R.anim#window_show_anim
     */
    private Animation showAnim;

    /**
     * @see R.anim#window_hide_anim
     */
    private Animation hideAnim;
    /**
     * 状态栏与标题栏的总高度
     */
    private int titleBarOffset;
    /**
     * 回顶 按钮
     */
    private View topImgView;
    private MallGoodsDetailAdapter adapter;
    private MallMultBottomBar bottomBar;
    private GlobalSkuView skuView;
    /**
     * Selects what the SKU panel's confirm button does: 0 means nothing pending, 1 add to cart, 2
     * buy now, 3 add to the existing order. setAddCartMode, setBuyMode and setAddOnMode set it
     * right before the panel is shown, and the cart and buy branches put it back to 0 once they
     * run.
     */
    private int skuAction = 0;

    /**
     * Tab keys used in tabViews, in scrollToTabPosition and in getTabLogName. selectTabByDivItem
     * and scrollToDivModule also compare a divider row's belongModule with these numbers, so
     * divider rows must carry the same values.
     */
    public static final int TAB_GOODS = 1;
    public static final int TAB_COMMENT = 2;
    public static final int TAB_DETAIL = 3;
    public static final int TAB_RECOMMEND = 4;
    /**
     * tab
     */
    private SparseArray<MallGoodsDetailTabItemView> tabViews;
    /**
     * Last tab passed to selectTab. It is only read to label the back-to-top click in the
     * analytics log.
     */
    private int currentTab;

    /**
     * Item id taken from the Intent. It stays 0 when there is neither a long extra nor a parsable
     * string extra under the same key.
     */
    private long itemId;
    /**
     * Flash-sale schedule id copied from the seckill data in updateSeckillState (0 when absent).
     * It is sent with both the remind-set and remind-cancel requests.
     */
    private long schItemId;
    /**
     * Ids of requests still in flight, where 0 means none. Each matching receiver accepts only the
     * reply whose id equals the stored one, then resets it to 0 so the same request can be issued
     * again.
     */
    private int itemRequestId = 0;
    protected int mRemindRequestId = 0;
    private int detailImgRequestId = 0;
    private int recommendRequestId = 0;
    private int recommendMoreRequestId = 0;
    protected SecKillState mSecKillState = SecKillState.UNKNOWN;
    /**
     * Whether a flash-sale reminder is set. It starts from the item's seckill data and is then
     * replaced by each successful remind reply.
     */
    private boolean withRemind = false;
    /**
     * Paging cursor for recommendations, -1 until a page has arrived. requestRecommendData sends
     * it with a load-more request, and each reply overwrites it, falling back to -1 when the
     * server leaves it null.
     */
    private long recommendStartIndex = -1;
    private long recommendStartId = -1;

    /**
     * 滚动距离渐变控制
     */
    private int minAlphaDis;
    /**
     * Scroll distance in pixels at which the title bar becomes fully opaque. With minAlphaDis it
     * bounds the fade range, and both come from dimension resources in onCreate.
     */
    private int maxAlphaDis;
    /**
     * Last status-bar font mode that was applied. It is kept so
     * DWStatusBarUtils.setStatusFontColor runs only when the mode actually flips.
     */
    private boolean lightStatusBar = false;
    /**
     * Cached RGB parts of R.color.bg_card_item, filled on the first applyTitleAlpha call. The
     * value -1 marks "not read yet".
     */
    private int bgRed = -1;
    private int bgGreen = -1;
    private int bgBlue = -1;
    /**
     * Coupon choices passed in by the caller for add-on mode. buildAddOnData copies them into the
     * add-on request when they are present.
     */
    private MallCouponRequestData addOnCouponData;

    /**
     * Add-on bar id from the Intent, defaulting to 0. It is sent as the id of every add-on
     * request.
     */
    private Long addOnBarId;
    /**
     * isLiked follows the current collected state and is flipped on each successful like or unlike
     * reply. initialLiked holds the state the item loaded with; exitPage returns RESULT_OK only
     * when the two differ.
     */
    private boolean isLiked;
    private boolean initialLiked;

    /**
     * Row holders used for direct price and countdown updates while their rows are on screen.
     * Callers test them for null before use, and onDestroy clears them.
     */
    public MallGoodsDetailBeltHolder beltHolder;
    public MallDetailInfoHolder goodsHolder;
    public SeckItemHolder seckItemHolder;
    private MallAddOnBottomBar addOnBottomBar;
    private MallShareScreenShotHelper screenShotHelper;
    private BroadcastReceiver bgReceiver;
    /**
     * 是否为订单凑单模式
     */
    private boolean isAddOn;
    /**
     * Id of the order being topped up in add-on mode, -1 when absent. handleOrderRes picks the
     * returned order whose oid equals it.
     */
    private long addOnOrderId;
    /**
     * Post fee of the add-on order, taken from the latest add-on reply. onSettlementClick returns
     * RESULT_OK only when this is 0 or less.
     */
    private long postFee;
    /**
     * Model ids of goods added to the cart from this page. toCard passes them as a JSON list so
     * the cart screen can mark them.
     */
    private List<Long> cartModelIds;
    public MallGoodsDetailHelper mDetailHelper;
    private String style;

    /**
     * Listener for rows inside the coupon pop window. Both callbacks log with numIId set to itemId
     * and Type set to "1".
     */
    private PopCouponAdapter.OnItemViewClickListener couponPopClickListener = new PopCouponAdapter.OnItemViewClickListener() {
        @Override
        public void onEventClick(String url, String logTrack) {
            // An event row opens its URL and then closes the pop window, so the opened page is not
            // covered by it.
            openUrl(url);

            couponPopWindow.dismiss();

            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("numIId", String.valueOf(itemId));
            extMap.put("Type", String.valueOf(1));
            AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrack, extMap);
        }

        @Override
        public void onCouponClick(PopCouponItem item) {

            // The coupon is claimed only when the network is up; otherwise a tip is shown. The
            // Get_Coupon log is written in both cases, with a null log track when the row has no
            // detail item.
            if (!NetWorkUtils.networkIsAvailable(MallGoodsDetailActivity.this)) {
                DWCommonUtils.showTipInfo(MallGoodsDetailActivity.this, R.string.str_net_work_not_connect);
            } else {
                couponPopWindow.onCouponTicketClick(item);
            }

            String logTrack = null;
            if (item != null && item.detailItem != null) {
                logTrack = item.detailItem.getLogTrackInfo();
            }
            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("numIId", String.valueOf(itemId));
            extMap.put("Type", String.valueOf(1));
            AliAnalytics.logMallV3(getPageNameWithId(), "Get_Coupon",
                    logTrack, extMap);
        }
    };
    /**
     * Confirm handler of the SKU panel. It dispatches on skuAction, which the bottom-bar button
     * that opened the panel has set.
     */
    private GlobalSkuView.OnSkuItemClickListener onSkuItemClickListener = new GlobalSkuView.OnSkuItemClickListener() {
        @Override
        public void onSkuOnClick(MallItemModel itemModel, int count) {
            if (skuAction == 1) {
                skuView.toggleVisual(false);
                addToCart();
                skuAction = 0;
            } else if (skuAction == 2) {
                skuView.hideRightNow();
                buyNow();
                skuAction = 0;
            } else if (skuAction == 3) {
                skuView.hideRightNow();
                addAddOn();
            }
        }

        @Override
        public void onItemHeightTvClick(String qbb6Url) {
            onQbb6Click(qbb6Url);
            AliAnalytics.logMallV3(getPageNameWithId(), "Click_BabyTips", null, null);
        }
    };
    private MallGoodsDetailCouponPopWindow couponPopWindow;
    /**
     * Ids of the orders taking part in the add-on, decoded from a JSON extra in readIntentExtras.
     * It stays null when the extra is empty.
     */
    private ArrayList<Long> orderIdList;
    /**
     * Pay type from the Intent, -1 when absent. It is forwarded unchanged in the add-on request.
     */
    private int payType;
    /**
     * 库存/售卖状态，3 表示不可购买
     */
    private int quantityState;

    /**
     * Handler message that hides the settlement sheet. showSettlement schedules it 5000 ms after
     * each show, and hideSettlement cancels it.
     */
    protected static final int ANIM_HIDE = 2;
    /**
     * 更新秒杀信息，重新确定秒杀节点，刷新界面
     */
    protected static final int UPDATE_COUNT_DOWN = 3;
    /**
     * Handles a countdown tick while the sale may be running. When the end time is still ahead, it
     * marks PROCESSING, shows the end countdown, applies the sale prices and schedules the next
     * tick, then returns true. It returns false when there is no end time or the end has passed,
     * and handleMsg then treats the sale as over.
     */
    private boolean handleSeckillEndCountdown(Message msg) {
        long startTime = System.currentTimeMillis();
        MallSeckillData secData = (MallSeckillData) msg.obj;
        if (secData.getSeckillEnd() != null) {
            long endCountdown = MallMgr.getInstance().getCountdownTime(secData.getSeckillEnd().getTime());
            if (endCountdown > 0) {
                mSecKillState = SecKillState.PROCESSING;
                updateSeckItemCountdown(true, false, endCountdown, secData.getSeckillStart());
                updateSecKillButtons(mSecKillState, withRemind);
                // The selected SKU model's sale price takes priority. Without a selection, the
                // price range over all models is used, and the seckill price is the fallback.
                MallItemModel model = skuView.getSelectModel();
                if (model != null) {
                    if (skuView != null) {
                        skuView.updatePriceView(model.getSalePrice());
                    }
                    setPriceTexts(model.getPrice(), model.getSalePrice(), null, null);
                } else if (mItemData != null && mItemData.getSecData() != null) {
                    Long price = null;
                    long maxPice = MallUtils.getMaxPrice(mItemData.getModels());
                    long minSalePrice = MallUtils.getMinSalePrice(mItemData.getModels());
                    long maxSalePrice = MallUtils.getMaxSalePrice(mItemData.getModels());
                    price = maxPice < 0 ? mItemData.getPrice() : Long.valueOf(maxPice);
                    // A negative minimum or maximum means the models give no usable sale range. In
                    // that case the single seckill price (or -1 when missing) becomes the shown
                    // price, and the negative minimum is dropped as null.
                    if (minSalePrice < 0 || maxSalePrice < 0) {
                        maxSalePrice = mItemData.getSecData().getSecKillPrice() == null ? -1 : mItemData.getSecData().getSecKillPrice();
                    }
                    setPriceTexts(price, maxSalePrice < 0 ? null : maxSalePrice, minSalePrice < 0 ? null : minSalePrice, null);
                }
                updatePriceProTitle(mItemData, true);
                if (mSecKillState != SecKillState.END) {
                    // The time spent in this handler is subtracted from the next one-second delay.
                    // For example, 30 ms of work schedules the next tick after 970 ms, so the
                    // countdown keeps pace with the clock.
                    long duration = System.currentTimeMillis() - startTime;
                    scheduleCountDown(duration, (MallSeckillData) msg.obj);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a tick before the sale starts. While the start time is still ahead, it picks
     * NOT_START or IMMEDIATELLY_STATY, updates the buttons and the start countdown, schedules the
     * next tick and returns true; otherwise it returns false so handleMsg tries the end countdown.
     */
    private boolean handleSeckillStartCountdown(Message msg) {
        long startTime = System.currentTimeMillis();
        MallSeckillData secData = (MallSeckillData) msg.obj;
        if (secData.getSeckillStart() != null) {
            long startCountdown = MallMgr.getInstance().getCountdownTime(secData.getSeckillStart().getTime());
            if (startCountdown > 0) {
                // 180000 ms is three minutes. A start that close switches to IMMEDIATELLY_STATY
                // instead of NOT_START, so the bottom bar can show the imminent state.
                if (startCountdown <= 180000L) {
                    mSecKillState = SecKillState.IMMEDIATELLY_STATY;
                } else {
                    mSecKillState = SecKillState.NOT_START;
                }
                updateSecKillButtons(mSecKillState, withRemind);
                updateSeckItemCountdown(false, false, startCountdown, secData.getSeckillStart());
                if (mSecKillState != SecKillState.END) {
                    long duration = System.currentTimeMillis() - startTime;
                    scheduleCountDown(duration, (MallSeckillData) msg.obj);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Scroll callback of the list. dx is used as the first visible adapter position: it is passed
     * to the helper, bounds-checked against mItems and used as the start of the row scan. vDy is
     * the vertical scroll offset. At position 0 the title fades with the offset; at any later
     * position it is drawn fully opaque.
     */
    private void onContentScrolled(int dx, int dy, int vDy) {
        mDetailHelper.onScrolled(dx);
        if (dx < 1) {
            int yOffset = Math.abs(vDy);
            float alpha = 0.0f;
            if (yOffset >= minAlphaDis) {
                // Maps the offset linearly onto 0..1 between the two distances. For example, with
                // minAlphaDis 100, maxAlphaDis 300 and an offset of 200, alpha is
                // (200-100)/(300-100) = 0.5. The clamps cover offsets beyond maxAlphaDis.
                alpha = (float) (yOffset - minAlphaDis) / (maxAlphaDis - minAlphaDis);
                if (alpha > 1.0f) {
                    alpha = 1.0f;
                }
                if (alpha < 0.0f) {
                    alpha = 0.0f;
                }
            }

            final float finalAlpha = alpha;
            // The alpha change is posted to the list's queue, so it runs after this scroll
            // callback returns rather than inside it.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    setTitleAlpha(finalAlpha);
                }
            });
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    resetTitleAlpha();
                }
            });

        }

        if (CollectionUtils.isValidPosition(dx, mItems)) {
            BaseItem item = null;
            // Rows whose holder is not bound are skipped. If no row qualifies, item stays null and
            // selectTabForItem leaves the tab unchanged.
            for (int i = dx; i < mItems.size(); i++) {
                RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(i);
                if (vh == null) {
                    continue;
                }
                View view = vh.itemView;
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int top = location[1];
                // A row counts as current once its bottom edge lies below the status bar plus
                // title bar height, so rows hidden under the bar never select a tab.
                if (top + view.getHeight() > titleBarOffset) {
                    item = mItems.get(i);
                    break;
                }
            }
            selectTabForItem(item);
        }
    }

    private void setTitleAlpha(float alpha) {
        applyTitleAlpha(alpha);
    }

    private void resetTitleAlpha() {
        applyTitleAlpha(1);
    }

    /**
     * Turns a 0..1 fraction into a 0..255 alpha and applies it to the status-bar image, the title
     * background and the tab row. For example, 0.5 gives (int)127.5 = 127, which does not yet
     * switch the status font because that needs more than 127.
     */
    private void applyTitleAlpha(float alpha) {
        int titleAlpha = (int) (255 * alpha);
        updateStatusBarFont(titleAlpha);

        // The color parts are read once and reused for every later scroll frame.
        if (bgRed == -1 || bgGreen == -1 || bgBlue == -1) {
            int bgColor = getResources().getColor(R.color.bg_card_item);
            bgRed = Color.red(bgColor);
            bgGreen = Color.green(bgColor);
            bgBlue = Color.blue(bgColor);
        }
        titleBar.setBackgroundColor(Color.argb(titleAlpha, bgRed, bgGreen, bgBlue));

        updateTitleTab(alpha);
    }

    protected void updateTitleTab(float alpha) {
        tabParent.setAlpha(alpha);
    }

    /**
     * Acts only when the status-bar image view is visible. On API 23 and later the font mode
     * switches where the alpha crosses 127, and the utility is called only when the mode changes.
     */
    private void updateStatusBarFont(int titleAlpha) {
        if (topLollipopView != null && topLollipopView.getVisibility() == View.VISIBLE) {
            topLollipopView.setImageAlpha(titleAlpha);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean light = titleAlpha > 127 ? true : false;
                if (light != lightStatusBar) {
                    DWStatusBarUtils.setStatusFontColor(this, light);
                    lightStatusBar = light;
                }
            }
        }
    }

    /**
     * Builds the launch Intent with the id as a long extra under "mall_numiid", the form onCreate
     * reads first.
     */
    public static Intent getGoodsDetailIntent(Context context, long itemId) {
        Intent intent = new Intent(context, MallGoodsDetailActivity.class);
        intent.putExtra("mall_numiid", itemId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711935);

        Resources res = getResources();
        minAlphaDis = res.getDimensionPixelSize(R.dimen.mall_min_alpha_dis);
        maxAlphaDis = res.getDimensionPixelSize(R.dimen.mall_max_alpha_dis);
        Intent intent = getIntent();
        isAddOn = intent.getBooleanExtra("order_add_on", false);
        addOnOrderId = intent.getLongExtra("mall_order_id", -1L);

        // The id may arrive as a long or as a string under the same key. A missing or unparsable
        // string leaves itemId at 0, and the parse error is ignored.
        itemId = intent.getLongExtra("mall_numiid", 0);
        if (itemId == 0) {
            String itemIdStr = intent.getStringExtra("mall_numiid");
            try {
                itemId = Long.parseLong(itemIdStr);
            } catch (Exception e) {
            }
        }
        style = intent.getStringExtra("style");
        payType = intent.getIntExtra("mall_pay_type", -1);
        readIntentExtras(intent);

        setContentView(R.layout.activity_mall_goods_detail);
        //记录Item Id
        pageExtInfo.put("pageitemId", String.valueOf(itemId));
        // The order of these calls matters. initViews creates mItems and the adapter, which
        // initReceivers passes to MallGoodsDetailHelper; initSkuHolder and initBottomBar create
        // the panel and bars that replies update; and initReceivers sends the detail request last,
        // once everything its reply touches exists.
        initViews();
        initSkuHolder();
        initSettlementBar();
        initBottomBar();
        initReceivers();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/saleItem/detail/get", message -> {
            // The loading view is hidden only for the matching detail reply; handleItemDataRes
            // then binds the item or shows the empty state.
            if (ConfigCommonUtils.isRequestIdOk(itemRequestId, message)) {
                itemRequestId = 0;
                DWViewUtils.setViewGone(loadingView);
                handleItemDataRes(message);
            }
        });
        registerMessageReceiver("/mall/v5/order/addon/add", message -> {
            hideWaitingView();
            MallOrdersRes res = (MallOrdersRes) message.obj;
            if (isMessageOK(message)) {
                handleOrderRes(res);
            } else {
                showErrorMessage(message);
            }
        });
        registerMessageReceiver("/mall/v4/goods/count", message -> {
            //goods count;
            if (isMessageOK(message)) {
                MallGoodsCountRes res = (MallGoodsCountRes) message.obj;
                // A failed reply leaves the badge untouched. A missing body or count shows 0.
                int count = 0;
                if (res != null) {
                    Integer countTem = res.getCount();
                    if (countTem != null) count = countTem;
                }
                setCartCount(count);
            }
        });
        registerMessageReceiver("/mall/v4/goods/add", (message) -> {
            //add goods
            hideWaitingView();
            handleCartAdd(message);
        });
        registerMessageReceiver("/mall/user/like/item/add", (message) -> {
            hideWaitingView();
            handleLikeResult(message);
        });
        registerMessageReceiver("/mall/user/like/item/delete", (message) -> {
            hideWaitingView();
            handleLikeResult(message);
        });
        registerMessageReceiver("/share/tag/get", message -> {
            //处理分享打标结果
            if (ConfigCommonUtils.isRequestIdOk(mShareTagRequestId, message)) {
                mShareTagRequestId = 0;
                handleShareTagResult(message);
            }
        });
        registerMessageReceiver("/mall/sale/seckill/item/remind/set", (message -> {
            if (ConfigCommonUtils.isRequestIdOk(mRemindRequestId, message)) {
                mRemindRequestId = 0;
                handleRemindResult(message);
            }
        }));
        registerMessageReceiver("/mall/share/detail/get", (message) -> {
            screenShotHelper.registerMessageReceiver(message);

        });
        registerMessageReceiver("/mall/item/detail/img/get/v6", message -> {
            if (ConfigCommonUtils.isRequestIdOk(detailImgRequestId, message)) {
                detailImgRequestId = 0;
                handleDetailImgRes(message);
            }
        });
        // One path serves both the first page and load-more pages. handleRecommendResult tells
        // them apart by which stored request id matches.
        registerMessageReceiver("/mall/item/detail/recommend/get/v6", (message -> {
            handleRecommendResult(message);
        }));
    }

    /**
     * Wraps each non-null image info in a type-40 row and inserts them as one block at index. The
     * adapter is told the number actually inserted, which is 0 when every entry is null.
     */
    private void addDetailImgs(List<ItemImgInfo> imgs, int index) {
        List<BaseItem> imgItems = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            ItemImgInfo info = imgs.get(i);
            if (info != null) {
                MallGoodsDetailImgItem item = new MallGoodsDetailImgItem(40, info);
                imgItems.add(item);
            }
        }
        if (!imgItems.isEmpty()) {
            mItems.addAll(index, imgItems);
        }

        if (adapter != null) {
            adapter.notifyItemRangeInserted(index, imgItems.size());
        }
    }

    /**
     * Applies a freshly loaded item. It logs the page view, informs the helper, asks for the share
     * tag with from=false so the reply does not go on to community sharing, feeds the screenshot
     * helper, then stores mItemData and rebuilds sale state, SKU panel, bottom bar, list,
     * flash-sale state and collected state.
     */
    private void bindItemData(MallItemData itemData) {
        if (itemData == null) {
            return;
        }
        AliAnalytics.logMallV3(getPageNameWithId(), "pageView", itemData.getLogTrackInfo());
        if (mDetailHelper != null) {
            mDetailHelper.onItemDetailReturn(itemData);
        }
        //refresh share tag request
        mShareTagRequestId = ConfigMgr.getInstance().refreshShareTag(itemId, itemData.getSecret(), 1000, 1, false);
        //set share cell data
        screenShotHelper.setData(itemData);
        mItemData = itemData;
        // Sale state is derived before updateSeckillState, because the button update there reads
        // quantityState to decide whether buying is enabled.
        updateSaleState(mItemData.getSaleState());
        //init sku view
        skuView.init(mItemData);

        this.resetBottomBar();
        this.setSoldState(mItemData.getSaleTip());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (bottomBar != null) {
            bottomBar.updateComsumerServiceState(mItemData.getImUrl());
        }
        //更新秒杀状态
        updateSeckillState();

        //更新收藏状态
        boolean collected = mItemData.getIsLiked();
        // Both values start from the server's liked flag, so exitPage reports a change only after
        // the user toggles it here.
        isLiked = collected;
        initialLiked = collected;
        this.setCollected(collected);
        this.updateTopButtons();
    }

    /**
     * Shows the home and share buttons according to the item data and hides both before data
     * arrives. With both buttons shown, the tab row is laid out between the back and home buttons,
     * biased 0.7 toward the right; otherwise it is centered across the whole title bar.
     */
    private void updateTopButtons() {
        int buttonNum = 0;
        if (mItemData == null) {
            DWViewUtils.setViewGone(homeView);
            DWViewUtils.setViewGone(shareView);
        } else {
            Boolean showHome = mItemData.getShowHomeButton();
            if (showHome != null && showHome) {
                DWViewUtils.setViewVisible(homeView);
                buttonNum++;
            } else {
                DWViewUtils.setViewGone(homeView);
            }
            String shareUrl = mItemData.getShareUrl();
            if (!TextUtils.isEmpty(shareUrl)) {
                DWViewUtils.setViewVisible(shareView);
                buttonNum++;
            } else {
                DWViewUtils.setViewGone(shareView);
            }
        }
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        if (buttonNum == 2) {
            lp.startToEnd = backView.getId();
            lp.endToStart = homeView.getId();
            lp.horizontalBias = 0.7f;
        } else {
            lp.startToStart = titleBar.getId();
            lp.endToEnd = titleBar.getId();
            lp.horizontalBias = 0.5f;
        }
        tabParent.setLayoutParams(lp);
    }

    /**
     * Removes the last type-63 row, the one appended after a recommend page that allows loading
     * more. The scan runs from the end and stops at the first match.
     */
    private void removeLoadingItem() {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 63) {
                    mItems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns -1 for a null date, otherwise MallMgr's countdown for that instant. Callers treat a
     * positive result as "still ahead".
     */
    private long countdownMillis(Date startDate) {
        if (startDate == null) {
            return -1;
        }
        long start = startDate.getTime();
        return MallMgr.getInstance().getCountdownTime(start);
    }

    /**
     * initTopBar must run before updateTopButtons, which lays out against the home, share and back
     * views it finds.
     */
    private void initViews() {
        initRecycler();
        initTopBar();
        updateTopButtons();
        loadingView = findViewById(R.id.loading_progress);
        emptyView = findViewById(R.id.empty);
        soldStateView = findViewById(R.id.tv_sold_state);
        topImgView = findViewById(R.id.top_iv);
        // Back-to-top logs the current tab as Back_Top, then scrolls to the goods tab with logging
        // off, so no extra Click_Switch entry is written.
        topImgView.setOnClickListener(v -> {
            //log
            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("Type", getTabLogName(currentTab));
            AliAnalytics.logMallV3(getPageNameWithId(), "Back_Top", null, extMap);
            //跳转顶部
            this.scrollToTab(TAB_GOODS, false);
        });
    }

    /**
     * Sets up the normal bottom bar and the add-on bar. Only one is visible: add-on mode shows the
     * add-on bar with the "addon" pay text, and otherwise the normal bar is shown.
     */
    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setOnMultBottomBarClickListener(this);
        bottomBar.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.mall_mult_bottombar_height));
        MonitorTextView cardBtn = findViewById(R.id.tv_add_card1);
        MonitorTextView buyBtn = findViewById(R.id.tv_buy1);
        cardBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.4f);
        buyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.4f);

        addOnBottomBar = findViewById(R.id.view_mall_addon_bottom_bar);
        if (isAddOn) {
            DWViewUtils.setViewGone(bottomBar);
            DWViewUtils.setViewVisible(addOnBottomBar);
            addOnBottomBar.setPayBtnText(R.string.addon);
            addOnBottomBar.setOnPayBtnClickListener(v -> onAddOnPayClick(v));
            // Add-on bar data is handed over through MallMgr and cleared right after it is read,
            // so it is consumed once, by this page.
            SaleCartAddOnRes res = MallMgr.getInstance().getTempAddonBarInfo();
            MallMgr.getInstance().setTempAddonBarInfo(null);
            bindAddOnBar(res);
        } else {
            DWViewUtils.setViewGone(addOnBottomBar);
            DWViewUtils.setViewVisible(bottomBar);
        }
    }

    /**
     * Add-on pay opens the SKU panel in add-on mode; the request itself is sent from the panel's
     * confirm in addAddOn.
     */
    private void onAddOnPayClick(View v) {
        setAddOnMode();
        skuView.toggleVisual(true);
    }

    /**
     * Creates mItems and the adapter and wires list callbacks. mItems starts empty here and is
     * filled by the helper and by the image and recommend replies.
     */
    private void initRecycler() {
        mRecyclerView = findViewById(R.id.mall_goods_detail_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        //禁止item变化动画
        mRecyclerView.setItemAnimator(null);
        mItems = new ArrayList<>();
        adapter = new MallGoodsDetailAdapter(mRecyclerView, mItems, this, itemId);
        adapter.setListener(new MallGoodsDetailAdapter.OnGoodsDetailItemViewClickListener() {
            @Override
            public void onCouponClick(int type) {
                onCouponEntryClick(type);
            }

            @Override
            public void onNetErrorClick(int itemType) {
                // Retry taps on empty placeholder rows re-send the request that fills them: type
                // 41 retries the detail images, type 61 retries the first recommend page.
                if (itemType == 41) {
                    requestDetailImg();
                } else if (itemType == 61) {
                    requestRecommendData(false);
                }
            }
        });
        adapter.setOnBaseInfoListener(new MallGoodsDetailBaseInfoHolder.OnBaseInfoListener() {
            @Override
            public void onSaleInfoClick(String url, String logTrack) {
                HashMap<String, String> extMap = new HashMap<>();
                extMap.put("numIId", String.valueOf(itemId));
                AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrack, extMap);
                openUrl(url);
            }

            @Override
            public void onTrailClick(String url) {
                openUrl(url);
            }
        });
        adapter.setCommentClickListener(new CommentListHolder.OnCommentClickListener() {
            @Override
            public void onCommentClick() {
                Intent intent = new Intent(MallGoodsDetailActivity.this, MallMommyBuyCommentListActivity.class);
                intent.putExtra("item_id", itemId);
                intent.putExtra("activity_type", 2);
                startActivity(intent);
            }

            @Override
            public void onCommentThumbClick(MallMommyBuyCommentItem item) {
                // Only files with gson data become viewer entries. The viewer opens at index 0,
                // and a failure to build the router Intent is caught and printed.
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    ArrayList<LargeViewParam> params = new ArrayList<>(item.fileItemList.size());
                    for (FileItem fileData : item.fileItemList) {
                        if (fileData == null || TextUtils.isEmpty(fileData.gsonData)) {
                            continue;
                        }
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = fileData.gsonData;
                        params.add(param);
                    }

                    try {
                        Intent intent = QbbRouter.with(MallGoodsDetailActivity.this).build("qbb6url://app/largeView/base").forIntent();
                        LargeViewParams viewParam = new LargeViewParams(params);
                        intent.putExtra("extra_large_view_params", viewParam);
                        intent.putExtra("position", 0);
                        MallGoodsDetailActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Reaching the bottom of the list requests the next recommend page; pulling at the top
        // does nothing.
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                requestRecommendData(true);
            }

            @Override
            public void onUpMore() {

            }
        });
        mRecyclerView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int dx, int dy, int vDy) {
                onContentScrolled(dx, dy, vDy);
            }

            @Override
            public void onIdea() {
            }
        });
        mRecyclerView.setItemClickListener((holder, pos) -> {
            onItemClick(holder, pos);
        });
    }

    private void onItemClick(BaseRecyclerHolder holder, int pos) {
        handleItemClick(holder, pos);
    }

    /**
     * Registers the local receiver that shows or hides the SKU panel's background, creates the
     * share screenshot helper and the detail helper, then asks for the cart count and the item
     * detail.
     */
    private void initReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.btime.mall_activity_show_bg");
        filter.addAction("com.btime.mall_activity_dismiss_bg");
        bgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The two actions only toggle the panel background view, and skuView is checked
                // for null first.
                if ("com.btime.mall_activity_show_bg".equals(intent.getAction())) {
                    if (skuView != null) {
                        DWViewUtils.setViewVisible(skuView.getBg());
                    }
                } else if ("com.btime.mall_activity_dismiss_bg".equals(intent.getAction())) {
                    if (skuView != null) {
                        DWViewUtils.setViewGone(skuView.getBg());
                    }
                }
            }
        };
        screenShotHelper = new MallShareScreenShotHelper(this);
        screenShotHelper.setOnShareListener(new MallShareScreenShotHelper.OnShareListener() {
            @Override
            public void posterBeforeShare() {
                showBTWaittingView();
            }

            @Override
            public void posterPrepareShare(Bitmap bmp) {
                hideBTWaittingView();
                shareHelper.sendWebPageMessageToMoment(bmp);
            }

            // When the poster cannot be produced, sharing falls back to a WeChat web-page message
            // built from the share title, description, image and URL.
            @Override
            public void posterShareError() {
                hideBTWaittingView();
                if (shareHelper == null) {
                    return;
                }
                String title = getShareTitle();
                String des = getShareDes();
                String image = getShareImage();
                String url = getShareUrl();
                shareHelper.sendWebPageMessageToWX(title, des, image, url, 1);
            }
        });
        // The helper receives the list created in initRecycler, so initRecycler must have run
        // before this line.
        mDetailHelper = new MallGoodsDetailHelper(this, mItems);
        DWBroadcastMgr.getInstance().registerLocalReceiver(bgReceiver, filter);
        MallMgr.getInstance().requestGoodsCount();
        itemRequestId = MallMgr.getInstance().refreshItemDetail(itemId, 2, isAddOn, style);

    }

    /**
     * The pop window is built on first use with the item cells known at that moment, then reused
     * on later opens. Its click listener is re-set on each open, and any playing mall video is
     * stopped.
     */
    private void showCouponPop() {
        if (couponPopWindow == null) {
            couponPopWindow = new MallGoodsDetailCouponPopWindow(mRecyclerView, itemId, mItemData == null ? null : mItemData.getCells(), getPageNameWithId());
        }

        couponPopWindow.setOnItemClickListener(couponPopClickListener);
        couponPopWindow.show();
        //停止视频
        DWMessageLoopMgr.getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    private void onCouponEntryClick(int type) {
        showCouponPop();
        // Entry type 1 logs as "coupon", 2 as "marketing", and any other value as "look".
        String itemType = type == 1 ? "coupon" : type == 2 ? "marketing" : "look";
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("itemType", itemType);
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", null, extMap);
    }

    /**
     * Sets up the status and title bars and the four tabs, then starts with a transparent title
     * and the goods tab selected.
     */
    private void initTopBar() {
        topLollipopView = findViewById(R.id.top_lollipop);
        DWStatusBarUtils.layoutLollipopImg(topLollipopView);

        // titleBarOffset is used as the top offset for every tab scroll and as the line that
        // decides the current row in onContentScrolled.
        titleBarOffset = 0;

        titleBarOffset += BTScreenUtils.getStatusBarHeight(this);
        titleBar = findViewById(R.id.mall_title_bar);
        titleBarOffset += getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);

        tabParent = findViewById(R.id.tab_parent);
        ViewUtils.setOnTouchListenerReturnTrue(tabParent);
        backView = findViewById(R.id.mall_detail_back);
        backView.setOnClickListener(v -> onBackClick(v));
        homeView = findViewById(R.id.mall_detail_home);
        homeView.setOnClickListener(v -> onHomeClick(v));
        shareView = findViewById(R.id.mall_detail_share);
        shareView.setOnClickListener(v -> onShareClick(v));

        tabViews = new SparseArray<>();

        MallGoodsDetailTabItemView tabGoods = findViewById(R.id.tab_01);
        tabGoods.setTitle(getString(R.string.str_mall_goods_detail_tab_goods));
        MallGoodsDetailTabItemView tabComments = findViewById(R.id.tab_02);
        tabComments.setTitle(getString(R.string.str_mall_goods_detail_tab_comment));
        MallGoodsDetailTabItemView tabDetail = findViewById(R.id.tab_03);
        tabDetail.setTitle(getString(R.string.str_mall_goods_detail_tab_detail));
        MallGoodsDetailTabItemView tabRecommend = findViewById(R.id.tab_04);
        tabRecommend.setTitle(getString(R.string.str_mall_goods_detail_tab_recommend));

        tabViews.put(TAB_GOODS, tabGoods);
        tabViews.put(TAB_COMMENT, tabComments);
        tabViews.put(TAB_DETAIL, tabDetail);
        tabViews.put(TAB_RECOMMEND, tabRecommend);
        // Each listener captures its own key, so a tap scrolls to that tab and logs it.
        for (int i = 0; i < tabViews.size(); i++) {
            int id = tabViews.keyAt(i);
            tabViews.get(id).setOnClickListener(v -> onTabClick(id, v));
        }
        applyTitleAlpha(0);
        selectTab(TAB_GOODS);
    }

    private void onBackClick(View v) {
        exitPage();
    }

    /**
     * Opens the app's main screen on a fixed tab, with flags that reuse an existing instance
     * instead of stacking a new one.
     */
    private void onHomeClick(View v) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click_Home", null);
        Intent intent = QbbRouter.with(this).build("qbb6url://app/main").forIntent();
        intent.putExtra("life_tab_type", 0);
        intent.putExtra("main_tab_index", 6);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    private void onShareClick(View v) {
        //trigger showShareBar.
        showShareBar();
        DWMessageLoopMgr.getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    private void onTabClick(int id, View v) {
        scrollToTab(id, true);
    }

    /**
     * Stopping the running scroll first keeps a fling from carrying the list past the target. The
     * tab is selected right away, and later scroll callbacks may reselect it from the row that
     * ends up under the title.
     */
    private void scrollToTab(int tab, boolean log) {
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
        selectTab(tab);
        //perform scroll
        scrollToTabPosition(tab);
        if (log) {
            //record click switch.
            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("Type", getTabLogName(tab));
            AliAnalytics.logMallV3(getPageNameWithId(), "Click_Switch", null, extMap);
        }
    }

    /**
     * Maps a tab to its log label; an unknown tab gives an empty string.
     */
    private String getTabLogName(int tab) {
        String name = "";
        switch (tab) {
            case TAB_GOODS:
                name = "Product";
                break;
            case TAB_COMMENT:
                name = "Comment";
                break;
            case TAB_DETAIL:
                name = "Details";
                break;
            case TAB_RECOMMEND:
                name = "Recommend";
                break;

        }
        return name;
    }

    /**
     * Picks the tab from the row's type using the helper's comment, detail and recommend type
     * lists. A type-80 divider uses its own belongModule, and any other type falls back to the
     * goods tab.
     */
    private void selectTabForItem(BaseItem item) {
        if (item == null) {
            return;
        }
        int type = item.itemType;
        if (mDetailHelper.COMMENT_TYPE_LIST.contains(type)) {
            selectTab(TAB_COMMENT);
        } else if (mDetailHelper.DETAIL_TYPE_LIST.contains(type)) {
            selectTab(TAB_DETAIL);
        } else if (mDetailHelper.RECOMMEND_TYPE_LIST.contains(type)) {
            selectTab(TAB_RECOMMEND);
        } else if (type == 80) {
            selectTabByDivItem(item);
        } else {
            selectTab(TAB_GOODS);
        }
    }

    /**
     * Marks only the matching tab view as selected. The back-to-top button is hidden on the goods
     * and comment tabs and shown on the detail and recommend tabs.
     */
    private void selectTab(int tab) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                int id = tabViews.keyAt(i);
                MallGoodsDetailTabItemView view = tabViews.get(id);
                if (id == tab) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
        currentTab = tab;
        if (tab == TAB_GOODS || tab == TAB_COMMENT) {
            DWViewUtils.setViewGone(topImgView);
        } else {
            DWViewUtils.setViewVisible(topImgView);
        }
    }

    private void selectTabByDivItem(BaseItem item) {
        if (item instanceof MallGoodsDetailDivItem) {
            MallGoodsDetailDivItem divItem = (MallGoodsDetailDivItem) item;
            selectTab(divItem.belongModule);
        }
    }

    /**
     * The goods tab scrolls to the first type-1 row. The other tabs prefer a divider row for their
     * module and fall back to their first content row.
     */
    private void scrollToTabPosition(int tab) {
        switch (tab) {
            case TAB_GOODS:
                scrollToItemType(1);
                break;
            case TAB_COMMENT:
                scrollToCommentTab();
                break;
            case TAB_DETAIL:
                scrollToDetailTab();
                break;
            case TAB_RECOMMEND:
                scrollToRecommendTab();
                break;
        }
    }

    /**
     * Falls back to the first type-20 row when no comment divider exists.
     */
    private void scrollToCommentTab() {
        if (scrollToDivModule(TAB_COMMENT)) {
            return;
        }
        scrollToItemType(20);
    }

    /**
     * Falls back to the first detail image (type 40) or the detail placeholder (type 41),
     * whichever comes first in the list.
     */
    private void scrollToDetailTab() {
        if (mItems != null && !mItems.isEmpty()) {
            if (scrollToDivModule(TAB_DETAIL)) {
                return;
            }
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 40 || item.itemType == 41) {
                    if (mRecyclerView != null) {
                        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        if (manager != null) {
                            manager.scrollToPositionWithOffset(i, titleBarOffset);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Falls back to the first recommend header (type 62) or the recommend placeholder (type 61).
     */
    private void scrollToRecommendTab() {
        if (mItems != null && !mItems.isEmpty()) {
            if (scrollToDivModule(TAB_RECOMMEND)) {
                return;
            }
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 62 || item.itemType == 61) {
                    if (mRecyclerView != null) {
                        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        if (manager != null) {
                            manager.scrollToPositionWithOffset(i, titleBarOffset);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Scrolls so the first divider of the given module sits just below the title bar. It returns
     * true as soon as such a divider exists, even if no layout manager is available, so callers
     * skip their fallback search.
     */
    private boolean scrollToDivModule(int module) {
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item instanceof MallGoodsDetailDivItem) {
                MallGoodsDetailDivItem divItem = (MallGoodsDetailDivItem) item;
                if (divItem.belongModule == module) {
                    if (mRecyclerView != null) {
                        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        if (manager != null) {

                            manager.scrollToPositionWithOffset(i, titleBarOffset);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scrolls to the first row of the given type, offset by the title bar height; it does nothing
     * when no such row exists.
     */
    private void scrollToItemType(int itemType) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == itemType) {
                if (mRecyclerView != null) {
                    LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if (manager != null) {
                        manager.scrollToPositionWithOffset(i, titleBarOffset);
                    }
                }
                break;
            }
        }
    }

    /**
     * Creates the SKU panel once and attaches touch, confirm and property-change callbacks; later
     * calls keep the existing panel.
     */
    protected void initSkuHolder() {
        if (skuView == null) {
            skuView = new GlobalSkuView(this);
            skuView.setOnSkuItemTouchListener(() -> onSkuTouch());
            skuView.setOnSkuItemClickListener(onSkuItemClickListener);
            skuView.setOnAddPropListener(count -> onAddProp(count));
        }
    }

    private void onSkuTouch() {
        // Touching the panel closes the share bar, so the two do not stay open together.
        hideShareBar();
    }

    /**
     * The panel reports a change code. 1 recomputes item-level prices and, before the start, the
     * seckill row price; 2 restores prices from the item data; 3 shows the selected model's
     * prices. Any other code does nothing.
     */
    private void onAddProp(int count) {
        if (count == 1) {
            updateSeckillPrices();
        } else if (count == 2) {
            refreshPriceFromItem();
        } else if (count == 3) {
            updatePriceForModel(skuView.getSelectModel());
        }
    }

    /**
     * Adds the selected SKU to the cart. A count of 0 or less shows a selection tip, and no
     * selected model or model id sends model id 0. If the helper cannot build the goods, it stops
     * without a message.
     */
    private void addToCart() {
        int num = skuView.getSelectCount();
        if (num <= 0) {
            DWCommonUtils.showTipInfo(MallGoodsDetailActivity.this, R.string.str_good_seclet_error);
            return;
        }
        long numIId = V.tl(mItemData.getNumIId());
        long modelId = 0;
        if (skuView.getSelectModel() != null && skuView.getSelectModel().getMid() != null) {
            modelId = skuView.getSelectModel().getMid();
        }

        MallGoods msg = mDetailHelper.makeGoods(num, numIId, modelId);
        if (msg == null) return;
        showBTWaittingView(false);
        MallMgr.getInstance().requestAddGoodToCard(msg, false);
    }

    /**
     * Checks out the selected SKU directly, sending model id 0 when no model or model id is
     * selected.
     */
    private void buyNow() {
        toOrder(skuView.getSelectCount(), V.tl(mItemData.getNumIId()), skuView.getSelectModel() == null ? 0 : (skuView.getSelectModel().getMid() == null ? 0 : skuView.getSelectModel().getMid()));
    }

    /**
     * Wraps one goods entry in a single order for the current user, with num set to the list size
     * (1). The helper returning null stops the flow.
     */
    private void toOrder(int num, long GNumIId, long modelId) {
        MallGoods msg = mDetailHelper.makeGoods(num, GNumIId, modelId);
        if (msg != null) {
            ArrayList<MallOrder> orders = new ArrayList<>();
            List<MallGoods> goodsList = new ArrayList<>();
            goodsList.add(msg);
            MallOrder order = new MallOrder();
            order.setGoodsList(goodsList);
            order.setUid(UserDataMgr.getInstance().getUID());
            order.setNum(goodsList.size());
            orders.add(order);
            // tmpOrderList is cleared first, so a list from an earlier purchase attempt is not
            // reused.
            tmpOrderList = null;
            if (!orders.isEmpty()) {
                MallOrderList orderList = new MallOrderList();
                orderList.setList(orders);
                // An item with a positive purchase limit goes through checkLimit with the list
                // saved in tmpOrderList, instead of opening order confirmation here.
                if (mItemData != null && mItemData.getNumIId() != null && mItemData.getNumIId() == GNumIId &&
                        mItemData.getLimitCount() != null && mItemData.getLimitCount() > 0) {
                    tmpOrderList = orderList;
                    checkLimit(GNumIId, num);
                    return;
                } else {
                    //标记秒杀下单
                    if (mItemData != null && mItemData.getSecData() != null) {
                        // A checkout of a flash-sale item is flagged in MallMgr before order
                        // confirmation opens.
                        MallMgr.getInstance().setSecKillAddOrder(true);
                    }
                    toMallOrderConfirmActivity(orderList);
                }
            } else {
                DWCommonUtils.showTipInfo(this, R.string.str_mall_goods_card_no_select_tip);
            }
        }
    }

    /**
     * Sends the selected SKU to be added to the existing order. makeGoods serves only as a gate
     * here: a null result stops the request, while the request body itself comes from
     * buildAddOnData.
     */
    private void addAddOn() {
        int num = skuView.getSelectCount();
        if (num <= 0) {
            DWCommonUtils.showTipInfo(this, R.string.str_good_seclet_error);
            return;
        }
        long GNumIId = V.tl(mItemData.getNumIId());
        long modelId = skuView.getSelectModel() == null ? 0 : (skuView.getSelectModel().getMid() == null ? 0 : skuView.getSelectModel().getMid());
        MallGoods msg = mDetailHelper.makeGoods(num, GNumIId, modelId);
        if (msg == null) return;
        showBTWaittingView(false);
        MallMgr.getInstance().requestAddAddonToOrder(buildAddOnData(num, modelId, GNumIId));
    }

    /**
     * Builds the add-on request from the SKU, the add-on bar id, the target order id, the order id
     * list and the pay type. The coupon fields are copied only when coupon data was passed in
     * through the Intent.
     */
    private MallOrderAddOnData buildAddOnData(Integer num, Long modelId, Long GNumIId) {
        MallOrderAddOnData addOnData = new MallOrderAddOnData();
        GoodsAddReqDTO goods = new GoodsAddReqDTO();
        goods.setModelId(modelId);
        goods.setNum(num);
        goods.setNumIId(GNumIId);

        addOnData.setId(addOnBarId);
        if (addOnCouponData != null) {
            addOnData.setAllowMultiCoupon(addOnCouponData.getAllowMultiCoupon());
            addOnData.setSelectedCouponIds(addOnCouponData.getSelectedCouponIds());
            addOnData.setUseAllowance(addOnCouponData.getUseAllowance());
            addOnData.setCoupon(addOnCouponData.getCouponData());
        }
        addOnData.setAddOnOid(addOnOrderId);
        addOnData.setGoods(goods);
        addOnData.setOidList(orderIdList);
        addOnData.setPayType(payType);
        return addOnData;
    }

    /**
     * Refreshes item-level prices first, then, while the flash sale has not started, shows the
     * pre-sale price on the seckill row. A missing model sale range falls back to the single
     * seckill price.
     */
    private void updateSeckillPrices() {
        updatePriceFromItem();
        if (seckItemHolder != null && mItemData != null) {
            MallSeckillData secData = mItemData.getSecData();
            if (secData != null && secData.getSeckillStart() != null) {
                long miniSalePrice = MallUtils.getMinSalePrice(mItemData.getModels());
                long maxSalePrice = MallUtils.getMaxSalePrice(mItemData.getModels());
                if (miniSalePrice < 0 || maxSalePrice < 0) {
                    maxSalePrice = secData.getSecKillPrice() == null ? -1 : secData.getSecKillPrice();
                }
                long startCountdown = MallMgr.getInstance().getCountdownTime(secData.getSeckillStart().getTime());
                // Once the start has passed, the seckill row keeps its current price; the
                // countdown ticks take over from there.
                if (startCountdown <= 0) {
                    return;
                }
                setSeckItemPrice(secData.getSecKillPrice(), miniSalePrice, maxSalePrice);
            }
        }
    }

    /**
     * Shows the item's own prices. During a flash sale it shows the seckill price, or pricePro
     * when that is null; otherwise it shows pricePro together with the sale start time.
     */
    private void refreshPriceFromItem() {
        if (mItemData == null)
            return;
        boolean isSecKilling = MallUtils.isSecKilling(mItemData.getSecData());
        Long priceModel = null;
        if (mItemData.getSecData() != null) {
            priceModel = mItemData.getSecData().getSecKillPrice();
            if (priceModel == null) {
                priceModel = mItemData.getPricePro();
            }
        }
        Date seckillStartTime = null;
        if (mItemData.getSecData() != null) {
            seckillStartTime = mItemData.getSecData().getSeckillStart();
        }
        setPriceTexts(mItemData.getPrice(), isSecKilling ? priceModel : mItemData.getPricePro(),
                null, seckillStartTime);
    }

    /**
     * Shows the selected model's prices, using the sale price during the sale and pricePro outside
     * it. Before the start, the seckill row also shows the model's sale price.
     */
    private void updatePriceForModel(MallItemModel selectModel) {
        if (selectModel == null) {
            return;
        }
        if (MallUtils.isSecKilling(mItemData.getSecData())) {
            setPriceTexts(selectModel.getPrice(), selectModel.getSalePrice(), null, null);
        } else {
            Date startTime = null;
            if (mItemData != null && mItemData.getSecData() != null) {
                startTime = mItemData.getSecData().getSeckillStart();
            }
            setPriceTexts(selectModel.getPrice(), selectModel.getPricePro(), null, startTime);
        }
        if (seckItemHolder != null && mItemData != null) {
            MallSeckillData secData = mItemData.getSecData();
            if (secData != null && secData.getSeckillStart() != null) {
                long startCountdown = MallMgr.getInstance().getCountdownTime(secData.getSeckillStart().getTime());
                if (startCountdown <= 0) {
                    return;
                }
                setSeckItemPrice(selectModel.getSalePrice(), null, null);
            }
        }
    }

    /**
     * Shows price ranges across all SKU models. A negative maximum price falls back to the item
     * price; for example, no usable models with an item price of 5900 shows 5900 as the top
     * figure. During a sale the sale-price range is used, otherwise the pricePro range.
     */
    private void updatePriceFromItem() {
        if (mItemData == null) {
            return;
        }
        boolean isSecKilling = MallUtils.isSecKilling(mItemData.getSecData());
        long maxPrice = MallUtils.getMaxPrice(mItemData.getModels());
        Long priceModel = maxPrice < 0 ? mItemData.getPrice() : Long.valueOf(maxPrice);
        if (isSecKilling) {
            long miniSalePrice = MallUtils.getMinSalePrice(mItemData.getModels());
            long maxSalePrice = MallUtils.getMaxSalePrice(mItemData.getModels());
            if (mItemData.getSecData() != null && (miniSalePrice < 0 || maxSalePrice < 0)) {
                maxSalePrice = mItemData.getSecData().getSecKillPrice() == null ? -1 : mItemData.getSecData().getSecKillPrice();
            }
            setPriceTexts(priceModel, maxSalePrice < 0 ? null : maxSalePrice,
                    miniSalePrice < 0 ? null : miniSalePrice, null);
        } else {
            long miniPricePro = MallUtils.getMinPricePro(mItemData.getModels());
            long maxPricePro = MallUtils.getMaxPricePro(mItemData.getModels());
            // A negative end of the range means no range. The item's pricePro is then shown alone
            // and the minimum is dropped.
            if (miniPricePro < 0 || maxPricePro < 0) {
                maxPricePro = mItemData.getPricePro() != null ? mItemData.getPricePro() : -1;
            }
            Date seckillStartTime = null;
            if (mItemData != null && mItemData.getSecData() != null) {
                seckillStartTime = mItemData.getSecData().getSeckillStart();
            }
            setPriceTexts(priceModel, maxPricePro < 0 ? null : maxPricePro,
                    miniPricePro < 0 ? null : miniPricePro, seckillStartTime);
        }
    }

    /**
     * Writes formatted prices into the goods-info row and the belt row, then pushes them to the
     * bound holders so visible rows change without an adapter refresh. Index 0 of
     * MallUtils.setPrice's result is stored as priceProStr and index 1 as oriPriceStr.
     */
    private void setPriceTexts(Long priceMax, Long priceMin, Long miniPrice, Date seckillStartTime) {
        if (ArrayUtils.isEmpty(mItems)) {
            return;
        }
        MallDetailGoodsInfoItem goodsInfoItem = null;
        MallDetailBeltItem detailBeltItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item instanceof MallDetailGoodsInfoItem) {
                goodsInfoItem = (MallDetailGoodsInfoItem) item;
                String[] prices = MallUtils.setPrice(this, true, priceMax, priceMin, miniPrice);
                String max = prices[0];
                String min = prices[1];
                goodsInfoItem.priceProStr = max;
                goodsInfoItem.oriPriceStr = min;
                // A null start time keeps the start already stored on the row.
                if (seckillStartTime != null) {
                    goodsInfoItem.seckillStart = seckillStartTime;
                }
            } else if (item instanceof MallDetailBeltItem) {
                detailBeltItem = (MallDetailBeltItem) item;
                // The belt row gets its own computation, because before a sale it shows the sale
                // prices instead of the given range.
                updateBeltItemPrice(detailBeltItem, priceMax, priceMin, miniPrice, seckillStartTime);
            }
        }
        if (goodsHolder != null && goodsInfoItem != null) {
            goodsHolder.setPrice(goodsInfoItem.priceProStr, goodsInfoItem.oriPriceStr, seckillStartTime);
        }

        if (beltHolder != null && detailBeltItem != null) {
            beltHolder.setPrice(detailBeltItem.priceProStr, detailBeltItem.oriPriceStr, seckillStartTime);
        }
    }

    /**
     * Puts the normal bottom bar back to its default detail type and button states, and shows the
     * cart count saved in MallSp until a fresh count arrives.
     */
    private void resetBottomBar() {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateDetailType(1);
        bottomBar.updateBuyBtn(false);
        bottomBar.updateCustomType(-1);
        setCartCount(MallSp.getInstance().getMallCartCount());
    }

    protected void updateItemState(boolean level, SecKillState stateId, boolean withRemind) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateItemState(level, stateId, withRemind);
    }

    private void setCollected(boolean collected) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateCollectionView(collected);
    }

    /**
     * Loads the show and hide animations and wires the settlement sheet. In add-on mode its first
     * bar shows the add-on success text instead of the default.
     */
    private void initSettlementBar() {
        showAnim = AnimationUtils.loadAnimation(this, R.anim.window_show_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.window_hide_anim);
        settlementView = (MallDetailSettlementSheetView) findViewById(R.id.settlement_bar);
        if (isAddOn) {
            settlementView.updateV1Bar(R.string.str_add_on_success);
        }
        settlementView.setV1BarClickListener(v -> onSettlementClick(v));
        settlementView.setV2BarClickListener((tip, logTrack) -> onSettlementTipClick(tip, logTrack));
    }

    /**
     * In add-on mode the page closes, returning RESULT_OK only when the order's post fee is 0 or
     * less. Otherwise the sheet hides and the cart opens.
     */
    private void onSettlementClick(View v) {
        if (isAddOn) {
            if (postFee <= 0) {
                setResult(RESULT_OK);
            }
            finish();
        } else {
            hideSettlement();
            toCard();
        }
    }

    /**
     * A tip link is opened only when it is non-empty, but the click is logged either way.
     */
    private void onSettlementTipClick(String tip, String logTrack) {
        if (!TextUtils.isEmpty(tip)) {
            onQbb6Click(tip);
        }
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrack);
    }


    /**
     * Updates the seckill holder and the seckill row model together, so a rebind shows the same
     * price. Callers make sure seckItemHolder is not null first.
     */
    private void setSeckItemPrice(Long priceMax, Long priceMin, Long miniPrice) {
        seckItemHolder.setPrice(priceMax, priceMin, miniPrice);
        setSecKillItemPrices(priceMax, priceMin, miniPrice);
    }

    /**
     * An empty message hides the sold-state label.
     */
    private void setSoldState(String msg) {
        if (soldStateView != null) {
            if (!TextUtils.isEmpty(msg)) {
                soldStateView.setText(msg);
                soldStateView.setVisibility(View.VISIBLE);
            } else {
                soldStateView.setVisibility(View.GONE);
            }
        }
    }

    private void setCartCount(int count) {
        if (bottomBar != null) {
            bottomBar.updateCardTip(count);
        }
    }

    /**
     * Uses the server's error text when present, and otherwise a generic message chosen from the
     * error code in arg1.
     */
    private void showErrorMessage(Message msg) {
        String errorInfo = getErrorInfo(msg);
        if (TextUtils.isEmpty(errorInfo)) {
            ConfigCommonUtils.showError(this, msg.arg1);
        } else {
            DWCommonUtils.showTipInfo(this, errorInfo, 0);
        }
    }

    /**
     * URLs that BTUrl can parse open in-app through loadBTUrl; any other non-empty URL opens in
     * the web help page. An empty URL does nothing.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(url, null, 1, getPageName());
            } else {
                try {
                    Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                    intent.putExtra("webview_url", url);
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the add-on bar's amount (0 when missing) and joins prefix, delivery and suffix texts,
     * colouring the delivery part.
     */
    private void bindAddOnBar(SaleCartAddOnRes res) {
        if (res != null && addOnBottomBar != null) {
            long amount = res.getAmount() == null ? 0 : res.getAmount();
            addOnBottomBar.setPriceText(amount);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String prefix = res.getPrefixDes();
            String mid = res.getDeliveryDes();
            String suffix = res.getAffixDes();

            //高亮配送描述部分
            int startTime = 0;
            // The coloured span starts after the prefix and covers the delivery text. For example,
            // a 2-character prefix and a 3-character delivery text give the span [2, 5), with the
            // end excluded.
            startTime = prefix == null ? startTime : startTime + prefix.length();
            int endTime = startTime;
            endTime = mid == null ? endTime : endTime + mid.length();

            if (!TextUtils.isEmpty(prefix)) {
                builder.append(prefix);
            }
            if (!TextUtils.isEmpty(mid)) {
                builder.append(mid);
            }
            if (!TextUtils.isEmpty(suffix)) {
                builder.append(suffix);
            }

            // A span is set only when some text was appended, so an empty builder is never given a
            // span.
            if (builder.length() > 0) {
                int color = getResources().getColor(R.color.text_primary);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                builder.setSpan(span, startTime, endTime, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            addOnBottomBar.setDesText(builder);
        }
    }

    /**
     * Sends delete when the item is currently liked and add when it is not. The log ext value "0"
     * marks removal and "1" marks adding, and the reply then flips isLiked.
     */
    private void onLikeClick() {
        MallMgr mgr = MallMgr.getInstance();
        if (isLiked) {
            AliAnalytics.logMallV3(getPageNameWithId(), "Goods_Like",
                    getLogTrackInfo(), AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
            mgr.requestUserLikeDelete(itemId);
        } else {
            AliAnalytics.logMallV3(getPageNameWithId(), "Goods_Like",
                    getLogTrackInfo(), AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
            mgr.requestUserLikeAdd(itemId);
        }
    }

    /**
     * Marks buy mode before opening the SKU panel, so the panel's confirm leads to checkout, and
     * stops any playing mall video.
     */
    @Override
    public void onBuy() {
        setBuyMode();
        skuView.toggleVisual(true);
        DWMessageLoopMgr.getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }


    /**
     * Marks cart mode before opening the SKU panel, so the panel's confirm adds to the cart.
     */
    @Override
    public void onAddCard() {
        this.setAddCartMode();
        skuView.toggleVisual(true);
        DWMessageLoopMgr.getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    /**
     * The waiting view shown here is hidden by the like add or delete reply.
     */
    @Override
    public void onCollect() {
        showBTWaittingView(false);
        onLikeClick();
    }

    /**
     * Opens customer service and prepares an IM share card for the item. The price text is
     * pricePro divided by 100: 1990 gives "19.9", 2000 gives "20" because the remainder is 0, and
     * 0 gives no price text.
     */
    @Override
    public void onCustomerService(String consumerUrl) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click_Service", getLogTrackInfo());
        onQbb6Click(consumerUrl);

        long price = getPriceProValue();
        float price2 = price / 100.0f;
        price = price % 100L;
        String priceString = null;
        if (price2 > 0) {
            priceString = price == 0 ? String.valueOf((int) price2) : String.valueOf(price2);
        }
        IMShareUtils.setShareParams(getShareTitle(), getIMImageUrl(), getIMShareDes(), getInnerUrl(), 5, 2, priceString);
    }

    /**
     * Opens the cart, passing the model ids added here as a JSON list. When serialization fails an
     * empty string is sent, and when none were added the extra is left out.
     */
    @Override
    public void toCard() {
        AliAnalytics.logMallV3(getPageNameWithId(), "Open_Cart", null);
        Intent intent = new Intent(this, MallGoodsCartActivity.class);
        if (cartModelIds != null && !cartModelIds.isEmpty()) {
            Type typeModelIds = new TypeToken<ArrayList<Long>>() {
            }.getType();
            String json = "";
            try {
                json = GsonUtil.createGson().toJson(cartModelIds, typeModelIds);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            intent.putExtra("mall_check_id_list", json);
        }
        startActivity(intent);
    }

    /**
     * Ignores taps while a remind request is in flight. Cancelling asks for confirmation first;
     * setting sends the request at once.
     */
    @Override
    public void onRemind(boolean cancel) {
        if (mRemindRequestId != 0) {
            return;
        }
        MallMgr mgr = MallMgr.getInstance();
        if (cancel) {
            //弹窗确认取消提醒操作
            showRemindCancelDialog();
        } else {
            mRemindRequestId = mgr.requestSecKillRemindSet(-1L, schItemId, true);
        }
    }

    /**
     * Only the positive button sends the cancel request; its reply is handled in
     * handleRemindResult.
     */
    private void showRemindCancelDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_good_detail_remind_cancel_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        MallMgr mgr = MallMgr.getInstance();
                        mRemindRequestId = mgr.requestSecKillRemindSet(-1L, schItemId, false);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Returns the item's pricePro, or 0 before data arrives or when it is missing.
     */
    private long getPriceProValue() {
        if (mItemData != null && mItemData.getPricePro() != null) {
            return mItemData.getPricePro();
        }
        return 0L;
    }

    /**
     * Handles taps on list rows by type: 5 opens a banner URL and 4 a tip URL (both logged), 20
     * opens the comment list, and a type-40 image row opens its link.
     */
    private void handleItemClick(BaseRecyclerHolder holder, int pos) {
        if (adapter != null) {
            if (pos >= 0 && pos < adapter.getItemCount()) {
                BaseItem item = adapter.getItem(pos);
                if (item != null) {
                    if (item.itemType == 5) {
                        MallEventBannerItem bannerItem = (MallEventBannerItem) item;
                        openUrl(bannerItem.url);
                        logClick(bannerItem.logTrackInfoV2);
                    } else if (item.itemType == 20) {
                        Intent intent = new Intent(this, MallMommyBuyCommentListActivity.class);
                        intent.putExtra("item_id", itemId);
                        intent.putExtra("activity_type", 2);
                        startActivity(intent);
                    } else if (item.itemType == 4) {
                        MallEventTipItem tipItem = (MallEventTipItem) item;
                        openUrl(tipItem.url);
                        logClick(tipItem.logTrackInfoV2);
                    } else if (item.itemType == 40) {
                        if (item instanceof MallGoodsDetailImgItem) {
                            MallGoodsDetailImgItem imgItem = (MallGoodsDetailImgItem) item;
                            onQbb6Click(imgItem.url);
                        }
                    }
                }

            }
        }
    }

    /**
     * ANIM_HIDE closes the settlement sheet. UPDATE_COUNT_DOWN refreshes the belt's times and then
     * needs goodsHolder plus at least one sale holder: it first tries the start countdown, then
     * the end countdown, and if neither is still running it ends the sale.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (msg.what == ANIM_HIDE) {
            showSettlement(false);
        } else if (msg.what == UPDATE_COUNT_DOWN) {
            MallSeckillData data = (MallSeckillData) msg.obj;
            if (data == null) return;
            if (beltHolder != null) {
                beltHolder.updateInfo(data.getSeckillStart(), data.getSeckillEnd());
            }
            if ((seckItemHolder != null || beltHolder != null) && goodsHolder != null) {
                if (handleSeckillStartCountdown(msg))
                    return;
                if (handleSeckillEndCountdown(msg))
                    return;
                // The sale has ended. Prices go back to regular ones for the selected model or the
                // whole item, the state becomes END, the countdown shows finished, and the
                // flash-sale rows are replaced or removed. No new tick is scheduled.
                MallItemModel model = null;
                if (skuView != null) {
                    model = skuView.getSelectModel();
                    skuView.updatePriceView(null);
                }
                updatePriceByModel(model, mItemData);
                mSecKillState = SecKillState.END;
                updateSeckItemCountdown(true, true, 0, data.getSeckillStart());
                updateSecKillButtons(mSecKillState, withRemind);
                removeSecKill();
            }
        }
    }

    /**
     * True only when item data has seckill data with both a start and an end time.
     */
    private boolean hasSeckillWindow() {
        if (mItemData == null)
            return false;
        MallSeckillData seckData = mItemData.getSecData();
        return (seckData != null && seckData.getSeckillStart() != null && seckData.getSeckillEnd() != null);
    }

    /**
     * Showing cancels any pending hide, animates the sheet in only if it was hidden, and schedules
     * the hide 5000 ms later, so each show restarts the 5-second timer. Hiding plays the hide
     * animation and sets the sheet to GONE.
     */
    private void showSettlement(boolean show) {
        if (settlementView == null) return;
        settlementView.clearAnimation();
        int visible = settlementView.getVisibility();
        if (show) {
            removeMessagesOnBase(ANIM_HIDE);
            if (visible == View.INVISIBLE || visible == View.GONE) {
                settlementView.setVisibility(View.VISIBLE);
                settlementView.addViewLog(getPageNameWithId());
                settlementView.startAnimation(showAnim);
            }
            sendMessageOnBase(ANIM_HIDE, 5000L);
        } else {
            if (visible == View.VISIBLE) {
                settlementView.startAnimation(hideAnim);
                settlementView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the sheet at once, without animation, and drops the pending timed hide.
     */
    private void hideSettlement() {
        if (settlementView == null) return;
        settlementView.clearAnimation();
        removeMessagesOnBase(ANIM_HIDE);
        settlementView.setVisibility(View.GONE);
    }

    /**
     * The three mode setters record which action the SKU panel's confirm should take; see
     * skuAction.
     */
    private void setAddCartMode() {
        skuAction = 1;
    }

    private void setAddOnMode() {
        skuAction = 3;
    }

    private void setBuyMode() {
        skuAction = 2;
    }

    /**
     * The share getters return null before item data arrives.
     */
    @Override
    protected String getShareTitle() {
        String title = null;
        if (mItemData != null) {
            title = mItemData.getTitle();
        }
        return title;
    }

    @Override
    protected String getShareUrl() {
        String url = null;
        if (mItemData != null) {
            url = mItemData.getShareUrl();
        }
        return url;
    }

    @Override
    protected String getMinQbbUrl() {
        String url = null;
        if (mItemData != null) {
            url = mItemData.getMiniProUrl();
        }
        return url;
    }

    /**
     * Passes from=true, so when the tag reply arrives handleShareTagResult goes on to
     * share2Community; the request from bindItemData passes false.
     */
    @Override
    protected void refreshShareTag() {
        if (mItemData != null) {
            mShareTagRequestId = ConfigMgr.getInstance().refreshShareTag(itemId, mItemData.getSecret(), 1000, 1, true);
        }
    }

    /**
     * Falls back to a qbb6 detail URL built from itemId and the item's custom value (0 when null)
     * when the item has no inner URL.
     */
    @Override
    protected String getInnerUrl() {
        String url = null;
        if (mItemData != null) {
            url = mItemData.getInnerUrl();
            int cell = mItemData.getCustom() != null ? mItemData.getCustom() : 0;
            url = TextUtils.isEmpty(url) ? MallUtils.generateMallDetailQbb6Url(itemId, cell, 0) : url;
        }
        return url;
    }

    @Override
    protected String getIMShareDes() {
        String desc = null;
        if (mItemData != null) {
            desc = mItemData.getDesc();
        }
        return desc;
    }

    /**
     * Falls back to the helper's first image URL when the item has no main image URL.
     */
    @Override
    protected String getIMImageUrl() {
        String url = null;
        if (mItemData != null) {
            url = mItemData.getUrl();
        }
        return TextUtils.isEmpty(url) ? getShareImageUrl() : url;
    }

    /**
     * Returns a one-element list holding the first non-empty URL among images of type 0, or null
     * when there is none.
     */
    @Override
    protected ArrayList<String> getShareImgs() {
        if (mItemData != null && mItemData.getItemImgs() != null && !mItemData.getItemImgs().isEmpty()) {
            List<MallItemImg> imgs = MallUtils.getItemImgByType(mItemData.getItemImgs(), 0);
            if (CollectionUtils.notEmpty(imgs)) {
                for (MallItemImg img : imgs) {
                    String url = img.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        ArrayList<String> images = new ArrayList<>();
                        images.add(url);
                        return images;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected ShareTag getShareTag() {
        return mShareTag;
    }

    /**
     * Operation 1 shares the generated poster to moments and logs it as a WeChat moments share.
     * Other operations use the parent's handling.
     */
    @Override
    public void onOperate(int operateType) {
        if (operateType == 1) {
            screenShotHelper.shareIfReady();
            addShareLog(getLogTrackInfo(), AliAnalytics.getLogExtInfo("Sns_Type_Wechat_Quan", null, null, null, null, null, null, null));
        } else {
            super.onOperate(operateType);
        }
    }

    /**
     * A failed reply and a reply without an item both show the empty state.
     */
    private void handleItemDataRes(Message msg) {
        if (isMessageOK(msg)) {
            MallItemDataRes res = (MallItemDataRes) msg.obj;
            if (res != null && res.getItem() != null) {
                bindItemData(res.getItem());
            } else {
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * On success, records the added model id for toCard, logs Add_Cart, refreshes the sheet text
     * and the cart badge, and shows the sheet unless the page is paused.
     */
    private void handleCartAdd(Message msg) {
        if (isMessageOK(msg)) {
            MallGoodsRes res = (MallGoodsRes) msg.obj;
            if (res != null) {
                MallGoods goods = res.getGoods();
                if (goods != null && goods.getModelId() != null) {
                    if (cartModelIds == null) {
                        cartModelIds = new ArrayList<>();
                    }
                    cartModelIds.add(goods.getModelId());
                }
                AliAnalytics.logMallV3(getPageNameWithId(), "Add_Cart", res.getLogTrackInfo(), null);
                Integer cartCount = res.getCartCount();
                if (settlementView != null) {
                    settlementView.updateBar(res.getGoodsAddCartTip());
                }
                if (cartCount != null) {
                    setCartCount(cartCount);
                }
            }
            if (!mPause) {
                showSettlement(true);
            }
        } else {
            showErrorMessage(msg);
        }
    }

    /**
     * Replaces the first type-41 placeholder with the returned images at the same index, but only
     * when that index is above 0. An empty list sets the placeholder's status to 2 and a failed
     * request sets it to 3.
     */
    private void handleDetailImgRes(Message msg) {
        if (isMessageOK(msg)) {
            MallItemDetailImgDataRes res = (MallItemDetailImgDataRes) msg.obj;
            if (res != null && !CollectionUtils.isNullOrEmpty(res.getList())) {
                if (mItems == null) {
                    return;
                }
                List<ItemImgInfo> imgs = res.getList();
                int index = -1;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 41) {
                        index = i;
                        break;
                    }
                }
                //用详情图替换占位项
                if (index > 0) {
                    mItems.remove(index);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(index);
                    }
                    addDetailImgs(imgs, index);
                }
            } else {
                setDetailImgEmptyStatus(2);
            }
        } else {
            setDetailImgEmptyStatus(3);
        }
    }

    /**
     * Takes the new reminder flag from the reply bundle, shows a toast only while the page is in
     * the foreground, and refreshes the buttons with the current sale state.
     */
    private void handleRemindResult(Message msg) {
        if (isMessageOK(msg)) {
            Bundle data = msg.getData();
            withRemind = data.getBoolean("mall_seckill_remind", false);
            if (!mPause) {
                if (withRemind) {
                    //提示设置秒杀提醒
                    MallUtils.showSecKillToast(this, R.string.str_mall_seckill_remind_me_tip);
                } else {
                    MallUtils.showSecKillToast(this, R.string.str_mall_seckill_unremind_me_tip);
                }
            }
            updateSecKillButtons(mSecKillState, withRemind);
        }
    }

    /**
     * Stores the share tag when present. The "from" flag in the bundle decides whether to continue
     * into community sharing.
     */
    private void handleShareTagResult(Message msg) {
        if (isMessageOK(msg)) {
            Bundle data = msg.getData();
            boolean from = data.getBoolean("from", false);
            ShareTagRes res = (ShareTagRes) msg.obj;
            if (res != null) {
                mShareTag = res.getShareTag();
            }
            if (from) {
                share2Community();
            }
        }
    }

    /**
     * Reads the add-on extras. The order id list is decoded from JSON only when it is non-empty,
     * and addOnBarId defaults to 0.
     */
    private void readIntentExtras(Intent intent) {
        addOnCouponData = (MallCouponRequestData) intent.getSerializableExtra("extra_addon_coupon_data");
        String orderListJson = intent.getStringExtra("extra_addon_order_list");
        if (!TextUtils.isEmpty(orderListJson)) {
            orderIdList = (ArrayList<Long>) GsonUtil.convertJsonToObj(orderListJson, new TypeToken<ArrayList<Long>>() {
            }.getType());
        }
        addOnBarId = intent.getLongExtra("extra_addon_bar_id", 0L);
    }

    /**
     * Starts the countdown ticking with no elapsed time, so the first tick comes after one second.
     * mItemData must be loaded first.
     */
    public void startUpdateCountDown() {
        scheduleCountDown(0, mItemData.getSecData());
    }

    /**
     * Schedules one UPDATE_COUNT_DOWN message, 1000 ms minus the elapsed duration, carrying the
     * seckill data. Nothing is sent while a tick is already queued, so repeated calls do not stack
     * ticks.
     */
    private void scheduleCountDown(long duration, MallSeckillData data) {
        if (mStaticHandler != null && !mStaticHandler.hasMessages(UPDATE_COUNT_DOWN)) {
            Message msg = obtainMessageOnBase(UPDATE_COUNT_DOWN);
            msg.obj = data;
            sendMessageOnBase(msg, 1000L - duration);
        }
    }

    /**
     * Shows the empty view, draws the title bar opaque while hiding the tab row, and makes the
     * empty view and the list consume touches.
     */
    private void showEmptyState() {
        if (emptyView != null) {
            DWViewUtils.setEmptyViewVisible(emptyView, MallGoodsDetailActivity.this, true, true);
        }
        applyTitleAlpha(1);
        updateTitleTab(0);
        DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
        DWViewUtils.setOnTouchListenerReturnTrue(mRecyclerView);
    }

    /**
     * Buying is enabled unless quantityState is 3. The same flag drives the bottom bar state and
     * the SKU panel's confirm button.
     */
    private void updateSecKillButtons(SecKillState mSecKillState, boolean withRemind) {
        boolean state = quantityState == 3 ? false : true;
        updateItemState(state, mSecKillState, withRemind);
        skuView.setSkuOkBtnEnabled(state);

    }

    /**
     * A known sale state is kept unless the quantity is missing or 0 or less. A missing sale state
     * or quantity both force 3.
     */
    private void updateSaleState(Integer saleState) {
        if (saleState != null) {
            quantityState = saleState;
            Integer quantity = mItemData.getQuantity();
            if (quantity == null || quantity <= 0) {
                quantityState = 3;
            }
        } else {
            quantityState = 3;
        }
    }

    /**
     * Sets the flash-sale state from the item's window. A start still ahead gives imminent (within
     * three minutes) or not started, an end already passed gives END, and anything else gives
     * PROCESSING. Without a full window the buttons are refreshed with the current state.
     */
    private void updateSeckillState() {
        if (hasSeckillWindow()) {
            MallSeckillData secData = mItemData.getSecData();
            schItemId = secData.getSchItemId() == null ? 0L : secData.getSchItemId();
            withRemind = secData.getWithRemind() == null ? false : secData.getWithRemind();
            if (countdownMillis(secData.getSeckillStart()) > 0) {
                if (countdownMillis(secData.getSeckillStart()) <= 180000L) {
                    mSecKillState = SecKillState.IMMEDIATELLY_STATY;
                } else {
                    mSecKillState = SecKillState.NOT_START;
                }
                updateSecKillButtons(mSecKillState, withRemind);
            } else if (countdownMillis(secData.getSeckillEnd()) <= 0) {
                mSecKillState = SecKillState.END;
                updateSecKillButtons(mSecKillState, withRemind);
            } else {
                mSecKillState = SecKillState.PROCESSING;
                updateSecKillButtons(mSecKillState, withRemind);
            }
        } else {
            updateSecKillButtons(mSecKillState, withRemind);
        }
    }

    /**
     * Turns the flash-sale rows into their regular form. The first row of type 3 or 6 is swapped
     * for the helper's belt image row; a type-3 row is removed outright when the helper has none.
     * The goods-info row is then marked not selling at sale price.
     */
    public void removeSecKill() {
        MallGoodsDetailBeltImgItem eventItem = mDetailHelper.getBeltImgItem(mItemData);
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem goodsDetailItem = mItems.get(i);
                if (goodsDetailItem == null)
                    continue; //跳过空白项目
                try {
                    if (goodsDetailItem.itemType == 3) {
                        mItems.remove(i);
                        if (eventItem != null) {
                            mItems.add(i, eventItem);
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                            break;
                        } else {
                            if (adapter != null) {
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        }
                    } else if (goodsDetailItem.itemType == 6) {
                        if (eventItem != null) {
                            mItems.remove(i);
                            mItems.add(i, eventItem);
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /**
             * 更新部分元数据
             */
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    ((MallDetailGoodsInfoItem) item).isSecKilling = false;
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets the flag on the first goods-info row without notifying the adapter; callers refresh the
     * view through the holder.
     */
    private void updateGoodsInfoSecKilling(boolean isSecKilling) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof MallDetailGoodsInfoItem) {
                    MallDetailGoodsInfoItem infoItem = (MallDetailGoodsInfoItem) item;
                    infoItem.isSecKilling = isSecKilling;
                    break;
                }
            }
        }
    }

    /**
     * Updates the visible holder and the row model together, so the title stays right after the
     * row is rebound.
     */
    private void updatePriceProTitle(MallItemData itemData, boolean isSecKilling) {
        if (goodsHolder != null) {
            goodsHolder.updatePriceProTitle(itemData, isSecKilling);
        }
        updateGoodsInfoSecKilling(isSecKilling);
    }

    /**
     * Before the sale starts, the belt row shows its own sale range, falling back to the single
     * seckill price when either end is negative, and the negative values become null. The start
     * time is stored on the row whenever it is given.
     */
    private void updateBeltItemPrice(MallDetailBeltItem detailBeltItem, Long priceMax, Long priceMin, Long miniPrice, Date startTime) {
        if (startTime != null) {//秒杀

            long startCountdown = MallMgr.getInstance().getCountdownTime(startTime.getTime());
            if (startCountdown > 0) {
                long salePrice = detailBeltItem.maxSalePrice;
                long minSalePrice = detailBeltItem.minSalePrice;
                if (salePrice < 0 || minSalePrice < 0) {
                    salePrice = detailBeltItem.seckillPrice;
                }
                priceMin = salePrice < 0 ? null : salePrice;
                miniPrice = minSalePrice < 0 ? null : minSalePrice;
            }
            detailBeltItem.seckillStart = startTime;
        }
        String[] prices = MallUtils.setPrice(this, true, priceMax, priceMin, miniPrice);
        detailBeltItem.priceProStr = prices[0];
        detailBeltItem.oriPriceStr = prices[1];
    }

    /**
     * Passes the countdown to the seckill holder, and keeps the start time on the row model so a
     * rebind shows the same start.
     */
    private void updateSeckItemCountdown(boolean start, boolean finish, long remainMills, Date startTime) {
        if (seckItemHolder != null) {
            seckItemHolder.updateDownCount(start, finish, remainMills, startTime);
        }
        if (startTime != null) {
            setSecKillStart(startTime);
        }
    }

    /**
     * Copies the three values, in the order given, into the first seckill row.
     */
    private void setSecKillItemPrices(Long priceMax, Long priceMin, Long miniPrice) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof MallGoodDetailSecKillItem) {
                    MallGoodDetailSecKillItem secKillItem = (MallGoodDetailSecKillItem) item;
                    secKillItem.secKillPrice = priceMax;
                    secKillItem.minSecKillPrice = priceMin;
                    secKillItem.maxSecKillPrice = miniPrice;
                    break;
                }
            }
        }
    }

    /**
     * Stores the start time on the first seckill row; a null start leaves the old value.
     */
    private void setSecKillStart(Date start) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof MallGoodDetailSecKillItem) {
                    MallGoodDetailSecKillItem secKillItem = (MallGoodDetailSecKillItem) item;
                    if (start != null) {
                        secKillItem.seckillStart = start;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Restores regular prices after a sale. A selected model's price and pricePro are used;
     * otherwise the range across models, where negative values fall back to the item's price or
     * pricePro, or are dropped as null.
     */
    private void updatePriceByModel(MallItemModel model, MallItemData mallData) {
        if (model != null) {
            setPriceTexts(model.getPrice(), model.getPricePro(), null, null);
        } else if (mallData != null) {
            long priceMaxTem = MallUtils.getMaxPrice(mallData.getModels());
            long minPricePro = MallUtils.getMinPricePro(mallData.getModels());
            long maxPricePro = MallUtils.getMaxPricePro(mallData.getModels());
            if (priceMaxTem < 0) {
                priceMaxTem = mallData.getPrice() == null ? -1 : mallData.getPrice();
            }
            if (minPricePro < 0 || maxPricePro < 0) {
                maxPricePro = mallData.getPricePro() == null ? -1 : mallData.getPricePro();
            }
            setPriceTexts(priceMaxTem < 0 ? null : priceMaxTem, maxPricePro < 0 ? null : maxPricePro,
                    minPricePro < 0 ? null : minPricePro, null);
        }
        updatePriceProTitle(mallData, false);
    }

    /**
     * Finds the returned order whose oid matches addOnOrderId, stores its post fee, and rebuilds
     * the add-on bar from its bar tip. The search stops only once a tip is applied. Add_Cart is
     * logged with from=Order either way.
     */
    private void handleOrderRes(MallOrdersRes res) {
        if (res != null) {
            ArrayList<MallOrder> orders = res.getList();
            if (CollectionUtils.notEmpty(orders)) {
                for (MallOrder order : orders) {
                    if (order == null || order.getOid() == null) {
                        continue;
                    }
                    long oid = order.getOid();
                    if (oid == addOnOrderId) {
                        Long postFee = order.getPostFee();
                        if (postFee != null) {
                            this.postFee = postFee;
                        }
                        MallAddOnBarTip tip = order.getAddOnBarTip();
                        if (tip != null) {
                            //更新凑单栏
                            SaleCartAddOnRes barRes = new SaleCartAddOnRes();
                            // A tip without an amount borrows the order's amount before the bar is
                            // rebuilt.
                            if (tip.getAmount() == null) {
                                tip.setAmount(order.getAmount());
                            }
                            barRes.setAmount(tip.getAmount());
                            barRes.setAffixDes(tip.getAffixDes());
                            barRes.setDeliveryDes(tip.getDeliveryDes());
                            barRes.setPrefixDes(tip.getPrefixDes());
                            bindAddOnBar(barRes);
                            break;
                        }
                    }
                }
            }

            HashMap<String, String> logExtApi = new HashMap<>(1);
            logExtApi.put("from", "Order");
            AliAnalytics.logMallV3(getPageNameWithId(), "Add_Cart", res.getLogTrackInfo(), logExtApi);
        }
        // The sheet is shown, with its default bar text, even when the reply body is null, as long
        // as the page is in the foreground.
        if (!mPause) {
            if (settlementView != null) {
                settlementView.updateBar(null);
            }
            showSettlement(true);
        }
    }

    /**
     * A success flips the local liked flag, because the request was chosen from its previous
     * value, then shows the matching tip and updates the bottom bar.
     */
    private void handleLikeResult(Message msg) {
        if (isMessageOK(msg)) {
            isLiked = !isLiked;
            if (isLiked) {
                MallUtils.showTipInfo(this, getResources().getString(R.string.favorite_add));
            } else {
                MallUtils.showTipInfo(this, getResources().getString(R.string.favorite_remove));
            }
            setCollected(isLiked);
        } else {
            MallUtils.showError(this, msg.arg1);
        }
    }

    /**
     * Handles the first recommend page. It stores the paging cursor, pairs items two per row (the
     * first row flagged isFirst), and adds a type-63 load-more row when the server allows more. It
     * then removes the type-61 placeholder and appends a type-62 header followed by the rows.
     */
    private void handleRecommendFirst(Message msg) {
        MallCommonRecommendListRes res = (MallCommonRecommendListRes) msg.obj;
        if (res != null && !CollectionUtils.isNullOrEmpty(res.getList())) {
            List<MallCommonRecommendItem> list = res.getList();
            recommendStartIndex = res.getStartIndex() == null ? -1 : res.getStartIndex();
            recommendStartId = res.getStartId() == null ? -1 : res.getStartId();
            List<BaseItem> recommendItems = new ArrayList<>();
            boolean first = true;
            MallDoubleRecommItem doubleRecommItem = null;
            for (int i = 0; i < list.size(); i++) {
                MallCommonRecommendItem recommendItem = list.get(i);
                if (recommendItem != null) {
                    // Odd items start a row and even items fill its second slot. For example, five
                    // items make three rows, the last holding only recommItem1.
                    if (doubleRecommItem == null) {
                        doubleRecommItem = new MallDoubleRecommItem(60);
                        doubleRecommItem.needBackground = true;
                        doubleRecommItem.recommItem1 = new MallRecommItem(recommendItem, 60);
                        if (first) {
                            doubleRecommItem.isFirst = true;
                            first = false;
                        }
                        recommendItems.add(doubleRecommItem);
                    } else {
                        doubleRecommItem.recommItem2 = new MallRecommItem(recommendItem, 60);
                        doubleRecommItem = null;
                    }
                }
            }

            if (V.toBool(res.getLoadMore())) {
                recommendItems.add(new BaseItem(63));
            }

            if (!recommendItems.isEmpty()) {
                /**
                 * 移除模块EMPTY item
                 */
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 61) {
                        mItems.remove(i);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }

                // The insert count includes the header. For example, 3 rows plus a load-more row
                // notify 1 + 4 = 5 insertions starting at the old list size.
                int lastIndex = mItems.size();
                mItems.add(new BaseItem(62));
                mItems.addAll(recommendItems);
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(lastIndex, recommendItems.size() + 1);
                }
            }
        } else {
            // An empty first page sets the placeholder's status to 2, while a failed request uses
            // 3.
            setRecommendEmptyStatus(2);
        }
    }

    /**
     * Appends a further recommend page without a header or first-row flag, using the same
     * two-per-row pairing, and adds a new load-more row when the server allows more.
     */
    private void handleRecommendMore(Message msg) {
        MallCommonRecommendListRes res = (MallCommonRecommendListRes) msg.obj;
        if (res == null) {
            return;
        }
        List<MallCommonRecommendItem> list = res.getList();
        recommendStartIndex = res.getStartIndex() == null ? -1 : res.getStartIndex();
        recommendStartId = res.getStartId() == null ? -1 : res.getStartId();
        List<BaseItem> recommendItems = new ArrayList<>();
        MallDoubleRecommItem doubleRecommItem = null;
        if (CollectionUtils.notEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                MallCommonRecommendItem recommendItem = list.get(i);
                if (recommendItem != null) {
                    if (doubleRecommItem == null) {
                        doubleRecommItem = new MallDoubleRecommItem(60);
                        doubleRecommItem.needBackground = true;
                        doubleRecommItem.recommItem1 = new MallRecommItem(recommendItem, 60);
                        recommendItems.add(doubleRecommItem);
                    } else {
                        doubleRecommItem.recommItem2 = new MallRecommItem(recommendItem, 60);
                        doubleRecommItem = null;
                    }
                }
            }
        }
        if (V.toBool(res.getLoadMore())) {
            recommendItems.add(new BaseItem(63));
        }

        int addPos = mItems.size();
        if (!recommendItems.isEmpty()) {
            mItems.addAll(recommendItems);
            if (adapter != null) {
                adapter.notifyItemRangeInserted(addPos, recommendItems.size());
            }
        }


    }

    /**
     * The load-more id is checked first. For that reply, the loading row is removed even when the
     * request failed, so the list does not keep a spinner.
     */
    private void handleRecommendResult(Message msg) {
        if (ConfigCommonUtils.isRequestIdOk(recommendMoreRequestId, msg)) {
            recommendMoreRequestId = 0;
            removeLoadingItem();
            if (isMessageOK(msg)) {
                handleRecommendMore(msg);
            }
        } else if (ConfigCommonUtils.isRequestIdOk(recommendRequestId, msg)) {
            recommendRequestId = 0;
            if (isMessageOK(msg)) {
                handleRecommendFirst(msg);
            } else {
                setRecommendEmptyStatus(3);
            }
        }
    }

    /**
     * Sets the status of the first recommend placeholder (type 61) and refreshes that row.
     */
    private void setRecommendEmptyStatus(int status) {
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 61) {
                MallGoodsDetailEmptyItem empty = (MallGoodsDetailEmptyItem) item;
                empty.status = status;
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }

    }

    /**
     * Sets the status of the first detail-image placeholder (type 41) and refreshes that row.
     */
    private void setDetailImgEmptyStatus(int status) {
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 41) {
                MallGoodsDetailEmptyItem empty = (MallGoodsDetailEmptyItem) item;
                empty.status = status;
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Requests the detail images only when none are in flight and item data is loaded, since the
     * request needs the item's secret.
     */
    public void requestDetailImg() {
        if (detailImgRequestId != 0) return;
        if (mItemData != null) {
            detailImgRequestId = MallMgr.getInstance().getGoodsDetailImg(itemId, mItemData.getSecret());
        }
    }

    /**
     * Load-more sends the stored cursor, while the first page sends -1 for both cursor values.
     * Each kind has its own in-flight guard, so the two can run side by side.
     */
    public void requestRecommendData(boolean isLoadMore) {
        if (isLoadMore) {
            if (recommendMoreRequestId != 0) {
                return;
            }
            recommendMoreRequestId = MallMgr.getInstance().getGoodsDetailRecommendData(itemId, recommendStartIndex, recommendStartId);
        } else {
            if (recommendRequestId != 0) {
                return;
            }
            recommendRequestId = MallMgr.getInstance().getGoodsDetailRecommendData(itemId, -1L, -1L);
        }
    }

    private void logClick(String logTrack) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrack);
    }

    @Override
    public String getShareImage() {
        if (mDetailHelper != null) {
            return mDetailHelper.getFirstImageFile();
        }
        return null;
    }

    @Override
    protected String getShareImageUrl() {
        if (mDetailHelper != null) {
            return mDetailHelper.getFirstImageUrl();
        }
        return null;
    }

    @Override
    public String getLogTrackInfo() {
        if (mItemData != null) {
            return mItemData.getLogTrackInfo();
        }
        return null;
    }

    private void hideWaitingView() {
        hideBTWaittingView();
    }

    /**
     * Opens the image viewer at the tapped banner index, using each banner path as both file path
     * and gson data. Nothing happens when the helper has no banners.
     */
    @Override
    public void onBannerClick(int pos) {
        AliAnalytics.logMallV3(getPageNameWithId(), "View_Image", getLogTrackInfo());
        ArrayList<String> imgFiles = mDetailHelper.getBanners();
        if (imgFiles == null || imgFiles.isEmpty()) {
            return;
        }
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
            ArrayList<LargeViewParam> params = new ArrayList<>(imgFiles.size());
            for (String filePath : imgFiles) {
                LargeViewParam param = new LargeViewParam();
                param.filePath = filePath;
                param.gsonData = filePath;
                params.add(param);
            }
            LargeViewParams viewParam = new LargeViewParams(params);
            intent.putExtra("extra_large_view_params", viewParam);
            intent.putExtra("position", pos);
            intent.putExtra("is_from_mall", true);
            intent.putStringArrayListExtra("file_name", imgFiles);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the cart badge from MallSp, and re-logs the page view with the track saved in
     * onPause once item data exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDetailHelper.onResume();
        setCartCount(MallSp.getInstance().getMallCartCount());
        if (mItemData != null) {
            AliAnalytics.logMallV3(getPageNameWithId(), "pageView", mLogTrack);
        }
    }

    /**
     * The log track is saved before the parent's pause runs, so onResume can log with it.
     */
    @Override
    public void onPause() {
        mLogTrack = getLogTrackInfo();
        super.onPause();
        mDetailHelper.onPause();
    }

    /**
     * Releases the share helpers, clears the cached item data in MallMgr, unregisters the local
     * receiver, detaches the banner, and drops the holders, the list and the adapter.
     */
    @Override
    public void onDestroy() {
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
        if (screenShotHelper != null) {
            screenShotHelper.destroy();
        }
        screenShotHelper = null;

        MallMgr.getInstance().clearMallItemData(itemId);
        super.onDestroy();
        if (bgReceiver != null) {
            DWBroadcastMgr.getInstance().unregisterLocalReceiver(bgReceiver);
            bgReceiver = null;
        }
        goodsHolder = null;
        seckItemHolder = null;
        beltHolder = null;
        mDetailHelper.detachHeadBanner();
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        adapter = null;
    }

    /**
     * Back first closes an open SKU panel, and leaves the page only when the panel is already
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (skuView.skuVisual()) {
            skuView.toggleVisual(false);
        } else {
            this.exitPage();
        }
    }

    private void exitPage() {
        if (isLiked != initialLiked) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public String getPageName() {
        return "Mall_Normal_Detail";
    }

    @Override
    public void onCustom() {

    }
}
