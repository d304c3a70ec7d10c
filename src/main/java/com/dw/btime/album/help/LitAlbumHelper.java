/*
 * Groups litclass activities into album title sections of photo items. collectPhotoItems filters
 * one activity's items by the liked-only scope, by the type bitmask and by local visibility.
 * makeGroupList walks the activities and starts from the last existing section. It places each
 * activity's filtered items into a section whose time window covers the activity's time, or folds
 * small batches into a nearby section of the same month, or else opens a new section. The new
 * sections are then appended to the caller's list, and mergeSameYearItems runs over the range that
 * spans the join.
 */
package com.dw.btime.album.help;

import com.dw.btime.album.AlbumTitleItem;
import com.dw.btime.album.BaseAlbumListView;
import com.dw.btime.album.PhotoItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Album helper for litclass activities; it relies on the inherited scope, type mask,
 * showLocalMedia and mSelectable settings.
 */
public class LitAlbumHelper extends AbsAlbumHelper {

    /**
     * Returns the PhotoItems of one activity that pass every filter, in item-list order; the
     * activity's item list must be non-null, and makeGroupList checks that before calling.
     */
    private List<PhotoItem> collectPhotoItems(Activity activity) {
        List<PhotoItem> phoneItemList = new ArrayList<>();

        List<ActivityItem> items = activity.getItemList();
        int size = items.size();

        long bbId = V.tl(activity.getActid(), 0L);
        long cid = V.tl(activity.getCid());
        long actiTime = V.tl(activity.getActiTime(), System.currentTimeMillis());

        // Liked ids come first from the litclass manager; only when that list is empty is the
        // activity's own likeItems JSON parsed as a list of longs.
        List<Long> likeItems = BTEngine.singleton().getLitClassMgr().getLikeIds(cid, bbId);
        if(ArrayUtils.isEmpty(likeItems)){
            Type type = new TypeToken<List<Long>>(){}.getType();
            likeItems = (List<Long>) GsonUtil.convertJsonToObj(activity.getLikeItems(), type);
        }

        // Skip local activities when local media is hidden
        if (!showLocalMedia && LitClassUtils.isLocal(activity)) {
            return phoneItemList;
        }
        // The activity-level local value is passed to PhotoItem only for items that are themselves
        // local; non-local items get 0.
        int absFileType = V.ti(activity.getLocal(), 0);

        for (int i = 0; i < size; i++) {
            ActivityItem item = items.get(i);
            if (null == item) {
                continue;
            }
            long itemId = V.tl(item.getItemid());
            // In the liked-only scope, items whose id is not among the liked ids are dropped
            // before any type check.
            if("classLiked".equals(scope) && ! BaseAlbumListView.isLikedActiItem(likeItems, itemId)){
                continue;

            }
            // 根据条件过滤图片or视频
            int itemType = V.ti(item.getType(), 0);

            // The type mask works bit by bit: bit 1 admits itemType 0 and bit 2 admits itemType 1.
            // So type 3 keeps both, type 1 keeps only itemType 0, and any other itemType is never
            // kept.
            if (((type & 1) == 1 && itemType == 0)
                            || ((type & 2) == 2 &&
                            itemType == 1)) {
                boolean local = LitClassUtils.isLocal(item);
                if(!showLocalMedia && local){
                    continue;
                }
                // i is the item's position in the full item list, not in the filtered result, so
                // skipped items leave gaps in these indices.
                PhotoItem photoItem = new PhotoItem(0, bbId, local ? absFileType : 0, item, i, actiTime);
                photoItem.type = itemType;
                photoItem.selectable = this.mSelectable;
                phoneItemList.add(photoItem);
            }
        }

        return phoneItemList;
    }

    /**
     * Adds the activities' photo items to albumTitleItems. It extends the last existing section in
     * place where the grouping rules allow, and otherwise collects new sections to append at the
     * end.
     */
    @Override
    public void makeGroupList(List<Activity> activities, List<AlbumTitleItem> albumTitleItems) {
        long startTime = 0;
        long endTime = 0;
        int groupCount = 0;
        // Grouping resumes from the last section already in the list, so its window and item count
        // carry over across calls.
        AlbumTitleItem lastTitleItem = getLastAlbumTitleItem(albumTitleItems);
        if (null != lastTitleItem) {
            startTime = lastTitleItem.startTime;
            endTime = lastTitleItem.endTime;
            groupCount = lastTitleItem.groupList.size();
        }
        if (null != activities) {
            List<AlbumTitleItem> newTitleItems = new ArrayList<>();
            for (Activity activity : activities) {
                if (activity != null && activity.getItemList() != null) {
                    long actiTime = V.tl(activity.getActiTime(), System.currentTimeMillis());//Activity time

                    // Photo items of current activity before grouping
                    List<PhotoItem> phoneItemList = collectPhotoItems(activity);

                    // Activities with nothing left after filtering create or change no section.
                    int actualSize = phoneItemList.size();
                    if (actualSize > 0) {
                        if (lastTitleItem == null) {
                            // This is First item
                            lastTitleItem = new AlbumTitleItem(2);

                            lastTitleItem.startTime = getStartTime(actiTime);
                            // The window lasts 24 hours less one millisecond: 60 * 60 * 1000 * 24
                            // - 1 = 86,399,999 ms after the value getStartTime returns.
                            lastTitleItem.endTime = lastTitleItem.startTime + 60 * 60 * 1000 * 24 - 1;
                            lastTitleItem.groupList = phoneItemList;

                            startTime = lastTitleItem.startTime;
                            endTime = lastTitleItem.endTime;
                            groupCount = actualSize;

                            newTitleItems.add(lastTitleItem);
                        } else {
                            // The activity time falls inside the current window, so all its items
                            // join the section whatever their number.
                            if (actiTime >= startTime && actiTime <= endTime) {
                                //在日期范围内的一组
                                lastTitleItem.groupList.addAll(phoneItemList);
                                groupCount += actualSize;
                            } else if (actualSize < 4 && groupCount < 16 && DateUtils.isSameYearAndMonth(actiTime, lastTitleItem.startTime)) {
                                //同一个月份, 且小于4张照片, 同时总数小于16
                                if (actiTime > lastTitleItem.endTime) {
                                    //Later than the current group
                                    lastTitleItem.endTime = getStartTime(actiTime) + 60 * 60 * 1000 * 24 - 1;
                                    // The later activity's items go to the front of the list and
                                    // only endTime moves. For example, a section of 10 items
                                    // taking 3 more reaches groupCount 13, and further small
                                    // batches join only while the count stays below 16.
                                    lastTitleItem.groupList.addAll(0, phoneItemList);

                                    startTime = lastTitleItem.startTime;
                                    endTime = lastTitleItem.endTime;
                                    groupCount += actualSize;
                                } else {
                                    //Earlier than the current group
                                    lastTitleItem.startTime = getStartTime(actiTime);
                                    // An earlier activity widens the window backwards, and its
                                    // items go after the ones already there.
                                    lastTitleItem.groupList.addAll(phoneItemList);

                                    startTime = lastTitleItem.startTime;
                                    endTime = lastTitleItem.endTime;
                                    groupCount += actualSize;
                                }
                            } else {
                                //新的一组
                                lastTitleItem = new AlbumTitleItem(2);

                                // A section is opened when the activity is outside the window and
                                // the merge rule fails: 4 or more items, 16 or more already
                                // grouped, or a different month.
                                lastTitleItem.startTime = getStartTime(actiTime);
                                lastTitleItem.endTime = lastTitleItem.startTime + 60 * 60 * 1000 * 24 - 1;
                                lastTitleItem.groupList = phoneItemList;

                                startTime = lastTitleItem.startTime;
                                endTime = lastTitleItem.endTime;
                                groupCount = actualSize;

                                newTitleItems.add(lastTitleItem);
                            }
                        }
                    }
                }
            }
            // start is the index of the last section that existed before this call, or -1 when the
            // list was empty; end is the last index after the append.
            int start = albumTitleItems.size() - 1;
            albumTitleItems.addAll(newTitleItems);
            int end = albumTitleItems.size() - 1;
            // The merge covers the range from the last pre-existing section to the end, so
            // sections on both sides of the join are included; end is passed before start.
            mergeSameYearItems(albumTitleItems, end, start);
        }
    }
}
