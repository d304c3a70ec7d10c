/*
 * Maps one card into a list item with a title, tag, status text, link, tag colour, image and
 * tracking data.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.graphics.Color;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.dto.mall.homepage.HomepageZ2CardVO;
import com.dw.btime.mall.R;

public class MallHomepageZ2Item extends BaseItem {
    public String title;
    public String tag;
    public String liveStatus;
    public String innerUrl;
    public int tagColor;
    public FileItem img;

    public MallHomepageZ2Item(int itemType, HomepageZ2CardVO cardVO) {
        super(itemType);
        this.title = cardVO.getTitle();
        this.tag = cardVO.getTag();
        this.liveStatus = cardVO.getStatus();
        this.innerUrl = cardVO.getInnerUrl();

        // price_color is the fallback both when no tag colour is given and when Color.parseColor
        // rejects the given string.
        tagColor = LifeApplication.instance.getResources().getColor(R.color.price_color);
        if (!TextUtils.isEmpty(cardVO.getTagColor())) {
            try {
                tagColor = Color.parseColor(cardVO.getTagColor());
            } catch (Exception e) {
                tagColor = LifeApplication.instance.getResources().getColor(R.color.price_color);
            }
        }

        String img = cardVO.getImg();
        String webp = cardVO.getWebp();
        boolean isWebP = false;
        // A non-empty WebP address replaces the plain image URL and marks the image as WebP.
        if (!TextUtils.isEmpty(webp)) {
            img = webp;
            isWebP = true;
        }
        // The image object is always created and keyed by the current time in milliseconds, but it
        // carries data only when a URL exists.
        this.img = new FileItem(itemType, 0, 1, "" + System.currentTimeMillis());
        if (!TextUtils.isEmpty(img)) {
            this.img.setData(img);
            this.img.isWebP = isWebP;
        }
        // Tracking data goes into logTrackInfoV2, which is inherited from BaseItem.
        logTrackInfoV2 = cardVO.getLogTrackInfo();
    }

}
