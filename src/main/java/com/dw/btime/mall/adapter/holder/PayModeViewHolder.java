/*
 * Inflates and binds a single pay-mode row of an order page from a PayModeItem. It shows the
 * item's title and, when the caller passes selected, a settings-style background with a visible
 * arrow.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.PayModeItem;

public class PayModeViewHolder extends BaseRecyclerHolder {
    TextView titleTv;
    ImageView arrowIv;

    public PayModeViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_pay_mode_list_item, parent, false));
        titleTv = (TextView) itemView.findViewById(R.id.tv_mode);
        arrowIv = (ImageView) itemView.findViewById(R.id.iv_arrow);
    }

    public void setInfo(BaseItem item, boolean selected) {
        // The cast expects a PayModeItem; other item types throw ClassCastException.
        PayModeItem payModeItem = (PayModeItem) item;
        if (!TextUtils.isEmpty(payModeItem.payModeTitle)) {
            titleTv.setText(payModeItem.payModeTitle);
        } else {
            titleTv.setText("");
        }

        // The selected state comes from the caller, not the item. Both branches set the background
        // and the arrow, so a recycled row is fully reset.
        if (selected) {
            itemView.setBackgroundResource(R.drawable.btn_settings_alone);
            arrowIv.setVisibility(View.VISIBLE);
        } else {
            arrowIv.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.color.bg_card_item);
        }
    }
}
