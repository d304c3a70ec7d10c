/*
 * Adapter for the add-on goods list, which builds and binds three kinds of rows: a line holding
 * two goods (left and right), a loading footer and a 14dp spacer. Each goods row gets the shared
 * click listener, its goods info and two thumbnails, which are loaded with the activity as
 * context. It also registers each slot that has goods for mall exposure tracking under the
 * activity's page name. The isActive flag is fixed at construction and handed to every goods line
 * holder as it is created.
 */
package com.dw.btime.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.MallAddOnItemLineHolder;
import com.dw.btime.mall.controller.activity.MallAddOnListActivity;
import com.dw.btime.mall.item.MallAddOnGoodLineItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

import java.util.List;

public class MallAddOnAdapter extends BaseRecyclerAdapter {

    /**
     * View type ids that onCreateViewHolder switches on; any other value gets no holder.
     */
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_DIV = 3;

    /**
     * Passed unchanged to each MallAddOnItemLineHolder when it is created, never read during
     * binding.
     */
    private boolean isActive;
    /**
     * Serves as both the page-name source for tracking and the context for image loading; may be
     * null, in which case getPageName falls back to a fixed name.
     */
    private MallAddOnListActivity activity;
    private MallAddOnItemLineHolder.OnGoodItemClick goodItemClickListener;

    public MallAddOnAdapter(MallAddOnListActivity activity, RecyclerView recyclerView,
                            MallAddOnItemLineHolder.OnGoodItemClick goodItemClickListener, boolean isActive) {
        super(recyclerView);
        this.isActive = isActive;
        this.activity = activity;
        this.goodItemClickListener = goodItemClickListener;
    }

    /**
     * Resolves the exposure page name: the activity's name with id when an activity exists,
     * otherwise the constant "Mall_Add_On".
     */
    private String getPageName() {
        if (activity != null) {
            return activity.getPageNameWithId();
        }
        return "Mall_Add_On";
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == TYPE_GOODS) {
            view = inflater.inflate(R.layout.mall_recommend_goods_item_line_view, parent, false);
            return new MallAddOnItemLineHolder(view, isActive);
        } else if (viewType == TYPE_MORE) {
            view = inflater.inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(view);
            // Loading is switched on here at creation because onBindViewHolder only acts on goods
            // line holders, so the footer is never touched again.
            moreHolder.setLoading(true);
            return moreHolder;
        } else if (viewType == TYPE_DIV) {
            // The spacer is a bare full-width View whose height is BTScreenUtils.dp2px of 14; it
            // needs no binding.
            view = new View(parent.getContext());
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    BTScreenUtils.dp2px(parent.getContext(), 14.0f));
            view.setLayoutParams(lps);
            return new BaseRecyclerHolder(view);
        } else {
            // Unrecognised view types fall through to a null holder.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base bind has already run; this guard only skips the goods-specific work when the
        // list is empty or the position is out of range.
        if (this.items == null || this.items.isEmpty() || position < 0 || position >= this.items.size()) {
            return;
        }
        BaseItem item = this.items.get(position);
        // Both checks must pass, so footer and spacer rows, or a goods holder paired with another
        // item type, get no further binding.
        if (holder instanceof MallAddOnItemLineHolder && item instanceof MallAddOnGoodLineItem) {
            MallAddOnGoodLineItem leftAndRightItem = (MallAddOnGoodLineItem) item;
            MallAddOnItemLineHolder addOnItemLineHolder = (MallAddOnItemLineHolder) holder;
            // Set on every bind because holders are reused across positions.
            addOnItemLineHolder.setOnGoodItemClick(goodItemClickListener);
            //left item
            //goods info data
            addOnItemLineHolder.setLeftGoodInfo(leftAndRightItem.leftGoodItem);
            //image
            FileItem leftFileItem = leftAndRightItem.leftGoodItem == null ? null : leftAndRightItem.leftGoodItem.thumbPic;
            // The placeholder is reset before each load, and the file item may be null when the
            // left slot has no goods; it is still passed to loadImage.
            addOnItemLineHolder.getLeftThumbTarget().loadPlaceholder(null, 0);
            ImageLoaderUtil.loadImage(activity, leftFileItem, addOnItemLineHolder.getLeftThumbTarget());

            //right item
            addOnItemLineHolder.setRightGoodInfo(leftAndRightItem.rightGoodItem);
            // The right slot takes the same steps as the left, and its goods item may likewise be
            // null.
            FileItem rightFileItem = leftAndRightItem.rightGoodItem == null ? null : leftAndRightItem.rightGoodItem.thumbPic;
            addOnItemLineHolder.getRightThumbTarget().loadPlaceholder(null, 0);
            ImageLoaderUtil.loadImage(activity, rightFileItem, addOnItemLineHolder.getRightThumbTarget());

            // Exposure is registered only for slots that hold goods. Each slot registers its own
            // view with that goods' log info and ad track list, so a line with two goods is
            // tracked as two views.
            if (leftAndRightItem.leftGoodItem != null) {
                String logTrackInfo = BaseItem.getLogTrackInfo(leftAndRightItem.leftGoodItem);
                List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(leftAndRightItem.leftGoodItem);
                AliAnalytics.instance.monitorMallView(addOnItemLineHolder.getLeftView(), getPageName(), logTrackInfo, trackApis);
            }
            if (leftAndRightItem.rightGoodItem != null) {
                String logTrackInfo = BaseItem.getLogTrackInfo(leftAndRightItem.rightGoodItem);
                List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(leftAndRightItem.rightGoodItem);
                AliAnalytics.instance.monitorMallView(addOnItemLineHolder.getRightView(), getPageName(), logTrackInfo, trackApis);
            }
        }
    }
}
