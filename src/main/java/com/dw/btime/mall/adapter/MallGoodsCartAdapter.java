/*
 * Drives the shopping-cart list: it maps each item-type constant to a layout and holder, binds
 * each item by the holder's class, and reports item exposure to analytics when a row attaches to
 * the window. Listeners stored through the setters reach a holder only when that holder is
 * created, so they must be set before the list first builds its rows. The activity is held weakly
 * and is read at bind time only for its edit mode. Recommendation rows reuse the shared recommend
 * holders and receive the page name passed in at construction.
 */
package com.dw.btime.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.MallEmptyHolder;
import com.dw.btime.mall.adapter.holder.MallGoodCardItemHolder;
import com.dw.btime.mall.adapter.holder.MallGoodRedTipHolder;
import com.dw.btime.mall.adapter.holder.MallGoodsInvalidHolder;
import com.dw.btime.mall.adapter.holder.MallRebateHolder;
import com.dw.btime.mall.adapter.holder.MallSellerItemHolder;
import com.dw.btime.mall.controller.activity.MallGoodsCartActivity;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodCardEmptyItem;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallGoodRedTipItem;
import com.dw.btime.mall.item.MallGoodsInvalidItem;
import com.dw.btime.mall.item.MallRebateItem;
import com.dw.btime.mall.item.MallSellerItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.core.utils.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MallGoodsCartAdapter extends BaseRecyclerAdapter{
    /**
     * View-type codes: onCreateViewHolder matches them against viewType and trackItemView against
     * item.itemType, so cart items must carry these same values.
     */
    public static final int TYPE_SELLER = 0;
    public static final int TYPE_GOOD = 1;
    public static final int TYPE_INVALID = 2;
    public static final int TYPE_REBATE = 3;
    public static final int TYPE_MALL_RECOMMEND_GOOD = 4;
    public static final int TYPE_MALL_RECOMMEND_TITLE = 5;
    public static final int TYPE_CARD_EMPTY = 6;
    public static final int TYPE_RED_TIP = 7;
    public static final int TYPE_EVENT = 8;

	/**
	 * Held weakly so the adapter does not keep the activity reachable; once it is cleared, good
	 * cards are no longer bound.
	 */
	private WeakReference<MallGoodsCartActivity> activityRef;
    private MallGoodCardItemHolder.OnOperClickListener goodCardListener;
    private MallSellerItemHolder.OnChildViewClickListener sellerListener;
    private MallGoodsInvalidHolder.OnClearClickListener invalidListener;
    private String pageName;



    /**
     * Only applied in onCreateViewHolder, so holders created before this call keep the listener
     * that was set earlier, possibly null.
     */
    public void setGoodCardListener(MallGoodCardItemHolder.OnOperClickListener listener){
        this.goodCardListener = listener;
    }

    public void setSellerListener(MallSellerItemHolder.OnChildViewClickListener listener){
        this.sellerListener = listener;
    }

    public void setInvalidListener(MallGoodsInvalidHolder.OnClearClickListener listener){
        this.invalidListener = listener;
    }

    /**
     * The caller's list is kept as is, not copied, so changes the activity makes to it are what
     * later binds and exposure tracking read.
     */
    public MallGoodsCartAdapter(RecyclerListView recyclerView, List<BaseItem> items,
                                MallGoodsCartActivity act,String pageName) {
        super(recyclerView);
        this.items = items;
        activityRef = new WeakReference<>(act);
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        // Inflates with the adapter's own context field rather than parent.getContext().
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_GOOD:
                View view = inflater.inflate(R.layout.mall_good_card_list_item, parent, false);
                holder = new MallGoodCardItemHolder(view);
                ((MallGoodCardItemHolder)holder).setOnOperClickListener(goodCardListener);
                break;
            case TYPE_SELLER:
                view = inflater.inflate(R.layout.mall_seller_list_item, parent, false);
                holder = new MallSellerItemHolder(view);
                ((MallSellerItemHolder)holder).setOnChildViewClickListener(sellerListener);
                break;
            case TYPE_INVALID:
                view = inflater.inflate(R.layout.mall_goods_card_invalid_good_item, parent, false);
                holder = new MallGoodsInvalidHolder(view);
                ((MallGoodsInvalidHolder)holder).setListener(invalidListener);
                break;
            case TYPE_REBATE:
                view = inflater.inflate(R.layout.mall_good_card_rebate_item, parent, false);
                holder = new MallRebateHolder(view);
                break;
            case TYPE_CARD_EMPTY:
                view = inflater.inflate(R.layout.mall_goods_card_empty_item_view, parent, false);
                holder = new MallEmptyHolder(view);
                break;
            case TYPE_MALL_RECOMMEND_GOOD:
                // The recommend holders build their own row views from the parent, so nothing is
                // inflated here.
                holder = new MallRecommendHolderMgr.MallRecommendGoodsHolder(parent);
                break;
            case TYPE_MALL_RECOMMEND_TITLE:
                holder = new MallRecommendHolderMgr.MallRecommendTitleHolder(parent);
                break;
            // Red-tip and event rows share one layout and holder, so both are bound by bindRedTip
            // and tracked the same way.
            case TYPE_RED_TIP:
            case TYPE_EVENT:
                view = inflater.inflate(R.layout.mall_goods_card_exchange_tip, parent, false);
                holder = new MallGoodRedTipHolder(view);
                break;
            default:
                // An unknown view type gets an empty plain View instead of a null holder, and
                // onBindViewHolder then binds nothing to it.
                view = new View(context);
                holder = new BaseRecyclerHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Dispatch is by holder class, not item type; each bind helper checks the item's class
        // again, so a mismatched item leaves the holder showing its old content.
        BaseItem item = ArrayUtils.getItem(items, position);
        if(holder instanceof MallGoodCardItemHolder) {
            bindGoodCard((MallGoodCardItemHolder)holder, item);
        } else if (holder instanceof MallSellerItemHolder) {
            bindSeller((MallSellerItemHolder)holder, item);
        } else if (holder instanceof MallGoodsInvalidHolder) {
            bindInvalid((MallGoodsInvalidHolder)holder, item);
        } else if(holder instanceof MallRebateHolder) {
            bindRebate((MallRebateHolder)holder, item);
        } else if(holder instanceof MallEmptyHolder) {
            bindEmpty((MallEmptyHolder)holder, item);
        }else if(holder instanceof MallGoodRedTipHolder) {
            bindRedTip((MallGoodRedTipHolder)holder, item);
        } else if (holder instanceof MallRecommendHolderMgr.MallRecommendTitleHolder) {
            ((MallRecommendHolderMgr.MallRecommendTitleHolder) holder).bindItem(item);
        } else if (holder instanceof MallRecommendHolderMgr.MallRecommendGoodsHolder) {
            ((MallRecommendHolderMgr.MallRecommendGoodsHolder) holder).bindItem(item, position, items.size(),pageName);
        }

    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // getAdapterPosition returns -1 while the holder has no settled position, so the range
        // check is needed before reading the item.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < getItemCount()) {
            BaseItem item = getItem(position);
            if (item != null) {
                trackItemView(holder.itemView, item);
            }
        }
    }


    /**
     * Picks the view and track info by item type: good, red-tip and event rows report the whole
     * row with the item's own info, a rebate row reports only when it has a tip and uses the tip's
     * info, a recommend row reports each half separately, and every other type is not reported.
     */
    private void trackItemView(View itemView, BaseItem item) {
        String logTrackInfo = BaseItem.getLogTrackInfo(item);
        switch (item.itemType) {
            case TYPE_GOOD:
            case TYPE_RED_TIP:
            case TYPE_EVENT:
                AliAnalytics.instance.monitorMallView(itemView, pageName, logTrackInfo);
                break;
            case TYPE_REBATE:
                MallRebateItem rebateItem = (MallRebateItem) item;
                if (rebateItem.tip != null) {
                    AliAnalytics.instance.monitorMallView(itemView, pageName, rebateItem.tip.getLogTrackInfo());
                }
                break;
            case TYPE_MALL_RECOMMEND_GOOD:
                // These casts rely on every TYPE_MALL_RECOMMEND_GOOD item being a
                // MallDoubleRecommItem and its row being a MallRecommendGoodLineView, which
                // MallRecommendGoodsHolder supplies.
                MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem) item;
                if(doubleRecommItem.recommItem1 != null) {
                    String logTrackInfo1 = doubleRecommItem.recommItem1.logTrackInfo;
                    AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView)itemView).getLeftView(), pageName, logTrackInfo1);
                }
                if(doubleRecommItem.recommItem2 != null) {
                    String logTrackInfo1 = doubleRecommItem.recommItem2.logTrackInfo;
                    AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView)itemView).getRightView(), pageName, logTrackInfo1);
                }
                break;
        }
    }

    /**
     * Needs the live activity to pass its edit mode to the card. If the reference or the activity
     * is gone, the card keeps its old content. Exceptions from setInfo are printed rather than
     * thrown, so one bad item does not stop the list from binding.
     */
    private void bindGoodCard(MallGoodCardItemHolder holder, BaseItem item) {
        if(activityRef == null) {
            return;
        }
        MallGoodsCartActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }
        try{
            if(item instanceof MallGoodItem){
                holder.setInfo((MallGoodItem) item,activity.isEdit());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void bindSeller(MallSellerItemHolder holder, BaseItem item) {
        try{
            if(item instanceof MallSellerItem){
                holder.setInfo((MallSellerItem)item);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the good, seller and red-tip helpers, this one and the rebate and empty helpers do
     * not catch exceptions from setInfo.
     */
    private void bindInvalid(MallGoodsInvalidHolder holder, BaseItem item) {
        if(item instanceof MallGoodsInvalidItem) {
            holder.setInfo((MallGoodsInvalidItem)item);
        }
    }

    private void bindRebate(MallRebateHolder holder, BaseItem item) {
        if(item instanceof MallRebateItem) {
            holder.setInfo((MallRebateItem)item);
        }
    }

    private void bindRedTip(MallGoodRedTipHolder holder, BaseItem item) {
        try{
            if(item instanceof MallGoodRedTipItem){
                holder.setInfo((MallGoodRedTipItem)item);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void bindEmpty(MallEmptyHolder holder, BaseItem item){
        if(item instanceof MallGoodCardEmptyItem){
            holder.setInfo((MallGoodCardEmptyItem)item);
        }
    }

}
