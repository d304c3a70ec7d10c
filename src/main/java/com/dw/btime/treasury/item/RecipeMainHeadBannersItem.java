/*
 * Turns a list of ad banners into AdBannerItem wrappers for the recipe page header, keeping only
 * banners that have at least one picture.
 */
package com.dw.btime.treasury.item;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.ad.AdBanner;

import java.util.ArrayList;
import java.util.List;

public class RecipeMainHeadBannersItem extends BaseItem {
    public List<AdBannerItem> mAdBanners;

    public RecipeMainHeadBannersItem(int itemType, List<AdBanner> adBanners) {
        super(itemType);
        // Both lists start empty on a new item, and fileItemList is not filled here.
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        } else {
            fileItemList.clear();
        }

        if (mAdBanners == null) {
            mAdBanners = new ArrayList<>();
        } else {
            mAdBanners.clear();
        }
        // Callers must pass a non-null list. Banners that are null or have a null or empty picture
        // list are dropped, so mAdBanners can be shorter than the input.
        for (int i = 0; i < adBanners.size(); i++) {
            AdBanner adBanner = adBanners.get(i);
            if (adBanner != null && adBanner.getPictureList() != null && adBanner.getPictureList().size() > 0) {
                AdBannerItem adBannerItem = new AdBannerItem(itemType, adBanner, false);
                mAdBanners.add(adBannerItem);
            }
        }
    }
}
