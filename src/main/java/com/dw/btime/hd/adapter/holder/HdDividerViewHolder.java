/*
 * Binds a plain spacer row whose height, in dp, and optional background colour come from an
 * HdDividerItem.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdDividerItem;

public class HdDividerViewHolder extends BaseRecyclerHolder {

    public HdDividerViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_divider;
    }

    /**
     * Reuses the view's existing layout params when present, so their other settings are kept. A
     * colour resource of zero or less leaves the current background as it was.
     */
    public void setInfo(HdDividerItem item) {
        int dp = BTScreenUtils.dp2px(itemView.getContext(), item.getHeight());
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if(layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
        }else{
            layoutParams.height = dp;
        }
        itemView.setLayoutParams(layoutParams);
        if(item.getColorRes() > 0){
            itemView.setBackgroundResource(item.getColorRes());
        }
    }
}
