/*
 * Sets up the empty-state row of the goods card list: its height, the divider line, and a message
 * with an icon above it. The choice depends on whether recommended goods exist and whether the
 * network is up.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodCardEmptyItem;
import com.dw.core.utils.NetWorkUtils;

public class MallEmptyHolder extends BaseRecyclerHolder {
    private View emptyLineView;

    public MallEmptyHolder(View itemView) {
        super(itemView);
        emptyLineView = findViewById(R.id.mall_empty_line);
    }

    public void setInfo(MallGoodCardEmptyItem item){
        if (null == item){
            return;
        }

        int height;
        if (item.isRecommendGoodEmpty){
            //推荐商品没数据时，直接满屏显示
            height = AbsListView.LayoutParams.MATCH_PARENT;
        } else {
            //否则给一个固定的初始高度
            height = BTScreenUtils.dp2px(getContext(), 190);
        }
        // New AbsListView layout params replace whatever the row had, always matching the parent's
        // width.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        itemView.setLayoutParams(layoutParams);
        // The divider line shows only in the fixed-height case and is hidden when the row fills
        // the screen.
        if (!item.isRecommendGoodEmpty){
            DWViewUtils.setViewVisible(emptyLineView);
        } else {
            DWViewUtils.setViewGone(emptyLineView);
        }

        String hint;
        int resId;
        // With no network the prompt says so; otherwise it reports an empty goods card. The icon
        // is placed above the text at its intrinsic size.
        if(!NetWorkUtils.networkIsAvailable(getContext())){
            hint = getResources().getString(R.string.str_net_not_avaliable);
            resId = R.drawable.ic_empty_no_net;
        }else {
            hint = getResources().getString(R.string.str_mall_goods_card_empty);
            resId = R.drawable.ic_mall_goods_card_empty;
        }

        TextView tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        tvPrompt.setText(hint);
        tvPrompt.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
