/*
 * Drives the goods-detail page list: it maps integer view-type codes to holders, binds each item
 * by its itemType, and logs exposure when rows attach. Several bound holders (info, seckill, belt
 * and banner) are handed back to the activity so it can reach them later. Creating a seckill
 * holder, or binding a belt with both seckill times, starts the activity's countdown. Binding a
 * placeholder whose status is 1 makes the activity request detail images or recommendations, so
 * these loads begin when the placeholder is bound. Most bind branches cast without checking, so
 * each item's itemType must match the view type that created its holder.
 */
package com.dw.btime.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.CommentListHolder;
import com.dw.btime.mall.adapter.holder.CommentTitleHolder;
import com.dw.btime.mall.adapter.holder.MallEventBannerHolder;
import com.dw.btime.mall.adapter.holder.RecommItemHolder;
import com.dw.btime.mall.adapter.holder.SeckItemHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallDetailBannerHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallDetailInfoHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailBaseInfoHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailBeltHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailBeltImgHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailEmptyHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailEventTipHolder;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallGoodsDetailImgHolder;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;
import com.dw.btime.mall.item.CommentTitleItem;
import com.dw.btime.mall.item.MallBannerItem;
import com.dw.btime.mall.item.MallDetailBeltItem;
import com.dw.btime.mall.item.MallDetailCommentListItem;
import com.dw.btime.mall.item.MallDetailGoodsInfoItem;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallEventBannerItem;
import com.dw.btime.mall.item.MallEventTipItem;
import com.dw.btime.mall.item.MallGoodDetailSecKillItem;
import com.dw.btime.mall.item.MallGoodsDetailBeltImgItem;
import com.dw.btime.mall.item.MallGoodsDetailEmptyItem;
import com.dw.btime.mall.item.MallGoodsDetailImgItem;
import com.dw.btime.mall.item.MallMommyBuyItemBaseInfoItem;
import com.dw.btime.mall.item.RecommItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;

import java.util.HashMap;
import java.util.List;

public class MallGoodsDetailAdapter extends BaseRecyclerAdapter {
    private OnGoodsDetailItemViewClickListener itemViewClickListener;
    /**
     * Strong reference; the constructor dereferences it at once to read the page name, so act must
     * not be null.
     */
    private MallGoodsDetailActivity activity;
    /**
     * Passed only to the base-info holder.
     */
    private long goodsId;
    private String pageName;
    private CommentListHolder.OnCommentClickListener commentClickListener;
    private MallGoodsDetailBaseInfoHolder.OnBaseInfoListener baseInfoListener;

    public MallGoodsDetailAdapter(RecyclerListView recyclerView, List<BaseItem> items, MallGoodsDetailActivity act, long goodsId) {
        super(recyclerView);
        this.items = items;
        activity = act;
        // Read once here; later changes to the activity's page name are not seen by the holders or
        // the analytics calls.
        pageName = activity.getPageNameWithId();
        this.goodsId = goodsId;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        Context context = parent.getContext();
        // Codes used here: 0 base info, 1 banner, 2 goods info, 3 seckill, 4 event tip, 5 event
        // banner, 6 belt, 7 belt image, 20/21/22 comment title, comment list and recommendation,
        // 40 detail image, 60 recommend row, 62 recommend title, 80 divider.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_goods_detail_banner_item, parent, false);
            holder = new MallDetailBannerHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_goods_detail_info_item, parent, false);
            holder = new MallDetailInfoHolder(view);
        } else if (viewType == 80) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_holder_div, parent, false);
            holder = new RecyclerDivHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_event_item_view, parent, false);
            holder = new MallGoodsDetailEventTipHolder(view);
        } else if (viewType == 21) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_comment_list, parent, false);
            holder = new CommentListHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_event_banner, parent, false);
            holder = new MallEventBannerHolder(view);
        } else if (viewType == 20) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_comment_title, parent, false);
            holder = new CommentTitleHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_mommy_buy_detail_base_info, parent, false);
            holder = new MallGoodsDetailBaseInfoHolder(view, pageName);
        } else if (viewType == 22) {
            View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_recomm_item_new, parent, false);
            holder = new RecommItemHolder(view, pageName);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_mall_good_detail_sec_kill, parent, false);
            holder = new SeckItemHolder(view);
            // Runs once per seckill holder created, not per bind, so scrolling an existing seckill
            // row back into view does not restart it here.
            activity.startUpdateCountDown();
        } else if (viewType == 6) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mall_goods_detail_belt, parent, false);
            holder = new MallGoodsDetailBeltHolder(view);
        } else if (viewType == 41 || viewType == 61) {
            // Types 41 and 61 share the placeholder holder; bindEmpty uses the type to choose
            // which request to make.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_mall_goods_detail_empty_item, parent, false);
            holder = new MallGoodsDetailEmptyHolder(view);
        } else if (viewType == 40) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_img, parent, false);
            holder = new MallGoodsDetailImgHolder(view);
        } else if (viewType == 60) {
            holder = new MallRecommendHolderMgr.MallRecommendGoodsHolder(parent);
        } else if (viewType == 62) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_recommend_title, parent, false);
            // A static title row; onBindViewHolder has no branch for 62, so nothing is bound to
            // it.
            holder = new BaseRecyclerHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_belt_img, parent, false);
            holder = new MallGoodsDetailBeltImgHolder(view);
        } else {
            // Any other code, including 63, gets the load-more footer.
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            holder = new RecyclerMoreHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // A null item returns early, leaving the recycled holder with its previous content.
        BaseItem item = getItem(position);
        if(item == null) {
            return;
        }
        if(item.itemType == 1) {
            // A mismatched holder class throws ClassCastException in the unchecked branches below;
            // only the banner, belt and empty helpers check the holder's class first.
            bindBanner(holder, (MallBannerItem) item);
        } else if(item.itemType == 2) {
            MallDetailGoodsInfoItem goodsItem = (MallDetailGoodsInfoItem)item;
            MallDetailInfoHolder goodsHolder = (MallDetailInfoHolder)holder;
            goodsHolder.setInfo(goodsItem, itemViewClickListener, pageName);
            // Overwritten on every bind, so the activity always holds the most recently bound info
            // holder.
            activity.goodsHolder = goodsHolder;
        } else if (item.itemType == 4) {
            MallEventTipItem eventTipItem = (MallEventTipItem) item;
            MallGoodsDetailEventTipHolder eventTipHolder = (MallGoodsDetailEventTipHolder) holder;
            eventTipHolder.setInfo(eventTipItem);
        } else if (item.itemType == 21) {
            MallDetailCommentListItem commentListItem = (MallDetailCommentListItem) item;
            CommentListHolder listHolder = (CommentListHolder) holder;
            // Set on every bind, so a recycled holder always gets the listener current at bind
            // time.
            listHolder.setOnCommentClickListener(commentClickListener);
            listHolder.setInfo(commentListItem,pageName);
        } else if (item.itemType == 5) {
            MallEventBannerItem bannerItem = (MallEventBannerItem) item;
            MallEventBannerHolder bannerHolder = (MallEventBannerHolder) holder;
            bannerHolder.setInfo(bannerItem);
        } else if (item.itemType == 20) {
            CommentTitleItem commentTitleItem = (CommentTitleItem) item;
            CommentTitleHolder commentTitleHolder = (CommentTitleHolder) holder;
            commentTitleHolder.setInfo(commentTitleItem);
        } else if (item.itemType == 0) {
            MallMommyBuyItemBaseInfoItem baseInfoItem = (MallMommyBuyItemBaseInfoItem) item;
            MallGoodsDetailBaseInfoHolder baseInfoHolder = (MallGoodsDetailBaseInfoHolder) holder;
            baseInfoHolder.setOnBaseInfoListener(baseInfoListener);
            baseInfoHolder.setItem(baseInfoItem, goodsId);
        } else if (item.itemType == 22) {
            // A fresh map per bind tagged Type=Product; the same instance goes to setInfo and is
            // captured by the click lambda, so click logs use that map.
            HashMap<String,String> trackInfoMap=new HashMap<>();
            trackInfoMap.put("Type", "Product");
            RecommItem recommItem = (RecommItem) item;
            RecommItemHolder recommItemHolder = (RecommItemHolder) holder;
            recommItemHolder.setClickLogListener(s -> logClick(trackInfoMap, s));
            recommItemHolder.setInfo(recommItem,trackInfoMap);
        } else if (item.itemType == 3) {
            MallGoodDetailSecKillItem secKillItem = (MallGoodDetailSecKillItem) item;
            SeckItemHolder secKillHolder = (SeckItemHolder) holder;
            secKillHolder.setItem(secKillItem);
            // Lets the activity reach the bound seckill holder; each bind replaces the previous
            // one.
            activity.seckItemHolder = secKillHolder;
        } else if (item.itemType == 6) {
            bindBelt(holder, (MallDetailBeltItem) item);
        } else if (item.itemType == 41 || item.itemType == 61) {
            bindEmpty(holder, (MallGoodsDetailEmptyItem) item, item.itemType);

        } else if (item.itemType == 40) {
            ((MallGoodsDetailImgHolder) holder).setInfo((MallGoodsDetailImgItem) item);
        } else if (item.itemType == 60) {
            ((MallRecommendHolderMgr.MallRecommendGoodsHolder)holder).bindItem(item,position,items.size(),pageName);
        } else if (item.itemType == 63) {
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
            // The footer is always shown in its loading state when bound.
            moreHolder.setLoading(true);
        } else if (item.itemType == 7) {
            ((MallGoodsDetailBeltImgHolder) holder).setInfo((MallGoodsDetailBeltImgItem) item);
        } else if (item.itemType == 80) {
            ((RecyclerDivHolder) holder).setDivStyle((DivItem) item);
        }
    }

    /**
     * s is the track info supplied by the recommendation holder's click callback; it is logged as
     * a Click on this page.
     */
    private void logClick(HashMap mapTrack, String s) {
        AliAnalytics.logMallV3(pageName, "Click", s, mapTrack);
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // Skips holders whose position is -1 or beyond the list, for example while a change is
        // still pending.
        if (position >= 0 && position < getItemCount()) {
            BaseItem item = getItem(position);
            if (item == null) {
                return;
            }
            // Each half of a recommend row is reported on its own view with its product's info and
            // a Type=Recommend map; an empty half is not reported.
            if (item.itemType == 60) {
                MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem) item;
                HashMap<String, String> trackMap = new HashMap<>();
                trackMap.put("Type", "Recommend");
                if(doubleRecommItem.recommItem1 != null) {
                    String logTrackInfo1 = doubleRecommItem.recommItem1.logTrackInfo;
                    AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView)holder.itemView).getLeftView(), pageName, logTrackInfo1, trackMap);
                }
                if(doubleRecommItem.recommItem2 != null) {
                    String logTrackInfo1 = doubleRecommItem.recommItem2.logTrackInfo;
                    AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView)holder.itemView).getRightView(), pageName, logTrackInfo1, trackMap);
                }
            } else if (item.itemType != 0) {
                String logTrackInfo = BaseItem.getLogTrackInfo(item);
                AliAnalytics.instance.monitorMallView(holder.itemView, pageName, logTrackInfo );
            }
        }
    }

    public void setListener(OnGoodsDetailItemViewClickListener listener) {
        this.itemViewClickListener = listener;
    }

    public void setCommentClickListener(CommentListHolder.OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnBaseInfoListener(MallGoodsDetailBaseInfoHolder.OnBaseInfoListener listener) {
        this.baseInfoListener = listener;
    }

    /**
     * Binds the banner, makes the activity its click listener, and registers the holder with the
     * activity's detail helper when that helper exists.
     */
    private void bindBanner(BaseRecyclerHolder holder, MallBannerItem item) {
        if(holder instanceof MallDetailBannerHolder) {
            MallDetailBannerHolder bannerHolder = (MallDetailBannerHolder)holder;
            bannerHolder.setInfo(pageName,item);
            bannerHolder.setOnBannerClickListener(activity);
            if(activity != null && activity.mDetailHelper != null){
                activity.mDetailHelper.setMallBannerHolder(bannerHolder);
            }
        }
    }

    private void bindBelt(BaseRecyclerHolder holder, MallDetailBeltItem item) {
        if (holder instanceof MallGoodsDetailBeltHolder) {
            MallGoodsDetailBeltHolder beltHolder = (MallGoodsDetailBeltHolder) holder;
            beltHolder.setInfo(item, itemViewClickListener, pageName);
            // Keeps the latest belt holder on the activity; the countdown starts only when both
            // seckill start and end are set.
            activity.beltHolder = beltHolder;
            if (item.seckillStart != null && item.seckillEnd != null) {
                activity.startUpdateCountDown();
            }
        }
    }

    /**
     * Fills the placeholder, then, while status is 1, asks the activity for detail images when the
     * type is 41 or for recommendations (with false) otherwise. The request is made each time such
     * a placeholder is bound with status 1.
     */
    private void bindEmpty(BaseRecyclerHolder holder, MallGoodsDetailEmptyItem item, int itemType) {
        if (holder instanceof MallGoodsDetailEmptyHolder) {
            MallGoodsDetailEmptyHolder emptyHolder = (MallGoodsDetailEmptyHolder) holder;
            emptyHolder.setInfo(item, itemViewClickListener);
            // status 1: data still has to be requested
            if (item.status == 1) {
                if (itemType == 41) {
                    activity.requestDetailImg();
                } else {
                    activity.requestRecommendData(false);
                }
            }
        }
    }

    
    /**
     * Implemented by the activity's listener and passed to the info, belt and empty holders; both
     * callbacks receive the item type, so one listener can tell which row raised them.
     */
    public interface OnGoodsDetailItemViewClickListener {
        void onNetErrorClick(int itemType);
        void onCouponClick(int itemType);
    }
}
