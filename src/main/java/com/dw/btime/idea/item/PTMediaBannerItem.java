/*
 * Wraps a media banner DTO in a row model. The banner image, when non-empty, becomes the only
 * entry of fileItemList. PTPostItem copies that list into the post's own file items. A null DTO
 * leaves every field unset, which PTPostItem uses to create an empty placeholder banner for a
 * wrapped video.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PTMediaBanner;

import java.util.ArrayList;

public class PTMediaBannerItem extends BaseItem {
    public String title;
    public String banner;

    public PTMediaBannerItem(int viewType, PTMediaBanner ptMediaBanner) {
        super(viewType);
        if (ptMediaBanner != null) {
            logTrackInfoV2 = ptMediaBanner.getLogTrackInfo();
            title = ptMediaBanner.getTitle();
            banner = ptMediaBanner.getBanner();
            if (!TextUtils.isEmpty(banner)) {
                FileItem fileItem = new FileItem(viewType, 0, 2, key);
                fileItem.setData(banner);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
