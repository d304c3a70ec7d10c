/*
 * Groups a module name with its list of home goods items; the list reference is stored directly,
 * not copied.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

import java.util.List;

public class RecommendItem extends BaseItem{
    public String moduleName;
    public List<MallHomeGoodsItem> mData;

    public RecommendItem(int itemType, String moduleName, List<MallHomeGoodsItem> data) {
        super(itemType);
        this.moduleName = moduleName;
        mData = data;
    }
}
