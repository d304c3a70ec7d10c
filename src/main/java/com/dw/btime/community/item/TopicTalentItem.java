/*
 * Builds a recommended-user row: the nested user goes into a CommunityUserItem, and a non-empty
 * introduction is kept. Tracking info comes from the nested user, not from the recommendation
 * object.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.community.PostTagRecommendUser;

public class TopicTalentItem extends BaseItem {
    public String mIntro;
    public boolean first;

    private CommunityUserItem userItem;

    public CommunityUserItem getUserItem() {
        return userItem;
    }

    public void setUserItem(CommunityUserItem userItem) {
        this.userItem = userItem;
    }

    public TopicTalentItem(PostTagRecommendUser user, int itemType) {
        super(itemType);
        if (user != null) {
            // The nested user is passed on even when it is null; tracking info below is read only
            // when it is not null.
            userItem = new CommunityUserItem(itemType, user.getUser(), key);
            if (!TextUtils.isEmpty(user.getIntroduction())) {
                mIntro = user.getIntroduction();
            }
            if (user.getUser() != null) {
                logTrackInfoV2 = user.getUser().getLogTrackInfo();
            }
        }
    }
}
