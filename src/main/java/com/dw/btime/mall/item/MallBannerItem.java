/*
 * Data holder for a banner area: image urls, optional video data, a total image count, a slogan
 * line and an optional clothes combo, all assigned by the caller.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

import java.util.ArrayList;

public class MallBannerItem extends BaseItem {

    public ArrayList<String> mBanners;

    public String videoData;

    public int totalImgCount;

    public String           sloganStr;

    public MallClothesComboItem comboItem;

    public MallBannerItem(int itemType) {
        super(itemType);
    }
}
