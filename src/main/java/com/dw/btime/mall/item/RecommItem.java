/*
 * Holds a list of recommendation items and their title; the constructor sets only the item type.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

import java.util.List;

public class RecommItem extends BaseItem{
    public List<BaseItem> mRecommendsNew;
    public String recommendNewTitle;
    public RecommItem(int itemType) {
        super(itemType);
    }
}
