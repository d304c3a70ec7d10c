/*
 * Shows one allowance option in an order, with its tip text and a selected or unselected check
 * icon driven by isChecked; items of other types are ignored.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderAllowanceItem;

public class MallOrderAllowanceHolder extends BaseRecyclerHolder {
    private TextView titleTv;//标题
    private ImageView selectIv;

    public MallOrderAllowanceHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) findViewById(R.id.mall_order_allowance_title);
        selectIv = (ImageView) findViewById(R.id.iv_select);
    }

    public void setInfo(BaseItem item) {
        if(item instanceof MallOrderAllowanceItem) {
            MallOrderAllowanceItem allowanceItem = (MallOrderAllowanceItem) item;
            // DWViewUtils.setTextView does the null and empty handling for allowanceTip.
            DWViewUtils.setTextView(titleTv,allowanceItem.allowanceTip);
            // The icon is set on every bind in both branches, so a recycled row never keeps the
            // previous row's check state.
            if(allowanceItem.isChecked) {
                selectIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_mall_card_default_sel));
            }else {
                selectIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_mall_card_default_nor));
            }
        }
    }
}
