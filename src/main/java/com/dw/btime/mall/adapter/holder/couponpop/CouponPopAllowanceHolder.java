/*
 * Fills a tag and a content text from a PopAllowanceItem.
 */
package com.dw.btime.mall.adapter.holder.couponpop;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.PopAllowanceItem;

public class CouponPopAllowanceHolder extends BaseRecyclerHolder {
    private TextView tagTv;
    private TextView contentTv;

    public CouponPopAllowanceHolder(View itemView) {
        super(itemView);
        tagTv = (TextView) findViewById(R.id.pop_allowance_tag);
        contentTv = (TextView) findViewById(R.id.pop_allowance_content);
    }

    public void setInfo(PopAllowanceItem item) {
        // A null item leaves whatever text the recycled views held before.
        if (item != null) {
            tagTv.setText(item.tag);
            contentTv.setText(item.content);
        }
    }
}
