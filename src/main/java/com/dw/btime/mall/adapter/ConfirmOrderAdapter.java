/*
 * Builds the rows of an order screen in a RecyclerView. Each view type creates its own holder, and
 * binding picks the holder's setInfo or bindItem by checking the holder's class. The owning
 * MallOrderDetailBaseActivity supplies click listeners, the order-list flag, whether pay mode can
 * be clicked, and the start of the tip countdown. Thumb size, density, handler, payType, tip text
 * and the ad-tip listener are read from fields at bind time, so their setters must run before rows
 * bind. Every bound item is registered for view monitoring through AliAnalytics, and attaching the
 * last row can log a reach-bottom event.
 */
package com.dw.btime.mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.AdTipItemHolder;
import com.dw.btime.mall.adapter.holder.CouponItemHolder;
import com.dw.btime.mall.adapter.holder.InvoiceItemHolder;
import com.dw.btime.mall.adapter.holder.LogisticsItemHolder;
import com.dw.btime.mall.adapter.holder.MallNotifyTipItemHolder;
import com.dw.btime.mall.adapter.holder.MallOrderAllowanceHolder;
import com.dw.btime.mall.adapter.holder.MallOrderGiftHolder;
import com.dw.btime.mall.adapter.holder.MallOrderGoodsPriceHolder;
import com.dw.btime.mall.adapter.holder.MallOrderPriceInfoHolder;
import com.dw.btime.mall.adapter.holder.OrderOperItemHolder;
import com.dw.btime.mall.adapter.holder.OrderPhoneItemHolder;
import com.dw.btime.mall.adapter.holder.OrderStatusItemHolder;
import com.dw.btime.mall.adapter.holder.PayModeItemHolder;
import com.dw.btime.mall.adapter.holder.PayModeViewHolder;
import com.dw.btime.mall.adapter.holder.SellerItemHolder;
import com.dw.btime.mall.controller.activity.MallOrderDetailBaseActivity;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.item.MallAddOnTipItem;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallOrderAddressItem;
import com.dw.btime.mall.item.MallOrderGoodItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallOrderAddOnItemView;
import com.dw.btime.mall.view.MallOrderAddrItemView;
import com.dw.btime.mall.view.MallOrderGoodItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

import java.util.List;

public class ConfirmOrderAdapter extends BaseRecyclerAdapter {
    /**
     * View type constants. onCreateViewHolder builds a holder only for the values it tests, and
     * logReachBottom compares item.itemType against these same values, so each value must stay
     * distinct.
     */
    public final static int TYPE_GOOD = 1;
    public final static int TYPE_PHONE = 13;
    //分割线
    public final static int TYPE_DIVIDER = 14;
    //操作
    public final static int TYPE_OPER = 15;
    //订单价格信息
    public final static int TYPE_ORDDER_PRICE_INFO = 12;
    public final static int TYPE_COUPON = 10;
    //订单状态
    public final static int TYPE_ORDER_STATUS = 8;
    //选择支付方式
    public final static int TYPE_PAY_MODE_SELECT = 17;
    //支付方式
    public static final int TYPE_PAY_MODE_CONFIRM = 16;

    public static final int TYPE_PAY_MODE = 5;
    public static final int TYPE_LOGISTICS = 9;
    public static final int TYPE_ADDON = 19;
    public static final int TYPE_MORE = 3;
    public static final int TYPE_ADDRESS = 4;
    public static final int TYPE_TIP = 2;
    public static final int TYPE_SELLER = 0;
    //商品价格信息
    public final static int TYPE_GOOD_PRICE_INFO = 7;
    public final static int TYPE_ADTIP = 18;
    //订单列表推荐
    public final static int TYPE_MALL_RECOMMEND_GOOD = 20;
    public final static int TYPE_MALL_RECOMMEND_TITLE = 21;
    //发票
    public final static int TYPE_INVOICE = 22;

    //满赠
    public final static int TYPE_FULL_REWARD = 23;

    //津贴
    public final static int TYPE_ALLOWANCE = 24;

    /**
     * Holds the status holder that was bound last, so updateTipText can change the visible status
     * row without a rebind.
     */
    private OrderStatusItemHolder statusHolder;
    /**
     * Cached so that a status row bound later still gets the latest text.
     */
    private SpannableString tipText;
    /**
     * Thumb size, density and handler go to PageViewCacheHelper.initPageView and to file item
     * display sizes; they stay 0 or null until the setters are called.
     */
    protected int mThumbWidth;
    protected int mThumbHeight;
    protected float mDensity;
    protected Handler mHandler;
    private String pageName;
    private MallOrderDetailBaseActivity detailActivity;
    private AdTipItemHolder.OnAdTipChangedListener adTipListener;
    /**
     * Copied onto every MallOrderGoodItem when it is bound.
     */
    private int payType;
    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to that list show only
     * after a notify call.
     */
    public ConfirmOrderAdapter(RecyclerView view, List<BaseItem> items, String pageName, MallOrderDetailBaseActivity activity){
        super(view);
        this.items = items;
        this.pageName = pageName;
        detailActivity = activity;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setThumbSize(int width, int height){
        mThumbWidth = width;
        mThumbHeight = height;
    }

    public void setDensity(float density){
        mDensity = density;
    }

    public void setHandler(Handler handler){
        mHandler = handler;
    }

    public void setOnAdTipChangedListener(AdTipItemHolder.OnAdTipChangedListener listener){
        adTipListener = listener;
    }

    /**
     * Stores the text and also pushes it into the status row currently bound, if there is one.
     */
    public void updateTipText(SpannableString tipText){
        this.tipText = tipText;
        if(statusHolder != null){
            statusHolder.updateTipText(tipText);
        }
    }

    /**
     * Only stores the text; the row shows it the next time a status row binds.
     */
    public void setOrderTipStr(SpannableString tipText) {
        this.tipText = tipText;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseRecyclerHolder holder = null;
        // TYPE_GOOD, TYPE_ADDRESS, TYPE_PAY_MODE_CONFIRM and TYPE_ADDON all use OrderItemHolder,
        // which chooses its binding from the class of its item view.
        if (viewType == TYPE_GOOD) {
            MallOrderGoodItemView itemView = new MallOrderGoodItemView(viewGroup.getContext());
            holder = new OrderItemHolder(itemView);
        } else if (viewType == TYPE_TIP) {
            holder = new MallNotifyTipItemHolder(viewGroup);
        } else if (viewType == TYPE_SELLER) {
            holder = new SellerItemHolder(viewGroup);
        } else if (viewType == TYPE_ADDRESS) {
            MallOrderAddrItemView itemView = new MallOrderAddrItemView(viewGroup.getContext());
            holder = new OrderItemHolder(itemView);
        } else if (viewType == TYPE_DIVIDER) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_holder_div, viewGroup, false);
            RecyclerDivHolder divHolder = new RecyclerDivHolder(itemView);
            // The divider's height comes from the mall_order_list_divider_height dimension
            // resource.
            DivItem divItem = new DivItem(viewType, getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height),0);
            divHolder.setDivStyle(divItem);
            holder = divHolder;
        } else if (viewType == TYPE_PAY_MODE) {
            holder = new PayModeViewHolder(viewGroup);
        } else if (viewType == TYPE_PAY_MODE_CONFIRM) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mall_order_pay_mode_confirm_list_item, viewGroup, false);
            holder = new OrderItemHolder(itemView);
        } else if (viewType == TYPE_PAY_MODE_SELECT) {
            holder = new PayModeItemHolder(viewGroup);
        } else if (viewType == TYPE_LOGISTICS) {
            holder = new LogisticsItemHolder(viewGroup);
        } else if (viewType == TYPE_GOOD_PRICE_INFO) {
            holder = new MallOrderGoodsPriceHolder(viewGroup);
        } else if (viewType == TYPE_ORDER_STATUS) {
            holder = new OrderStatusItemHolder(viewGroup);
            // Each new status holder also starts the activity's tip countdown, so the countdown is
            // started again whenever RecyclerView creates another status holder.
            startStatusTipCount();
        } else if (viewType == TYPE_ORDDER_PRICE_INFO) {
            holder = new MallOrderPriceInfoHolder(viewGroup);
        } else if (viewType == TYPE_COUPON) {
            holder = new CouponItemHolder(viewGroup);
        } else if (viewType == TYPE_PHONE) {
            holder = new OrderPhoneItemHolder(viewGroup);
        } else if (viewType == TYPE_OPER) {
            holder = new OrderOperItemHolder(viewGroup);
        } else if (viewType == TYPE_ADTIP) {
            holder = new AdTipItemHolder(viewGroup);
        } else if (viewType == TYPE_ADDON) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mall_order_addon_item, viewGroup, false);
            holder = new OrderItemHolder(itemView);
        } else if (viewType == TYPE_INVOICE) {
            holder = new InvoiceItemHolder(viewGroup);
        } else if (viewType == TYPE_MALL_RECOMMEND_TITLE) {
            holder = new MallRecommendHolderMgr.MallRecommendTitleHolder(viewGroup);
        } else if (viewType == TYPE_MALL_RECOMMEND_GOOD) {
            holder = new MallRecommendHolderMgr.MallRecommendGoodsHolder(viewGroup);
        } else if (viewType == TYPE_FULL_REWARD) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mall_order_gift_holder, viewGroup, false);
            holder = new MallOrderGiftHolder(itemView);
        } else if (viewType == TYPE_ALLOWANCE) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mall_order_allowance_item, viewGroup, false);
            holder = new MallOrderAllowanceHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        BaseItem item = getItem(position);
        if (item != null) {
            if (holder instanceof OrderItemHolder) {
                ((OrderItemHolder) holder).bindItem(item);
            } else if (holder instanceof MallNotifyTipItemHolder) {
                ((MallNotifyTipItemHolder) holder).setInfo(item);
            } else if (holder instanceof SellerItemHolder) {
                ((SellerItemHolder) holder).setInfo(item);
            } else if (holder instanceof InvoiceItemHolder) {
                ((InvoiceItemHolder) holder).setInfo(item);
            } else if (holder instanceof PayModeViewHolder) {
                ((PayModeViewHolder) holder).setInfo(item, canClickPayMode());
            } else if (holder instanceof PayModeItemHolder) {
                ((PayModeItemHolder) holder).setInfo(item);
            } else if (holder instanceof LogisticsItemHolder) {
                ((LogisticsItemHolder) holder).setInfo(item, position);
            } else if (holder instanceof MallOrderGoodsPriceHolder) {
                ((MallOrderGoodsPriceHolder) holder).setInfo(item);
            } else if (holder instanceof OrderStatusItemHolder) {
                ((OrderStatusItemHolder) holder).setInfo(item, tipText);
                // Kept so that updateTipText can reach this row.
                statusHolder = (OrderStatusItemHolder) holder;
            } else if (holder instanceof MallOrderPriceInfoHolder) {
                ((MallOrderPriceInfoHolder) holder).setInfo(item);
            } else if (holder instanceof CouponItemHolder) {
                ((CouponItemHolder) holder).setInfo(item);
                // Coupon rows are registered here with logTrackInfoV2, and once more by
                // monitorItemView below with the item's own track info.
                AliAnalytics.instance.monitorMallView(((CouponItemHolder) holder).itemView,
                        pageName, item.logTrackInfoV2);
            } else if (holder instanceof OrderPhoneItemHolder) {
                ((OrderPhoneItemHolder) holder).setInfo(item);
            } else if (holder instanceof OrderOperItemHolder) {
                ((OrderOperItemHolder) holder).setInfo(item);
            } else if (holder instanceof AdTipItemHolder) {
                ((AdTipItemHolder) holder).setInfo(item);
                ((AdTipItemHolder) holder).setOnAdTipChangedListener(adTipListener);
            } else if(holder instanceof MallRecommendHolderMgr.MallRecommendTitleHolder) {
                ((MallRecommendHolderMgr.MallRecommendTitleHolder) holder).bindItem(item);
            } else if(holder instanceof MallRecommendHolderMgr.MallRecommendGoodsHolder) {
                ((MallRecommendHolderMgr.MallRecommendGoodsHolder) holder).bindItem(item, position, getItemCount(), pageName);
            } else if (holder instanceof MallOrderGiftHolder) {
                ((MallOrderGiftHolder) holder).setInfo(item);
            } else if (holder instanceof MallOrderAllowanceHolder) {
                ((MallOrderAllowanceHolder) holder).setInfo(item);
            }
            // Runs for every non-null item, whichever holder branch matched above.
            monitorItemView(item, holder);
        }
    }

    /**
     * A MallDoubleRecommItem is split: each non-null half is registered on the left or right view
     * with its own track info and ad track APIs. That path casts the holder to
     * MallRecommendGoodsHolder, so a double item must only be bound in that holder type. Any other
     * item is registered on the whole item view.
     */
    private void monitorItemView(BaseItem item, BaseRecyclerHolder holder) {
        if (item instanceof MallDoubleRecommItem) {
            MallDoubleRecommItem item1 = (MallDoubleRecommItem) item;
            if (item1.recommItem1 != null) {
                String trackInfoStr = BaseItem.getLogTrackInfo(item1.recommItem1);
                List<AdTrackApi> adTrackApis = BaseItem.getAdTrackApiList(item1.recommItem1);
                AliAnalytics.instance.monitorMallView(((MallRecommendHolderMgr.MallRecommendGoodsHolder)holder).getLeftView(),
                        pageName, trackInfoStr, adTrackApis);
            }
            if ( item1.recommItem2 != null) {
                String trackInfoStr = BaseItem.getLogTrackInfo(item1.recommItem2);
                List<AdTrackApi> adTrackApis = BaseItem.getAdTrackApiList(item1.recommItem2);
                AliAnalytics.instance.monitorMallView(((MallRecommendHolderMgr.MallRecommendGoodsHolder)holder).getRightView(),
                        pageName, trackInfoStr, adTrackApis);
            }
        } else {
            String trackInfoStr = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApis = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorMallView(holder.itemView,
                    pageName, trackInfoStr, adTrackApis);
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, so IDs move with the rows when items are inserted or
        // removed.
        return position;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        addViewLog(holder);
        // This check runs on every attach, so scrolling away from the last row and back can log
        // Reach_Bottom again.
        int pos = holder.getAdapterPosition();
        if (pos == getItemCount() - 1) {
            logReachBottom();
        }
    }

    /**
     * Scans backwards from the end and stops at the first recommended-goods row. The event is
     * logged only if one exists. For example, rows [status, good, recommend good] match at index
     * 2, and the event is logged.
     */
    private void logReachBottom() {
        boolean hasTrackInfo = false;
        if (items != null && !items.isEmpty()) {
            for(int i = items.size() - 1; i>=0; i--) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == TYPE_MALL_RECOMMEND_GOOD) {
                    hasTrackInfo = true;
                    break;
                }
            }
        }
        if (hasTrackInfo) {
            AliAnalytics.logMallV3(pageName, "Reach_Bottom", null);
        }
    }

    /**
     * An inner class, so it reads the adapter's payType, thumb fields, handler and detailActivity
     * directly.
     */
    class OrderItemHolder extends BaseRecyclerHolder {

        OrderItemHolder(View itemView) {
            super(itemView);
        }

        void bindItem(BaseItem item) {
            if (itemView instanceof MallOrderGoodItemView) {
                MallOrderGoodItemView mallOrderGoodItemView = (MallOrderGoodItemView) itemView;
                // Assumes a row with a MallOrderGoodItemView always carries a MallOrderGoodItem;
                // anything else throws ClassCastException.
                MallOrderGoodItem orderGoodItem = (MallOrderGoodItem) item;
                orderGoodItem.payType = payType;
                // The second argument is true only when the activity exists and reports an order
                // detail list.
                mallOrderGoodItemView.setInfo(orderGoodItem, detailActivity != null && detailActivity.isOrderDetailList());
                mallOrderGoodItemView.setListener(detailActivity);

                // With an image page set, a page view cached under the order id and goods id is
                // reused, so rebinding the same goods does not build it again. A newly built view
                // is added and then cached. loadState becomes 2 when a page view is attached, or 0
                // when initPageView returns null.
                if(orderGoodItem.imgPageSet != null){
                    MallImgPageView pageView = PageViewCacheHelper.getInstance().getPageViewFromCache(orderGoodItem.oid, orderGoodItem.gid);
                    if(pageView != null){
                        orderGoodItem.loadState = 2;
                        mallOrderGoodItemView.addPageView(pageView);
                    }else{
                        MallImgPageView newPageView = PageViewCacheHelper.getInstance().initPageView(itemView.getContext(), orderGoodItem.imgPageSet, mThumbWidth, mThumbHeight,
                                mDensity, mHandler);
                        if (newPageView != null) {
                            mallOrderGoodItemView.addPageView(newPageView);
                            PageViewCacheHelper.getInstance().addPageViewToCache(orderGoodItem.oid, orderGoodItem.gid, newPageView);
                            orderGoodItem.loadState = 2;
                        } else {
                            orderGoodItem.loadState = 0;
                        }
                    }
                }else{
                    // Clears the thumb first, so a recycled view does not keep the previous row's
                    // image while the new one loads.
                    mallOrderGoodItemView.setThumb(null);
                    orderGoodItem.loadState = 2;
                    List<FileItem> fileItemList = orderGoodItem.getFileItemList();
                    if(fileItemList != null) {
                        for (FileItem fileItem : fileItemList) {
                            // Each file is sized to the configured thumb size before loading.
                            fileItem.displayWidth = mThumbWidth;
                            fileItem.displayHeight = mThumbHeight;
                        }
                        // getActivityFromContext may return null when the context is not, or does
                        // not directly wrap, an Activity.
                        ImageLoaderUtil.loadImages(getActivityFromContext(itemView.getContext()),
                                fileItemList, mallOrderGoodItemView.getThumbTarget());
                    }else{
                        ImageLoaderUtil.loadNullImage(getActivityFromContext(itemView.getContext()), mallOrderGoodItemView.getThumbTarget());
                    }
                }
            } else if (itemView instanceof MallOrderAddrItemView) {
                MallOrderAddrItemView addrItemView = (MallOrderAddrItemView) itemView;
                MallOrderAddressItem addressItem = (MallOrderAddressItem) item;
                // The listener is set before setInfo, so it is in place during binding.
                addrItemView.setOnAddrClickListener(detailActivity);
                addrItemView.setInfo(addressItem);
            } else if (itemView instanceof MallOrderAddOnItemView) {
                // Reached only when the item view is a MallOrderAddOnItemView, and then the item
                // is expected to be a MallAddOnTipItem.
                MallAddOnTipItem addOnTipItem = (MallAddOnTipItem) item;
                MallOrderAddOnItemView addOnItemView = (MallOrderAddOnItemView) itemView;
                addOnItemView.setInfo(addOnTipItem.mSaleCartBarTip);
            }
        }
    }

    /**
     * Unwraps only one ContextWrapper level. An Activity inside a single wrapper resolves to that
     * Activity; one wrapped twice, or any other context, gives null.
     */
    private Activity getActivityFromContext(Context context){
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity)context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper)context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity)baseContext;
            }
        }
        return activity;
    }

    /**
     * Does nothing without an owning activity.
     */
    private void startStatusTipCount() {
        if (detailActivity != null) {
            detailActivity.startTipCount();
        }
    }

    private boolean canClickPayMode() {
        // Pay mode rows are clickable only when an owning activity exists and allows it.
        return detailActivity != null && detailActivity.canPayModeClick();
    }
}
