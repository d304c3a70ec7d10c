/*
 * Inflates its own seller-row layout from the parent. It shows the seller's nick, colored by the
 * item's limited flag, always hides the status text and always shows the divider line.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderCommonItemV2;

public class SellerItemHolder extends BaseRecyclerHolder {
    MonitorTextView statusTv;
    MonitorTextView sellerTv;
    ImageView lineIv;


    public SellerItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_my_order_seller_list_item, parent, false));
        statusTv = itemView.findViewById(R.id.tv_status);
        sellerTv = itemView.findViewById(R.id.tv_seller);
        lineIv = itemView.findViewById(R.id.iv_line);
    }

    public void setInfo(BaseItem item) {
        // The cast assumes the adapter only binds MallOrderCommonItemV2 items here. Any other
        // BaseItem throws ClassCastException.
        MallOrderCommonItemV2 sellerItem = (MallOrderCommonItemV2) item;

        sellerTv.setTextColor(getResources().getColor(sellerItem.limited ? R.color.text_prompt_1 : R.color.text_normal));
        sellerTv.setText(sellerItem.sellerNick);

        statusTv.setVisibility(View.GONE);
        lineIv.setVisibility(View.VISIBLE);
    }
}
