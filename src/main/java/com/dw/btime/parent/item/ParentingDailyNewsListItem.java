/*
 * Models one daily-news row: the constructor and update copy ids, text and tracking data,
 * replacing missing values with 0 or "", and build one FileItem per photo URL. update reuses a
 * photo's FileItem when its URL is unchanged at the same index, and a null input clears most
 * fields. purpose falls back to a value derived from aid when the server sends none.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;

import java.util.ArrayList;
import java.util.List;

public class ParentingDailyNewsListItem extends BaseItem{
    public long dnId;
    public long puId;
    public long planId;
    public int planType;
    public long pid;
    public String title;
    public int style;
    public String attendCountStr;
    public String url;
    public long aid;
    public String suffix;
    public String recoString;//推荐语
    public int read;
    public long dubboId;
    /**
     * Reset to 0 on every build or update from non-null data.
     */
    public long lastLogTime;
    public boolean isLast = false;
    public List<String> photoList;
    public Relative relative;
    public int purpose;


    /**
     * Shortcut with planId 0 and no relative.
     */
    public ParentingDailyNewsListItem(int type, ParentingDailyNewsItem dailyNewsItem, long puId) {
        this(type, dailyNewsItem, puId, 0, null);
    }

    public ParentingDailyNewsListItem(int type, ParentingDailyNewsItem dailyNewsItem, long puId,
                                      long planId, Relative relative) {
        super(type);
        if (dailyNewsItem != null) {
            lastLogTime = 0;
            logTrackInfoV2 = dailyNewsItem.getLogTrackInfo();
            adTrackApiListV2 = dailyNewsItem.getTrackApiList();
            this.puId = puId;
            this.planId = planId;
            this.relative = relative;
            recoString = dailyNewsItem.getRecoString();
            planType = dailyNewsItem.getPlanType() == null ? 0 : dailyNewsItem.getPlanType();
            pid = dailyNewsItem.getPid() == null ? 0 : dailyNewsItem.getPid();
            aid = dailyNewsItem.getAid() == null ? 0 : dailyNewsItem.getAid();
            dnId = dailyNewsItem.getDnId() == null ? 0 : dailyNewsItem.getDnId();
            read = dailyNewsItem.getRead() == null ? 0 : dailyNewsItem.getRead();
            // The key is derived from dnId before any FileItem is built, since every photo
            // FileItem uses it.
            key = createKey(dnId);
            dubboId = dailyNewsItem.getDubboId() == null ? 0 : dailyNewsItem.getDubboId();
            title = dailyNewsItem.getTitle() == null ? "" : dailyNewsItem.getTitle();
            style = dailyNewsItem.getStyle() == null ? 0 : dailyNewsItem.getStyle();
            attendCountStr = dailyNewsItem.getAttendCountStr() == null ? ""
                    : dailyNewsItem.getAttendCountStr();
            url = dailyNewsItem.getUrl() == null ? "" : dailyNewsItem.getUrl();
            suffix = dailyNewsItem.getSuffix() == null ? "" : dailyNewsItem.getSuffix();

            photoList = dailyNewsItem.getPhotoList();
            if (photoList != null){
                fileItemList = new ArrayList<>();
                // The FileItem index follows the photo's position in the list.
                for (int i = 0; i < photoList.size(); i++) {
                    FileItem fileItem = new FileItem(type, i, 2, key);
                    fileItem.setData(photoList.get(i));
                    fileItemList.add(fileItem);
                }
            }

            // With no purpose from the server, a positive aid gives 1 and otherwise 0, e.g. aid 42
            // gives 1 and aid 0 gives 0.
            if (dailyNewsItem.getPurpose() == null){
                purpose = aid > 0 ? 1 : 0;
            }else {
                purpose = dailyNewsItem.getPurpose();
            }

        }
    }

    public void update(ParentingDailyNewsItem dailyNewsItem, long puId) {
        update(dailyNewsItem, puId, 0, null);
    }

    /**
     * Unlike the constructor, this also refreshes the key-bearing FileItems without recomputing
     * key, and a null item takes the reset branch below.
     */
    public void update(ParentingDailyNewsItem dailyNewsItem, long puId, long planId, Relative relative) {
        if (dailyNewsItem != null) {
            lastLogTime = 0;
            logTrackInfoV2 = dailyNewsItem.getLogTrackInfo();
            adTrackApiListV2 = dailyNewsItem.getTrackApiList();
            this.puId = puId;
            this.planId = planId;
            this.relative = relative;
            recoString = dailyNewsItem.getRecoString();
            dnId = dailyNewsItem.getDnId() == null ? 0 : dailyNewsItem.getDnId();
            dubboId = dailyNewsItem.getDubboId() == null ? 0 : dailyNewsItem.getDubboId();
            read = dailyNewsItem.getRead() == null ? 0 : dailyNewsItem.getRead();
            planType = dailyNewsItem.getPlanType() == null ? 0 : dailyNewsItem.getPlanType();
            pid = dailyNewsItem.getPid() == null ? 0 : dailyNewsItem.getPid();
            aid = dailyNewsItem.getAid() == null ? 0 : dailyNewsItem.getAid();
            title = dailyNewsItem.getTitle() == null ? "" : dailyNewsItem.getTitle();
            style = dailyNewsItem.getStyle() == null ? 0 : dailyNewsItem.getStyle();
            attendCountStr = dailyNewsItem.getAttendCountStr() == null ? ""
                    : dailyNewsItem.getAttendCountStr();
            url = dailyNewsItem.getUrl() == null ? "" : dailyNewsItem.getUrl();
            suffix = dailyNewsItem.getSuffix() == null ? "" : dailyNewsItem.getSuffix();

            // A FileItem is reused when the URL at the same index is unchanged. For example, old
            // [a, b] and new [a, c] reuse the item at index 0 and create a new one at index 1.
            // This depends on fileItemList matching photoList index for index.
            if (dailyNewsItem.getPhotoList() != null){
                List<FileItem> fileItems = new ArrayList<>();
                for (int i = 0; i < dailyNewsItem.getPhotoList().size(); i++) {
                    if (photoList != null && i < photoList.size() &&
                            TextUtils.equals(photoList.get(i), dailyNewsItem.getPhotoList().get(i))){
                        fileItems.add(fileItemList.get(i));
                    }else {
                        FileItem fileItem = new FileItem(itemType, i, 2, key);
                        fileItem.setData(dailyNewsItem.getPhotoList().get(i));
                        fileItems.add(fileItem);
                    }
                }
                // photoList is replaced only after the loop, because the loop compares against the
                // old list.
                photoList = dailyNewsItem.getPhotoList();
                fileItemList = fileItems;
            }else {
                photoList = null;
                fileItemList = null;
            }

            if (dailyNewsItem.getPurpose() == null){
                purpose = aid > 0 ? 1 : 0;
            }else {
                purpose = dailyNewsItem.getPurpose();
            }

        }else {
            // The reset clears the ids, texts, tracking data, photos and isLast, but planId,
            // planType, pid, read, relative, recoString and purpose keep their previous values.
            dnId = 0;
            this.puId = 0;
            dubboId = 0;
            title = null;
            style = 0;
            attendCountStr = null;
            url = null;
            aid = 0;
            suffix = null;
            logTrackInfoV2 = null;
            adTrackApiListV2 = null;
            isLast = false;
            photoList = null;
            fileItemList = null;
        }
    }
}
