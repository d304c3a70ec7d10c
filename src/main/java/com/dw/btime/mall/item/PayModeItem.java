/*
 * Describes one payment option with a type code, a display title and selection flags. Titles come
 * from string resources: code 10 maps to the _wx string, 21 to the _btime string, and 2 or any
 * other code to the _type_1 string. The second constructor takes the code from pay info and
 * prefers its own description over that mapping.
 */
package com.dw.btime.mall.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.mall.R;

public class PayModeItem extends BaseItem {
    public String payModeTitle;
    public int payModeType;
    public boolean bottom;
    public boolean selected;

    public PayModeItem(int itemType, int payMode) {
        super(itemType);
        payModeType = payMode;

        // Reads strings through the static application instance, so that instance must already be
        // set when this item is built.
        Context context = LifeApplication.instance;
        if(payModeType == 2) {
            payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_1);
        }
        else if(payModeType == 10) {
            payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_wx);
        }
        else if(payModeType == 21){
            payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_btime);
        }
        else {
            payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_1);
        }
    }

    public PayModeItem (int itemType, MallTradePayInfo info) {
        super(itemType);
        if(info != null) {
            // A null type leaves payModeType at 0, so with no description the title falls to the
            // _type_1 string. A null info leaves the title null and selected false.
            if(info.getType() != null) {
                payModeType = info.getType();
            }
            if(!TextUtils.isEmpty(info.getPayTypeDes())){
                payModeTitle = info.getPayTypeDes();
            }else{
                Context context = LifeApplication.instance;
                if (payModeType == 2) {
                    payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_1);
                } else if (payModeType == 10) {
                    payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_wx);
                } else if (payModeType == 21) {
                    payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_btime);
                } else {
                    payModeTitle = context.getResources().getString(R.string.str_mall_order_detail_pay_type_1);
                }
            }
            selected = info.isSelected();
        }
    }
}
