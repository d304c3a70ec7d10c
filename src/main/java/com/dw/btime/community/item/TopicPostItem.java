/*
 * Holds a title for a topic post row; the constructor sets only the item type.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;

public class TopicPostItem extends BaseItem {

    public String title;

    public TopicPostItem(int itemType) {
        super(itemType);
    }
}
