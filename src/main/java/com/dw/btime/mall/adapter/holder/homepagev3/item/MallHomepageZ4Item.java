/*
 * Maps one card into a list item with a link, tracking data and an image that prefers the WebP
 * address over the plain one.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.homepage.HomepageZ4CardVO;

public class MallHomepageZ4Item extends BaseItem {

    public FileItem img;
    public String innerUrl;


    public MallHomepageZ4Item(int itemType, HomepageZ4CardVO cardVO) {
        super(itemType);
        this.innerUrl = cardVO.getInnerUrl();

        String img = cardVO.getImg();
        String webp = cardVO.getWebp();

        boolean isWebP = false;
        if (!TextUtils.isEmpty(webp)) {
            img = webp;
            isWebP = true;
        }

        // The image object is always created, but its data and WebP flag are set only when a URL
        // exists.
        this.img = new FileItem(itemType, 0, 1, "" + System.currentTimeMillis());
        if (!TextUtils.isEmpty(img)) {
            this.img.setData(img);
            this.img.isWebP = isWebP;
        }
        logTrackInfoV2 = cardVO.getLogTrackInfo();
    }

}
