/*
 * Inflates and binds one row of a pay-mode selection list from a PayModeItem. payModeType chooses
 * a left icon and a fallback title, and the selected flag picks a checked or unchecked image. The
 * row's padding depends on whether it is the bottom row.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.PayModeItem;

public class PayModeItemHolder extends BaseRecyclerHolder {
    public TextView titleTv;
    public ImageView midLineIv;
    public ImageView stateIv;

    public PayModeItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_pay_mode_select_list_item, parent, false));
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        stateIv = (ImageView) itemView.findViewById(R.id.iv_state);
    }

    public void setInfo(BaseItem item) {
        // The cast expects the adapter to pass only PayModeItem; any other BaseItem throws
        // ClassCastException.
        PayModeItem payModeItem = (PayModeItem) item;
        // pay mode type 2: Alipay, 10: WeChat Pay
        if (payModeItem.payModeType == 2) {
            // Only types 2 and 10 set a left icon; for any other type the compound drawable is not
            // touched.
            titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_alipay, 0, 0, 0);
        } else if (payModeItem.payModeType == 10) {
            titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_wechatpay, 0, 0, 0);
        }
        // A non-empty title from the item takes precedence. Without one, a string resource is used
        // for types 2 and 10 only, and other types keep the view's current text.
        if (!TextUtils.isEmpty(payModeItem.payModeTitle)) {
            titleTv.setText(payModeItem.payModeTitle);
        } else {
            if (payModeItem.payModeType == 2) {
                titleTv.setText(R.string.str_mall_order_detail_pay_type_1);
            } else if (payModeItem.payModeType == 10) {
                titleTv.setText(R.string.str_mall_order_detail_pay_type_wx);
            }
        }

        if (payModeItem.selected) {
            stateIv.setImageResource(R.drawable.ic_mall_card_default_sel);
        } else {
            stateIv.setImageResource(R.drawable.ic_mall_card_default_nor);
        }

        // 7 dp is converted to pixels for the screen density, e.g. 21 px at density 3.0. The
        // bottom row gets this padding below it, and every other row gets it above.
        int dp7 = BTScreenUtils.dp2px(itemView.getContext(), 7);
        if (payModeItem.bottom) {
            itemView.setPadding(0, 0, 0, dp7);
        } else {
            itemView.setPadding(0, dp7, 0, 0);
        }
    }
}
