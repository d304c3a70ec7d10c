/*
 * Holds the target URL and tracking info for a "view more" row.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;

public class PostTagTrialMoreItem extends BaseItem {
    public String url;

    public PostTagTrialMoreItem(int itemType, String url, String logTrackInfo) {
        super(itemType);
        this.url = url;
        this.logTrackInfoV2 = logTrackInfo;
    }
}
