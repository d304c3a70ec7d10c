/*
 * Wraps a PostTag for display. It decodes the thumb type bits into hot, PK and video flags, and it
 * stores the icon and cover images in fileItemList at fixed positions.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.PostTag;

import java.util.ArrayList;

public class PostTagItem extends BaseItem {

    public PostTag mPostTag;
    public int type;

    public boolean isHot = false;
    public boolean isPk = false;
    public boolean isVideo = false;

    public PostTagItem(PostTag postTag, int itemType) {
        super(itemType);

        mPostTag = postTag;
        if (postTag != null) {
            logTrackInfoV2 = postTag.getLogTrackInfo();
            // thumbType is a bit set: 1 means hot, 2 means PK, 4 means video. For example, 5 sets
            // isHot and isVideo but not isPk; a null thumbType leaves all three false.
            if (postTag.getThumbType() != null) {
                if ((postTag.getThumbType() & 1) == 1) {
                    isHot = true;
                } else {
                    isHot = false;
                }
                if ((postTag.getThumbType() & 2) == 2) {
                    isPk = true;
                } else {
                    isPk = false;
                }
                if ((postTag.getThumbType() & 4) == 4) {
                    isVideo = true;
                } else {
                    isVideo = false;
                }
            }
            // Index 0 always holds the icon and index 1 the cover, with null as a placeholder, so
            // the cover can be read at index 1 even when there is no icon.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            String icon = postTag.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                FileItem iconFile = new FileItem(itemType, 0, key);
                iconFile.setData(icon);
                fileItemList.add(iconFile);
            } else {
                fileItemList.add(null);
            }
            String cover = postTag.getCover();
            if (!TextUtils.isEmpty(cover)) {
                FileItem coverFile = new FileItem(itemType, 1, key);
                coverFile.setData(cover);
                fileItemList.add(coverFile);
            } else {
                fileItemList.add(null);
            }
            // A null tag type becomes 0; a null PostTag leaves type at 0 and fileItemList
            // untouched.
            if (postTag.getType() != null) {
                type = postTag.getType();
            } else {
                type = 0;
            }
        }
    }
}
