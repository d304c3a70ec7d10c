/*
 * Holds a card's title and its bottom padding for one list item; the one-argument constructor
 * leaves the title null and the padding 0, and only the title can be changed later.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;

public class CardTitleItem extends BaseItem {

    private String title;
    private int paddingBottom;

    public CardTitleItem(int type) {
        super(type);
    }

    public CardTitleItem(int type, String title, int paddingBottom) {
        super(type);
        this.title = title;
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
