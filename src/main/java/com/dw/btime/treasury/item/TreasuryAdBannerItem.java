/*
 * Adapts a search ad banner into a list item. It copies the banner's ad tracking data, titles,
 * redirect link and picture, and keeps the banner itself as adBaseItem.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdSearchBanner;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.ad.AdBaseItem;

import java.util.ArrayList;

public class TreasuryAdBannerItem extends BaseItem {
    public AdBaseItem adBaseItem;
    public String displayTitle;
    public String btnTitle;
    public String picture;
    public String redirectUrl;

    public TreasuryAdBannerItem(AdSearchBanner adSearchBanner, int itemType) {
        super(itemType);
        // A null banner leaves every field at its default and builds no file list.
        if (adSearchBanner == null) {
            return;
        }
        adTrackApiListV2 = adSearchBanner.getTrackApiList();
        logTrackInfoV2 = adSearchBanner.getLogTrackInfo();
        adBaseItem = adSearchBanner;
        displayTitle = adSearchBanner.getDisplayTitle();
        btnTitle = adSearchBanner.getBtnTitle();
        redirectUrl = adSearchBanner.getRedirectUrl();
        picture = adSearchBanner.getPicture();
        // The picture, if present, becomes the only FileItem, with index 0.
        if(!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(itemType, 0, key);
            fileItem.setData(picture);
            if(fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
    }
}
