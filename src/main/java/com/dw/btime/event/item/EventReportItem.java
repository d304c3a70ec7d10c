/*
 * Wraps a TrialReport as a list item. Ids, the score, the texts and the author data are copied,
 * and birthAndLoc is formatted from the author through ConfigCommonUtils. Each photo becomes a
 * FileItem that carries both the FileData and its Gson JSON. The constructor derives key from the
 * report id. update refreshes the same item, rebuilding the photos every time but the avatar item
 * only when the avatar string changes. getAllFileList returns the avatar followed by the photos.
 */
package com.dw.btime.event.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventReportItem extends BaseItem {

    public long reportId;

    public long uid;

    public long eventId;

    public String avatar;//用户头像

    /**
     * Set only when both the default trial score and its score are present; otherwise it keeps its
     * previous value, which is 0 on a new item.
     */
    public int radio;//推荐度（1不推荐，2一般，3推荐，4非常推荐）

    public String trialExperience;//试用体验

    public String advantage;//产品优势

    public Date addTime; //报告时间

    public List<FileData> photos;

    public String birthAndLoc;

    public UserData userData;

    /**
     * With a null report nothing is set, so key and fileItemList stay at their BaseItem defaults.
     * A missing id leaves reportId at 0, and key is built from that.
     */
    public EventReportItem(Context context, TrialReport report, int index) {
        super(index);
        if (report != null) {
            logTrackInfoV2 = report.getLogTrackInfo();
            if (report.getId() != null) {
                reportId = report.getId();
            }
            key = createKey(reportId);
            if (report.getUid() != null) {
                uid = report.getUid();
            }
            if (report.getTid() != null) {
                eventId = report.getTid();
            }
            if (report.getDefaultTrialScore() != null && report.getDefaultTrialScore().getScore() != null) {
                radio = report.getDefaultTrialScore().getScore();
            }
            trialExperience = report.getTrialExperience();
            advantage = report.getAdvantage();
            addTime = report.getAddTime();
            userData = report.getUserData();
            birthAndLoc = ConfigCommonUtils.getBirthAndLoc(context, userData, false);
            // fileItemList is always created here, so it is non-null even when the report has no
            // photos.
            fileItemList = new ArrayList<>();
            List<FileData> photos = report.getPhotos();
            Gson gson = GsonUtil.createGson();
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    FileData photo = photos.get(i);
                    if (photo != null) {
                        // Null photos are skipped but i still advances, so indexes follow
                        // positions in the report's list. gsonData and fileData describe the same
                        // photo in two forms.
                        FileItem fileItem = new FileItem(itemType, i, key);
                        fileItem.gsonData = gson.toJson(photo);
                        fileItem.fileData = photo;
                        fileItemList.add(fileItem);
                    }
                }
            }
            if (userData != null) {
                avatar = userData.getAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
                // fileData is derived from the avatar string only when setData produced gsonData.
                if (avatarItem.gsonData != null) {
                    avatarItem.fileData = FileDataUtils.createFileData(avatar);
                }
            }
        }
    }

    /**
     * Refreshes the item in place; a null report changes nothing. key is not recomputed. reportId,
     * uid, eventId and radio keep their old values when the report leaves them null.
     */
    public void update(Context context, TrialReport report) {
        if (report != null) {
            logTrackInfoV2 = report.getLogTrackInfo();
            if (report.getId() != null) {
                reportId = report.getId();
            }
            if (report.getUid() != null) {
                uid = report.getUid();
            }
            if (report.getTid() != null) {
                eventId = report.getTid();
            }
            trialExperience = report.getTrialExperience();
            advantage = report.getAdvantage();
            addTime = report.getAddTime();
            userData = report.getUserData();
            birthAndLoc = ConfigCommonUtils.getBirthAndLoc(context, userData, false);
            if (report.getDefaultTrialScore() != null && report.getDefaultTrialScore().getScore() != null) {
                radio = report.getDefaultTrialScore().getScore();
            }
            // Photos are rebuilt on every update, and clearing the list first stops old entries
            // from piling up.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else {
                fileItemList.clear();
            }
            List<FileData> photos = report.getPhotos();
            Gson gson = GsonUtil.createGson();
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    FileData photo = photos.get(i);
                    if (photo != null) {
                        FileItem fileItem = new FileItem(itemType, i, key);
                        fileItem.gsonData = gson.toJson(photo);
                        fileItem.fileData = photo;
                        fileItemList.add(fileItem);
                    }
                }
            }
            String tmpAvatar = null;
            if (userData != null) {
                tmpAvatar = userData.getAvatar();
            }
            // Comparing strings avoids rebuilding an unchanged avatar item. When the avatar
            // becomes empty or null, the item is set to null, so getAllFileList stops returning
            // it.
            if (!TextUtils.equals(tmpAvatar, avatar)) {
                avatar = tmpAvatar;
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(avatar);
                    if (avatarItem.gsonData != null) {
                        avatarItem.fileData = FileDataUtils.createFileData(avatar);
                    }
                } else {
                    avatarItem = null;
                }
            }
        }
    }

    /**
     * Builds a new list on each call: the avatar first when it exists, then the photos in report
     * order.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFileList = new ArrayList<>();
        if (avatarItem != null) {
            allFileList.add(avatarItem);
        }
        if (fileItemList != null) {
            allFileList.addAll(fileItemList);
        }
        return allFileList;
    }
}
