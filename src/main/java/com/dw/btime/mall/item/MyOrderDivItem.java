/*
 * Divider 10dp tall filled with the bg_page color; the Context converts dp to pixels and supplies
 * the color for the inherited height and color_2.
 */
package com.dw.btime.mall.item;

import android.content.Context;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.mall.R;

public class MyOrderDivItem extends DivItem {
    public long id;

    public MyOrderDivItem(int itemType,Context context) {
        super(itemType);
        this.height= BTScreenUtils.dp2px(context,10);
        this.color_2 = context.getResources().getColor(R.color.bg_page);
    }
}
