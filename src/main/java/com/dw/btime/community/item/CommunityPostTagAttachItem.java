/*
 * Turns a PostTagAttachItem into a row model for an item attached to a post tag. It copies the
 * text and link fields, wraps the recommending user in a PostTagBrandUserItem, and sets up file
 * items for the picture and, for rows of type 5, a video built from the url.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.PostTagAttachItem;
import com.dw.core.utils.V;

import java.util.ArrayList;

public class CommunityPostTagAttachItem extends BaseItem {
    public String des;
    public String pic;
    public String title;
    public String url;
    public PostTagBrandUserItem mBrandUserItem;
    public boolean needFollowBtn = false;
    public long recommendUid;
    public FileItem videoItem;

    public CommunityPostTagAttachItem(int type, PostTagAttachItem item) {
        super(type);
        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            des = item.getDes();
            pic = item.getPic();
            title = item.getTitle();
            url = item.getUrl();
            recommendUid = V.tl(item.getRecommendUid());
            // The brand user item is always created, even when the recommended user is null, so
            // views can read mBrandUserItem without checking it.
            mBrandUserItem = new PostTagBrandUserItem(item.getRecommendUser(), type);
            if (mBrandUserItem.mUserItem != null
                    && mBrandUserItem.mUserItem.relation == 0) {
                needFollowBtn = true;
            }
            // Only rows of type 5 treat url as a video source; for other types url is just a link.
            if (itemType == 5) {
                if (!TextUtils.isEmpty(url)) {
                    videoItem = new FileItem(itemType, 0, key);
                    videoItem.setData(url);
                }
            }
            // fileItemList stays null when there is no picture, so callers must check it for null.
            if (!TextUtils.isEmpty(pic)) {
                fileItemList = new ArrayList<>();
                FileItem fileItemInfo = new FileItem(itemType, 0, 2, key);
                fileItemInfo.setData(pic);
                fileItemList.add(fileItemInfo);
            }
        }
    }
}
