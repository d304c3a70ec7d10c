/*
 * Sets the pop-up section title from the item's strId. A null item leaves the title unchanged.
 */
package com.dw.btime.mall.adapter.holder.couponpop;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.PopCouponTitleItem;

public class CouponPopTitleHolder extends BaseRecyclerHolder {
    private TextView titleTv;

    public CouponPopTitleHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    public void setInfo(PopCouponTitleItem item) {
        if (item != null) {
            titleTv.setText(item.strId);
        }
    }
}
