/*
 * Holds a tag and content text pair under a given item type, both stored as passed.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class PopAllowanceItem extends BaseItem {
    public String tag;
    public String content;
    public PopAllowanceItem(int itemType, String tag, String content) {
        super(itemType);
        this.tag = tag;
        this.content = content;
    }
}
