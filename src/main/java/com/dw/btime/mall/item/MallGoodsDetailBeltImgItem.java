/*
 * Wraps a homepage tag's image URL as a goods-detail image row, handing it to avatarItem.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.HomePageTag;

public class MallGoodsDetailBeltImgItem extends BaseItem {
    public String img;
    public MallGoodsDetailBeltImgItem(int itemType, HomePageTag homePageTag) {
        super(itemType);
        if (homePageTag != null) {
            img = homePageTag.getImgUrl();
            // avatarItem is created for any non-null tag, even when the image URL is null or
            // empty.
            avatarItem = new FileItem(itemType, 1);
            avatarItem.setData(img);
        }
    }

}
