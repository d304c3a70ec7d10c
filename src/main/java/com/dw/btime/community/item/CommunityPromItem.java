/*
 * Turns an ad flow record into a community feed row. It copies the ad's ids, tracking lists, texts
 * and tags, and queues one image request per non-empty cover plus an optional video request. The
 * constructor sets the key from the ad id before building file items, because each FileItem
 * captures the key. update refreshes the same object in place from a newer record: it rebuilds the
 * cover list and video, and reuses the key from construction.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class CommunityPromItem extends BaseItem {
    public String title;
    public AdBaseItem adBaseItem;
    public long pid;
    public long planId;
    public String description;
    /**
     * This is the flag readers should check for video. update can set it back to false while
     * videoItem still holds an older object.
     */
    public boolean isVideo = false;
    public int flowType;
    public List<String> tagList;
    public FileItem videoItem;
    public String url;
    /**
     * Not assigned in this class; whoever builds the list sets it.
     */
    public boolean isFirst;

    public CommunityPromItem(int type, AdFlow basicAdModule) {
        super(type);
        if (basicAdModule != null) {
            adBaseItem = basicAdModule;
            adTrackApiListV2 = basicAdModule.getTrackApiList();
            logTrackInfoV2 = basicAdModule.getLogTrackInfo();
            pid = V.tl(basicAdModule.getAid());
            planId = V.tl(basicAdModule.getPid());
            // Must run before the cover loop, since every FileItem below is created with this key.
            key = createKey(pid);
            flowType = V.ti(basicAdModule.getFlowType());
            tagList = basicAdModule.getTagList();
            List<String> coverList = basicAdModule.getPhotoList();
            // Counts only non-empty covers, so the image indices stay contiguous, and the video
            // takes the next free index. For covers ["a", "", "b"], the images get indices 0 and 1
            // and the video gets index 2.
            int i = 0;
            if (coverList != null) {
                for (String cover : coverList) {
                    if (TextUtils.isEmpty(cover)) {
                        continue;
                    }
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    FileItem fileItem = new FileItem(itemType, i, key);
                    fileItem.setData(cover);
                    fileItemList.add(fileItem);
                    i++;
                }
            }

            url = basicAdModule.getDesUrl();
            title = basicAdModule.getDisplayTitle();
            description = basicAdModule.getAdDescription();
            if (!TextUtils.isEmpty(basicAdModule.getVideo())) {
                isVideo = true;
                videoItem = new FileItem(itemType, i, key);
                // This local variable shadows the url field, which keeps the destination URL set
                // above.
                String url = basicAdModule.getVideo();
                videoItem.setData(url);
            }
        }
    }

    /**
     * A null record leaves the item unchanged. The key is not recomputed here, even if the new ad
     * id differs from the stored pid.
     */
    public void update(AdFlow advertises) {
        if (advertises != null) {
            adBaseItem = advertises;
            adTrackApiListV2 = advertises.getTrackApiList();
            logTrackInfoV2 = advertises.getLogTrackInfo();
            if (fileItemList != null) {
                fileItemList.clear();
            }
            pid = V.tl(advertises.getAid(), pid);
            planId = V.tl(advertises.getPid(), planId);
            flowType = V.ti(advertises.getFlowType(), flowType);
            // A null tag list keeps the previous tags instead of clearing them.
            if (advertises.getTagList() != null) {
                tagList = advertises.getTagList();
            }

            List<String> coverList = advertises.getPhotoList();
            // Creates the list if needed and empties it, so the covers below fully replace the old
            // ones. The same contiguous indexing as in the constructor applies.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.clear();
            int i = 0;
            if (coverList != null) {
                for (String cover : coverList) {
                    if (TextUtils.isEmpty(cover)) {
                        continue;
                    }
                    FileItem fileItem = new FileItem(itemType, i, key);
                    fileItem.setData(cover);
                    fileItemList.add(fileItem);
                    i++;
                }
            }
            url = advertises.getDesUrl();
            title = advertises.getDisplayTitle();
            description = advertises.getAdDescription();

            if (!TextUtils.isEmpty(advertises.getVideo())) {
                isVideo = true;
                videoItem = new FileItem(itemType, i, key);
                String url = advertises.getVideo();
                videoItem.setData(url);
            } else {
                // Only the flag is reset when the new record has no video; the previous videoItem
                // object stays assigned.
                isVideo = false;
            }
        }
    }
}
