/*
 * List item carrying a single express status string, given at construction and replaceable through
 * the setter; nothing here checks or formats the value.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class ExpressStatusItem extends BaseItem {
    private String expressStatus;

    public ExpressStatusItem(int itemType, String expressStatus) {
        super(itemType);
        this.expressStatus = expressStatus;
    }

    public String getExpressStatus() {
        return expressStatus;
    }

    public void setExpressStatus(String expressStatus) {
        this.expressStatus = expressStatus;
    }
}
