/*
 * Turns one card unit from either of two card kinds into the same flat record of text, link, tag
 * colour, thumbnail and tracking data, so both card items can draw their goods cells the same way.
 * The two constructors differ only in event, which the Z3 variant leaves null and the Y1 variant
 * fills from the title.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.graphics.Color;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.homepage.HomepageY1CardUnitVO;
import com.dw.btime.dto.mall.homepage.HomepageZ3CardUnitVO;

public class MallHomepageChildGoodsData {
    public String event;
    public String category;
    public int tagColor;
    public String innerUrl;
    public FileItem thumb;
    public String logTrackInfo;
    /**
     * A null unit leaves every field at its default, so thumb is null and tagColor is 0 rather
     * than defaultColor.
     */
    public MallHomepageChildGoodsData(HomepageZ3CardUnitVO cardUnitVO, int defaultColor) {
        if (cardUnitVO != null) {
            this.event = null;
            this.category = cardUnitVO.getTag();
            this.innerUrl = cardUnitVO.getInnerUrl();
            this.tagColor = defaultColor;
            if (!TextUtils.isEmpty(cardUnitVO.getTagColor())) {
                try {
                    // A colour string that cannot be parsed throws here and is caught, which keeps
                    // defaultColor.
                    this.tagColor = Color.parseColor(cardUnitVO.getTagColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The thumbnail object is created even without an image URL and is keyed by the
            // current time in milliseconds. Its data is set only when the unit has an image.
            this.thumb = new FileItem(0, 0, 1, "" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(cardUnitVO.getImg())) {
                this.thumb.setData(cardUnitVO.getImg());
            }
            logTrackInfo = cardUnitVO.getLogTrackInfo();
        }
    }

    public MallHomepageChildGoodsData(HomepageY1CardUnitVO cardUnitVO, int defaultColor) {
        if (cardUnitVO != null) {
            this.event = cardUnitVO.getTitle();
            this.category = cardUnitVO.getTag();
            this.innerUrl = cardUnitVO.getInnerUrl();
            this.tagColor = defaultColor;
            if (!TextUtils.isEmpty(cardUnitVO.getTagColor())) {
                try {
                    this.tagColor = Color.parseColor(cardUnitVO.getTagColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.thumb = new FileItem(0, 0, 1, "" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(cardUnitVO.getImg())) {
                this.thumb.setData(cardUnitVO.getImg());
            }
            logTrackInfo = cardUnitVO.getLogTrackInfo();
        }
    }

}
