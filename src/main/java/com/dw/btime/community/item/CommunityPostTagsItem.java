/*
 * Wraps a list of post tag entries as one list row. The constructor builds an image request for
 * each non-null tag with a non-empty icon and puts it in the inherited file list. getExtraLogInfos
 * turns each non-null tag into one analytics log entry.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.community.PostTagFeedItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostTagsItem extends BaseItem {
    public boolean first;
    public boolean last;
    public List<PostTagFeedItem> mTagItems;

    public CommunityPostTagsItem(List<PostTagFeedItem> items, int type) {
        super(type);
        mTagItems = items;
        if (mTagItems != null) {
            for (int i = 0; i < mTagItems.size(); i++) {
                PostTagFeedItem item = mTagItems.get(i);
                if (item != null) {
                    if (fileItemList == null) {
                        // The list is created on the first non-null tag, even if that tag has no
                        // icon, so it can exist and still be empty.
                        fileItemList = new ArrayList<>(4);
                    }
                    String url = item.getIcon();
                    if (!TextUtils.isEmpty(url)) {
                        // The index is the tag's position in mTagItems, not in fileItemList. A tag
                        // without an icon leaves a gap: for tags [a with no icon, b with an icon],
                        // the only FileItem gets index 1.
                        FileItem fileItem = new FileItem(type, i, key);
                        fileItem.fitType = 1;
                        fileItem.setData(url);
                        fileItemList.add(fileItem);
                    }
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when mTagItems is null or empty. Null tags are skipped, so
     * the result can be shorter than mTagItems.
     */
    public List<AliAnalytics.LogCompose> getExtraLogInfos() {
        List<AliAnalytics.LogCompose> composes = null;
        if (mTagItems != null && !mTagItems.isEmpty()) {
            composes = new ArrayList<>();
            for (PostTagFeedItem tagItem : mTagItems) {
                if (tagItem != null) {
                    composes.add(new AliAnalytics.LogCompose(tagItem.getLogTrackInfo(), null));
                }
            }
        }
        return composes;
    }
}
