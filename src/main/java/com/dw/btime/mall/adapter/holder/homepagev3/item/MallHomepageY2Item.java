/*
 * Builds a two-sided card item from the first two units of a card, copying each side's link,
 * tracking data and picture into separate left and right fields. Each side prefers the WebP
 * address over the plain image, and a side whose unit is absent keeps all three of its fields
 * null.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.homepage.HomepageY2CardUnitVO;
import com.dw.btime.dto.mall.homepage.HomepageY2CardVO;
import com.dw.core.utils.ArrayUtils;

public class MallHomepageY2Item extends BaseItem {
    public FileItem leftImg;
    public String leftInnerUrl;
    public String leftLogTrackInfo;
    public FileItem rightImg;
    public String rightInnerUrl;
    public String rightLogTrackInfo;

    public MallHomepageY2Item(int itemType, HomepageY2CardVO cardVO) {
        super(itemType);
        // cardVO must not be null. The units at positions 0 and 1 become the left and right sides.
        HomepageY2CardUnitVO left = ArrayUtils.getItem(cardVO.getCardUnitList(), 0);
        HomepageY2CardUnitVO right = ArrayUtils.getItem(cardVO.getCardUnitList(), 1);

        if (left != null) {
            this.leftInnerUrl = left.getInnerUrl();
            leftLogTrackInfo = left.getLogTrackInfo();
            String img = left.getImg();
            String webp = left.getWebp();
            boolean isWebP = false;
            if (!TextUtils.isEmpty(webp)) {
                img = webp;
                isWebP = true;
            }
            // The image object exists whenever the unit does, but its data and isWebP flag are set
            // only when a URL was found, so a side without a picture still has a non-null image
            // that carries no data.
            leftImg = new FileItem(itemType, 0, 1, "" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(img)) {
                leftImg.setData(img);
                leftImg.isWebP = isWebP;
            }
        }

        if (right != null) {
            this.rightInnerUrl = right.getInnerUrl();
            rightLogTrackInfo = right.getLogTrackInfo();
            String img = right.getImg();
            String webp = right.getWebp();
            boolean isWebP = false;
            if (!TextUtils.isEmpty(webp)) {
                img = webp;
                isWebP = true;
            }
            rightImg = new FileItem(itemType, 1, 1, "" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(img)) {
                rightImg.setData(img);
                rightImg.isWebP = isWebP;
            }
        }

    }

}
