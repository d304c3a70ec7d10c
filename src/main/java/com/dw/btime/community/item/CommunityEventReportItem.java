/*
 * Wraps one community trial report as a list item. The constructor copies the report's ids, score,
 * experience text, time and author, and turns each non-null photo into a FileItem. update
 * refreshes the same state in place from a newer report. Photo items and the author's avatar item
 * share this item's key, and getAllFileList returns both for file loading, avatar first.
 * birthAndLoc is derived from the author data through ConfigCommonUtils on both paths.
 */
package com.dw.btime.community.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.event.CommunityTrialReport;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityEventReportItem extends BaseItem {
    public long reportId;
    public long uid;
    public long eventId;
    public int radio;
    public String trialExperience;
    public Date addTime;
    public UserData userData;
    public List<FileData> photos;

    public String avatar;
    public String birthAndLoc;

    /**
     * A null report leaves every field at its default, including key, so no file items exist and
     * getAllFileList returns an empty list.
     */
    public CommunityEventReportItem(Context context, CommunityTrialReport report, int type){
        super(type);
        if (report != null){
            logTrackInfoV2 = report.getLogTrackInfo();
            reportId = V.tl(report.getId());
            key = createKey(reportId);

            uid = V.tl(report.getUid());
            eventId = V.tl(report.getTid());
            // radio stays 0 when the report has no default trial score.
            if (report.getDefaultTrialScore() != null){
                radio = V.ti(report.getDefaultTrialScore().getScore());
            }
            trialExperience = report.getTrialExperience();
            addTime = report.getAddTime();
            userData = report.getUserData();
            birthAndLoc = ConfigCommonUtils.getBirthAndLoc(context, userData, false);
            fileItemList = new ArrayList<>();
            List<FileData> photos = report.getPhotos();
            // One Gson instance serves every photo in the loop, and each photo's JSON is stored in
            // gsonData next to the FileData object itself.
            Gson gson = GsonUtil.createGson();
            if (photos != null){
                for (int i = 0; i < photos.size(); i++){
                    FileData fd = photos.get(i);
                    if (fd != null){
                        // The FileItem index is the photo's position in the report's list, nulls
                        // included: for photos [A, null, B] the items get indexes 0 and 2.
                        FileItem fileItem = new FileItem(itemType, i, key);
                        fileItem.gsonData = gson.toJson(fd);
                        fileItem.fileData = fd;
                        fileItemList.add(fileItem);
                    }
                }
            }

            if (userData != null){
                avatar = userData.getAvatar();
            }
            if (!TextUtils.isEmpty(avatar)){
                // The avatar item also uses index 0, like the first photo, so isAvatar is what
                // tells them apart.
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.isAvatar = true;
                fileItem.setData(this.avatar);
                // File data is created from the avatar string only when setData produced gsonData.
                if (fileItem.gsonData != null){
                    fileItem.fileData = FileDataUtils.createFileData(this.avatar);
                }
                avatarItem = fileItem;
            }
        }
    }

    /**
     * Unlike the constructor, this does not recompute key, so rebuilt file items keep the key set
     * at construction. A null report changes nothing.
     */
    public void update(Context context, CommunityTrialReport report){
        if (report != null){
            logTrackInfoV2 = report.getLogTrackInfo();
            reportId = V.tl(report.getId(), reportId);

            uid = V.tl(report.getUid(), uid);
            eventId = V.tl(report.getTid(), eventId);
            trialExperience = report.getTrialExperience();
            addTime = report.getAddTime();
            userData = report.getUserData();
            birthAndLoc = ConfigCommonUtils.getBirthAndLoc(context, userData, false);
            // Without a default trial score the previous radio value is kept.
            if (report.getDefaultTrialScore() != null){
                radio = V.ti(report.getDefaultTrialScore().getScore(), radio);
            }

            // Photo items are rebuilt from scratch each time, so removed photos disappear and
            // indexes follow the new list.
            if (fileItemList == null){
                fileItemList = new ArrayList<>();
            }else {
                fileItemList.clear();
            }
            List<FileData> photos = report.getPhotos();
            Gson gson = GsonUtil.createGson();
            if (photos != null){
                for (int i = 0; i < photos.size(); i++){
                    FileData fd = photos.get(i);
                    if (fd != null){
                        FileItem fileItem = new FileItem(itemType, i, key);
                        fileItem.gsonData = gson.toJson(fd);
                        fileItem.fileData = fd;
                        fileItemList.add(fileItem);
                    }
                }
            }

            String avatar = null;
            if (userData != null){
                avatar = userData.getAvatar();
            }
            // rebuild the avatar item only when the avatar has changed
            if (!TextUtils.equals(avatar, this.avatar)){
                this.avatar = avatar;
                if (!TextUtils.isEmpty(this.avatar)){
                    FileItem fileItem = new FileItem(itemType, 0, key);
                    fileItem.isAvatar = true;
                    fileItem.setData(this.avatar);
                    if (fileItem.gsonData != null){
                        fileItem.fileData = FileDataUtils.createFileData(this.avatar);
                    }
                    avatarItem = fileItem;
                }else {
                    avatarItem = null;
                }
            }
        }
    }

    /**
     * Returns a new list on each call, avatar item first and then photo items, so adding or
     * removing entries does not alter fileItemList; the FileItem objects themselves are shared.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> itemList = new ArrayList<>();
        if (avatarItem != null){
            itemList.add(avatarItem);
        }
        if (fileItemList != null){
            itemList.addAll(fileItemList);
        }
        return itemList;
    }
}
