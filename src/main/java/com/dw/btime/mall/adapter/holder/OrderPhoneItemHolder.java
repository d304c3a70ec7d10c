/*
 * Binds the receiver-phone and order-time row of an order detail page from a MallOrderInfoItem.
 * The phone line and its divider are shown together only when the order status is not 0 and a
 * phone is present. The creation time is always shown, formatted with a date pattern read from
 * resources.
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
import com.dw.btime.mall.item.MallOrderInfoItem;

import java.text.SimpleDateFormat;

public class OrderPhoneItemHolder extends BaseRecyclerHolder {
    TextView phoneTv;
    TextView timeTv;
    ImageView dividerIv;

    public OrderPhoneItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_phone_list_item, parent, false));
        dividerIv = (ImageView) itemView.findViewById(R.id.iv_divider);
        phoneTv = (TextView) itemView.findViewById(R.id.tv_phone);
        timeTv = (TextView) itemView.findViewById(R.id.tv_time);
    }

    public void setInfo(BaseItem item) {
        // Other item types leave the row unchanged.
        if (item instanceof MallOrderInfoItem) {
            MallOrderInfoItem orderItem = (MallOrderInfoItem) item;
            // status 0: waiting for payment, the phone is not shown yet
            if (orderItem.getOrderStatue() != 0 && !TextUtils.isEmpty(orderItem.getPhone())) {
                phoneTv.setVisibility(View.VISIBLE);
                // The divider follows the phone's visibility, so no stray separator appears when
                // the phone is hidden.
                dividerIv.setVisibility(View.VISIBLE);
                phoneTv.setText(getResources().getString(R.string.str_mall_order_detail_receiver_phone, orderItem.getPhone()));
            } else {
                phoneTv.setVisibility(View.GONE);
                dividerIv.setVisibility(View.GONE);
            }

            // A new formatter is built on each bind from the string-resource pattern, so editing
            // that resource changes the displayed format.
            SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_8));
            timeTv.setText(getResources().getString(R.string.str_mall_order_detail_time, dateFormat.format(orderItem.getOrderCreateTime())));
        }
    }
}
