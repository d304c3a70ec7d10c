/*
 * Turns a list of ActivityStatis rows into the album's cell list, reusing cells from a previous
 * list where it can. makeupList adds an optional summary cell built from the last upload. It then
 * adds photo, video and liked cells taken from the marked rows at the head of the list, and
 * finally one date cell per remaining row, with a year header cell before each new year. setupList
 * builds the same date and year cells without reuse, starting from a year the caller gives. The
 * mediaType bitmask (0x01 for item type 0, 0x02 for item type 1) filters every stage.
 */
package com.dw.btime.album.help;

import com.dw.btime.album.BaseAlbumListView;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LitAlbumStatisHelper extends AbsAlbumStatisHelper {

    /**
     * Returns null unless showLastUpload is set and the manager returns at least one non-null
     * activity for this id; otherwise it wraps the first non-null activity in a fresh
     * ActivityStatis whose cid is id and whose actList holds only that activity.
     */
    private ActivityStatis buildLastUploadStatis() {
        List<Activity> actList = null;
        if (showLastUpload) {
            List<Activity> lastUpload = BTEngine.singleton().getLitClassMgr().getLocalAndLastUploadActivityList(
                    id, 3);
            if (lastUpload != null && lastUpload.size() > 0) {
                Activity activity = null;
                // Stops at the first non-null entry; if every entry is null, activity ends as null
                // and no statis is built.
                for (int i = 0; i < lastUpload.size(); i++) {
                    activity = lastUpload.get(i);
                    if (activity != null) {
                        break;
                    }
                }
                if (activity != null) {
                    ActivityStatis statis = new ActivityStatis();
                    statis.setCid(id);
                    actList = new ArrayList<>();
                    actList.add(activity);
                    statis.setActList(actList);
                    return statis;
                }
            }
        }
        return null;
    }

    /**
     * Only index 0 is checked, so a count of -1 is recognised only when it is the first row of the
     * list.
     */
    private ActivityStatis findStatisWithCountMinus1(List<ActivityStatis> statisList) {
        if (ArrayUtils.isEmpty(statisList)) {
            return null;
        }
        ActivityStatis statis = statisList.get(0);
        if (statis.getCount() != null && statis.getCount() == -1) {
            return statis;
        }
        return null;
    }

    /**
     * Looks for count -2 in the first two rows only; for example [-1, -2, date rows...] returns
     * the second row.
     */
    private ActivityStatis findStatisWithCountMinus2(List<ActivityStatis> statisList) {
        if (statisList == null || statisList.size() <= 0) {
            return null;
        }
        ActivityStatis statis = statisList.get(0);
        if (statis.getCount() != null && statis.getCount() == -2) {
            return statis;
        }
        if (statisList.size() > 1) {
            statis = statisList.get(1);
            if (statis.getCount() != null && statis.getCount() == -2) {
                return statis;
            }
        }
        return null;
    }

    /**
     * Same head scan for count -3, widened to the first three rows, so the liked row may follow
     * both the -1 and the -2 rows.
     */
    private ActivityStatis findStatisWithCountMinus3(List<ActivityStatis> statisList) {
        if (statisList == null || statisList.size() <= 0) {
            return null;
        }
        ActivityStatis statis = statisList.get(0);
        if (statis.getCount() != null && statis.getCount() == -3) {
            return statis;
        }
        if (statisList.size() > 1) {
            statis = statisList.get(1);
            if (statis.getCount() != null && statis.getCount() == -3) {
                return statis;
            }
            if (statisList.size() > 2) {
                statis = statisList.get(2);
                if (statis.getCount() != null && statis.getCount() == -3) {
                    return statis;
                }
            }
        }
        return null;
    }

    /**
     * Scans activities in list order and their items in order, returning the first item whose type
     * equals type; with checkIsLiked the item id must also be in the activity's like ids. The
     * match is stamped with its activity id before it is returned, and null means nothing matched.
     */
    private ActivityItem findActivityItem(List<Activity> actList, int type, boolean checkIsLiked) {
        if (actList == null) {
            return null;
        }
        Activity activity;
        ActivityItem item = null;
        long actId = 0;
        for (int i = 0; i < actList.size(); i++) {
            activity = actList.get(i);
            if (activity == null || activity.getActid() == null) {
                continue;
            }
            actId = activity.getActid();
            List<ActivityItem> itemList = activity.getItemList();
            long cid = V.tl(activity.getCid(), 0);
            if (itemList != null) {
                int size = itemList.size();
                for (int j = 0; j < size; j++) {
                    item = itemList.get(j);
                    if (null != item) {
                        int itemType = V.ti(item.getType(), 0);
                        if (checkIsLiked) {
                            // Like ids come from the manager by class and activity id; when that
                            // yields none, the activity's likeItems JSON is parsed as a list of
                            // longs instead.
                            List<Long> likeIds = BTEngine.singleton().getLitClassMgr().getLikeIds(cid,
                                    actId);
                            if (ArrayUtils.isEmpty(likeIds)) {
                                Type type1 = new TypeToken<List<Long>>() {
                                }.getType();
                                likeIds = (List<Long>) GsonUtil.convertJsonToObj(activity.getLikeItems(),
                                        type1);
                            }
                            if (BaseAlbumListView.isLikedActiItem(likeIds, V.tl(item.getItemid(), 0))
                                    && itemType == type) {
                                break;
                            }
                        } else {
                            if (itemType == type) {
                                break;
                            }
                        }
                        // Resetting here means that when an inner loop runs out without a match,
                        // item is null and the outer loop moves to the next activity.
                        actId = 0;
                        item = null;
                    }
                }
            }
            if (null != item) {
                break;
            }
        }
        // Writes onto the shared ActivityItem object, so the actid is also visible through the
        // activity list that holds it.
        if (null != item) {
            item.setActid(actId);
        }
        return item;
    }

    /**
     * Only the first activity with a non-null actid is examined, because the loop returns after
     * it; later activities are never searched.
     */
    private ActivityItem findMediaActivityItem(ActivityStatis statis, int type) {
        if (null != statis) {
            List<Activity> actList = statis.getActList();
            if (null != actList && !actList.isEmpty()) {
                for (Activity activity : actList) {
                    if (activity == null || activity.getActid() == null) {
                        continue;
                    }
                    long actId = activity.getActid();
                    List<ActivityItem> itemList = activity.getItemList();
                    ActivityItem item = null;
                    int size = ArrayUtils.getSize(itemList);
                    for (int j = 0; j < size; j++) {
                        item = itemList.get(j);
                        if (null != item) {
                            int itemType = V.ti(item.getType(), 0);
                            // type is a bitmask: with type 3 (both bits) the first item of type 0
                            // or 1 matches, with type 1 only type 0 items match, with type 2 only
                            // type 1 items match.
                            if (((type & 0x01) == 0x01 && itemType == 0)
                                    || ((type & 0x02) == 0x02 && itemType == 1)) {
                                break;
                            } else {
                                actId = 0;
                                item = null;
                            }
                        }
                    }
                    if (null != item) {
                        item.setActid(actId);
                    }
                    // Returns null when that first activity has no matching item, without trying
                    // the next activity.
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Order matters: the summary, photo, video and liked cells come first and their count of added
     * rows tells addDateCells where dated rows begin. Matched cells are removed from oldList, so
     * the caller's list shrinks to the cells that were not reused.
     */
    public List<BaseItem> makeupList(List<ActivityStatis> statisList, List<BaseItem> oldList) {
        List<BaseItem> newList = new ArrayList<>();
        int addCount = 0;
        addSummaryCell(newList, oldList);
        addCount = addPhotoCell(newList, statisList, oldList, addCount);
        addCount = addVideoCell(newList, statisList, oldList, addCount);
        addCount = addLikedItemCell(newList, statisList, oldList, addCount);
        // Flags only the final header-section cell (types 1 to 4) as isLast, before any date cells
        // are appended.
        if (!newList.isEmpty()) {
            BaseItem last = newList.get(newList.size() - 1);
            if (last != null && (last.itemType == 1 ||
                    last.itemType == 3 ||
                    last.itemType == 4 ||
                    last.itemType == 2)) {
                CellItem cellItem = (CellItem)last;
                cellItem.isLast = true;
            }
        }
        // addCount counts only the photo, video and liked cells actually added; the summary cell
        // is built from the last upload and not from statisList, so it is excluded.
        addDateCells(newList, statisList, oldList, addCount);
        return newList;
    }

    /**
     * Adds at most one type 4 cell, reusing the first type 4 cell in oldList when one exists.
     */
    private void addSummaryCell(List<BaseItem> newList, List<BaseItem> oldList) {
        ActivityItem activity;
        CellItem oldItem;
        ActivityStatis statis = buildLastUploadStatis();
        if (statis != null) {
            List<Activity> actList;
            actList = statis.getActList();
            // Prefers an item of type 0 and falls back to type 1 when the activity holds none.
            activity = findActivityItem(actList, 0, false);
            if (activity == null) {
                activity = findActivityItem(statis.getActList(), 1, false);
            }
            if (activity != null) {
                oldItem = null;
                if (oldList != null) {
                    // The reused cell is updated in place and removed from oldList so a later pass
                    // cannot reuse it twice.
                    for (int i = 0; i < oldList.size(); i++) {
                        if (oldList.get(i).itemType == 4) {
                            oldItem = (CellItem) oldList.get(i);
                            oldItem.update(statis, activity, context);
                            oldList.remove(i);
                            break;
                        }
                    }
                }
                if (oldItem == null) {
                    oldItem = new CellItem(statis, activity, 4, context);
                }
                newList.add(oldItem);
            }
        }
    }

    /**
     * Runs only when mediaType has bit 0x01; returns addCount plus one when a type 1 cell is
     * added, else addCount unchanged.
     */
    private int addPhotoCell(List<BaseItem> newList, List<ActivityStatis> statisList, List<BaseItem> oldList, int addCount) {
        if ((mediaType & 0x01) == 0x01) {
            ActivityStatis statis = findStatisWithCountMinus1(statisList);
            if (statis != null) {
                List<Activity> actList = statis.getActList();
                ActivityItem activity = findActivityItem(actList, 0, false);
                if (activity != null) {
                    CellItem oldItem = null;
                    if (oldList != null) {
                        for (int i = 0; i < oldList.size(); i++) {
                            if (oldList.get(i).itemType == 1) {
                                oldItem = (CellItem) oldList.get(i);
                                oldItem.update(statis, activity, context);
                                oldList.remove(i);
                                break;
                            }
                        }
                    }
                    if (oldItem == null) {
                        oldItem = new CellItem(statis, activity, 1, context);
                    }
                    newList.add(oldItem);
                    addCount++;
                }
            }
        }
        return addCount;
    }

    /**
     * Video counterpart of addPhotoCell, gated on bit 0x02, using the -2 row and items of type 1,
     * producing a type 2 cell.
     */
    private int addVideoCell(List<BaseItem> newList, List<ActivityStatis> statisList, List<BaseItem> oldList, int addCount) {
        if ((mediaType & 0x02) == 0x02) {
            ActivityStatis statis = findStatisWithCountMinus2(statisList);
            if (statis != null) {
                List<Activity> actList = statis.getActList();
                ActivityItem activity = findActivityItem(actList, 1, false);
                if (activity != null) {
                    CellItem oldItem = null;
                    if (oldList != null) {
                        for (int i = 0; i < oldList.size(); i++) {
                            if (oldList.get(i).itemType == 2) {
                                oldItem = (CellItem) oldList.get(i);
                                oldItem.update(statis, activity, context);
                                oldList.remove(i);
                                break;
                            }
                        }
                    }
                    if (oldItem == null) {
                        oldItem = new CellItem(statis, activity, 2, context);
                    }
                    newList.add(oldItem);
                    addCount++;
                }
            }
        }
        return addCount;
    }

    /**
     * Not gated on mediaType; picks the first liked item of type 0, else of type 1, from the -3
     * row and adds a type 3 cell.
     */
    private int addLikedItemCell(List<BaseItem> newList, List<ActivityStatis> statisList, List<BaseItem> oldList, int addCount) {
        ActivityStatis statis = findStatisWithCountMinus3(statisList);
        if (statis != null) {
            List<Activity> actList = statis.getActList();
            ActivityItem activity = findActivityItem(actList, 0, true);
            if (activity == null) {
                activity = findActivityItem(statis.getActList(), 1, true);
            }
            if (activity != null) {
                CellItem oldItem = null;
                if (oldList != null) {
                    for (int i = 0; i < oldList.size(); i++) {
                        if (oldList.get(i).itemType == 3) {
                            oldItem = (CellItem) oldList.get(i);
                            oldItem.update(statis, activity, context);
                            oldList.remove(i);
                            break;
                        }
                    }
                }
                if (oldItem == null) {
                    oldItem = new CellItem(statis, activity, 3, context);
                }
                newList.add(oldItem);
                addCount++;
            }
        }
        return addCount;
    }

    /**
     * Appends one type 6 cell per dated row from index addCount onward, inserting a type 5 year
     * cell whenever the year changes.
     */
    private void addDateCells(List<BaseItem> newList, List<ActivityStatis> statisList, List<BaseItem> oldList, int addCount) {
        if (ArrayUtils.isEmpty(statisList)) return;
        ActivityItem activity;
        CellItem oldItem;
        int lastYear = 0;
        for (int i = addCount; i < statisList.size(); i++) {
            ActivityStatis statis = statisList.get(i);
            if (statis == null || !(hasVideo(statis) || hasPhoto(statis))) {
                continue;
            }
            int date = V.ti(statis.getDate(), 0);
            // Rows with a missing or non-positive date are skipped, so the marked head rows are
            // not turned into date cells.
            if (date <= 0) continue;
            activity = findMediaActivityItem(statis, mediaType);
            if (null != activity) {
                oldItem = null;
                if (null != oldList) {
                    // Only the first type 6 cell left in oldList is considered; it is reused only
                    // when its date equals this row's date, otherwise a new cell is built.
                    for (int j = 0; j < oldList.size(); j++) {
                        if (oldList.get(j).itemType == 6) {
                            oldItem = (CellItem) oldList.get(j);
                            if (oldItem.date == date) {
                                oldItem.update(statis, activity, context);
                                oldList.remove(j);
                            } else {
                                oldItem = null;
                            }
                            break;
                        }
                    }
                }
                if (oldItem == null) {
                    oldItem = new CellItem(statis, activity, 6, context);
                }
                // lastYear starts at 0, so the first cell with a positive year and month always
                // gets a header; before the header, the latest date cell already in newList is
                // marked isLast to close the previous year.
                if (isNewYear(oldItem, lastYear)) {
                    lastYear = oldItem.year;
                    CellItem sdItem = new CellItem(5);
                    sdItem.year = oldItem.year;
                    if (!newList.isEmpty()) {
                        for (int k = newList.size() - 1; k >= 0; k--) {
                            BaseItem item = newList.get(k);
                            if (BaseItem.isType(item, 6)) {
                                CellItem littleItem = (CellItem) item;
                                littleItem.isLast = true;
                                break;
                            }
                        }
                    }
                    newList.add(sdItem);
                }
                newList.add(oldItem);
            }
        }
    }

    /**
     * A null videoNum counts as having video; only an explicit count of zero or less rules it out,
     * and only when bit 0x02 is set.
     */
    private boolean hasVideo(ActivityStatis statis) {
        boolean ok = false;
        if ((mediaType & 0x02) == 0x02) {
            if (statis.getVideoNum() == null ||
                    (statis.getVideoNum() != null && statis.getVideoNum() > 0)) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Same rule as hasVideo for photoNum under bit 0x01.
     */
    private boolean hasPhoto(ActivityStatis statis) {
        boolean ok = false;
        if ((mediaType & 0x01) == 0x01) {
            if (statis.getPhotoNum() == null ||
                    (statis.getPhotoNum() != null && statis.getPhotoNum() > 0)) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * A cell without a positive year and month never starts a year, so it never gets a header.
     */
    private boolean isNewYear(CellItem item, int lastYear) {
        return item.year > 0 && item.month > 0 && item.year != lastYear;
    }

    /**
     * Appends to newList without reuse or a date check, starting at row 0; lastYear lets the
     * caller continue the year sequence of cells already in newList.
     */
    public void setupList(List<ActivityStatis> statisList, List<BaseItem> newList, int lastYear) {
        if (ArrayUtils.isEmpty(statisList)) return;
        ActivityItem activityItem;
        CellItem oldItem;
        for (int i = 0; i < statisList.size(); i++) {
            ActivityStatis statis = statisList.get(i);
            if (statis == null || !(hasVideo(statis) || hasPhoto(statis))) {
                continue;
            }
            activityItem = findMediaActivityItem(statis, mediaType);
            if (null != activityItem) {
                oldItem = new CellItem(statis, activityItem, 6, context);
                // lastYear is passed by value, so the updated year stays local to this call.
                if (isNewYear(oldItem, lastYear)) {
                    lastYear = oldItem.year;
                    CellItem sdItem = new CellItem(5);
                    sdItem.year = oldItem.year;
                    if (!newList.isEmpty()) {
                        for (int k = newList.size() - 1; k >= 0; k--) {
                            BaseItem item = newList.get(k);
                            if (item != null && item.itemType == 6) {
                                CellItem littleItem = (CellItem) item;
                                littleItem.isLast = true;
                                break;
                            }
                        }
                    }
                    newList.add(sdItem);
                }
                newList.add(oldItem);
            }
        }
    }

}
