/*
 * Adapter for a second-level category goods list, reusing MallCategoryAdapter's type ids for
 * goods, load-more, reload, divider and empty rows. It stores the caller's items list reference.
 * Only goods and footer rows are bound. Goods rows report exposure with an extra key carrying the
 * sub-category id. destroy empties the stored list, and because the reference is shared, the
 * caller's list is emptied too.
 */
package com.dw.btime.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.EmptyGoodsHolder;
import com.dw.btime.mall.adapter.holder.LineHolder;
import com.dw.btime.mall.adapter.holder.MallGoodsHolder;
import com.dw.btime.mall.item.MallHomeGoodsItem;

import java.util.HashMap;
import java.util.List;

public class MallCategoryLevel2Adapter extends BaseRecyclerAdapter {
    private Context mContext;
    /**
     * Sub-category id from the constructor, sent as a string under "pageitemId" with every goods
     * exposure.
     */
    private final long pageItemId;
    private final String pageName;

    public MallCategoryLevel2Adapter(RecyclerView recyclerView, List<BaseItem> items, Context context, String pagename, long subCategoryId) {
        super(recyclerView);
        this.mContext = context;
        this.items = items;
        this.pageItemId = subCategoryId;
        pageName = pagename;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No default case, so a view type outside the five listed leaves this null and null is
        // returned.
        BaseRecyclerHolder baseRecyclerHolder = null;
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case MallCategoryAdapter.TYPE_GOODS:
                view = inflater.inflate(R.layout.item_mall_goods,
                        parent, false);
                baseRecyclerHolder = new MallGoodsHolder(view);
                break;
            case MallCategoryAdapter.TYPE_MORE:
                view = inflater.inflate(R.layout.mall_home_list_more, parent, false);
                baseRecyclerHolder = new RecyclerMoreHolder(view);
                break;
            case MallCategoryAdapter.TYPE_RELOAD:
                view = inflater.inflate(R.layout.mall_home_list_reload, parent, false);
                baseRecyclerHolder = new RecyclerReloadHolder(view);
                break;
            case MallCategoryAdapter.TYPE_DIV:
                // Dividers use a line layout painted with the bg_card_item colour resource.
                view = inflater.inflate(R.layout.community_home_card_line, parent, false);
                view.setBackgroundResource(R.color.bg_card_item);
                baseRecyclerHolder = new LineHolder(view);
                break;
            case MallCategoryAdapter.TYPE_EMPTY:
                view = inflater.inflate(R.layout.item_mall_goods, parent, false);
                baseRecyclerHolder = new EmptyGoodsHolder(view);
                break;
        }

        return baseRecyclerHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        switch (holder.getItemViewType()) {
            case MallCategoryAdapter.TYPE_GOODS:
                if (holder instanceof MallGoodsHolder) {
                    // Assumes goods positions hold MallHomeGoodsItem; another item type throws
                    // ClassCastException.
                    MallHomeGoodsItem info = (MallHomeGoodsItem) getItem(position);
                    ((MallGoodsHolder) holder).setInfo(info);
                    addLog3(holder, info);
                }
                break;
            case MallCategoryAdapter.TYPE_MORE:
                // Loading is switched on at every bind, so a recycled footer keeps showing its
                // loading state.
                if (holder instanceof RecyclerMoreHolder) {
                    ((RecyclerMoreHolder) holder).setLoading(true);
                }
                break;
            case MallCategoryAdapter.TYPE_EMPTY:
            // These types need no per-position data.
            case MallCategoryAdapter.TYPE_DIV:
            case MallCategoryAdapter.TYPE_RELOAD:
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        // Only delegates to the base adapter; unlike MallCategoryAdapter, it triggers no holder
        // refresh on attach.
        super.onViewAttachedToWindow(holder);
    }

    public void destroy() {
        if (items != null) {
            // Clears the list in place, so the caller holding the same list also sees it emptied.
            items.clear();
        }
    }

    /**
     * Overridden with an empty body, so this base view-logging hook does nothing for this adapter.
     */
    @Override
    public void addViewLog(String pageName, List<AdTrackApi> trackApiList, BaseItem baseItem, int pos) {

    }

    public void addLog3(BaseRecyclerHolder holder, BaseItem baseItem) {
        if (holder != null && baseItem != null) {
            // Adds the sub-category id to the exposure data; for example, an id of 1024 is sent as
            // "pageitemId" → "1024".
            HashMap<String, String> kv = new HashMap<>();
            kv.put("pageitemId", pageItemId + "");
            AliAnalytics.instance.monitorMallView(holder.itemView, pageName, baseItem.logTrackInfoV2, kv);
        }
    }
}
