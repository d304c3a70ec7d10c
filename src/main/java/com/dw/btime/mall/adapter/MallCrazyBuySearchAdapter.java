/*
 * Drives a RecyclerView of mall recommendation results, mapping three view types to a two-product
 * line holder, a loading footer and a divider. When binding, each line holder receives the shared
 * item click listener and a flag for whether it is the last row. When a line attaches, exposure is
 * reported separately for its left and right products under pageName, which is null until
 * setPageNameWithId is called.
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
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.MallCrazyBuySearchHolder;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;

public class MallCrazyBuySearchAdapter extends BaseRecyclerAdapter {

    /**
     * Item types must be one of these three; any other type gets a null holder from
     * onCreateViewHolder.
     */
    public static final int TYPE_RECOM = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_DIV = 3;
    private Context context;
    private String pageName;

    private MallRecommendGoodLineView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(MallRecommendGoodLineView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * All layouts are inflated with this context rather than the parent's.
     */
    public MallCrazyBuySearchAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            View root = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            return new RecyclerMoreHolder(root);
        } else if (viewType == TYPE_RECOM) {
            View root = LayoutInflater.from(context).inflate(R.layout.mall_recommend_goods_item_line_view, parent, false);
            return new MallCrazyBuySearchHolder(root);
        } else if (viewType == TYPE_DIV) {
            View root = LayoutInflater.from(context).inflate(R.layout.recycler_holder_div, parent, false);
            return new RecyclerDivHolder(root);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The view type and item both come from the base class, so each cast below relies on the
        // type constant matching its holder class.
        int viewType = getItemViewType(position);
        BaseItem item = getItem(position);
        if (viewType == TYPE_MORE) {
            ((RecyclerMoreHolder) holder).setLoading(true);
        } else if (viewType == TYPE_RECOM) {
            if (item instanceof MallDoubleRecommItem) {
                MallDoubleRecommItem mallDoubleRecommItem = (MallDoubleRecommItem) item;
                MallCrazyBuySearchHolder recommGoodsViewHolder = (MallCrazyBuySearchHolder) holder;
                recommGoodsViewHolder.setOnItemClickListener(itemClickListener);
                // The second argument is true only for the final row of the list.
                recommGoodsViewHolder.setInfo(mallDoubleRecommItem, (position == getItemCount() - 1));
            }
        } else if (viewType == TYPE_DIV) {
            if (item instanceof DivItem) {
                ((RecyclerDivHolder) holder).setDivStyle((DivItem) item);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position can be NO_POSITION (-1) while changes are pending, so it is
        // range-checked before use.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < getItemCount()) {
            BaseItem baseItem = getItem(position);
            if (baseItem instanceof MallDoubleRecommItem && holder instanceof MallCrazyBuySearchHolder) {
                MallDoubleRecommItem mallDoubleRecommItem = (MallDoubleRecommItem) baseItem;
                if (mallDoubleRecommItem.recommItem1 != null) {
                    // Each half of the line is reported with its own tracking info, and a missing
                    // product is skipped.
                    AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView) holder.itemView).getLeftView(), pageName, mallDoubleRecommItem.recommItem1.logTrackInfoV2);
                }
                if (mallDoubleRecommItem.recommItem2 != null) {
                    AliAnalytics.instance.monitorMallView(((MallRecommendGoodLineView) holder.itemView).getRightView(), pageName, mallDoubleRecommItem.recommItem2.logTrackInfoV2);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }
}
