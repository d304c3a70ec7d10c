/*
 * Caches a class's activities in memory: each activity object is stored once in a map by id, and
 * ordered id lists (buckets) say which activities belong to each year/month/type page and to the
 * notice, work and search lists. Callers add server pages with the add methods and read them back
 * with the get methods, which look the ids up in the shared map and drop ids that have no object.
 * addNewActivity, deleteActivity and updateActivity keep the pages in step. Each bucket also
 * carries a flag, set by the caller, telling whether the server holds more entries. Monthly
 * statistics and yearly media statistics live in separate maps with their own clean methods.
 */
package com.dw.btime.engine;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LitClassActContainer {
    private long cid;

    /**
     * A single flag for media statistics; unlike the activity buckets it is not kept per year.
     */
    private boolean moreMediaStatisOnCloudFlag = false;

    /**
     * Buckets for year/month/type pages, keyed by buildActivityKey; each holds ids only, and the
     * objects live in activities.
     */
    private HashMap<String, IdBucket> activityIdsByKey = new HashMap<String, IdBucket>();
    // key: actid
    private HashMap<Long, Activity> activities = new HashMap<Long, Activity>();
    // key: year + month
    private HashMap<String, Object> statisLists = new HashMap<String, Object>();
    // key: year
    private HashMap<Integer, List<ActivityStatis>> mediaStatisMap = new HashMap<Integer, List<ActivityStatis>>();

    /**
     * Fixed buckets for search, notice and work; nothing here reassigns them, so most methods read
     * their fields without a null check on the bucket.
     */
    private IdBucket searchList = new IdBucket();
    private IdBucket noticeList = new IdBucket();
    private IdBucket workList = new IdBucket();

    public LitClassActContainer() {

    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * Packs year and month into one decimal string, e.g. 2023 and 5 give 3023*100+5 = 302305; the
     * month fills the last two digits, so months 1 to 12 of different years never collide.
     */
    private String buildMonthKey(int year, int month) {
        int key = (year + 1000) * 100 + month;
        return String.format(Locale.CHINESE, "%d", key);
    }

    /**
     * Type 7 shares the plain month key; any other type appends two more digits, e.g. 2023, 5, 3
     * gives 302305*100+3 = 30230503. Year 0, month 0, type 7 gives 100000, the key that
     * addNewActivity and deleteActivity use.
     */
    private String buildActivityKey(int year, int month, int type) {
        String key;
        if (type == 7) {
            key = buildMonthKey(year, month);
        } else {
            key = String.format(Locale.CHINESE, "%d",
                    ((year + 1000) * 100 + month) * 100 + type);
        }
        return key;
    }

    /**
     * Appends a page of notices in the given order; an id already in the list is not added again,
     * but its map entry is still replaced with the newer object. The list must not be null; null
     * entries are skipped.
     */
    public void addNoticeList(List<Activity> list) {
        if (noticeList.actIds == null) {
            noticeList.actIds = new ArrayList<Long>(list.size());
        }
        Activity tmp;
        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            if (tmp == null) continue;
            if (!containsId(noticeList.actIds, tmp.getActid())) {
                noticeList.actIds.add(tmp.getActid());
            }
            activities.put(tmp.getActid(), tmp);
        }
    }

    public List<Activity> getNoticeList() {
        return toActivityList(noticeList);
    }

    public boolean hasMoreNoticeOnCloud() {
        return noticeList.moreOnCloud;
    }

    /**
     * Setting the ids to null makes getNoticeList return null, not an empty list, until notices
     * are added again.
     */
    public void removeNoticeList() {
        noticeList.actIds = null;
        noticeList.moreOnCloud = false;
    }

    public void setMoreNoticeOnCloudFlag(boolean more) {
        noticeList.moreOnCloud = more;
    }


    /**
     * Same append-and-skip-duplicates rule as addNoticeList, applied to the work list.
     */
    public void addWorkList(List<Activity> list) {
        if (workList.actIds == null) {
            workList.actIds = new ArrayList<Long>(list.size());
        }
        Activity tmp;
        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            if (tmp == null) continue;
            if (!containsId(workList.actIds, tmp.getActid())) {
                workList.actIds.add(tmp.getActid());
            }
            activities.put(tmp.getActid(), tmp);
        }
    }

    public List<Activity> getWorkList() {
        return toActivityList(workList);
    }

    public boolean hasMoreWorkOnCloud() {
        return workList.moreOnCloud;
    }

    public void removeWorkList() {
        workList.actIds = null;
        workList.moreOnCloud = false;
    }

    public void setMoreWorkOnCloudFlag(boolean more) {
        workList.moreOnCloud = more;
    }

    /**
     * Same append-and-skip-duplicates rule as addNoticeList, applied to the search list.
     */
    public void addSearchList(List<Activity> list) {
        if (searchList.actIds == null) {
            searchList.actIds = new ArrayList<Long>(list.size());
        }
        Activity tmp;
        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            if (tmp == null) continue;
            if (!containsId(searchList.actIds, tmp.getActid())) {
                searchList.actIds.add(tmp.getActid());
            }
            activities.put(tmp.getActid(), tmp);
        }
    }

    public List<Activity> getSearchList() {
        return toActivityList(searchList);
    }

    public boolean hasMoreSearchOnCloud() {
        return searchList.moreOnCloud;
    }

    /**
     * Unlike the notice and work lists, the search ids are cleared rather than set to null, so
     * getSearchList returns an empty list afterwards if ids had been added before.
     */
    public void removeSearchList() {
        if (searchList != null) {
            if (searchList.actIds != null) {
                searchList.actIds.clear();
            }
            searchList.moreOnCloud = false;
        }
    }

    public void setMoreSearchOnCloudFlag(boolean more) {
        searchList.moreOnCloud = more;
    }

    public boolean hasMoreMediaStatisOnCloudFlag() {
        return moreMediaStatisOnCloudFlag;
    }

    public void setMoreMediaStatisOnCloudFlag(boolean moreFlag) {
        moreMediaStatisOnCloudFlag = moreFlag;
    }

    public Activity findActivity(long actid) {
        if (activities == null) return null;
        return activities.get(actid);
    }

    /**
     * Appends a server page to the bucket for the year/month/type key and creates the bucket on
     * first use. Entries with a null id are skipped, and an id already in the bucket keeps its
     * place while its object in the shared map is replaced.
     */
    public void addActivityList(int year, int month, int type,
                                List<Activity> list) {
        if (list == null) return;
        String key = buildActivityKey(year, month, type);
        IdBucket bucket = activityIdsByKey.get(key);
        if (bucket == null) {
            bucket = new IdBucket();
            activityIdsByKey.put(key, bucket);
        }
        if (bucket.actIds == null) {
            bucket.actIds = new ArrayList<Long>(list.size());
        }
        Activity tmp;
        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            if (tmp == null) continue;
            if (tmp.getActid() == null) continue;
            if (!containsId(bucket.actIds, tmp.getActid())) {
                bucket.actIds.add(tmp.getActid());
            }
            activities.put(tmp.getActid(), tmp);
        }
    }

    /**
     * A linear scan, so each add takes time in proportion to the bucket size; null entries are
     * skipped, and each Long is unboxed to compare with id.
     */
    private boolean containsId(List<Long> list, long id) {
        if (list != null) {
            Long tmp;
            for (int i = 0; i < list.size(); i++) {
                tmp = list.get(i);
                if (tmp == null) continue;
                if (tmp == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the bucket for the key; the activity objects stay in the shared map, because other
     * lists may still refer to them.
     */
    public void removeActivityList(int year, int month, int type) {
        String key = buildActivityKey(year, month, type);
        IdBucket bucket = activityIdsByKey.remove(key);
        if (bucket != null && bucket.actIds != null) {

        }
    }

    /**
     * Looks up the bucket's ids in order in the shared map and drops any id with no object.
     * Returns null when the bucket or its id list was never filled, which callers can tell apart
     * from an empty page.
     */
    private List<Activity> toActivityList(IdBucket bucket) {
        if (bucket != null && bucket.actIds != null) {
            List<Activity> list = new ArrayList<Activity>(bucket.actIds.size());
            Activity tmp;
            for (int i = 0; i < bucket.actIds.size(); i++) {
                tmp = activities.get(bucket.actIds.get(i));
                if (tmp != null) {
                    list.add(tmp);
                }
            }
            return list;
        }
        return null;
    }

    public void setMoreActivityOnCloudFlag(int year, int month, int type,
                                           boolean more) {
        // For a new key this creates a bucket with no id list, so the flag can be recorded before
        // any page arrives; getActivityList still returns null for that key.
        String key = buildActivityKey(year, month, type);
        IdBucket bucket = activityIdsByKey.get(key);
        if (bucket == null) {
            bucket = new IdBucket();
            activityIdsByKey.put(key, bucket);
        }
        bucket.moreOnCloud = more;
    }

    public List<Activity> getActivityList(int year, int month, int type) {
        String key = buildActivityKey(year, month, type);
        IdBucket bucket = activityIdsByKey.get(key);
        return toActivityList(bucket);
    }

    public boolean hasMoreActivityOnCloud(int year, int month, int type) {
        String key = buildActivityKey(year, month, type);
        IdBucket bucket = activityIdsByKey.get(key);
        if (bucket != null) {
            return bucket.moreOnCloud;
        }
        // With no bucket for the key nothing has been loaded yet, so more entries are assumed to
        // exist on the server.
        return true;
    }

    /**
     * Empties the pages and the shared map through cleanActivity, and resets the three fixed
     * buckets in place rather than replacing them.
     */
    public void cleanAll() {
        cleanActivity();

        cleanStatis();

        removeNoticeList();
        removeWorkList();
        removeSearchList();

        mediaStatisMap.clear();
    }

    public void cleanMediaStatis() {
        mediaStatisMap.clear();
    }

    public List<ActivityStatis> getMediaStatisList(int year) {
        if (null != mediaStatisMap) {
            return mediaStatisMap.get(year);
        }
        return null;
    }

    public void cleanActivity() {
        activityIdsByKey.clear();
        activities.clear();
    }

    /**
     * Only the bucket is dropped; its activities stay in the shared map.
     */
    public void cleanActivity(int year, int month, int type) {
        removeActivityList(year, month, type);
    }

    /**
     * Returns the live bucket, so any change the caller makes to it changes this cache.
     */
    public IdBucket getActivityIds(int year, int month, int type) {
        String key = buildActivityKey(year, month, type);
        return activityIdsByKey.get(key);
    }

    /**
     * Keeps newest-first order by activity time: the id goes in front of the first entry with an
     * older time. E.g. with times 300, 200, 100, a new time of 250 lands at index 1. If no older
     * entry is found it is appended, and an id already in the list keeps its place.
     */
    private void insertSorted(IdBucket bucket, Activity act) {
        boolean inserted = false;
        Activity tmp;
        long time = 0, time2 = 0;
        if (act.getActiTime() != null) {
            time = act.getActiTime();
        }
        for (int i = 0; i < bucket.actIds.size(); i++) {
            tmp = activities.get(bucket.actIds.get(i));
            if (tmp != null) {
                if (tmp.getActiTime() != null) {
                    time2 = tmp.getActiTime();
                }
            }
            // time2 keeps its last value when an entry has no object or no time, so that entry is
            // compared using the previous entry's time. An activity with no time keeps time 0, is
            // never placed ahead and ends up at the end.
            if (time2 != 0) {
                // sort by time desc
                if (time > time2) {
                    if (!containsId(bucket.actIds, act.getActid())) {
                        bucket.actIds.add(i, act.getActid());
                        inserted = true;
                        break;
                    }
                }
            }
        }
        if (!inserted) {
            if (!containsId(bucket.actIds, act.getActid())) {
                bucket.actIds.add(act.getActid());
            }
        }
    }

    /**
     * Puts a newly created activity in time order into the bucket keyed by year 0, month 0, type
     * 7, and into the notice and work lists when it is of those kinds. The search list and the
     * month buckets are left alone.
     */
    public void addNewActivity(Activity act) {
        if (act == null) return;
        String key = buildActivityKey(0, 0, 7);
        IdBucket bucket = activityIdsByKey.get(key);
        if (bucket == null) {
            bucket = new IdBucket();
            activityIdsByKey.put(key, bucket);
        }
        if (bucket.actIds == null) {
            bucket.actIds = new ArrayList<>(1);
        }
        insertSorted(bucket, act);
        if (LitClassUtils.isNotice(act)) {
            if (noticeList.actIds == null) {
                noticeList.actIds = new ArrayList<>(1);
            }
            insertSorted(noticeList, act);
        }
        if (LitClassUtils.isWork(act)) {
            if (workList.actIds == null) {
                workList.actIds = new ArrayList<>(1);
            }
            insertSorted(workList, act);
        }
        // The shared map is updated last; insertSorted only needs the times of the ids already in
        // each bucket.
        activities.put(act.getActid(), act);
    }

    /**
     * Finds the id through the shared map, so an id whose object has already left the map cannot
     * be matched; only the first match is removed.
     */
    private boolean removeFromList(IdBucket bucket, Activity act) {
        boolean removed = false;
        long actId = act.getActid();
        Activity tmp;
        for (int i = 0; i < bucket.actIds.size(); i++) {
            tmp = activities.get(bucket.actIds.get(i));
            if (tmp != null && tmp.getActid() != null) {
                if (tmp.getActid() == actId) {
                    bucket.actIds.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }

    /**
     * Removes one activity from the year 0/month 0/type 7 bucket, its month bucket of type 7, and
     * the notice, work and search lists, then from the shared map. Buckets of other types for that
     * month are left as they are.
     */
    public void deleteActivity(Activity act, int activityYear, int activityMonth) {
        if (act == null || act.getActid() == null) return;
        IdBucket bucket = getActivityIds(0, 0, 7);
        if (bucket != null && bucket.actIds != null) {
            removeFromList(bucket, act);
        }
        // When year or month is 0, both are taken from the activity time; Calendar months start at
        // 0, so 1 is added, e.g. a time in May gives month 5.
        if (activityYear == 0 || activityMonth == 0) {
            if (act.getActiTime() != null) {
                Calendar calendar = DateUtils.calendarInstance();
                calendar.setTimeInMillis(act.getActiTime());
                activityYear = calendar.get(Calendar.YEAR);
                activityMonth = calendar.get(Calendar.MONTH) + 1;
            }
        }
        if (activityYear != 0 && activityMonth != 0) {
            bucket = getActivityIds(activityYear, activityMonth, 7);
            if (bucket != null && bucket.actIds != null) {
                removeFromList(bucket, act);
            }
        }
        if (LitClassUtils.isNotice(act)) {
            if (noticeList.actIds != null) {
                removeFromList(noticeList, act);
            }
        }
        if (LitClassUtils.isWork(act)) {
            if (workList.actIds != null) {
                removeFromList(workList, act);
            }
        }
        if (searchList.actIds != null) {
            removeFromList(searchList, act);
        }
        // This step must come last: removeFromList finds ids through this map, and once the object
        // is gone it could no longer match this activity.
        activities.remove(act.getActid());
    }

    /**
     * Replaces an activity whose id may have changed. The old id is swapped in place in the year
     * 0/month 0/type 7 bucket, the type-7 month bucket and the search list, so positions are kept,
     * while notice and work membership is worked out again from both versions.
     */
    public void updateActivity(Activity old, Activity act, int activityYear, int activityMonth) {
        long actId = old.getActid();
        IdBucket bucket = getActivityIds(0, 0, 7);
        if (bucket != null && bucket.actIds != null) {
            Long tmp;
            for (int i = 0; i < bucket.actIds.size(); i++) {
                tmp = bucket.actIds.get(i);
                if (tmp != null && tmp == actId) {
                    bucket.actIds.set(i, act.getActid());
                    break;
                }
            }
        }
        // Here old must carry an activity time, because it is unboxed with no check when year or
        // month is 0.
        if (activityYear == 0 || activityMonth == 0) {
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTimeInMillis(old.getActiTime());
            activityYear = calendar.get(Calendar.YEAR);
            activityMonth = calendar.get(Calendar.MONTH) + 1;
        }
        if (activityYear != 0 && activityMonth != 0) {
            bucket = getActivityIds(activityYear, activityMonth, 7);
            if (bucket != null && bucket.actIds != null) {
                Long tmp;
                for (int i = 0; i < bucket.actIds.size(); i++) {
                    tmp = bucket.actIds.get(i);
                    if (tmp != null && tmp == actId) {
                        bucket.actIds.set(i, act.getActid());
                        break;
                    }
                }
            }
        }

        // These run before the shared map changes; they match the old id directly in each list.
        updateNoticeEntry(old, act, actId);
        updateWorkEntry(old, act, actId);

        if (searchList.actIds != null) {
            Long tmp;
            for (int i = 0; i < searchList.actIds.size(); i++) {
                tmp = searchList.actIds.get(i);
                if (tmp != null && tmp == actId) {
                    searchList.actIds.set(i, act.getActid());
                    break;
                }
            }
        }

        // The old id is removed before the new one is put, so if the id did not change it ends up
        // mapped to the new object.
        activities.remove(old.getActid());
        activities.put(act.getActid(), act);
    }

    /**
     * If the old version was a work item its id is removed; if the new version is one, it is
     * inserted again by time. A change of time therefore moves it, and a change of kind drops or
     * adds it.
     */
    private void updateWorkEntry(Activity old, Activity act, long actId) {
        if (workList == null) {
            return;
        }
        boolean isOldWork = LitClassUtils.isWork(old);
        boolean isNewWork = LitClassUtils.isWork(act);
        if (isOldWork && workList.actIds != null) {
            Long tmp;
            for (int i = 0; i < workList.actIds.size(); i++) {
                tmp = workList.actIds.get(i);
                if (tmp != null && tmp == actId) {
                    workList.actIds.remove(i);
                    break;
                }
            }
        }
        if (isNewWork) {
            if (workList.actIds == null) {
                workList.actIds = new ArrayList<>(1);
            }
            insertSorted(workList, act);
        }
    }

    /**
     * Same rule as updateWorkEntry, applied to the notice list.
     */
    private void updateNoticeEntry(Activity old, Activity act, long actId) {
        if (noticeList == null) {
            return;
        }
        boolean isOldNotice = LitClassUtils.isNotice(old);
        boolean isNewNotice = LitClassUtils.isNotice(act);
        if (isOldNotice && noticeList.actIds != null) {
            Long tmp;
            for (int i = 0; i < noticeList.actIds.size(); i++) {
                tmp = noticeList.actIds.get(i);
                if (tmp != null && tmp == actId) {
                    noticeList.actIds.remove(i);
                    break;
                }
            }
        }
        if (isNewNotice) {
            if (noticeList.actIds == null) {
                noticeList.actIds = new ArrayList<>(1);
            }
            insertSorted(noticeList, act);
        }
    }

    /**
     * Refreshes an activity whose id is unchanged: it is taken out of the notice and work lists
     * and put back by time if it still belongs there, so a new time reorders it. Month buckets and
     * the search list keep their order.
     */
    public void updateActivity(Activity act) {
        if (act.getActid() == null) return;
        long actId = act.getActid();
        if (noticeList.actIds != null) {
            Long tmp;
            for (int i = 0; i < noticeList.actIds.size(); i++) {
                tmp = noticeList.actIds.get(i);
                if (tmp != null && tmp == actId) {
                    noticeList.actIds.remove(i);
                    break;
                }
            }
        }
        if (LitClassUtils.isNotice(act)) {
            if (noticeList.actIds == null) {
                noticeList.actIds = new ArrayList<Long>(1);
            }
            insertSorted(noticeList, act);
        }
        if (workList.actIds != null) {
            Long tmp;
            for (int i = 0; i < workList.actIds.size(); i++) {
                tmp = workList.actIds.get(i);
                if (tmp != null && tmp == actId) {
                    workList.actIds.remove(i);
                    break;
                }
            }
        }

        if (LitClassUtils.isWork(act)) {
            if (workList.actIds == null) {
                workList.actIds = new ArrayList<Long>(1);
            }
            insertSorted(workList, act);
        }
        // The map is overwritten only when the id is already cached, so an id that is new here
        // stays out of getNoticeList and getWorkList results until it is cached.
        if (activities.get(act.getActid()) != null) {
            activities.put(act.getActid(), act);
        }
    }

    /**
     * Replaces the month's statistics as a whole; the map stores values as Object, so
     * getStatisList casts them back.
     */
    public void addStatisList(int year, int month, List<ActivityStatis> list) {
        String key = buildMonthKey(year, month);
        statisLists.put(key, list);
    }

    public void cleanStatis() {
        statisLists.clear();
    }

    public void cleanStatis(int year, int month) {
        String key = buildMonthKey(year, month);
        statisLists.remove(key);
    }

    /**
     * An unchecked cast of whatever addStatisList stored for the key, or null if nothing was
     * stored.
     */
    public List<ActivityStatis> getStatisList(int year, int month) {
        String key = buildMonthKey(year, month);
        return (List<ActivityStatis>) statisLists.get(key);
    }

    /**
     * Keeps one list per year and replaces any earlier list for that year.
     */
    public void addMediaStatisList(int year, List<ActivityStatis> list) {
        if (null == mediaStatisMap) {
            mediaStatisMap = new HashMap<Integer, List<ActivityStatis>>();
        }
        mediaStatisMap.put(year, list);
    }

    /**
     * An ordered id list plus the caller-set flag for more entries on the server; actIds stays
     * null until a list is first added, and the getters report that as null.
     */
    static class IdBucket {
        boolean moreOnCloud = false;
        List<Long> actIds = null;

        private IdBucket() {}
    }
}
