/*
 * Holds a title string for a list row; update replaces it in place on the same item.
 */
package com.dw.btime.idea.item;

import com.dw.btime.base_library.base.BaseItem;

public class CommentTitleItem extends BaseItem {
    public String title;
    public CommentTitleItem(int type, String title) {
        super(type);
        this.title = title;
    }
    public void update(String title) {
        this.title = title;
    }
}
