/*
 * Turns an AdFlow ad into an item shown among comments. It copies tracking data, ids, tags, link
 * and text, and makes one FileItem per non-empty photo. When the ad carries a video, a separate
 * video FileItem is made. An avatar FileItem is built from the advertiser's user data, looked up
 * in TreasuryMgr's user cache. Everything happens in the constructor; a null ad leaves all fields
 * at their defaults.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.List;

public class TreasuryCommentAdItem extends BaseItem {
    public boolean isBottom;
    public boolean isRefresh;

    public boolean isVideo = false;

    /**
     * The ad object itself is kept as its AdBaseItem type.
     */
    public AdBaseItem adBaseItem;
    public long pid;
    public long aid;
    public int flowType;
    public List<String> tagList;
    public String url; //广告跳转地址
    public String title;

    public long uid;
    public String displayName;
    public String description;
    public String urlDes;
    public String displayDesc;

    public long level;
    public FileItem videoItem;

    public TreasuryCommentAdItem(int viewType, AdFlow ad) {
        super(viewType);

        if (ad != null) {
            adBaseItem = ad;

            adTrackApiListV2 = ad.getTrackApiList();
            logTrackInfoV2 = ad.getLogTrackInfo();
            pid = V.tl(ad.getPid());
            aid = V.tl(ad.getAid());
            // The key comes from pid, so every photo, video and avatar FileItem shares the
            // placement's key.
            key = createKey(pid);
            flowType = V.ti(ad.getFlowType());
            tagList = ad.getTagList();

            // index counts only non-empty photos, so skipped entries leave no gaps: photos ["a",
            // "", "b"] get indexes 0 and 1.
            int index = 0;
            List<String> photoList = ad.getPhotoList();
            if (photoList != null) {
                for(String photo : photoList) {
                    if (!TextUtils.isEmpty(photo)) {
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }

                        FileItem item = new FileItem(itemType, index, key);
                        item.setData(photo);
                        fileItemList.add(item);

                        index++;
                    }
                }
            }

            url = ad.getDesUrl();
            title = ad.getDisplayTitle();
            description = ad.getAdDescription();

            if (!TextUtils.isEmpty(ad.getVideo())) {
                isVideo = true;

                // The video index continues after the photos: with two photos the video gets index
                // 2. It is kept in videoItem, not in fileItemList.
                videoItem = new FileItem(itemType, index, key);
                String photo = ad.getVideo();
                videoItem.setData(photo);
            }
        }

        // From here on the code runs only with a non-null ad; the tracking fields are assigned
        // again from the same ad.
        if (ad == null) return;
        logTrackInfoV2 = ad.getLogTrackInfo();
        adTrackApiListV2 = ad.getTrackApiList();

        urlDes = ad.getUrlDesc();
        displayDesc = ad.getUserDesc();
        // A null uid, or a user missing from the cache, leaves displayName, avatarItem and level
        // at their defaults.
        if (ad.getUid() != null) {
            uid = ad.getUid();

            UserData userData = TreasuryMgr.getInstance().getUserInCache(uid);
            if (userData != null) {
                displayName = userData.getScreenName();
                String avatar = userData.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    // The avatar is flagged as avatar and square and kept in avatarItem, outside
                    // fileItemList.
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.isSquare = true;
                    avatarItem.setData(avatar);
                }
                level = V.tl(userData.getLevel());
            }
        }
    }
}
