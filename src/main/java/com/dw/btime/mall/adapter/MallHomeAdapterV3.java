/*
 * Builds and binds the rows of a mall home page list, mapping each integer view type to a holder
 * and the layout it inflates. The analytics logger, page name and the fromSecond flag are read
 * from the fragment once in the constructor, then handed to holders either when they are created
 * or when they are bound. Binding picks a branch by the holder's class, not by the item. Attach
 * and detach callbacks start and stop banner auto-scrolling and Z1 countdowns in pairs. On attach,
 * each row is also set to full or single column width when the list uses a staggered grid.
 */
package com.dw.btime.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.ICommonDataHolder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomePageNavigationHolderV3;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageBannerHolder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageGoodsHolderV3;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageGroupHolderV3;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageY1Holder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageY2Holder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageZ1Holder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageZ2Holder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageZ3Holder;
import com.dw.btime.mall.adapter.holder.homepagev3.MallHomepageZ4Holder;
import com.dw.btime.mall.controller.MallHomepageFragmentV3;
import com.dw.btime.mall.item.MallHomeCategoriesItem;
import com.dw.btime.mall.item.MallHomeGoodsGroupItem;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.utils.MallUtils;

import java.util.List;

public class MallHomeAdapterV3 extends BaseRecyclerAdapter {
    /**
     * MALL_DIV has no case of its own in onCreateViewHolder; it reaches the default branch, as
     * does any other unlisted type, and gets a divider holder.
     */
    public static final int MALL_DIV = 5;
    public static final int MALL_MORE = 6;
    public static final int MALL_RELOAD = 7;

    public static final int MALL_HOME_PAGE_TYPE_NAVIGATION = 1;
    public static final int MALL_HOME_PAGE_TYPE_GOODS = 3;
    public static final int MALL_HOME_PAGE_TYPE_GOODS_GROUP = 4;
    public static final int MALL_BANNER = 8;

    public static final int MALL_TYPE_Z1 = 9;
    public static final int MALL_TYPE_Z2 = 10;
    public static final int MALL_TYPE_Z3 = 11;
    public static final int MALL_TYPE_Z4 = 12;
    public static final int MALL_TYPE_Y1 = 13;
    public static final int MALL_TYPE_Y2 = 14;

    /**
     * Starts as the shared instance and is replaced in the constructor only when the fragment
     * supplies its own logger.
     */
    private AliAnalytics aliAnalytics = AliAnalytics.instance;
    private String pageName;
    private boolean fromSecond;
    /**
     * The caller's list reference is stored, not copied, so the adapter always reads whatever that
     * list currently holds.
     */
    public MallHomeAdapterV3(RecyclerListView recyclerListView, MallHomepageFragmentV3 fragment, List<BaseItem> items){
        super(recyclerListView);
        this.items = items;
        // A null logger from the fragment keeps the shared default, so holders never receive a
        // null aliAnalytics from here.
        if (fragment.getAliLog() != null) {
            aliAnalytics = fragment.getAliLog();
        }
        // Page name and fromSecond are captured once; later changes on the fragment are not seen
        // by holders created or bound afterwards.
        this.pageName = fragment.getPageNameWithId();
        this.fromSecond = fragment.mFromSecond;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder en;
        switch (viewType) {
            case MallHomeAdapterV3.MALL_HOME_PAGE_TYPE_NAVIGATION:
                // The navigation holder only gets the logger at creation; its page name and
                // fromSecond arrive on every bind in onBindViewHolder instead.
                en = new MallHomePageNavigationHolderV3(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_home_page_navigation_v3, parent, false), aliAnalytics);
                break;
            case MallHomeAdapterV3.MALL_HOME_PAGE_TYPE_GOODS:
                en = new MallHomepageGoodsHolderV3(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_home_page_goods_v3, parent, false));
                break;
            case MallHomeAdapterV3.MALL_HOME_PAGE_TYPE_GOODS_GROUP:
                en = new MallHomepageGroupHolderV3(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mall_home_page_child_group_v3, parent, false));
                break;
            case MallHomeAdapterV3.MALL_MORE:
                en = new RecyclerMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more, parent, false));
                break;
            case MallHomeAdapterV3.MALL_RELOAD:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_home_list_reload, parent, false);
                en = new RecyclerReloadHolder(v);
                break;
            case MallHomeAdapterV3.MALL_BANNER:
                // Banner, Z1 to Z4, Y1 and Y2 holders get all three values up front, and none of
                // them has a dedicated bind branch below.
                en = new MallHomepageBannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_home_page_banner_v3, parent, false), aliAnalytics, pageName, fromSecond);
                break;
            case MallHomeAdapterV3.MALL_TYPE_Z1:
                en = new MallHomepageZ1Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_mall_home_page_z1, parent, false), aliAnalytics, pageName, fromSecond);
                break;
            case MallHomeAdapterV3.MALL_TYPE_Z2:
                en = new MallHomepageZ2Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_mall_home_page_z2, parent, false), aliAnalytics, pageName, fromSecond);
                break;
            case MallHomeAdapterV3.MALL_TYPE_Z3:
                en = new MallHomepageZ3Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_mall_home_page_z3, parent, false), aliAnalytics, pageName, fromSecond);
                break;
            case MALL_TYPE_Z4:
                en = new MallHomepageZ4Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_home_page_image_card, parent, false), aliAnalytics, pageName, fromSecond);
                break;
            case MALL_TYPE_Y1:
                en = new MallHomepageY1Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_mall_home_page_y1, parent, false), aliAnalytics, pageName, fromSecond);
                break;
            case MALL_TYPE_Y2:
                en = new MallHomepageY2Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_mall_home_page_y2, parent, false), aliAnalytics, pageName, fromSecond);
                break;
            // Any view type not matched above, including MALL_DIV, falls back to a divider row, so
            // an unknown type still yields a holder rather than a null.
            default:
                en = new RecyclerDivHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_holder_div, parent, false));
                break;
        }

        return en;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Branch order matters: a holder implementing ICommonDataHolder is bound through
        // setInfo(BaseItem) even if it would also match a later branch.
        BaseItem item = getItem(position);
        if (holder instanceof ICommonDataHolder) {
            ((ICommonDataHolder) holder).setInfo(item);
        } else if (holder instanceof MallHomePageNavigationHolderV3) {
            ((MallHomePageNavigationHolderV3) holder).setInfo((MallHomeCategoriesItem) item, pageName, fromSecond);
        } else if (holder instanceof MallHomepageGoodsHolderV3) {
            ((MallHomepageGoodsHolderV3) holder).setInfo((MallHomeGoodsItem) item);
            // Exposure monitoring is registered on every bind with the item's logTrackInfoV2, so a
            // recycled view is re-registered with its new item's tracking data.
            aliAnalytics.monitorMallView(((MallHomepageGoodsHolderV3) holder).itemView, pageName, item.logTrackInfoV2, MallUtils.getExtInfo(fromSecond));
        } else if (holder instanceof MallHomepageGroupHolderV3) {
            ((MallHomepageGroupHolderV3) holder).setInfo((MallHomeGoodsGroupItem) item);
            aliAnalytics.monitorMallView(((MallHomepageGroupHolderV3) holder).itemView, pageName, item.logTrackInfoV2, MallUtils.getExtInfo(fromSecond));
        } else if (holder instanceof RecyclerDivHolder) {
            ((RecyclerDivHolder) holder).setDivStyle((DivItem) item);
        } else if (holder instanceof RecyclerMoreHolder) {
            ((RecyclerMoreHolder) holder).setLoading(true);
        }
    }

    /**
     * Lists the types that span every column of a staggered grid. For example, a goods row (3)
     * returns false and takes one column, while a Y2 row (14) or a divider (5) stretches across
     * the full width.
     */
    private boolean isFullSpanType(int type) {
        return type == MALL_HOME_PAGE_TYPE_NAVIGATION || type == MALL_DIV
                || type == MALL_MORE || type == MALL_RELOAD || type == MALL_TYPE_Y2;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Auto-scroll starts only while the banner is attached and is stopped in
        // onViewDetachedFromWindow, so off-screen banners do not keep scrolling.
        if (holder instanceof MallHomepageBannerHolder) {
            ((MallHomepageBannerHolder) holder).startAutoScroll();
        } else if (holder instanceof MallHomePageNavigationHolderV3) {
            ((MallHomePageNavigationHolderV3) holder).dataChanged();
        } else if (holder instanceof MallHomepageZ1Holder) {
            ((MallHomepageZ1Holder) holder).startCountdown();
        }
        // Span is only adjusted when the list uses StaggeredGridLayoutManager; with other layout
        // managers the params are left alone.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) params;
            // Full span is set to either true or false on each attach, so a recycled view never
            // keeps a full-span setting from a different row type.
            p.setFullSpan(isFullSpanType(holder.getItemViewType()));
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        // Mirrors onViewAttachedToWindow: the banner and Z1 countdown stop here, so each start is
        // paired with a stop.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MallHomepageBannerHolder) {
            ((MallHomepageBannerHolder) holder).stopAutoScroll();
        } else if (holder instanceof MallHomepageZ1Holder) {
            ((MallHomepageZ1Holder) holder).stopCountdown();
        }
    }
}
