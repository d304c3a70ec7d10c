/*
 * Copies one share tag's postfix, link, share URL, source and tracking info into a list item; a
 * null tag yields an item carrying only its type.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.PTPostShareTag;

public class PgntCommunityShareTagItem extends BaseItem {
    public String postfix;
    public String qbb6Url;  // BT地址
    public String itemShareUrl;

    public int shareFrom;

    public PgntCommunityShareTagItem(int type, PTPostShareTag mediaBannerItem){
        super(type);
        if (mediaBannerItem == null) {
            return;
        }

        this.logTrackInfoV2 = mediaBannerItem.getLogTrackInfo();
        this.postfix = mediaBannerItem.getPostfix();
        this.qbb6Url = mediaBannerItem.getQbb6Url();
        this.itemShareUrl = mediaBannerItem.getItemShareUrl();

        // shareFrom stays 0 when the tag gives none.
        if (mediaBannerItem.getShareFrom() != null) {
            this.shareFrom = mediaBannerItem.getShareFrom();
        }
    }
}
