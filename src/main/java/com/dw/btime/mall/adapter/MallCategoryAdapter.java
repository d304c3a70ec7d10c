/*
 * Adapter for a mall category page whose rows mix a navigation grid, recommendations, a title,
 * goods, search, a load-more footer, reload, dividers and empty goods cells. The items list
 * reference from the caller is stored as-is. Holders are created from the stored context.
 * Navigation and recommend holders receive the page name, the category id (navigation only) and
 * the grid click listener at creation, and they are told their data changed each time they attach
 * to the window. Goods rows report mall exposure through addLog3 when bound.
 */
package com.dw.btime.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.EmptyGoodsHolder;
import com.dw.btime.mall.adapter.holder.ICommonDataHolder;
import com.dw.btime.mall.adapter.holder.MallCategoryNavigationHolder;
import com.dw.btime.mall.adapter.holder.MallCategoryRecommendHolder;
import com.dw.btime.mall.adapter.holder.MallCategorySearchHolder;
import com.dw.btime.mall.adapter.holder.MallCategoryTitleHolder;
import com.dw.btime.mall.adapter.holder.MallGoodsHolder;
import com.dw.btime.mall.item.MallHomeGoodsItem;

import java.util.List;

public class MallCategoryAdapter extends BaseRecyclerAdapter {
    /**
     * Type ids shared with MallCategoryLevel2Adapter, which switches on these same constants.
     */
    public static final int TYPE_NAVIGATION = 1;
    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_GOODS_TITLE = 3;
    public static final int TYPE_GOODS = 4;
    public static final int TYPE_SEARCH = 5;
    public static final int TYPE_MORE = 6;
    public static final int TYPE_RELOAD = 7;
    public static final int TYPE_DIV = 8;
    public static final int TYPE_EMPTY = 9;

    /**
     * Used to get the inflater and the fallback View, rather than the parent's context.
     */
    private Context mContext;
    private long categoryId;
    private final String pageName;
    /**
     * Read only when navigation or recommend holders are created. Holders made before
     * setOnGridViewItemClick is called keep the listener they were given, which may be null.
     */
    private OnGridViewItemClick gridViewItemClickListener;

    public MallCategoryAdapter(RecyclerView recyclerView, List<BaseItem> items, Context context, String pagename, long id) {
        super(recyclerView);
        this.mContext = context;
        this.items = items;
        this.categoryId = id;
        pageName = pagename;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder baseRecyclerHolder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_NAVIGATION:
                view = inflater.inflate(R.layout.item_mall_category_navigation, parent, false);
                // The navigation holder is given the page name and the category id as well as the
                // current grid click listener.
                baseRecyclerHolder = new MallCategoryNavigationHolder(view, pageName, categoryId);
                ((MallCategoryNavigationHolder) baseRecyclerHolder).setOnGridViewItemClick(gridViewItemClickListener);
                break;
            case TYPE_RECOMMEND:
                view = inflater.inflate(R.layout.item_mall_category_recommend,
                        parent, false);
                baseRecyclerHolder = new MallCategoryRecommendHolder(view, pageName);
                ((MallCategoryRecommendHolder) baseRecyclerHolder).setOnGridViewItemClick(gridViewItemClickListener);
                break;
            case TYPE_GOODS_TITLE:
                view = inflater.inflate(R.layout.item_mall_category_title,
                        parent, false);
                baseRecyclerHolder = new MallCategoryTitleHolder(view);
                break;
            case TYPE_GOODS:
                view = inflater.inflate(R.layout.item_mall_goods,
                        parent, false);
                baseRecyclerHolder = new MallGoodsHolder(view);
                break;
            case TYPE_SEARCH:
                view = inflater.inflate(R.layout.item_mall_category_search, parent, false);
                baseRecyclerHolder = new MallCategorySearchHolder(view);
                break;
            case TYPE_MORE:
                view = inflater.inflate(R.layout.mall_home_list_more, parent, false);
                baseRecyclerHolder = new RecyclerMoreHolder(view);
                break;
            case TYPE_RELOAD:
                view = inflater.inflate(R.layout.mall_home_list_reload, parent, false);
                baseRecyclerHolder = new RecyclerReloadHolder(view);
                break;
            case TYPE_DIV:
                view = inflater.inflate(R.layout.recycler_holder_div, parent, false);
                baseRecyclerHolder = new RecyclerDivHolder(view);
                break;
            case TYPE_EMPTY:
                // Empty cells inflate the goods layout but use EmptyGoodsHolder, and
                // onBindViewHolder binds nothing for them.
                view = inflater.inflate(R.layout.item_mall_goods, parent, false);
                baseRecyclerHolder = new EmptyGoodsHolder(view);
                break;
            default:
                // Unknown types get a holder around an empty View, so this method never returns
                // null.
                baseRecyclerHolder = new BaseRecyclerHolder(new View(mContext));
        }

        return baseRecyclerHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BaseItem baseItem;
        // Dispatches on the holder's own view type. The instanceof checks then guard against a
        // holder that does not match its type.
        switch (holder.getItemViewType()) {
            case TYPE_NAVIGATION:
            case TYPE_RECOMMEND:
            case TYPE_GOODS_TITLE:
            case TYPE_SEARCH:
                // These four types share one binding path: the raw item at the position is handed
                // to the holder's setInfo.
                if (holder instanceof ICommonDataHolder) {
                    ((ICommonDataHolder) holder).setInfo(getItem(position));
                }
                break;
            case TYPE_GOODS:
                if (holder instanceof MallGoodsHolder) {
                    // Assumes every TYPE_GOODS position holds a MallHomeGoodsItem; any other item
                    // type throws ClassCastException.
                    MallHomeGoodsItem info = (MallHomeGoodsItem) getItem(position);
                    ((MallGoodsHolder) holder).setInfo(info);
                    addLog3(holder, info);
                }
                break;
            case TYPE_MORE:
                // Loading is switched on at every bind, so a recycled footer always shows its
                // loading state.
                if (holder instanceof RecyclerMoreHolder) {
                    ((RecyclerMoreHolder) holder).setLoading(true);
                }
                break;

            case TYPE_DIV:
                if (holder instanceof RecyclerDivHolder) {
                    // Divider positions are expected to hold a DivItem, which supplies the divider
                    // style.
                    baseItem = getItem(position);
                    ((RecyclerDivHolder) holder).setDivStyle((DivItem) baseItem);
                }
                break;
            case TYPE_EMPTY:
            // Empty and reload rows keep whatever their layouts show and get no binding.
            case TYPE_RELOAD:
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Navigation and recommend holders refresh through dataChanged each time they attach, not
        // only when bound.
        if (holder instanceof MallCategoryNavigationHolder) {
            ((MallCategoryNavigationHolder) holder).dataChanged();
        } else if (holder instanceof MallCategoryRecommendHolder) {
            ((MallCategoryRecommendHolder) holder).dataChanged();
        }
    }

    /**
     * Registers the goods row's whole itemView for exposure, using this page's name and the item's
     * logTrackInfoV2. Nothing happens if either the holder or the item is null.
     */
    public void addLog3(BaseRecyclerHolder holder, BaseItem baseItem) {
        if (holder != null && baseItem != null) {
            AliAnalytics.instance.monitorMallView(holder.itemView, pageName, baseItem.logTrackInfoV2);
        }
    }

    public void setOnGridViewItemClick(OnGridViewItemClick listener) {
        gridViewItemClickListener = listener;
    }

    /**
     * Callback for grid taps from the navigation and recommend holders; it reports the category id
     * as a string plus the navigation name.
     */
    public interface OnGridViewItemClick {
        void onItemClick(String categoryId, String navName);
    }
}
