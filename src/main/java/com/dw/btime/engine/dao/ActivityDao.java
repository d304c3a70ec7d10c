/*
 * Stores Activity records in one SQLite table through a single shared instance. Each row keeps the
 * full object as JSON in the data column, plus copies of bid, actid, local, time, type bits and
 * media flags in their own columns so queries can filter and sort on them. objectToContentValues
 * is the one place that derives those columns, and every query, update and replace builds its
 * WHERE text against them. The local column splits rows: values above zero are treated as local,
 * zero and below as cloud, and -1 and -2 are picked out by separate queries. The replace methods
 * work inside a transaction, clearing or deleting cloud rows in a time range before writing the
 * incoming list.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.ActivityMgr;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every public data method is synchronized on the instance, so calls from different threads run
 * one at a time. queryActivityIds is not synchronized itself, but every caller of it is.
 */
public class ActivityDao extends BaseDao {
    /**
     * Created lazily by Instance and reused for every later call.
     */
    private static ActivityDao instance;
    public static final String TABLE_NAME = "TbActivity";
    /**
     * id is the autoincrement row key, used only by updateById. actid is the activity's own id,
     * used by deletes, updates and replaces. data holds the JSON, and the remaining columns are
     * filled from the object in objectToContentValues.
     */
    public static final String TABLE_SCHEMA = "("
            + "id INTEGER primary key autoincrement, "
            + "bid INTEGER, "
            + "actid INTEGER, "
            + "local INTEGER, "
            + "type INTEGER, "
            + "actiTime LONG, "
            + "data TEXT, "
            + "photo INTEGER, "
            + "video INTEGER, "
            + "audio INTEGER)";

    /**
     * Builds the instance on the first call and returns that same one afterwards; the constructor
     * is private, so this is the only way to get one.
     */
    public static ActivityDao Instance() {
        if (instance == null) {
            instance = new ActivityDao();
        }
        return instance;
    }

    private ActivityDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int curVersion) {
        // Tables from versions before 20 are rebuilt; later versions are kept
        if (oldVersion < 20) {
            // Dropping loses every stored row; onCreate then rebuilds the table empty.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized int insertList(List<Activity> activityList) {
        return insertList(TABLE_NAME, activityList);
    }

    public synchronized int insert(Activity activity) {
        return insertObj(TABLE_NAME, activity);
    }

    /**
     * Deletes every row with that actid, local or cloud. A null activity, or one without an actid,
     * is a no-op.
     */
    public synchronized void deleteAt(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        String where = "actid=" + activity.getActid();
        delete(TABLE_NAME, where, null);
    }

    /**
     * Removes only the cloud rows (local zero or below) of one bid; local rows stay.
     */
    public synchronized void deleteAllCloudActivity(long bid) {
        String where = "local<=0 AND bid=" + bid;
        delete(TABLE_NAME, where, null);
    }

    /**
     * Filters on bid and the first-time type bit only, so local and cloud rows both match. Sorting
     * by actid after actiTime gives rows with equal times a fixed order.
     */
    public synchronized ArrayList<Activity> queryFirstTimeList(long bid, String limit) {
        String where = "bid=" + bid;
        where += firstTimeClause();
        return queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", limit, Activity.class);
    }

    /**
     * Same as queryFirstTimeList, but tests the works bit (2).
     */
    public synchronized ArrayList<Activity> queryWorksList(long bid, String limit) {
        String where = "bid=" + bid;
        where += worksClause();
        return queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", limit, Activity.class);
    }

    // mediaFlags: 1 = photo, 2 = video, 4 = audio; 7 (all) adds no filter
    private String addMediaFilter(String where, int mediaFlags) {
        // Set bits are joined with OR, so a row passes if it has any one of the chosen media.
        // Example: flags 5 gives " AND (photo=1 OR audio=1)" and flags 2 gives " AND video=1".
        // Flags 0, or any value with none of the three low bits, adds nothing, the same as 7. The
        // incoming where must be non-empty, because the filter is appended after " AND ".
        if (mediaFlags != 7) {
            String mediaWhere = null;
            if ((mediaFlags & 1) == 1) {
                mediaWhere = "photo=1";
            }
            if ((mediaFlags & 2) == 2) {
                if (mediaWhere == null) {
                    mediaWhere = "video=1";
                } else {
                    mediaWhere += " OR video=1";
                }
            }
            if ((mediaFlags & 4) == 4) {
                if (mediaWhere == null) {
                    mediaWhere = "audio=1";
                } else {
                    mediaWhere += " OR audio=1";
                }
            }
            // Brackets are added only when two or more terms are joined, so the ORs do not bind
            // with the ANDs in front. Splitting on "OR" finds the joins because none of the single
            // terms contains those capitals.
            if (mediaWhere != null && mediaWhere.split("OR").length > 1) {
                mediaWhere = "(" + mediaWhere + ")";
            }
            if (mediaWhere != null) {
                where += " AND " + mediaWhere;
            }
        }
        return where;
    }

    public synchronized ArrayList<Activity> queryActivityList(long bid, boolean cloud,
                                                              int mediaFlags, String limit) {
        String where;
        // cloud chooses local<=0 over local>0. A bid of zero or below drops the bid filter, so the
        // query spans all bids.
        if (cloud) {
            if (bid <= 0) {
                where = "local<=0";
            } else {
                where = "local<=0" + " AND bid=" + bid;
            }
        } else {
            if (bid <= 0) {
                where = "local>0";
            } else {
                where = "local>0" + " AND bid=" + bid;
            }
        }
        where = addMediaFilter(where, mediaFlags);
        return queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", limit, Activity.class);
    }

    /**
     * Returns cloud rows only. min and max are inclusive bounds compared with actiTime, which
     * objectToContentValues stores as Date.getTime(); a null bound leaves that side open.
     */
    public synchronized ArrayList<Activity> queryActivityList(long bid, Long min, Long max, int mediaFlags, String limit) {
        String where = "local<=0" + " AND bid=" + bid;
        if (min != null) {
            where += " AND actiTime>=" + min.toString();
        }
        if (max != null) {
            where += " AND actiTime<=" + max.toString();
        }
        where = addMediaFilter(where, mediaFlags);
        return queryList(TABLE_NAME,
                where, null, "actiTime desc, actid desc",
                limit, Activity.class);
    }

    /**
     * Reads a loosely typed option map. bid must be a Long and count an Integer; a missing key or
     * another type throws on the cast or the unboxing. Scope "firsttime" adds the first-time bit,
     * and start and end are written into the SQL through toString when present.
     */
    public synchronized ArrayList<Activity> queryActivityList(Map<String, Object> options) {
        String scope = (String) options.get("scope");
        long bid = (Long) options.get("bid");
        int count = (Integer) options.get("count");

        String where = "local<=0" + " AND bid=" + bid;
        if ("firsttime".equals(scope)) {
            where += firstTimeClause();
        }
        Object begin = options.get("start");
        Object end = options.get("end");
        if (begin != null) {
            where += " AND actiTime>=" + begin.toString();
        }
        if (end != null) {
            where += " AND actiTime<=" + end.toString();
        }
        // 7 leaves the results unfiltered by media when none of the three keys is given.
        int mediaFlags = 7;
        Object hasPhoto = options.get("hasPhoto");
        Object hasVideo = options.get("hasVideo");
        Object hasAudio = options.get("hasAudio");
        // When any of the three keys is present, the flags start at 0 and only true values set
        // bits. Example: hasPhoto=true, hasVideo=false and no hasAudio give 1, and so the filter "
        // AND photo=1". If every present key is false, the flags stay 0 and no filter is added.
        if (hasPhoto != null || hasVideo != null || hasAudio != null) {
            mediaFlags = 0;
            if (hasPhoto != null && ((Boolean) hasPhoto)) {
                mediaFlags |= 1;
            }
            if (hasVideo != null && ((Boolean) hasVideo)) {
                mediaFlags |= 2;
            }
            if (hasAudio != null && ((Boolean) hasAudio)) {
                mediaFlags |= 4;
            }
        }
        where = addMediaFilter(where, mediaFlags);
        return queryList(TABLE_NAME, where, null,
                "actiTime desc, actid desc", Integer.toString(count), Activity.class);
    }

    /**
     * Returns cloud rows of one bid in a time window; a begin or end of zero or below leaves that
     * side open. desc flips both sort keys together. Flags 7 make addMediaFilter add nothing.
     */
    public synchronized ArrayList<Activity> queryActivityMonthList(long bid, long begin, long end,
                                                                   boolean desc, int count) {
        String where = "local<=0" + " AND bid=" + bid;
        if (begin > 0) {
            where += " AND actiTime>=" + begin;
        }
        if (end > 0) {
            where += " AND actiTime<=" + end;
        }
        int mediaFlags = 7;
        where = addMediaFilter(where, mediaFlags);
        return queryList(TABLE_NAME, where, null,
                desc ? "actiTime desc, actid desc" : "actiTime asc, actid asc", Integer.toString(count), Activity.class);
    }

    /**
     * Has no local filter, so local and cloud rows both come back. A count of zero or below passes
     * a null limit, so every matching row is returned.
     */
    public synchronized ArrayList<Activity> queryActivityAlbumList(long bid, long begin, long end,
                                                                   boolean desc, int count, int mediaFlags) {
        String where = "bid=" + bid;
        if (begin > 0) {
            where += " AND actiTime>=" + begin;
        }
        if (end > 0) {
            where += " AND actiTime<=" + end;
        }
        where = addMediaFilter(where, mediaFlags);
        return queryList(TABLE_NAME, where, null,
                desc ? "actiTime desc, actid desc" : "actiTime asc, actid asc",
                count > 0 ? Integer.toString(count) : null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalAndLastUploadActivityList(
            long bid, int mediaFlags) {
        // Matches any row whose local value is not zero: local rows and every negative value.
        String where = "(local>0 OR local<0) AND bid=" + bid;
        where = addMediaFilter(where, mediaFlags);
        return queryList(TABLE_NAME,
                where, null,
                "actiTime desc, actid desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalAndLastRunUploadActivityList(long bid) {
        // Returns local rows plus those with local exactly -1; rows at -2 are left out.
        String where = "(local>0 OR local=-1) AND bid=" + bid;
        return queryList(TABLE_NAME,
                where, null,
                "actiTime desc, actid desc", null, Activity.class);
    }

    /**
     * Reads only actid, in the same order as the list queries. An error is printed, and whatever
     * ids were read before it are returned. An empty list therefore means either no match or an
     * early failure.
     */
    private ArrayList<Long> queryActivityIds(String where) {
        Cursor cursor = null;
        ArrayList<Long> actIds = new ArrayList<Long>();
        SQLiteDatabase db = getDB();
        try {
            cursor = db.query(TABLE_NAME, new String[]{"actid"},
                    where, null, null, null, "actiTime desc, actid desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long actid = cursor.getLong(0);
                    actIds.add(actid);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor on both the normal and the error path.
                cursor.close();
                cursor = null;
            }
        }

        return actIds;
    }

    public synchronized ArrayList<Long> queryLastUploadActivityIds(long bid) {
        return queryActivityIds("local=-2" + " AND bid=" + bid);
    }
    
    public synchronized ArrayList<Long> queryLocalActivityIds(long bid) {
        return queryActivityIds("local>0" + " AND bid=" + bid);
    }

    /**
     * Covers local rows of every bid.
     */
    public synchronized ArrayList<Long> queryLocalActivityIds() {
        return queryActivityIds("local>0");
    }

    public synchronized ArrayList<Long> queryLastRunUploadActivityIds(long bid) {
        return queryActivityIds("local=-1" + " AND bid=" + bid);
    }

    /**
     * Covers every negative local value, -1 and -2 alike, across all bids.
     */
    public synchronized ArrayList<Activity> queryLastUploadActivitys() {
        return queryList(TABLE_NAME, "local<0", null,
                "actiTime desc, actid desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLastUploadActivitysByBid(long bid) {
        String where = "local<0 AND bid=" + bid;
        return queryList(TABLE_NAME, where, null,
                "actiTime desc, actid desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList() {
        return queryList(TABLE_NAME, "local>0", null,
                "actiTime desc, actid desc", null, Activity.class);
    }

    public synchronized List<Activity> queryLocalActivityList(long bid) {
        return queryList(
                TABLE_NAME, "bid = " + bid + " AND local>0", null,
                "actiTime desc, actid desc", null,
                Activity.class);
    }

    public synchronized Activity queryActivity(long actid) {
        return query(TABLE_NAME, "actid = " + actid, null, null, Activity.class);
    }

    /**
     * Keyed on actid. It returns 0 without touching the table when the activity or its actid is
     * null; otherwise it returns the base update's result.
     */
    public synchronized int update(Activity activity) {
        if (activity != null && activity.getActid() != null) {
            return update(TABLE_NAME, "actid= " + activity.getActid(), null, activity);
        } else {
            return 0;
        }
    }

    /**
     * All updates share one transaction. If beginTransaction fails, the method returns 0 at once.
     * If any update throws, setTransactionSuccessful is skipped, and endTransaction then rolls
     * back every item. Each row's columns are rebuilt through objectToContentValues, so the index
     * columns stay in step with the JSON.
     */
    public synchronized int updateList(List<Activity> list) {
        int updated = 0;
        if (ArrayUtils.isEmpty(list))
            return 0;

        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        try {
            Activity activity;
            int count = list.size();
            for (int i = 0; i < count; i++) {
                activity = list.get(i);
                if (activity == null || activity.getActid() == null) continue;
                String where = "actid= " + activity.getActid();
                ContentValues cv = new ContentValues();
                objectToContentValues(activity, cv);
                // Holds the total count of rows updated by all items. It stays 0 when every item
                // is skipped.
                updated += db.update(TABLE_NAME, cv, where, null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return updated;
    }

    /**
     * Matches on the actid value, not on object identity. Null entries, a null list or a null
     * actid never match.
     */
    private boolean containsActivity(Activity act, List<Activity> list) {
        if (list != null && act != null && act.getActid() != null) {
            for (Activity tmp : list) {
                if (tmp != null && tmp.getActid() != null && act.getActid().longValue() == tmp.getActid().longValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the bid's cloud rows within the range and media filter, then inserts the incoming
     * list. Items whose actid matches a local row of the same bid are skipped. The local list is
     * read before the delete. The nested call is synchronized too; Java monitors are reentrant, so
     * the same thread can enter it. The method always returns 0.
     */
    public synchronized int replace(long bid, List<Activity> actList, long start, long end, int mediaFlags) {
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        Activity activity;
        int count;
        try {
            List<Activity> localActList = queryLocalActivityList(bid);
            String where = "bid=" + bid + " AND local<=0";
            if (start > 0) {
                where += " AND actiTime>=" + start;
            }
            if (end > 0) {
                where += " AND actiTime<=" + end;
            }
            where = addMediaFilter(where, mediaFlags);
            // Deleting before inserting means rows absent from the new list vanish only within
            // this range and filter; rows outside it stay.
            db.delete(TABLE_NAME, where, null);
            if (actList != null) {
                count = actList.size();
                for (int i = 0; i < count; i++) {
                    activity = actList.get(i);
                    if (activity != null && !containsActivity(activity, localActList)) {
                        ContentValues cv = new ContentValues();
                        objectToContentValues(activity, cv);
                        db.insert(TABLE_NAME, null, cv);
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Counts rows through the cursor rather than with a COUNT query. A bid of zero or below counts
     * local rows of all bids. Returns 0 when there is no database or on error.
     */
    public synchronized int getLocalActivityCount(long bid) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        Cursor c = null;
        int localCount = 0;
        try {
            String seclectin;
            String[] selectionArgs;
            if (bid > 0) {
                seclectin = "bid=? and local>0";
                selectionArgs = new String[]{String.valueOf(bid)};
            } else {
                seclectin = "local>?";
                selectionArgs = new String[]{String.valueOf(0)};
            }
            c = db.query(TABLE_NAME, null, seclectin, selectionArgs, null, null, null);
            if (c != null) {
                localCount = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return localCount;
    }

    /**
     * Only cloud rows in the range that carry the first-time bit are changed. Example: type 3
     * becomes 3&2 = 2, so the row stays a works row, while type 1 becomes 0. Each incoming item's
     * row is then deleted by actid, whatever its local value, and reinserted with fresh columns.
     * Elapsed time is logged, and the method always returns 0.
     */
    public synchronized int replaceFirstTime(long bid, List<Activity> actList, long start, long end) {
        long time = System.currentTimeMillis();
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        Activity activity;
        int count;
        try {
            String where = "bid=" + bid + " AND local<=0";
            if (start > 0) {
                where += " AND actiTime>=" + start;
            }
            if (end > 0) {
                where += " AND actiTime<=" + end;
            }
            where += firstTimeClause();
            // Rows in range are not deleted. Their first-time bit is cleared, so they drop out of
            // first-time queries but stay visible to the other queries. The works bit is kept.
            db.execSQL("UPDATE " + TABLE_NAME + " SET type=type&2 WHERE " + where);
            if (actList != null) {
                count = actList.size();
                for (int i = 0; i < count; i++) {
                    activity = actList.get(i);
                    if (activity == null || activity.getActid() == null) continue;
                    String itemWhere = "actid= " + activity.getActid();
                    ContentValues cv = new ContentValues();
                    objectToContentValues(activity, cv);
                    // Deleting first leaves one row per actid, instead of a new row beside the old
                    // one.
                    db.delete(TABLE_NAME, itemWhere, null);
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("test", "repace fitsrtime time:" + (System.currentTimeMillis() - time) + "ms, total=" + 0);

        return 0;
    }

    /**
     * Works counterpart of replaceFirstTime. Example: type 3 becomes 3&1 = 1, keeping the
     * first-time bit, and type 2 becomes 0. Incoming items are deleted and reinserted by actid in
     * the same way, and the method always returns 0.
     */
    public synchronized int replaceWorkList(long bid, List<Activity> actList, long start, long end) {
        long time = System.currentTimeMillis();
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        Activity activity;
        int count = 0;
        try {
            String where = "bid=" + bid + " AND local<=0";
            if (start > 0) {
                where += " AND actiTime>=" + start;
            }
            if (end > 0) {
                where += " AND actiTime<=" + end;
            }
            where += worksClause();
            // Same scheme as replaceFirstTime, but it clears works rows. Only the works bit is
            // cleared, so the first-time bit is kept.
            db.execSQL("UPDATE " + TABLE_NAME + " SET type=type&1 WHERE " + where);
            if (actList != null) {
                count = actList.size();
                for (int i = 0; i < count; i++) {
                    activity = actList.get(i);
                    if (activity == null || activity.getActid() == null) continue;
                    String itemWhere = "actid= " + activity.getActid();
                    ContentValues cv = new ContentValues();
                    objectToContentValues(activity, cv);
                    db.delete(TABLE_NAME, itemWhere, null);
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("test", "repace worklist time:" + (System.currentTimeMillis() - time) + "ms, total=" + 0);

        return 0;
    }

    /**
     * Unlike the two methods above, this one has no type filter: every cloud row of the bid in
     * range gets type 0 before the incoming list is written. Items are then deleted and reinserted
     * by actid, as in replaceFirstTime. Always returns 0.
     */
    public synchronized int replaceFavActivity(long bid, List<Activity> actList, long start, long end) {
        long time = System.currentTimeMillis();
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        Activity activity;
        int count = 0;
        try {
            String where = "bid=" + bid + " AND local<=0";
            if (start > 0) {
                where += " AND actiTime>=" + start;
            }
            if (end > 0) {
                where += " AND actiTime<=" + end;
            }
            ContentValues values = new ContentValues();
            // Type 0 clears both bits, so these rows drop out of both first-time and works queries
            // until they are rewritten.
            values.put("type", 0);
            db.update(TABLE_NAME, values, where, null);
            if (actList != null) {
                count = actList.size();
                for (int i = 0; i < count; i++) {
                    activity = actList.get(i);
                    if (activity == null) continue;
                    String itemWhere = "actid= " + activity.getActid();
                    ContentValues cv = new ContentValues();
                    objectToContentValues(activity, cv);
                    db.delete(TABLE_NAME, itemWhere, null);
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("test", "repace fitsrtime time:" + (System.currentTimeMillis() - time) + "ms, total=" + 0);

        return 0;
    }

    /**
     * Targets the autoincrement row key. afterDataFromCursor uses it for rows that have no actid
     * to match on.
     */
    private synchronized int updateById(int id, Activity activity) {
        return update(TABLE_NAME, "id = " + id, null, activity);
    }

    public synchronized void deleteAllInDB() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Removes every row of the bid, local rows included, and returns the base delete's result.
     */
    public synchronized int deleteActByBid(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }

    /**
     * Removes rows whose bid is 0 or whose local value is 4.
     */
    public synchronized int deleteInvalidActivity() {
        return delete(TABLE_NAME, "bid=0 OR local=4", null);
    }

    /**
     * Derives every index column from the activity, while data keeps the whole object so reads can
     * rebuild it. Missing values become 0. A null local is stored as 0, which places the row among
     * cloud rows (local<=0). A null actiTime stores 0, so the row sorts last in descending lists.
     * Null media flags count as absent. Any exception is printed, and values may be left partly
     * filled.
     */
    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            values.put("data", GsonUtil.createGson().toJson(object));

            Activity activity = (Activity) object;
            values.put("bid", activity.getBID());
            values.put("actid", activity.getActid());
            Integer local = activity.getLocal();
            if (local == null) {
                local = 0;
            }
            values.put("local", local);
            Date actiTime = activity.getActiTime();
            if (actiTime == null) {
                values.put("actiTime", 0);
            } else {
                values.put("actiTime", actiTime.getTime());
            }

            // type bits: 1 = first time, 2 = works
            int type = 0;
            // Example: an activity that is both first time and works gets type 3, which both type
            // clauses match.
            if (ActivityMgr.isFirstTime(activity)) {
                type |= 0x01;
            }
            if (ActivityMgr.isWorks(activity)) {
                type |= 0x02;
            }
            values.put("type", type);

            if (activity.getHasAudio() != null && activity.getHasAudio())
                values.put("audio", 1);
            else
                values.put("audio", 0);
            if (activity.getHasVideo() != null && activity.getHasVideo())
                values.put("video", 1);
            else
                values.put("video", 0);
            if (activity.getHasPhoto() != null && activity.getHasPhoto())
                values.put("photo", 1);
            else
                values.put("photo", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterInsertObj(Object object, long id) {

    }

    /**
     * When a loaded activity is local, not in edit state and has no actid, a new actid is
     * generated and written back to its row by row key, so later loads see the same actid.
     */
    @Override
    public void afterDataFromCursor(Cursor cursor, Object object) {
        Activity activity = (Activity) object;
        if (ActivityMgr.isLocal(activity) && !ActivityMgr.isEdit(activity)) {
            if (activity.getActid() == null) {
                long actid = ActivityMgr.generateActivityId();
                activity.setActid(actid);
                // Reads the row key at the cursor's current position, so the cursor must include
                // the id column and still be on this row.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                updateById(id, activity);
            }
        }
    }

    /**
     * Both clauses begin with " AND ", so they must follow a non-empty condition. type&1=1 tests
     * that one bit alone, whatever the works bit holds.
     */
    private String firstTimeClause() {
        return " AND type&1=1";
    }

    private String worksClause() {
        return " AND type&2=2";
    }
}
