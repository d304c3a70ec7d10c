/*
 * Maps a searched post tag into a row model by copying its id, title, icon, URL, read text and
 * thumb type. An icon file item is created only when the icon URL is non-empty.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.SearchPostTag;

public class PTPostTagItem extends BaseItem {
    /**
     * tid is a Long and stays null when the DTO has no id, while thumbType falls back to 0.
     */
    public Long tid;
    public String title;
    public String icon;
    public String url;
    public String readString;
    public int thumbType;
    public FileItem iconFileItem;
    public boolean first,last;//是否是列表里的第一栏和最后一栏

    public PTPostTagItem(int viewType, SearchPostTag searchPostTag) {
        super(viewType);
        if (searchPostTag != null) {
            logTrackInfoV2 = searchPostTag.getLogTrackInfo();
            if (searchPostTag.getTid() != null) {
                tid = searchPostTag.getTid();
            }
            title = searchPostTag.getTitle();
            icon = searchPostTag.getIcon();
            url = searchPostTag.getUrl();
            readString = searchPostTag.getReadString();
            if (searchPostTag.getThumbType() != null) {
                thumbType = searchPostTag.getThumbType();
            }
            if (!TextUtils.isEmpty(icon)) {
                iconFileItem = new FileItem(viewType, 0, 2, key);
                // The icon is marked as not an avatar, the same way as the other non-avatar images
                // in this package.
                iconFileItem.isAvatar = false;
                iconFileItem.setData(icon);
            }
        }
    }
}
