/*
 * Wraps a MediaBanner as a list item by copying its tracking info, title and banner URL. When the
 * URL is non-empty, it builds an image FileItem under this item's key and appends it to the
 * inherited fileItemList, creating that list first if needed. With null data, every field stays
 * null.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.MediaBanner;

import java.util.ArrayList;

public class CommunityMediaBannerItem extends BaseItem {

    public String title;
    public String banner;

    public FileItem mediaItem;


    public CommunityMediaBannerItem(MediaBanner data, int type) {
        super(type);
        if (data != null) {
            logTrackInfoV2 = data.getLogTrackInfo();
            title = data.getTitle();
            banner = data.getBanner();
            if (!TextUtils.isEmpty(banner)) {
                mediaItem = new FileItem(type, 0, 2, key);
                mediaItem.setData(banner);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(mediaItem);
            }

        }
    }
}
