/*
 * Binds the header row of an order list entry: setInfo writes the status text and seller nickname
 * and shows the divider line.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderCommonItemV2;

public class MyOrderSellerHolder extends BaseRecyclerHolder {
    private TextView statusTv;
    private TextView sellerTv;
    public MyOrderSellerHolder(View itemView) {
        super(itemView);
        statusTv = (TextView) findViewById(R.id.tv_status);
        sellerTv = (TextView) findViewById(R.id.tv_seller);
    }

    public void setInfo(MallOrderCommonItemV2 orderItem) {
        statusTv.setText(orderItem.statusText);
        // A null or empty nickname clears the text, so a recycled row does not keep the previous
        // order's seller.
        if (!TextUtils.isEmpty(orderItem.sellerNick)) {
            sellerTv.setText(orderItem.sellerNick);
        } else {
            sellerTv.setText("");
        }

        // The divider is looked up on every bind rather than cached in the constructor, and it is
        // made visible each time.
        ImageView lineIv = (ImageView) findViewById(R.id.iv_line);
        lineIv.setVisibility(View.VISIBLE);
    }
}
