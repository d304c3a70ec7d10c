/*
 * Copies the share-related fields of a PostShareTag into a list item. A null tag leaves every
 * field at its default, and shareFrom stays 0 when the tag carries no value.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.community.PostShareTag;

public class CommunityShareTagItem extends BaseItem {
    public int index;
    // 后缀
    public String postfix;
    public String qbb6Url;
    public String itemShareUrl;
    public int shareFrom;

    public CommunityShareTagItem(int type, PostShareTag postShareTag){
        super(type);
        if(postShareTag != null){
            logTrackInfoV2 = postShareTag.getLogTrackInfo();
            postfix = postShareTag.getPostfix();
            qbb6Url = postShareTag.getQbb6Url();
            itemShareUrl = postShareTag.getItemShareUrl();
            // The null check comes before the assignment because unboxing a null would throw.
            if(postShareTag.getShareFrom() != null){
                shareFrom = postShareTag.getShareFrom();
            }
        }
    }
}
