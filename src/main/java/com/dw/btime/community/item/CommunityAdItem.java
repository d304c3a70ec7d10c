/*
 * Builds an ad feed item from an AdFlow on top of CommunityPromItem, copying tracking data and
 * descriptive text. When the ad has a uid, it fills the name, a square avatar, the level and the
 * relation from the user cache. If no cache helper is given or the cache has no such user, those
 * fields stay null or 0. isBottom and isRefresh are not set here.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.User;

public class CommunityAdItem extends CommunityPromItem {
    public String displayName;
    public String displayDesc;
    public String urlDes;
    public long uid;
    public long level;
    public int relation;
    public boolean isBottom;
    public boolean isRefresh;

    public CommunityAdItem(int type, AdFlow adFlow, CommunityUserCacheHelper userCacheHelper) {
        super(type, adFlow);
        // super has already received adFlow; a null adFlow leaves this class's fields at their
        // defaults.
        if (adFlow == null) return;
        logTrackInfoV2 = adFlow.getLogTrackInfo();
        adTrackApiListV2 = adFlow.getTrackApiList();
        urlDes = adFlow.getUrlDesc();
        displayDesc = adFlow.getUserDesc();
        if (adFlow.getUid() != null) {
            uid = adFlow.getUid();
            User user = null;
            if (userCacheHelper != null) {
                user = userCacheHelper.getUserInCache(uid);
            }
            if (user != null) {
                displayName = user.getDisplayName();
                String avatar = user.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    // itemType, set by the superclass constructor, is used here, and the avatar
                    // shares the item's key.
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.isSquare = true;
                    avatarItem.setData(avatar);
                }
                if (user.getLevel() != null) {
                    level = user.getLevel();
                }
                if (user.getRelation() != null) {
                    relation = user.getRelation();
                }
            }
        }
    }
}
