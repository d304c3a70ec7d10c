/*
 * A list entry carrying only its view type, passed to BaseItem, and a public string id.
 */
package com.dw.btime.usermsg.view;

import com.dw.btime.base_library.base.BaseItem;

public class DynamicNotificationNoMoreItem extends BaseItem {

    public int strId;

    public DynamicNotificationNoMoreItem(int viewType, int strId) {
        super(viewType);
        this.strId = strId;
    }

}
