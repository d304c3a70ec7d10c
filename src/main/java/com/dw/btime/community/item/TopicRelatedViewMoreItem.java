/*
 * Keeps a related-tags "view more" target URL and its tracking info.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.community.PostTagDetailSimple;

public class TopicRelatedViewMoreItem extends BaseItem {
    public String url;

    public TopicRelatedViewMoreItem(int itemType, PostTagDetailSimple detailSimple) {
        super(itemType);

        if (detailSimple != null) {
            logTrackInfoV2 = detailSimple.getLogTrackInfo();
            // An empty URL leaves url null, not empty, unlike TopicRelatedTagItem, which stores
            // "".
            if (!TextUtils.isEmpty(detailSimple.getUrl())) {
                this.url = detailSimple.getUrl();
            }
        }
    }
}
