/*
 * Row item holding two recommendation cells side by side, with flags for the first row and for a
 * background, all set by the caller.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallDoubleRecommItem extends BaseItem {
    public MallRecommItem recommItem1;
    public MallRecommItem recommItem2;

    public boolean        isFirst;
    public boolean        needBackground;

    public MallDoubleRecommItem(int itemType) {
        super(itemType);
    }
}
