/*
 * Turns a mall event banner record into a list item. It copies the banner id, image, link and
 * tracking info, and builds a file item for the image when the record has one.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.MallItemEventBanner;

public class MallEventBannerItem extends BaseItem {
    public long bannerId;
    public String img;
    public String url;
    public FileItem bannerItem;
    public MallEventBannerItem(int itemType, MallItemEventBanner itemEventBanner) {
        super(itemType);
        // A null record leaves every field at its default value. A null boxed banner id leaves
        // bannerId at 0.
        if (itemEventBanner != null) {
            if (itemEventBanner.getBannerId() != null) {
                bannerId = itemEventBanner.getBannerId().longValue();
            }
            img = itemEventBanner.getImg();
            url = itemEventBanner.getUrl();
            logTrackInfoV2 = itemEventBanner.getLogTrackInfo();
            if (!TextUtils.isEmpty(img)) {
                // The file item is created only for a non-empty image, so bannerItem stays null
                // otherwise. The current System.nanoTime() value is passed as its string argument.
                bannerItem = new FileItem(itemType, 0, 2, String.valueOf(System.nanoTime()));
                bannerItem.setData(img);
            }
        }
    }
}
