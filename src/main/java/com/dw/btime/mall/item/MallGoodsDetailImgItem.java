/*
 * Holds one detail image. img takes getUrl, the picture address, and url takes getInnerUrl, the
 * jump link, so the names are crossed relative to the getters.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.ItemImgInfo;

public class MallGoodsDetailImgItem extends BaseItem {
    public String url;
    public String img;
    public MallGoodsDetailImgItem(int itemType, ItemImgInfo itemImgInfo) {
        super(itemType);
        if (itemImgInfo != null) {
            img = itemImgInfo.getUrl();
            url = itemImgInfo.getInnerUrl();
        }
    }

}
