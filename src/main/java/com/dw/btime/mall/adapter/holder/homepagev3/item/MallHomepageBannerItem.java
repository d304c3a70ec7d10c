/*
 * Wraps a list of banners as one list item and builds one image descriptor for each banner that
 * has a usable picture URL, preferring the WebP address over the plain image when both are
 * present.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.MallBanner;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class MallHomepageBannerItem extends BaseItem {
    public int realDataPos;
    public int index = -1;
    public List<MallBanner> banners;
    public List<FileItem> bannerFileItem;


    public MallHomepageBannerItem(int itemType, List<MallBanner> banners) {
        super(itemType);
        this.banners = banners;
        // Null banners and banners with no URL add nothing, so bannerFileItem stays null when no
        // banner has a URL, and its positions can drift from those in banners; for example,
        // banners [A, null, C] gives two descriptors, one for A and one for C.
        if (ArrayUtils.isNotEmpty(banners)) {
            for (int i = 0; i < banners.size(); i++) {
                MallBanner banner = banners.get(i);
                if (banner != null) {
                    String url = banner.getImg();
                    String webp = banner.getWebp();
                    boolean isWebP = false;
                    if (!TextUtils.isEmpty(webp)) {
                        url = webp;
                        isWebP = true;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        FileItem fileItem = new FileItem(0, 0, 1, key);
                        fileItem.isWebP = isWebP;
                        fileItem.setData(url);
                        if (bannerFileItem == null) {
                            bannerFileItem = new ArrayList<>();
                        }
                        bannerFileItem.add(fileItem);
                    }
                }
            }
        }
    }


}
