/*
 * Builds a community feed ad item from an AdFlow. Ids, flow type, title, tags, links and tracking
 * data are copied. Non-empty photo URLs become indexed file items, and an optional video takes the
 * next index. The advertiser's name, avatar, level and relation come from the shared user cache
 * when the uid is found there.
 */
package com.dw.btime.pregnant.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.pregnant.PregnantUser;
import com.dw.btime.pregnant.helper.PgntUserCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class PgntCommunityAdItem extends BaseItem {
    public long pid;
    public long uid;
    public AdBaseItem adBaseItem;
    public long level;
    public int flowType;
    public int relation;
    public boolean isFirst;
    public boolean isRefresh;
    public String title;
    public String url;            // 跳转地址
    public String displayName;    // 展示的用户名
    public String displayDesc;
    public List<String> tagList;
    public String urlDes;
    public FileItem videoItem;

    public PgntCommunityAdItem(int viewType, AdFlow item, PgntUserCacheHelper pgntUserCacheHelper) {
        super(viewType);
        // A null flow leaves every field at its default, with no key set.
        if (item == null) {
            return;
        }
        adBaseItem = item;

        // A missing aid leaves pid at 0, and that value still feeds the key.
        if (item.getAid() != null) {
            pid = item.getAid();
        }
        // The key must exist before the photo, video and avatar file items, since each one copies
        // it.
        key = createKey(pid);

        if (item.getFlowType() != null) {
            flowType = item.getFlowType();
        }
        title = item.getDisplayTitle();

        if (item.getTagList() != null) {
            tagList = item.getTagList();
        }

        // index counts only the photos that are kept: URLs "a", "", "b" give items 0 and 1, and a
        // video would then take index 2.
        int index = 0;
        if (item.getPhotoList() != null) {
            for (String photoUrl : item.getPhotoList()) {
                if (TextUtils.isEmpty(photoUrl)) {
                    continue;
                }
                // Created lazily, so the list stays null when no photo URL is non-empty.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem photoItem = new FileItem(itemType, index, key);
                photoItem.setData(photoUrl);
                fileItemList.add(photoItem);
                ++index;
            }
        }
        url = item.getDesUrl();

        // The video item is kept outside fileItemList and takes the index after the last kept
        // photo, or 0 if there are none.
        if (!TextUtils.isEmpty(item.getVideo())) {
            videoItem = new FileItem(itemType, index, key);
            String data = item.getVideo();
            videoItem.setData(data);
        }

        this.logTrackInfoV2 = item.getLogTrackInfo();
        this.adTrackApiListV2 = item.getTrackApiList();
        urlDes = item.getUrlDesc();
        displayDesc = item.getUserDesc();

        // Without a uid or a cached user, displayName, avatarItem, level and relation stay at
        // their defaults.
        if (item.getUid() != null) {
            uid = item.getUid();
            PregnantUser user = null;
            if(pgntUserCacheHelper != null){
                user = pgntUserCacheHelper.getUserInCache(uid);
            }
            if(user != null) {
                displayName = user.getDisplayName();

                String avatarUrl = user.getAvatar();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // This avatar is flagged as both avatar and square, and it uses the
                    // four-argument constructor.
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.isSquare = true;
                    avatarItem.setData(avatarUrl);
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
