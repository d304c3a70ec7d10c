/*
 * List item carrying one fixed line of text for the bottom of an express view; the text is given
 * at construction and can be replaced through the setter.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

/**
 * 底部固定的文言
 */
public class ExpressBottomStrItem extends BaseItem {
    private String bottomStr;

    public ExpressBottomStrItem(int itemType, String bottomStr) {
        super(itemType);
        this.bottomStr = bottomStr;
    }

    public String getBottomStr() {
        return bottomStr;
    }

    public void setBottomStr(String bottomStr) {
        this.bottomStr = bottomStr;
    }
}
