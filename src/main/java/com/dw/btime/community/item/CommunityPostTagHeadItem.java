/*
 * Turns a PostTag into the header model of a tag page. It copies title, descriptions, read and
 * talk counts, and builds an avatar FileItem from the icon and a cover FileItem from the cover
 * image. It also flags PK-style tags by thumbnail type.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.PostTag;
import com.dw.core.utils.V;

import java.util.ArrayList;

public class CommunityPostTagHeadItem extends BaseItem {

    public long tid;
    public String title;
    public String subDes;
    public int thumbType;
    public String cover;
    public long readNum;
    public long talkNum;
    public String readDes;
    public String talkDes;
    public String icon;
    public FileItem mCoverFileItem;
    public int status;
    public boolean isPk = false;

    public CommunityPostTagHeadItem(int type, PostTag postTag) {
        super(type);
        if (postTag != null) {
            logTrackInfoV2 = postTag.getLogTrackInfo();
            tid = V.tl(postTag.getTid());
            title = postTag.getTitle();
            subDes = postTag.getSubDes();
            thumbType = V.ti(postTag.getThumbType());
            icon = postTag.getIcon();
            cover = postTag.getCover();
            readNum = V.tl(postTag.getReadNum());
            talkNum = V.tl(postTag.getTalkNum());
            readDes = postTag.getReadDes();
            talkDes = postTag.getTalkDes();
            // The icon is loaded as the avatar and kept out of fileItemList, so it is reached
            // through avatarItem rather than with the cover.
            if (!TextUtils.isEmpty(icon)) {
                avatarItem = new FileItem(itemType, 0,
                        1, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(icon);
            }

            // The list is always created, even without a cover, so it is empty rather than null.
            fileItemList = new ArrayList<>();
            if (!TextUtils.isEmpty(cover)) {
                mCoverFileItem = new FileItem(itemType, 0,
                        1, key);
                mCoverFileItem.setData(cover);
                fileItemList.add(mCoverFileItem);
            }
            // Thumbnail types 2 and 3 both mark the tag as PK; null or any other type leaves isPk
            // false.
            if (postTag.getThumbType() != null &&
                    (postTag.getThumbType() == 3 ||
                    postTag.getThumbType() == 2)) {
                isPk = true;
            }
        }
    }

}
