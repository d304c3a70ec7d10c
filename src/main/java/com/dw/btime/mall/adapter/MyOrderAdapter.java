/*
 * Shows a user's mall orders, a top banner, and recommended goods in one RecyclerView list.
 * onCreateViewHolder picks a holder for each view type. onBindViewHolder chooses the bind call by
 * the holder's class and passes it the item only when the item has the expected class. Good rows
 * build or reuse an image page view through the owning activity and a shared cache keyed by order
 * and good id. onViewAttachedToWindow reports which seller, banner and recommended-good views have
 * been seen, so the two empty addViewLog overrides do no logging.
 */
package com.dw.btime.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.MallOrderGiftHolder;
import com.dw.btime.mall.adapter.holder.MyOrderBannerHolder;
import com.dw.btime.mall.adapter.holder.MyOrderGoodItemHolder;
import com.dw.btime.mall.adapter.holder.MyOrderMoreHolder;
import com.dw.btime.mall.adapter.holder.MyOrderOperHolder;
import com.dw.btime.mall.adapter.holder.MyOrderPriceHolder;
import com.dw.btime.mall.adapter.holder.MyOrderSellerHolder;
import com.dw.btime.mall.controller.activity.MallMyOrderListActivity;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallOrderCommonItemV2;
import com.dw.btime.mall.item.MyOrderBannerItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallRecommendGoodLineView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseRecyclerAdapter {
    /**
     * These constants serve both as view types in onCreateViewHolder and as the BaseItem.itemType
     * values tested in onViewAttachedToWindow, so each item's itemType must use one of them.
     */
    public final static int TYPE_SELLER = 0;
    public final static int TYPE_GOOD = 1;
    public final static int TYPE_DIVIDER = 2;
    public final static int TYPE_MORE = 3;
    public final static int TYPE_GOOD_MORE = 4;
    public final static int TYPE_PRICE = 5;
    public final static int TYPE_OPER = 6;
    public final static int TYPE_BANNER = 7;//banner图
    public final static int TYPE_EMPTY = 8;//无更多订单
    public final static int TYPE_RELOAD = 9;/**再次加载失败holder*/
    public final static int TYPE_RECOMMEND_TITLE = 10;//推荐商品标题图
    public final static int TYPE_RECOMMEND = 11;//推荐商品
    public final static int TYPE_REWARD = 12;//赠品

    /**
     * Pixel size passed to the activity when it builds an image page view and to loadImage for the
     * first file of a good.
     */
    private int thumbWidth, thumbHeight;

    private MyOrderOperHolder.OnOperClickListener operClickListener;
    /**
     * Held weakly so the adapter does not keep a closed activity in memory; bindGoodItem stops
     * early once the reference is cleared.
     */
    private WeakReference<MallMyOrderListActivity> activityRef;
    /**
     * Static and filled once when the class loads, so every adapter instance shares the same list.
     */
    public static ArrayList<Integer> orderType = new ArrayList<Integer>();
    private String logPageName;

    static {
        // Only the types that draw one part of a single order are listed; divider, more, banner,
        // empty, reload and recommendation types are left out.
        orderType.add(TYPE_SELLER);
        orderType.add(TYPE_GOOD);
        orderType.add(TYPE_GOOD_MORE);
        orderType.add(TYPE_PRICE);
        orderType.add(TYPE_OPER);
        orderType.add(TYPE_REWARD);
    }

    public MyOrderAdapter(RecyclerListView recyclerView, List<BaseItem> items,
                          MallMyOrderListActivity activity, String logPageName) {
        super(recyclerView);
        // Keeps the caller's list itself rather than a copy, so the caller's later changes show up
        // once it notifies the adapter.
        this.items = items;
        this.logPageName = logPageName;
        activityRef = new WeakReference<MallMyOrderListActivity>(activity);
        // Width and height both read the same dimension resource, so the thumbnail size is square.
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_height);
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_height);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        BaseRecyclerHolder holder = null;
        switch (viewType) {
            case TYPE_SELLER:
                v = inflater.inflate(R.layout.mall_my_order_seller_list_item, parent, false);
                holder = new MyOrderSellerHolder(v);
                break;
            case TYPE_GOOD:
                v = inflater.inflate(R.layout.mall_my_order_good_list_item, parent, false);
                holder = new MyOrderGoodItemHolder(v);
                break;
            case TYPE_DIVIDER:
                v = inflater.inflate(R.layout.recycler_holder_div, parent, false);
                holder = new RecyclerDivHolder(v);
                break;
            // Although it sits in the middle, default only matches values no other case lists, so
            // TYPE_MORE and any unknown type get the loading footer.
            default:
                v = inflater.inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(v);
                break;
            case TYPE_GOOD_MORE:
                v = inflater.inflate(R.layout.mall_my_order_good_more_list_item, parent, false);
                holder = new MyOrderMoreHolder(v);
                break;
            case TYPE_PRICE:
                v = inflater.inflate(R.layout.mall_my_order_price_list_item, parent, false);
                holder = new MyOrderPriceHolder(v);
                break;
            // The click listener is attached only when the holder is created, so
            // setOperClickListener must be called before the list first lays out; holders built
            // earlier keep the old listener.
            case TYPE_OPER:
                v = inflater.inflate(R.layout.mall_my_order_oper_list_item, parent, false);
                holder = new MyOrderOperHolder(v);
                ((MyOrderOperHolder)holder).setOnOperClickListener(operClickListener);
                break;
            case TYPE_BANNER:
                v = inflater.inflate(R.layout.mall_my_order_top_banner, parent, false);
                holder = new MyOrderBannerHolder(v);
                break;
            case TYPE_EMPTY:
                v = inflater.inflate(R.layout.mall_my_order_empty_item, parent, false);
                holder = new BaseRecyclerHolder(v);
                break;
            case TYPE_RELOAD:
                v = inflater.inflate(R.layout.mall_home_list_reload, parent, false);
                holder = new RecyclerReloadHolder(v);
                break;
            case TYPE_RECOMMEND_TITLE:
                // The recommendation holders inflate their own views from the parent, so no layout
                // is inflated here.
                holder = new MallRecommendHolderMgr.MallRecommendTitleHolder(parent);
                break;
            case TYPE_RECOMMEND:
                holder = new MallRecommendHolderMgr.MallRecommendGoodsHolder(parent);
                break;
            case TYPE_REWARD:
                holder = new MallOrderGiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_gift_holder, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The item is looked up by the same position the framework binds, so the items list must
        // match what the adapter last reported.
        BaseItem item = items.get(position);
        // Dispatch goes by holder class, and each branch also checks the item's class; when they
        // do not match, the holder is left as it was with nothing new bound.
        if (holder instanceof MyOrderGoodItemHolder) {
            bindGoodItem(item, holder);
        } else if (holder instanceof MyOrderSellerHolder) {
            if (item instanceof MallOrderCommonItemV2) {
                ((MyOrderSellerHolder) holder).setInfo((MallOrderCommonItemV2) item);
            }
        } else if (holder instanceof MyOrderPriceHolder) {
            if (item instanceof MallOrderCommonItemV2) {
                ((MyOrderPriceHolder) holder).setInfo((MallOrderCommonItemV2) item);
            }
        } else if (holder instanceof MyOrderOperHolder) {
            if (item instanceof MallOrderCommonItemV2) {
                ((MyOrderOperHolder) holder).setInfo((MallOrderCommonItemV2) item);
            }
        } else if (holder instanceof MyOrderMoreHolder) {
            if (item instanceof MallOrderCommonItemV2) {
                ((MyOrderMoreHolder) holder).setInfo((MallOrderCommonItemV2) item);
            }
        } else if (holder instanceof RecyclerDivHolder) {
            if (item instanceof DivItem) {
                ((RecyclerDivHolder) holder).setDivStyle((DivItem) item);
            }
        } else if (holder instanceof RecyclerMoreHolder) {
            ((RecyclerMoreHolder) holder).setLoading(true);
        } else if (holder instanceof MyOrderBannerHolder) {
            if (item instanceof MyOrderBannerItem) {
                ((MyOrderBannerHolder) holder).setInfo((MyOrderBannerItem) item);
            }
        } else if (holder instanceof MallRecommendHolderMgr.MallRecommendTitleHolder) {
            ((MallRecommendHolderMgr.MallRecommendTitleHolder) holder).bindItem(item);
        } else if (holder instanceof MallRecommendHolderMgr.MallRecommendGoodsHolder) {
            ((MallRecommendHolderMgr.MallRecommendGoodsHolder) holder).bindItem(item, position,
                    items.size(), logPageName);
        } else if (holder instanceof MallOrderGiftHolder) {
            ((MallOrderGiftHolder) holder).setInfo(item);
        }
    }

    /**
     * Both logging hooks are left empty. View exposure for this list is reported from
     * onViewAttachedToWindow instead.
     */
    @Override
    public void addViewLog(BaseRecyclerHolder holder) {

    }

    @Override
    public void addViewLog(String pageName, List<AdTrackApi> adTrackList, BaseItem item, int position) {

    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position can be -1 or stale while the list is updating, so out-of-range
        // positions are ignored before getItem is called.
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        BaseItem item = getItem(position);
        if (item == null) {
            return;
        }
        // Seller rows and the banner are monitored as whole views, using the track info taken from
        // the item.
        if (item.itemType == TYPE_SELLER || item.itemType == TYPE_BANNER) {
            String track = BaseItem.getLogTrackInfo(item);
            AliAnalytics.instance.monitorMallView(holder.itemView, logPageName, track);
        } else if (item.itemType == TYPE_RECOMMEND) {
            // Assumes every TYPE_RECOMMEND item is a MallDoubleRecommItem and that its view is a
            // MallRecommendGoodLineView. Each half of the pair is monitored on its own left or
            // right view, and an empty half is skipped.
            MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem) item;
            if (doubleRecommItem.recommItem1 != null) {
                String track = doubleRecommItem.recommItem1.logTrackInfo;
                AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView) holder.itemView).getLeftView(),
                        logPageName, track);
            }
            if (doubleRecommItem.recommItem2 != null) {
                String track = doubleRecommItem.recommItem2.logTrackInfo;
                AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView)holder.itemView).getRightView(),
                        logPageName, track);
            }
        }
    }

    /**
     * Only holders created after this call receive the listener, because it is handed over in
     * onCreateViewHolder.
     */
    public void setOperClickListener(MyOrderOperHolder.OnOperClickListener listener) {
        this.operClickListener = listener;
    }

    private void bindGoodItem(BaseItem item, BaseRecyclerHolder holder) {
        // Once the activity is gone, the good holder is not bound at all, because building a page
        // view needs the activity.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (item instanceof MallGoodItem) {
            MallGoodItem goodItem = (MallGoodItem) item;
            MyOrderGoodItemHolder orderGoodItemHolder = (MyOrderGoodItemHolder)holder;
            orderGoodItemHolder.setInfo(goodItem);
            // A page view cached under the order id and good id is reused. Otherwise the activity
            // builds one, and it is cached only when it is not null, so a failed build is tried
            // again on the next bind.
            if (goodItem.imgPageSet != null) {
                MallImgPageView mallImgPageView = PageViewCacheHelper.getInstance().getPageViewFromCache(
                        goodItem.oid, goodItem.gid);
                if (mallImgPageView != null) {
                    orderGoodItemHolder.addPageView(mallImgPageView);
                } else {
                    mallImgPageView = activityRef.get().initPageView(goodItem, thumbHeight, thumbWidth);
                    if (mallImgPageView != null) {
                        orderGoodItemHolder.addPageView(mallImgPageView);
                        PageViewCacheHelper.getInstance().addPageViewToCache(goodItem.oid, goodItem.gid,
                                mallImgPageView);
                    }
                }
            } else {
                // With no image page set the thumbnail is cleared, so a recycled holder does not
                // show the previous good's image.
                orderGoodItemHolder.setThumb(null);
            }
            // Runs whether or not a page view was added. Only the first file is loaded, at the
            // thumbnail size.
            if (goodItem.fileItemList != null && !goodItem.fileItemList.isEmpty()) {
                orderGoodItemHolder.loadImage(goodItem.fileItemList.get(0), thumbHeight, thumbWidth);
            }
        }
    }
}
