/*
 * Shows the "more goods" row of an order with the number of goods beyond the first two: an order
 * of 5 goods shows 3. The count view is looked up again on every bind.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderCommonItemV2;

public class MyOrderMoreHolder extends BaseRecyclerHolder {


    public MyOrderMoreHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(MallOrderCommonItemV2 item) {
        TextView textView = (TextView) findViewById(R.id.tv_count);
        textView.setText(getResources()
                .getString(R.string.str_mall_order_good_more_title, item.goodsNum - 2));
    }
}
