/*
 * List item for a media banner: it keeps the title and banner URL and, when the URL is non-empty,
 * adds one file item for it so the image can be loaded.
 */
package com.dw.btime.pregnant.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PTMediaBanner;

import java.util.ArrayList;

public class PgntCommunityMediaBannerItem extends BaseItem {
    public String title;
    public String banner;
    public PgntCommunityMediaBannerItem(PTMediaBanner mediaBanner, int viewType) {
        super(viewType);
        // A null banner leaves title, banner and log-track info unset.
        if (null == mediaBanner) return;
        logTrackInfoV2 = mediaBanner.getLogTrackInfo();
        title = mediaBanner.getTitle();
        banner = mediaBanner.getBanner();
        if (!TextUtils.isEmpty(this.banner)) {
            // The single file item uses index 0 and whatever key the base constructor left, since
            // this class never sets one.
            FileItem item = new FileItem(viewType, 0, 2, key);
            item.setData(this.banner);
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(item);
        }
    }
}
