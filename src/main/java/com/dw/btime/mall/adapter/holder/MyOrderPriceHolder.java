/*
 * Binds the goods-count and total-price row of an order list entry from a MallOrderCommonItemV2:
 * setInfo shows or hides the count, formats the payment and always hides the wallet view.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderCommonItemV2;

import java.util.Locale;

public class MyOrderPriceHolder extends BaseRecyclerHolder {
    private TextView countTv;
    private TextView priceTv;
    private TextView walletTv;

    public MyOrderPriceHolder(View itemView) {
        super(itemView);
        countTv = (TextView) findViewById(R.id.tv_count);
        priceTv = (TextView) findViewById(R.id.tv_price);
        walletTv = (TextView) findViewById(R.id.tv_btime_wallet);
    }

    public void setInfo(MallOrderCommonItemV2 orderItem) {
        // The count line is shown for every custom value except 4. GONE removes it from the
        // layout, so it takes no space.
        if (orderItem.custom != 4) {
            countTv.setVisibility(View.VISIBLE);
            String countText = getResources().getString(R.string.str_mall_order_good_count, orderItem.goodCount);
            countTv.setText(countText);
        } else {
            countTv.setVisibility(View.GONE);
        }

        // orderPayment is divided by 100 and printed with two decimals in the default locale, e.g.
        // 1999 becomes "19.99" inside the price string.
        float price = orderItem.orderPayment / 100f;
        String priceText = getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(), "%.2f", price));
        priceTv.setText(priceText);
        walletTv.setVisibility(View.GONE);
    }
}
