/*
 * Builds a display item for one ad banner from an AdBanner record, copying its tracking data, ids,
 * text fields and picture list into public fields, and wraps each non-empty picture string in a
 * FileItem collected in fileItemList. The constructor fixes the item key from the ad id. update
 * refreshes the fields from a newer record, keeps that key and rebuilds the file list in place.
 * getAllFileList exposes that same list, and CloseableBannerView reads its first entry to size the
 * banner picture.
 */
package com.dw.ad.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.ad.AdBannerExtInfo;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class AdBannerItem extends BaseItem {
    public int loadState;
    public int onceView = 0;
    /**
     * Reset to false by both the constructor and update, so each new or refreshed record starts as
     * not on screen.
     */
    public boolean lastInScreen;
    public boolean isInCacheUpdate;
    public AdBaseItem adBaseItem;

    public long pid;
    public int adId;
    public int adType;
    public int size;
    public int status;
    public int position;
    public int categoryId;
    public String displayTitle;
    public String description;
    public String name;
    public String picture;
    public List<String> pictures;
    public String cacheFile;
    public String qbb6url;
    public AdBannerExtInfo extInfo;

    public AdBannerItem(int type, AdBanner item, boolean isInCacheUpdate) {
        super(type);
        this.isInCacheUpdate = isInCacheUpdate;
        if (item != null) {
            adBaseItem = item;
            // The boxed pid is read only when non-null, because unboxing null would throw;
            // otherwise pid stays 0.
            if (adBaseItem.getPid() != null) {
                pid = adBaseItem.getPid();
            }
            logTrackInfoV2 = item.getLogTrackInfo();
            adTrackApiListV2 = item.getTrackApiList();
            onceView = V.ti(item.getOnceView());
            // adId is assigned inside the createKey argument, so the key and every FileItem id
            // below come from the same aid value.
            key = createKey(adId = (int) V.tl(item.getAid()));
            adType = V.ti(item.getType());
            size = V.ti(item.getSize());
            status = V.ti(item.getStatus());
            position = V.ti(item.getPosition());
            description = item.getAdDescription();
            extInfo = item.getExtInfo();
            qbb6url = item.getDesUrl();
            name = item.getTitle();
            displayTitle = item.getDisplayTitle();
            picture = DWUtils.getPicture(item.getPictureList());
            pictures = item.getPictureList();
            // The loop index is passed as the FileItem index even when empty entries are skipped,
            // e.g. pictures ["a", "", "b"] yields two FileItems with indices 0 and 2.
            if (ArrayUtils.isNotEmpty(pictures)) {
                String picture;
                FileItem fileItem;
                for (int i = 0; i < pictures.size(); i++) {
                    fileItem = new FileItem(itemType, i, key);
                    picture = pictures.get(i);
                    if (!TextUtils.isEmpty(picture)) {
                        fileItem.setData(picture);
                        // The list is created lazily, so it stays null when the record has no
                        // non-empty picture.
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }
                        fileItem.id = adId;
                        fileItemList.add(fileItem);
                    }
                }
            }
            lastInScreen = false;
        }
    }

    public void update(AdBanner item) {
        if (item != null) {
            adBaseItem = item;
            logTrackInfoV2 = item.getLogTrackInfo();
            adTrackApiListV2 = item.getTrackApiList();
            onceView = V.ti(item.getOnceView());
            // key is not recomputed here, so FileItems rebuilt below keep the constructor's key
            // even if the aid has changed.
            adId = (int) V.tl(item.getAid(), adId);
            pid = V.tl(adBaseItem.getPid(), pid);
            adType = V.ti(item.getType(), adType);
            size = V.ti(item.getSize(), size);
            status = V.ti(item.getStatus(), status);
            position = V.ti(item.getPosition(), position);
            // Text fields and extInfo are overwritten unconditionally, unlike the numeric fields
            // above, which also receive their current value as an argument.
            description = item.getAdDescription();
            extInfo = item.getExtInfo();
            qbb6url = item.getDesUrl();
            name = item.getTitle();
            displayTitle = item.getDisplayTitle();
            pictures = item.getPictureList();
            // Unlike the constructor, update always leaves a non-null list. It is cleared first so
            // entries from the earlier record do not remain, and a record without pictures leaves
            // it empty.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.clear();
            if (ArrayUtils.isNotEmpty(pictures)) {
                String picture;
                FileItem fileItem;
                for (int i = 0; i < pictures.size(); i++) {
                    fileItem = new FileItem(itemType, i, key);
                    picture = pictures.get(i);
                    if (!TextUtils.isEmpty(picture)) {
                        fileItem.setData(picture);
                        fileItem.id = adId;
                        fileItemList.add(fileItem);
                    }
                }
            }
            lastInScreen = false;
        }
    }

    /**
     * Returns the field itself, which is null if the constructor found no pictures and update
     * never ran.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
