/*
 * Builds the baby album's grouped photo grid. It relies on the showLocalMedia, scope, type and
 * mSelectable settings inherited from AbsAlbumHelper. getPhotoList turns one activity into
 * PhotoItems filtered by local state, likes and media type. makeGroupList groups activities into
 * AlbumTitleItems that each cover a span of days, merging small activities into a nearby group in
 * the same month. makeUIItemList then flattens the groups into a title row followed by photo lines
 * of up to four.
 */
package com.dw.btime.album.help;

import com.dw.btime.album.AlbumPhotoLineItem;
import com.dw.btime.album.AlbumTitleItem;
import com.dw.btime.album.BaseAlbumListView;
import com.dw.btime.album.PhotoItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BabyAlbumHelper extends AbsAlbumHelper {
    private boolean allowDisable;

    public void setAllowDisable(boolean allowDisable) {
        this.allowDisable = allowDisable;
    }

    /**
     * The activity's item list must be non-null because its size is read before any check;
     * makeGroupList filters out null lists first.
     */
    @Override
    protected List<PhotoItem> getPhotoList(Activity act) {
        List<PhotoItem> photoItems = new ArrayList<>();
        List<ActivityItem> actItemList = act.getItemList();
        int mediaCount = actItemList.size();
        long actId = V.tl(act.getActid(), 0L);
        long bid = V.tl(act.getBID());
        long createTime = V.getTimestamp(act.getActiTime(), System.currentTimeMillis());
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Long> likes = activityMgr.getLikeIds(bid, actId);
        // Likes come from ActivityMgr first; when that is empty, they are parsed from the
        // activity's own likeItems JSON.
        if(ArrayUtils.isEmpty(likes)){
            Type listType = new TypeToken<List<Long>>(){}.getType();
            likes = (List<Long>) GsonUtil.convertJsonToObj(act.getLikeItems(), listType);
        }
        // When local media is hidden, a wholly local activity contributes no photos, even if some
        // of its items are not local.
        if (!showLocalMedia && ActivityMgr.isLocal(act)) {
            return photoItems;
        }
        int uploadStatus = V.ti(act.getLocal(), 0);
        for (int j = 0; j < mediaCount; j++) {
            ActivityItem item = actItemList.get(j);
            if(item == null){
                continue;
            }
            long itemId = V.tl(item.getItemid());
            if ("babyLiked".equals(scope) && !BaseAlbumListView.isLikedActiItem(likes, itemId)) {
                continue;
            }
            int itemType = V.ti(item.getType(), 0);
            // Uses the same bitmask as AlbumUtil: bit value 1 admits photos (item type 0) and bit
            // value 2 admits videos (item type 1).
            boolean isPhoto = (type & 1) == 1
                    && itemType == 0;
            boolean isVideo = (type & 2) == 2
                    && itemType == 1;
            if (!isPhoto && !isVideo) {
                continue;
            }
            boolean local = ActivityMgr.isLocal(item);
            if(!showLocalMedia && local){
                continue;
            }
            // Only local items carry the activity's upload status, and remote ones get 0. j is the
            // item's index in the full item list, not in the filtered result.
            PhotoItem photoItem = new PhotoItem(0, actId,
                    local ? uploadStatus : 0, item, j, createTime);
            photoItem.allowDisable = allowDisable;
            photoItem.selectable = mSelectable;
            photoItem.type = itemType;
            photoItems.add(photoItem);
        }
        return photoItems;
    }

    /**
     * Appends or prepends groups, continuing from the group returned by getLastAlbumTitleItem,
     * which is changed in place. A new group spans getStartTime(actiTime) to that start plus one
     * day minus 1 ms. An activity inside the current span joins the group. Otherwise, if it has
     * fewer than 4 photos, the group holds fewer than 16, and it falls in the group start's year
     * and month, it widens the group. Anything else opens a new group.
     */
    @Override
    public void makeGroupList(List<Activity> srcList, List<AlbumTitleItem> groupList, boolean before) {
        AlbumTitleItem titleItem = getLastAlbumTitleItem(groupList);
        long startTime = 0L;
        long endTime = 0L;
        int count = 0;
        if (titleItem != null) {
            startTime = titleItem.startTime;
            endTime = titleItem.endTime;
            count = titleItem.groupList.size();
        }
        if (srcList != null) {
            List<AlbumTitleItem> tempList = new ArrayList<>();
            for (Activity act : srcList) {
                if(act == null || act.getItemList() == null){
                    continue;
                }
                Date actiTime = act.getActiTime();
                if(actiTime == null){
                    continue;
                }
                List<PhotoItem> photoItems = getPhotoList(act);
                int size = photoItems.size();
                if(size <= 0){
                    continue;
                }
                if (titleItem == null) {
                    titleItem = new AlbumTitleItem(2);
                    titleItem.startTime = getStartTime(actiTime);
                    titleItem.endTime = titleItem.startTime + 86400000L - 1;
                    titleItem.groupList = photoItems;
                    startTime = titleItem.startTime;
                    endTime = titleItem.endTime;
                    count = size;
                    tempList.add(titleItem);
                    continue;
                }
                long time = actiTime.getTime();
                // Example: a group for day 10 holding 5 photos meets a 2-photo activity on day 8
                // of the same month. startTime moves back to day 8 and the photos are appended,
                // giving 7; a 4-photo activity would open a new group instead.
                if (time >= startTime && time <= endTime) {
                    titleItem.groupList.addAll(photoItems);
                    count = titleItem.groupList.size();
                } else if (size < 4 && count < 16
                        && DateUtils.isSameYearAndMonth(actiTime, titleItem.startTime)) {
                    // A newer activity extends endTime and its photos go first; an older one moves
                    // startTime back and its photos go last.
                    if (time > endTime) {
                        titleItem.endTime = getStartTime(actiTime)
                                + 86400000L - 1;
                        titleItem.groupList.addAll(0, photoItems);
                    } else {
                        titleItem.startTime = getStartTime(actiTime);
                        titleItem.groupList.addAll(photoItems);
                    }
                    count = titleItem.groupList.size();
                    startTime = titleItem.startTime;
                    endTime = titleItem.endTime;
                } else {
                    titleItem = new AlbumTitleItem(2);
                    titleItem.startTime = getStartTime(actiTime);
                    titleItem.endTime = titleItem.startTime
                            + 86400000L - 1;
                    titleItem.groupList = photoItems;
                    startTime = titleItem.startTime;
                    endTime = titleItem.endTime;
                    count = size;
                    tempList.add(titleItem);
                }
            }
            int start;
            int end;
            // The index range passed on marks the newly added groups: from 0 when they are
            // prepended, or from the old last index when they are appended. The range is handed
            // over as end, then start.
            if (before) {
                groupList.addAll(0, tempList);
                start = 0;
                end = tempList.size();
            } else {
                start = groupList.size() - 1;
                groupList.addAll(tempList);
                end = groupList.size() - 1;
            }
            mergeSameYearItems(groupList, end, start);
        }
    }

    /**
     * Each non-empty group yields its title item followed by line items, and a BaseItem of type 3
     * follows every line. Example: 6 photos give one line of four and one line of two.
     */
    public static List<BaseItem> makeUIItemList(List<AlbumTitleItem> groupList){
        List<BaseItem> allItemList = new ArrayList<>();
        for (AlbumTitleItem month : groupList) {
            if(ArrayUtils.isEmpty(month.groupList)){
                continue;
            }
            allItemList.add(month);
            // Lines are filled from a copy, so the group's own photo list is not emptied.
            List<PhotoItem> actList = new ArrayList<PhotoItem>(month.groupList);
            // each line holds up to four photos
            while (true){
                AlbumPhotoLineItem lineItem = new AlbumPhotoLineItem(1);
                allItemList.add(lineItem);
                allItemList.add(new BaseItem(3));
                lineItem.photoItem = actList.remove(0);//1
                if(actList.isEmpty()){
                    break;
                }
                lineItem.photoItem1 = actList.remove(0);//2
                if(actList.isEmpty()){
                    break;
                }
                lineItem.photoItem2 = actList.remove(0);//3
                if(actList.isEmpty()){
                    break;
                }
                lineItem.photoItem3 = actList.remove(0);//4
                if(actList.isEmpty()){
                    break;
                }
            }
        }
        return allItemList;
    }
}
