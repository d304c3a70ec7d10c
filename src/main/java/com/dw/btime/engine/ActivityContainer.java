/*
 * Caches activities for one bid in memory: each Activity is stored once in activityMap under its
 * id, and several ordered id lists point into it. The lists are one per year/month/volume key in
 * activityIdsMap, plus the first-time, works and search lists. Getters turn ids back into objects
 * through activityMap, so an id whose activity has left the map is silently dropped. Add methods
 * fill both the list and the map, and delete or update methods edit every list before touching the
 * map. Separate maps hold statis lists per month and per local type, and each id list carries a
 * moreOnCloud flag.
 */
package com.dw.btime.engine;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityContainer {
    /**
     * Ordered ids plus a flag; ids == null means the list was never filled, which getActivities
     * reports as null rather than an empty list.
     */
    static class ActivityIdList {
        boolean moreOnCloud = false;
        List<Long> ids = null;

        private ActivityIdList() {
        }
    }
    private Long bid;
    private boolean moreMediaStatisOnCloud = false;
    /**
     * Keyed by localType; its moreOnCloud state is the single shared flag above, not one flag per
     * type.
     */
    private HashMap<Integer, List<ActivityStatis>> mediaStatisMap = new HashMap<>();
    private HashMap<String, Object> statisMap = new HashMap<>();
    private HashMap<String, ActivityIdList> activityIdsMap = new HashMap<>();
    /**
     * The one place Activity objects live; every id list only references entries here, so removing
     * from this map hides an activity from all lists at once.
     */
    private HashMap<Long, Activity> activityMap = new HashMap<>();
    private ActivityIdList firstTimeList = new ActivityIdList();
    private ActivityIdList searchList = new ActivityIdList();
    private ActivityIdList worksList = new ActivityIdList();

    public ActivityContainer() {
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Activity findActivity(long actid) {
        if (activityMap == null) {
            return null;
        }
        return activityMap.get(actid);
    }

    /**
     * Ids are appended in the given order and never re-sorted. Entries with a null id are skipped.
     * A duplicate id is not added twice, but its object still replaces the cached one.
     */
    public void addActivityList(int year, int mon, int volume, List<Activity> acts) {
        if (acts == null) {
            return;
        }
        String key = activityKey(year, mon, volume);
        ActivityIdList acidList = activityIdsMap.get(key);
        if (acidList == null) {
            acidList = new ActivityIdList();
            activityIdsMap.put(key, acidList);
        }
        if (acidList.ids == null) {
            acidList.ids = new ArrayList<>(acts.size());
        }
        Activity act;
        for (int i = 0; i < acts.size(); i++) {
            act = acts.get(i);
            if (act != null && act.getActid() != null) {
                if (!containsId(acidList.ids, act.getActid())) {
                    acidList.ids.add(act.getActid());
                }
                activityMap.put(act.getActid(), act);
            }
        }
    }

    /**
     * Linear scan, so each add is O(n) and filling a list of n items is O(n²); null entries never
     * match.
     */
    private boolean containsId(List<Long> ids, long id) {
        if (ids != null) {
            Long actid = null;
            for (int i = 0; i < ids.size(); i++) {
                actid = ids.get(i);
                if (actid != null && actid == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the per-month variant, this does not skip a null actid; each entry needs a non-null
     * id because it is unboxed into containsId's long parameter.
     */
    public void addFirstTimeList(List<Activity> acts) {
        if (acts == null || acts.isEmpty()) {
            return;
        }
        if (firstTimeList.ids == null) {
            firstTimeList.ids = new ArrayList<>(acts.size());
        }
        Activity act;
        for (int i = 0; i < acts.size(); i++) {
            act = acts.get(i);
            if (act != null) {
                if (!containsId(firstTimeList.ids, act.getActid())) {
                    firstTimeList.ids.add(act.getActid());
                }
                activityMap.put(act.getActid(), act);
            }
        }
    }

    public void addWorksList(List<Activity> acts) {
        if (acts == null || acts.isEmpty()) {
            return;
        }
        if (worksList.ids == null) {
            worksList.ids = new ArrayList<>(acts.size());
        }
        Activity act;
        for (int i = 0; i < acts.size(); i++) {
            act = acts.get(i);
            if (act != null) {
                if (!containsId(worksList.ids, act.getActid())) {
                    worksList.ids.add(act.getActid());
                }
                activityMap.put(act.getActid(), act);
            }
        }
    }

    /**
     * Fills only activityMap, so these activities are reachable through findActivity or ids
     * already held by a list, never through a new list entry.
     */
    public void addActivityList(List<Activity> acts) {
        if (acts == null || acts.isEmpty()) {
            return;
        }
        for (int i = 0; i < acts.size(); i++) {
            Activity act = acts.get(i);
            if (act != null) {
                activityMap.put(act.getActid(), act);
            }
        }
    }

    public void addSearchList(List<Activity> acts) {
        if (acts == null || acts.isEmpty()) {
            return;
        }
        if (searchList.ids == null) {
            searchList.ids = new ArrayList<>(acts.size());
        }
        for (int i = 0; i < acts.size(); i++) {
            Activity act = acts.get(i);
            if (act != null) {
                if (!containsId(searchList.ids, act.getActid())) {
                    searchList.ids.add(act.getActid());
                }
                activityMap.put(act.getActid(), act);
            }
        }
    }

    /**
     * Stores the list as given, null included, overwriting any earlier list for that month.
     */
    public void addStatisList(int year, int mon, List<ActivityStatis> statis) {
        String key = statisKey(year, mon);
        statisMap.put(key, statis);
    }

    public void addMediaStatisList(int localType, List<ActivityStatis> statis) {
        if (mediaStatisMap == null) {
            mediaStatisMap = new HashMap<>();
        }
        mediaStatisMap.put(localType, statis);
    }

    /**
     * Drops only the id list; the activities stay in activityMap and remain visible to other lists
     * that share their ids.
     */
    public void removeActivityList(int year, int mon, int volume) {
        String key = activityKey(year, mon, volume);
        activityIdsMap.remove(key);
    }

    /**
     * Setting ids to null, not clearing it, makes getFirstTimeList return null until the list is
     * filled again.
     */
    public void removeFirstTimeList() {
        firstTimeList.ids = null;
        firstTimeList.moreOnCloud = false;
    }

    public void removeWorksList() {
        worksList.ids = null;
        worksList.moreOnCloud = false;
    }

    /**
     * Keeps the list object but empties it, unlike the first-time and works lists, whose ids
     * become null.
     */
    public void removeSearchList() {
        if (searchList != null) {
            if (searchList.ids != null) {
                searchList.ids.clear();
            }
            searchList.moreOnCloud = false;
        }
    }

    /**
     * Output keeps list order; ids with no entry in activityMap are skipped, so the result can be
     * shorter than ids.
     */
    private List<Activity> getActivities(ActivityIdList acidList) {
        if (acidList != null && acidList.ids != null) {
            List<Activity> acts = new ArrayList<>(acidList.ids.size());
            for (int i = 0; i < acidList.ids.size(); i++) {
                Long actid = acidList.ids.get(i);
                Activity act = activityMap.get(actid);
                if (act != null) {
                    acts.add(act);
                }
            }
            return acts;
        }
        return null;
    }

    public List<Activity> getActivityList(int year, int mon, int volume) {
        String key = activityKey(year, mon, volume);
        ActivityIdList acts = activityIdsMap.get(key);
        return getActivities(acts);
    }

    public List<Activity> getFirstTimeList() {
        return getActivities(firstTimeList);
    }

    public List<Activity> getWorksList() {
        return getActivities(worksList);
    }

    public List<ActivityStatis> getStatisList(int year, int mon) {
        String key = statisKey(year, mon);
        // Unchecked cast: statisMap holds Object values, and only addStatisList writes to it,
        // always with a List<ActivityStatis>.
        return (List<ActivityStatis>) statisMap.get(key);
    }

    public List<ActivityStatis> getMediaStatisList(int localType) {
        return mediaStatisMap != null ? mediaStatisMap.get(localType) : null;
    }

    /**
     * searchList, moreMediaStatisOnCloud and bid are left as they are.
     */
    public void cleanAll() {
        cleanActivity();
        cleanStatis();
        removeFirstTimeList();
        removeWorksList();
        mediaStatisMap.clear();
    }

    public void cleanActivity() {
        activityIdsMap.clear();
        activityMap.clear();
    }

    public void cleanActivity(int year, int mon, int volume) {
        removeActivityList(year, mon, volume);
    }

    public void cleanStatis() {
        statisMap.clear();
    }

    public void cleanStatis(int year, int mon) {
        String key = statisKey(year, mon);
        statisMap.remove(key);
    }

    public void cleanMediaStatis() {
        mediaStatisMap.clear();
    }

    /**
     * Example: year 2023, mon 5 gives (3023)*100+5 = 302305, so the key is "302305".
     */
    private String statisKey(int year, int mon) {
        int id = (year + 1000) * 100 + mon;
        return String.format("%d", id);
    }

    /**
     * Example: 2023, 5, volume 3 gives 302305*100+3 = 30230503; with volume 7 the key is "302305".
     * addNewActivity's (0, 0, 7) therefore maps to "100000".
     */
    private String activityKey(int year, int mon, int volume) {
        // volume 7 shares the per-month key
        if (volume == 7) {
            return statisKey(year, mon);
        }
        int id = (year + 1000) * 100 + mon;
        id = id * 100 + volume;
        return String.format("%d", id);
    }

    /**
     * A key with no entry reports true, so a list that was never loaded counts as having more data
     * on the cloud.
     */
    public boolean hasMoreActivityOnCloud(int year, int mon, int volume) {
        String key = activityKey(year, mon, volume);
        ActivityIdList acts = activityIdsMap.get(key);
        if (acts != null) {
            return acts.moreOnCloud;
        }
        return true;
    }

    public boolean hasMoreMediaStatisOnCloudFlag() {
        return moreMediaStatisOnCloud;
    }

    /**
     * May create an entry whose ids stay null: getActivityList then still returns null while the
     * flag is kept.
     */
    public void setMoreActivityOnCloudFlag(int year, int mon, int volume, boolean flag) {
        String key = activityKey(year, mon, volume);
        ActivityIdList acts = activityIdsMap.get(key);
        if (acts == null) {
            acts = new ActivityIdList();
            activityIdsMap.put(key, acts);
        }
        acts.moreOnCloud = flag;
    }

    public void setMoreFirstTimeOnCloudFlag(boolean flag) {
        firstTimeList.moreOnCloud = flag;
    }

    public void setMoreMediaStatisOnCloudFlag(boolean flag) {
        moreMediaStatisOnCloud = flag;
    }

    public ActivityIdList getActivityIds(int year, int mon, int volume) {
        String key = activityKey(year, mon, volume);
        return activityIdsMap.get(key);
    }

    /**
     * Keeps descending actiTime order by inserting before the first entry whose time is nonzero
     * and strictly smaller. Example: times [300, 200, 100] plus 250 gives an insert at index 1, so
     * [300, 250, 200, 100]. An equal time goes after the existing ones. A missing time counts as 0
     * and ends up at the tail.
     */
    private void addActivitySorted(ActivityIdList actList, Activity act) {
        long atime = 0;
        if (act.getActiTime() != null) {
            atime = act.getActiTime().getTime();
        }
        boolean insert = false;
        // Declared outside the loop, so an entry with no cached activity or no time is compared
        // using the previous entry's time.
        long atime2 = 0;
        for (int i = 0; i < actList.ids.size(); i++) {
            Long actid = actList.ids.get(i);
            Activity act2 = activityMap.get(actid);
            if (act2 != null && act2.getActiTime() != null) {
                atime2 = act2.getActiTime().getTime();
            }
            if (atime2 != 0 && atime > atime2) {
                // When the id is already present, nothing is inserted and the scan goes on; the
                // final check below then also skips it, so ids are never duplicated.
                if (!containsId(actList.ids, act.getActid())) {
                    actList.ids.add(i, act.getActid());
                    insert = true;
                    break;
                }
            }
        }
        if (!insert) {
            if (!containsId(actList.ids, act.getActid())) {
                actList.ids.add(act.getActid());
            }
        }
    }

    /**
     * The (0, 0, 7) list collects every new activity in time order. The first-time and works lists
     * get the activity only when ActivityMgr's classifiers accept it.
     */
    public void addNewActivity(Activity act) {
        if (act == null) {
            return;
        }
        String key = activityKey(0, 0, 7);
        ActivityIdList acts = activityIdsMap.get(key);
        if (acts == null) {
            acts = new ActivityIdList();
            activityIdsMap.put(key, acts);
        }
        if (acts.ids == null) {
            acts.ids = new ArrayList<>(1);
        }
        addActivitySorted(acts, act);

        if (ActivityMgr.isFirstTime(act)) {
            if (firstTimeList.ids == null) {
                firstTimeList.ids = new ArrayList<>(1);
            }
            addActivitySorted(firstTimeList, act);
        }
        if (ActivityMgr.isWorks(act)) {
            if (worksList.ids == null) {
                worksList.ids = new ArrayList<>(1);
            }
            addActivitySorted(worksList, act);
        }
        // The map entry is written after the sorted inserts, so those time comparisons see only
        // the activities that were already cached.
        activityMap.put(act.getActid(), act);
    }

    /**
     * Matches by looking each id up in activityMap, so the map entry must still exist; only the
     * first match is removed.
     */
    private boolean removeActivityId(ActivityIdList acIdList, Activity act) {
        long actid = act.getActid();
        for (int i = 0; i < acIdList.ids.size(); i++) {
            Activity act2 = activityMap.get(acIdList.ids.get(i));
            if (act2 != null && act2.getActid() != null) {
                if (act2.getActid() == actid) {
                    acIdList.ids.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * activityMap.remove runs last because removeActivityId compares through the map; removing it
     * first would leave the id in every list.
     */
    public void deleteActivity(Activity act, int year, int mon) {
        if (act == null || act.getActid() == null) {
            return;
        }
        ActivityIdList acIdList = getActivityIds(0, 0, 7);
        if (acIdList != null && acIdList.ids != null) {
            removeActivityId(acIdList, act);
        }
        // With no month given, it is taken from actiTime; Calendar.MONTH is 0-based, so March 2022
        // gives year 2022, mon 3 and key "302203".
        if (year == 0 || mon == 0) {
            Date futureTime = act.getActiTime();
            if (futureTime != null) {
                Calendar ca = DateUtils.calendarInstance();
                ca.setTime(futureTime);
                year = ca.get(Calendar.YEAR);
                mon = ca.get(Calendar.MONTH) + 1;
            }
        }
        // Uses volume 7, so only the per-month key is searched, never volume-specific lists.
        if(year != 0 && mon != 0) {
            acIdList = getActivityIds(year, mon, 7);
            if (acIdList != null && acIdList.ids != null) {
                removeActivityId(acIdList, act);
            }
        }
        if (ActivityMgr.isFirstTime(act)) {
            if (firstTimeList.ids != null) {
                removeActivityId(firstTimeList, act);
            }
        }
        if (ActivityMgr.isWorks(act)) {
            if (worksList.ids != null) {
                removeActivityId(worksList, act);
            }
        }
        if (searchList.ids != null) {
            removeActivityId(searchList, act);
        }
        activityMap.remove(act.getActid());
    }

    /**
     * In the (0, 0, 7), month and search lists, the old id is replaced in place, keeping its
     * position, without re-sorting by the new time. oldData must have a non-null id, since it is
     * unboxed.
     */
    public void updateActivity(Activity oldData, Activity ndata, int year, int mon) {
        long oldActid = oldData.getActid();
        ActivityIdList acIdList = getActivityIds(0, 0, 7);
        if (acIdList != null && acIdList.ids != null) {
            for (int i = 0; i < acIdList.ids.size(); i++) {
                long actid = V.toLong(acIdList.ids.get(i));
                if (actid == oldActid) {
                    acIdList.ids.set(i, ndata.getActid());
                    break;
                }
            }
        }
        if ((year == 0 || mon == 0) && oldData.getActiTime() != null) {
            Calendar ca = DateUtils.calendarInstance();
            ca.setTime(oldData.getActiTime());
            year = ca.get(Calendar.YEAR);
            mon = ca.get(Calendar.MONTH) + 1;
        }
        if (year != 0 && mon != 0) {
            acIdList = getActivityIds(year, mon, 7);
            if (acIdList != null && acIdList.ids != null) {
                for (int i = 0; i < acIdList.ids.size(); i++) {
                    long actid = V.toLong(acIdList.ids.get(i));
                    if (actid == oldActid) {
                        acIdList.ids.set(i, ndata.getActid());
                        break;
                    }
                }
            }
        }
        // These run before activityMap is updated, so their sorted inserts compare against the
        // cached objects as they were before this update.
        updateFirstTimeList(ndata, oldData, oldActid);
        updateWorksList(ndata, oldData, oldActid);
        if (searchList.ids != null) {
            for (int i = 0; i < searchList.ids.size(); i++) {
                long actid = V.toLong(searchList.ids.get(i));
                if (actid == oldActid) {
                    searchList.ids.set(i, ndata.getActid());
                    break;
                }
            }
        }
        // Remove comes before put so that when old and new share an id, the new object is the one
        // left in the map.
        activityMap.remove(oldData.getActid());
        activityMap.put(ndata.getActid(), ndata);
    }

    /**
     * Removes the old id by direct comparison, then re-inserts ndata sorted; an activity that
     * stops qualifying simply leaves the list.
     */
    private void updateFirstTimeList(Activity ndata, Activity oldData, long oldActid) {
        boolean ndtFirst = ActivityMgr.isFirstTime(ndata);
        boolean oldFirst = ActivityMgr.isFirstTime(oldData);
        if (oldFirst && firstTimeList.ids != null) {
            for (int i = 0; i < firstTimeList.ids.size(); i++) {
                long actid = V.toLong(firstTimeList.ids.get(i));
                if (actid == oldActid) {
                    firstTimeList.ids.remove(i);
                    break;
                }
            }
        }
        if (ndtFirst) {
            if (firstTimeList.ids == null) {
                firstTimeList.ids = new ArrayList<>(1);
            }
            addActivitySorted(firstTimeList, ndata);
        }
    }

    private void updateWorksList(Activity ndata, Activity oldData, long oldActid) {
        boolean ndtWorks = ActivityMgr.isWorks(ndata);
        boolean oldWorks = ActivityMgr.isWorks(oldData);
        if (oldWorks && worksList.ids != null) {
            for (int i = 0; i < worksList.ids.size(); i++) {
                long actid = V.toLong(worksList.ids.get(i));
                if (actid == oldActid) {
                    worksList.ids.remove(i);
                    break;
                }
            }
        }
        if (ndtWorks) {
            if (worksList.ids == null) {
                worksList.ids = new ArrayList<>(1);
            }
            addActivitySorted(worksList, ndata);
        }
    }

    /**
     * Removing and re-adding the id re-sorts it in the first-time and works lists after a time
     * change. The (0, 0, 7) and month lists are not touched.
     */
    public void updateActivity(Activity act) {
        if (act.getActid() == null) {
            return;
        }
        long acId = act.getActid();
        if (firstTimeList.ids != null) {
            for (int i = 0; i < firstTimeList.ids.size(); i++) {
                if (firstTimeList.ids.get(i) != null && firstTimeList.ids.get(i) == acId) {
                    firstTimeList.ids.remove(i);
                    break;
                }
            }
        }
        if (ActivityMgr.isFirstTime(act)) {
            if (firstTimeList.ids == null) {
                firstTimeList.ids = new ArrayList<>(1);
            }
            addActivitySorted(firstTimeList, act);
        }
        if (worksList.ids != null) {
            for (int i = 0; i < worksList.ids.size(); i++) {
                if (worksList.ids.get(i) != null && worksList.ids.get(i) == acId) {
                    worksList.ids.remove(i);
                    break;
                }
            }
        }
        if (ActivityMgr.isWorks(act)) {
            if (worksList.ids == null) {
                worksList.ids = new ArrayList<>(1);
            }
            addActivitySorted(worksList, act);
        }
        // Replaces the cached object only when one is already present; an uncached activity is not
        // added here.
        if (activityMap.get(act.getActid()) != null) {
            activityMap.put(act.getActid(), act);
        }
    }
}
