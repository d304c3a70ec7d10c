/*
 * Turns an AdFlow ad into a community feed item. It reads the ad id, tracking data, flow type,
 * tags, link and texts. It builds a FileItem for each non-empty photo and one for a video if
 * present. When the ad has a uid, it fills the name, avatar, level and relation from the user
 * cache. pid holds the ad's aid and is used to build key, which every FileItem is tied to.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.parent.helper.ParentUserCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class ParentCommunityAdItem extends BaseItem {
    public String description;
    public String title;
    public long pid;
    public boolean isFirst;

    public String urlDes;
    public String displayName;
    public int relation;
    public String displayDesc;
    public long uid;

    public long level;
    public int flowType;
    public List<String> tagList;

    public String url;
    public FileItem videoItem;
    public AdBaseItem adBaseItem;
    public boolean isVideo = false;

    public boolean isRefresh;

    public ParentCommunityAdItem(int itemType, AdFlow adItem, ParentUserCacheHelper parentUserCacheHelper) {
        super(itemType);
        if (adItem != null) {
            this.adBaseItem = adItem;
            adTrackApiListV2 = adItem.getTrackApiList();
            logTrackInfoV2 = adItem.getLogTrackInfo();
            if (adItem.getAid() != null) {
                pid = adItem.getAid();
            }
            // The key must exist before the file items below, since each FileItem is built with
            // it; with no aid it is made from pid 0.
            this.key = createKey(pid);
            if (adItem.getFlowType() != null) {
                flowType = adItem.getFlowType();
            }
            if (adItem.getTagList() != null) {
                tagList = adItem.getTagList();
            }
            List<String> photoFiles = adItem.getPhotoList();
            // index counts only non-empty photos, so the video takes the next free index. For
            // example, photos "a", "" and "b" get indexes 0 and 1, and the video gets 2.
            int index = 0;
            if (photoFiles != null) {
                for (String item : photoFiles) {
                    if (TextUtils.isEmpty(item)) {
                        continue;
                    }
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    FileItem fileItem = new FileItem(itemType, index, this.key);
                    fileItem.setData(item);
                    fileItemList.add(fileItem);
                    index++;
                }
            }
            url = adItem.getDesUrl();
            title = adItem.getDisplayTitle();
            description = adItem.getAdDescription();

            if (!TextUtils.isEmpty(adItem.getVideo())) {
                isVideo = true;
                videoItem = new FileItem(itemType, index, key);
                videoItem.setData(adItem.getVideo());
            }
        }
        // The second block runs only for a non-null ad, so a null ad leaves every field at its
        // default apart from isVideo, which stays false.
        if(adItem == null) return;
        logTrackInfoV2 = adItem.getLogTrackInfo();
        adTrackApiListV2 = adItem.getTrackApiList();
        this.urlDes = adItem.getUrlDesc();
        this.displayDesc = adItem.getUserDesc();
        // The user fields stay at their defaults when the helper is null or the cache has no entry
        // for this uid.
        if (adItem.getUid() != null) {
            this.uid = adItem.getUid();
            ParentingUser user = null;
            if (parentUserCacheHelper != null) {
                user = parentUserCacheHelper.getUserInCache(uid);
            }
            if (user != null) {
                this.displayName = user.getDisplayName();
                String avatar = user.getAvatar();
                // An avatar FileItem is created only when the cached user has a non-empty avatar,
                // marked as avatar and square.
                if (!TextUtils.isEmpty(avatar)) {
                    this.avatarItem = new FileItem(itemType, 0,
                            2, this.key);
                    this.avatarItem.isAvatar = true;
                    this.avatarItem.isSquare = true;
                    this.avatarItem.setData(avatar);
                }
                if (user.getLevel() != null) {
                    this.level = user.getLevel();
                }
                if (user.getRelation() != null) {
                    this.relation = user.getRelation();
                }
            }
        }
    }
}
