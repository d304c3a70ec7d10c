/*
 * Wraps an ad card's banners for a header list row, turning each banner that has at least one
 * picture into an AdBannerItem and keeping the card's tracking info.
 */
package com.dw.btime.pregnant.item;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.parenting.ParentingAdCard;

import java.util.ArrayList;
import java.util.List;

public class PgntHeadBannersItem extends BaseItem {
    public List<AdBannerItem> mAdBanners;

    public PgntHeadBannersItem(int type, ParentingAdCard ad) {
        super(type);
        // fileItemList is made ready but left empty here; banner images are held by the
        // AdBannerItems.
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
        // ad must not be null; its banner list may be null or empty, which gives an item with no
        // banners.
        List<AdBanner> banners = ad.getAdBanners();
        if (banners != null && !banners.isEmpty()) {
            for (int i = 0; i < banners.size(); i++) {
                AdBanner adBanner = banners.get(i);
                if (adBanner != null && adBanner.getPictureList() != null
                        && adBanner.getPictureList().size() > 0) {
                    AdBannerItem adBannerItem = new AdBannerItem(type, adBanner, false);
                    mAdBanners.add(adBannerItem);
                }
            }
        }
        logTrackInfoV2 = ad.getLogTrackInfo();
    }
}
