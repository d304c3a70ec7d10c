/*
 * Turns a list of ActivityStatis records into the BaseItem rows of an album list. A cell built
 * from local and last-uploaded activities comes first, then summary cells for the statis entries
 * whose count is -1, -2, -4 and -3, then month cells grouped under year header rows. Each cell
 * reuses a CellItem of the same kind from oldList when one is there, updating it and removing it
 * from that list; otherwise it builds a new one. The summary appenders return a running index that
 * tells the month loop how many leading statis entries to skip. setupList appends more month cells
 * without reuse, and updateSelectPhotoNum later counts selected timestamps per month cell.
 */
package com.dw.btime.album.help;

import androidx.collection.LongSparseArray;

import com.dw.btime.album.BaseAlbumListView;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BabyAlbumStatisHelper extends AbsAlbumStatisHelper {
    /**
     * Set by appendAllPhotoCell: true only when a count -1 statis holds a type 0 item; when
     * mediaType lacks bit 1 that method is not called and the flag keeps its earlier value.
     */
    private boolean mHasAllPhoto;
    /**
     * When false, appendTagCell adds no cell for the count -4 statis but still counts that entry
     * in the index.
     */
    private boolean mNeedShowTagItem = false;

    public void setNeedShowTagItem(boolean needShowTagItem) {
        this.mNeedShowTagItem = needShowTagItem;
    }

    /**
     * Returns null unless showLastUpload is set and the manager's list has a non-null activity.
     * Photo and video totals count type 0 and type 1 items across every activity in the list,
     * while the result's act list holds only the first non-null activity. Example: activities with
     * items [0,0] and [1] give photoNum 2 and videoNum 1.
     */
    private ActivityStatis buildLocalStatis() {
        ActivityStatis activityStatis = null;
        if (showLastUpload) {
            List<Activity> list = BTEngine.singleton().getActivityMgr().getLocalAndLastUploadActivityList(id, 3);
            int photoNum = 0;
            int videoNum = 0;
            if (list != null && list.size() > 0) {
                // photoAct ends as the first non-null entry; null entries before it are skipped.
                Activity photoAct = null;
                for (int i = 0; i < list.size(); i++) {
                    photoAct = list.get(i);
                    if (photoAct != null) {
                        break;
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    Activity act = list.get(i);
                    if (act != null) {
                        List<com.dw.btime.dto.activity.ActivityItem> itemList = act.getItemList();
                        if (itemList != null) {
                            for (int j = 0; j < itemList.size(); j++) {
                                if (itemList.get(j) != null) {
                                    if (itemList.get(j).getType() == 0) {
                                        photoNum++;
                                    } else if (itemList.get(j).getType() == 1) {
                                        videoNum++;
                                    }
                                }
                            }
                        }
                    }
                }
                if (photoAct != null) {
                    activityStatis = new ActivityStatis();
                    activityStatis.setBid(id);
                    List<Activity> actList = new ArrayList<>();
                    actList.add(photoAct);
                    activityStatis.setActList(actList);
                    activityStatis.setPhotoNum(photoNum);
                    activityStatis.setVideoNum(videoNum);
                }
            }

        }
        return activityStatis;
    }

    /**
     * Returns the first non-null entry whose count is -2, or null for a null or empty list; the
     * finders for -4, -3 and -1 scan the same way.
     */
    private ActivityStatis findStatisWithCountMinus2(List<ActivityStatis> list) {
        ActivityStatis statis = null;
        if (list != null && list.size() > 0) {
            for (ActivityStatis item : list) {
                if (item != null && item.getCount() != null && item.getCount() == -2) {
                    statis = item;
                    break;
                }
            }
        }
        return statis;
    }

    private ActivityStatis findStatisWithCountMinus4(List<ActivityStatis> list) {
        ActivityStatis statis = null;
        if (list != null && list.size() > 0) {
            for (ActivityStatis item : list) {
                if (item != null && item.getCount() != null && item.getCount() == -4) {
                    statis = item;
                    break;
                }
            }
        }
        return statis;
    }

    private ActivityStatis findStatisWithCountMinus3(List<ActivityStatis> list) {
        ActivityStatis statis = null;
        if (list != null && list.size() > 0) {
            for (ActivityStatis item : list) {
                if (item != null && item.getCount() != null && item.getCount() == -3) {
                    statis = item;
                    break;
                }
            }
        }
        return statis;
    }

    /**
     * Shorthand for findFilteredActivityItem with the tag filter off.
     */
    private ActivityItem findActivityItem(List<Activity> actList, int type, boolean filterLike) {
        return findFilteredActivityItem(actList, type, filterLike, false);
    }

    /**
     * Returns the first item of the given type that passes the enabled filters, or null.
     * Activities without an actid are skipped. The found item is mutated: its actid is overwritten
     * with the owning activity's id.
     */
    private ActivityItem findFilteredActivityItem(List<Activity> actList, int type, boolean filterLike, boolean filterTag) {
        if (actList == null) {
            return null;
        }
        ActivityItem activityItem = null;
        long actId = 0;
        // activities are scanned in order, and the scan stops at the first activity with a match
        for (int j = 0; j < actList.size(); j++) {
            Activity act = actList.get(j);
            if (act != null && act.getActid() != null) {
                actId = act.getActid();
                List<ActivityItem> aiList = act.getItemList();
                long bid = 0;
                if (act.getBID() != null) {
                    bid = act.getBID();
                }
                if (aiList != null) {
                    for (int k = 0, size = aiList.size(); k < size; k++) {
                        ActivityItem ai = aiList.get(k);
                        activityItem = ai;
                        if (ai != null) {
                            // A null type counts as 0.
                            int aiType = ai.getType() != null ? ai.getType() : 0;
                            boolean liked = false;
                            if (filterLike) {
                                // Like ids come from the activity manager first; when that gives
                                // nothing, the activity's own likeItems JSON is parsed as a list
                                // of Long, and a parse exception is ignored.
                                List<Long> likeIds = BTEngine.singleton().getActivityMgr().getLikeIds(bid, actId);
                                if (likeIds == null || likeIds.isEmpty()) {
                                    try {
                                        Type lType = new TypeToken<List<Long>>() {
                                        }.getType();
                                        likeIds = GsonUtil.createGson()
                                                .fromJson(act.getLikeItems(), lType);
                                    } catch (Exception ignored) {
                                    }
                                }
                                long itemId = ai.getItemid() != null ? ai.getItemid() : 0;
                                // A missing item id is passed as 0.
                                liked = BaseAlbumListView.isLikedActiItem(likeIds, itemId);
                            }
                            if (!filterLike || liked) {
                                // The tag test looks at the activity's whole item list, not at ai,
                                // so it passes or fails alike for every item of that activity.
                                if (!filterTag || Utils.getActiItem(aiList, 9) != null || Utils.getActiItem(aiList, 7) != null) {
                                    if (aiType == type) {
                                        break;
                                    }
                                }
                            }
                            // Reset on every failed item, so after the inner loop a non-null
                            // activityItem means a match.
                            actId = 0;
                            activityItem = null;
                        }
                    }
                }
                // Stop at the first activity that produced a match.
                if (activityItem != null) {
                    break;
                }
            }
        }
        if (activityItem != null) {
            activityItem.setActid(actId);
        }
        return activityItem;
    }

    /**
     * type is a bitmask: bit 1 accepts items of type 0, bit 2 accepts type 1. Only the first
     * activity with a non-null actid is examined. Example: type 3 picks the first item there of
     * type 0 or 1; type 2 skips type 0 items.
     */
    private ActivityItem findActivityItemForStatis(ActivityStatis statis, int type) {
        ActivityItem activityItem = null;
        if (statis != null) {
            List<Activity> actList = statis.getActList();
            if (actList == null || actList.isEmpty()) {
                return null;
            }
            long actId = 0;
            for (Activity act : actList) {
                if (act != null && act.getActid() != null) {
                    actId = act.getActid();
                    List<ActivityItem> aiList = act.getItemList();
                    int size = aiList != null ? aiList.size() : 0;
                    for (int j = 0; j < size; j++) {
                        ActivityItem ai = aiList.get(j);
                        if (ai != null) {
                            int aiType = ai.getType() != null ? ai.getType() : 0;
                            if ((type & 1) == 1 && aiType == 0) {
                                activityItem = ai;
                                break;
                            } else if ((type & 2) == 2 && aiType == 1) {
                                activityItem = ai;
                                break;
                            } else {
                                actId = 0;
                                activityItem = null;
                            }
                        }
                    }
                    if (activityItem != null) {
                        activityItem.setActid(actId);
                    }
                    // Breaking here limits the search to this one activity, found or not.
                    break;
                }
            }
        }
        return activityItem;
    }

    private ActivityStatis findStatisWithCountMinus1(List<ActivityStatis> list) {
        ActivityStatis activityStatis = null;
        if (list != null && list.size() > 0) {
            for (ActivityStatis statis : list) {
                if (statis != null && statis.getCount() != null && statis.getCount() == -1) {
                    activityStatis = statis;
                    break;
                }
            }
        }
        return activityStatis;
    }

    /**
     * oldList is consumed: every reused cell is removed from it. mediaType bit 1 adds the count -1
     * cell and bit 2 the count -2 cell; tag and video cells are tried whatever mediaType is.
     */
    public List<BaseItem> makeupList(List<ActivityStatis> statisList, List<BaseItem> oldList) {
        List<BaseItem> baseItems = new ArrayList<>();
        appendLocalCell(baseItems, oldList);
        // index counts the summary statis entries found, and the month loop starts at that
        // position, so it relies on those entries leading statisList.
        int index = 0;
        if ((mediaType & 1) == 1) {
            index = appendAllPhotoCell(baseItems, statisList, oldList, index);
        }
        if ((mediaType & 2) == 2) {
            index = appendPhotoCell(baseItems, statisList, oldList, index);
        }
        index = appendTagCell(baseItems, statisList, oldList, index);

        index = appendVideoCell(baseItems, statisList, oldList, index);

        // Only the last summary cell (types 1, 2, 3, 4 or 7) is marked isLast, before month rows
        // are added; if the list ends with another type nothing is marked.
        if (!baseItems.isEmpty()) {
            BaseItem baseItem = baseItems.get(baseItems.size() - 1);
            if (baseItem != null && (baseItem.itemType == 1 || baseItem.itemType == 3
                    || baseItem.itemType == 4 || baseItem.itemType == 2 || baseItem.itemType == 7)) {
                CellItem item = (CellItem) baseItem;
                item.isLast = true;
            }
        }
        appendMonthCells(baseItems, statisList, oldList, index);

        return baseItems;
    }

    /**
     * lastYear starts at 0, so the first month cell with a positive year and month always gets a
     * type 5 year header. A later cell whose year differs gets a new header, and the latest month
     * cell before it is marked isLast. Example: months in year Y, Y, then Y-1 give header Y, cell,
     * cell (isLast), header Y-1, cell.
     */
    private void appendMonthCells(List<BaseItem> baseItems, List<ActivityStatis> statisList, List<BaseItem> oldList, int index) {
        if (ArrayUtils.isNotEmpty(statisList)) {
            int lastYear = 0;
            for (int i = index; i < statisList.size(); i++) {
                ActivityStatis statis = statisList.get(i);
                if (statis == null) {
                    continue;
                }

                boolean hasImage = hasVisiblePhotos(statis);
                boolean hasVideo = hasVisibleVideos(statis);

                // Entries with no photos or videos in the enabled media types are skipped; a null
                // count is treated as present.
                if (!hasImage && !hasVideo) {
                    continue;
                }

                // Entries whose date gives no positive value are dropped.
                int monthTime = V.ti(statis.getDate());
                if (monthTime > 0) {
                    ActivityItem activityItem = findActivityItemForStatis(statis, mediaType);
                    if (activityItem != null) {
                        CellItem cellItem = null;
                        if (oldList != null) {
                            // Only the first month cell left in oldList is compared, since the
                            // loop breaks there whether or not its date matches. Because matches
                            // are removed, the next month compares against the next old cell, so
                            // reuse works when old and new months come in the same order.
                            for (int k = 0; k < oldList.size(); k++) {
                                if (oldList.get(k).itemType == 6) {
                                    CellItem tmp = (CellItem) oldList.get(k);
                                    if (tmp.date == monthTime) {
                                        cellItem = tmp;
                                        cellItem.update(statis, activityItem, context);
                                        oldList.remove(k);
                                    }
                                    break;
                                }
                            }
                        }
                        if (cellItem == null) {
                            cellItem = new CellItem(statis, activityItem, 6, context);
                        }
                        boolean change = isYearChanged(cellItem, lastYear);
                        if (change) {
                            lastYear = cellItem.year;
                            CellItem item = new CellItem(5);
                            item.year = cellItem.year;
                            if (!baseItems.isEmpty()) {
                                for (int k = baseItems.size() - 1; k >= 0; k--) {
                                    BaseItem item2 = baseItems.get(k);
                                    if (BaseItem.isType(item2, 6)) {
                                        CellItem temp = (CellItem) item2;
                                        temp.isLast = true;
                                        break;
                                    }
                                }
                            }
                            baseItems.add(item);
                        }
                        baseItems.add(cellItem);
                    }
                }

            }
        }
    }

    /**
     * True when mediaType bit 1 is set and the photo count is null or positive; hasVisibleVideos
     * does the same with bit 2 and the video count.
     */
    private boolean hasVisiblePhotos(ActivityStatis statis) {
        return ((mediaType & 1) == 1) && (statis.getPhotoNum() == null || statis.getPhotoNum() > 0);
    }

    private boolean hasVisibleVideos(ActivityStatis statis) {
        return ((mediaType & 2) == 2) && (statis.getVideoNum() == null || statis.getVideoNum() > 0);
    }

    /**
     * A cell with a zero year or month never starts a new year section.
     */
    private boolean isYearChanged(CellItem cellItem, int lastYear) {
        return cellItem.year > 0 && cellItem.month > 0 && cellItem.year != lastYear;
    }

    /**
     * The cover is the first liked type 0 item, else the first liked type 1 item. When the count
     * -3 entry exists but no liked item is found, no cell is added, yet index still grows so the
     * month loop skips that entry.
     */
    private int appendVideoCell(List<BaseItem> baseItems, List<ActivityStatis> statisList, List<BaseItem> oldList, int index) {
        ActivityStatis activityStatis = findStatisWithCountMinus3(statisList);
        if (activityStatis != null) {
            ActivityItem activityItem = findActivityItem(activityStatis.getActList(), 0, true);
            if (activityItem == null) {
                activityItem = findActivityItem(activityStatis.getActList(), 1, true);
            }
            if (activityItem != null) {
                CellItem cellItem = null;

                if (oldList != null) {
                    for (int k = 0; k < oldList.size(); k++) {
                        if (oldList.get(k).itemType == 3) {
                            cellItem = (CellItem) oldList.get(k);
                            cellItem.update(activityStatis, activityItem, context);
                            oldList.remove(k);
                            break;
                        }
                    }
                }
                if (cellItem == null) {
                    cellItem = new CellItem(activityStatis, activityItem, 3, context);
                }
                baseItems.add(cellItem);
            }
            index++;
        }
        return index;
    }

    /**
     * The cover search tries types 0, 1, then 2, each with the tag filter. A type 2 hit sets
     * isTagAudio; no hit at all sets isTagDiary and the cell is built with a null item. Both flags
     * are assigned on every call, so a reused cell keeps no old values.
     */
    private int appendTagCell(List<BaseItem> baseItems, List<ActivityStatis> statisList, List<BaseItem> oldList, int index) {
        ActivityStatis activityStatis = findStatisWithCountMinus4(statisList);
        if (activityStatis != null) {
            if (mNeedShowTagItem) {
                ActivityItem activityItem = findFilteredActivityItem(activityStatis.getActList(), 0, false, true);
                if (activityItem == null) {
                    activityItem = findFilteredActivityItem(activityStatis.getActList(), 1, false, true);
                }
                boolean isTagDiary = false;
                boolean isTagAudio = false;
                if (activityItem == null) {
                    activityItem = findFilteredActivityItem(activityStatis.getActList(), 2, false, true);
                    if (activityItem != null) {
                        isTagAudio = true;
                    } else {
                        isTagDiary = true;
                    }
                }
                CellItem cellItem = null;

                if (oldList != null) {
                    for (int k = 0; k < oldList.size(); k++) {
                        if (oldList.get(k).itemType == 7) {
                            cellItem = (CellItem) oldList.get(k);
                            cellItem.update(activityStatis, activityItem, context);
                            oldList.remove(k);
                            break;
                        }
                    }
                }
                if (cellItem == null) {
                    cellItem = new CellItem(activityStatis, activityItem, 7, context);
                }
                cellItem.isTagAudio = isTagAudio;
                cellItem.isTagDiary = isTagDiary;
                baseItems.add(cellItem);
            }
            index++;
        }
        return index;
    }

    /**
     * Uses the first type 1 item of the count -2 entry with no like filter; with no such item no
     * cell is added, but index still advances.
     */
    private int appendPhotoCell(List<BaseItem> baseItems, List<ActivityStatis> statisList, List<BaseItem> oldList, int index) {
        ActivityStatis activityStatis = findStatisWithCountMinus2(statisList);
        if (activityStatis != null) {
            ActivityItem activityItem = findActivityItem(activityStatis.getActList(), 1, false);
            if (activityItem != null) {
                CellItem cellItem = null;
                if (oldList != null) {
                    for (int k = 0; k < oldList.size(); k++) {
                        if (oldList.get(k).itemType == 2) {
                            cellItem = (CellItem) oldList.get(k);
                            cellItem.update(activityStatis, activityItem, context);
                            oldList.remove(k);
                            break;
                        }
                    }
                }
                if (cellItem == null) {
                    cellItem = new CellItem(activityStatis, activityItem, 2, context);
                }
                baseItems.add(cellItem);
            }
            index++;
        }
        return index;
    }

    /**
     * Uses the first type 0 item of the count -1 entry and sets mHasAllPhoto by whether one was
     * found.
     */
    private int appendAllPhotoCell(List<BaseItem> baseItems, List<ActivityStatis> statisList, List<BaseItem> oldList, int index) {
        ActivityStatis activityStatis = findStatisWithCountMinus1(statisList);
        if (activityStatis != null) {
            ActivityItem activityItem = findActivityItem(activityStatis.getActList(), 0, false);
            if (activityItem != null) {
                mHasAllPhoto = true;
                CellItem cellItem = null;
                if (oldList != null) {
                    for (int k = 0; k < oldList.size(); k++) {
                        if (oldList.get(k).itemType == 1) {
                            cellItem = (CellItem) oldList.get(k);
                            cellItem.update(activityStatis, activityItem, context);
                            oldList.remove(k);
                            break;
                        }
                    }
                }
                if (cellItem == null) {
                    cellItem = new CellItem(activityStatis, activityItem, 1, context);
                }
                baseItems.add(cellItem);
            } else {
                mHasAllPhoto = false;
            }
            index++;
        } else {
            mHasAllPhoto = false;
        }
        return index;
    }

    /**
     * The cover is the first type 0 item, else the first type 1 item, of the statis from
     * buildLocalStatis; no index is returned because that statis is not taken from statisList.
     */
    private void appendLocalCell(List<BaseItem> baseItems, List<BaseItem> oldList) {
        ActivityStatis statisLocal = buildLocalStatis();
        if (statisLocal != null) {
            ActivityItem activityItem = findActivityItem(statisLocal.getActList(), 0, false);
            if (activityItem == null) {
                activityItem = findActivityItem(statisLocal.getActList(), 1, false);
            }
            if (activityItem != null) {
                CellItem cellItem = null;
                if (oldList != null) {
                    for (int k = 0; k < oldList.size(); k++) {
                        if (oldList.get(k).itemType == 4) {
                            cellItem = (CellItem) oldList.get(k);
                            cellItem.update(statisLocal, activityItem, context);
                            oldList.remove(k);
                            break;
                        }
                    }
                }
                if (cellItem == null) {
                    cellItem = new CellItem(statisLocal, activityItem, 4, context);
                }
                baseItems.add(cellItem);
            }
        }
    }

    /**
     * Appends a new month cell for each eligible entry of statisList, with no reuse. year is the
     * last year already shown: a first cell in that year adds no header, and 0 forces one. The
     * updated year stays local, so a caller making further calls must track it itself.
     */
    public void setupList(List<ActivityStatis> statisList, List<BaseItem> baseItems, int year) {
        if (statisList != null && !statisList.isEmpty()) {
            for (int i = 0; i < statisList.size(); i++) {
                ActivityStatis statis = statisList.get(i);
                if (statis == null) {
                    continue;
                }
                boolean hasImage = ((mediaType & 1) == 1)
                        && (statis.getPhotoNum() == null || statis.getPhotoNum() > 0);
                boolean hasVideo = ((mediaType & 2) == 2)
                        && (statis.getVideoNum() == null || statis.getVideoNum() > 0);
                if (!hasImage && !hasVideo) {
                    continue;
                }
                ActivityItem activityItem = findActivityItemForStatis(statis, mediaType);
                if (activityItem != null) {
                    CellItem cellItem = new CellItem(statis, activityItem, 6, context);
                    boolean change = cellItem.year > 0 && cellItem.month > 0 && cellItem.year != year;
                    if (change) {
                        year = cellItem.year;
                        CellItem item = new CellItem(5);
                        item.year = cellItem.year;
                        if (!baseItems.isEmpty()) {
                            for (int k = baseItems.size() - 1; k >= 0; k--) {
                                BaseItem item2 = baseItems.get(k);
                                if (item2 != null && item2.itemType == 6) {
                                    CellItem temp = (CellItem) item2;
                                    temp.isLast = true;
                                    break;
                                }
                            }
                        }
                        baseItems.add(item);
                    }
                    baseItems.add(cellItem);
                }
            }
        }
    }

    public boolean isHasAllPhoto() {
        return mHasAllPhoto;
    }

    /**
     * Resets each month cell's selectPhotoNum, then counts the values in selectMapItems, read as
     * millisecond timestamps, that fall in the cell's year and month in the default time zone.
     * Does nothing when either argument is null or viewList is empty.
     */
    public void updateSelectPhotoNum(List<BaseItem> viewList, LongSparseArray<Long> selectMapItems) {
        if (viewList == null || viewList.isEmpty() || selectMapItems == null) {
            return;
        }
        for (BaseItem baseItem : viewList) {
            if (baseItem instanceof CellItem && baseItem.itemType == 6) {
                CellItem cellItem = (CellItem) baseItem;
                cellItem.selectPhotoNum = 0;
                int num = 0;
                for (int i = 0; i < selectMapItems.size(); i++) {
                    Long dateItem = selectMapItems.valueAt(i);
                    if (dateItem != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(dateItem));
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar months are zero-based: a timestamp in March gives MONTH 2, so
                        // month 3, matching a cell with month 3.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        if (cellItem.year == year && cellItem.month == month) {
                            num++;
                        }
                    }
                }
                if (num > 0) {
                    cellItem.selectPhotoNum = num;
                }
            }
        }
    }
}
