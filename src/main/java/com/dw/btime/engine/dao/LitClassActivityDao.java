/*
 * Stores class activities in one SQLite table, keeping each Activity as JSON in data plus copied
 * columns (class id, actId, time, type, media flags, local state) that queries filter and sort on.
 * The local column separates states: rows with local>0 are held on the device, rows with local<=0
 * came from the server, and the values -1, -2 and 3 are queried as distinct states. Reads build
 * WHERE strings, add media conditions through appendMediaFilter and sort by actTime then actId,
 * newest first. The replace methods swap a server page into the table inside one transaction, and
 * most data methods are synchronized on the shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.litclass.LitClassUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LitClassActivityDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClassActivity";

    /**
     * local holds the state that nearly every query filters on; type is derived from the activity
     * in objectToContentValues and can later be reset to 0 by the replace methods.
     */
    public static final String TABLE_SCHEMA =
            //type: 0:others; 1:notice; 2:homework
            "(id INTEGER primary key autoincrement, cid LONG, actId LONG, local INTEGER, " +
                    "type INTEGER, actTime LONG, data TEXT, photo INTEGER, video INTEGER, audio INTEGER)";

    private static LitClassActivityDao mInstance = null;
    /**
     * Lazily creates the single instance; being synchronized on the class, two threads cannot each
     * build one.
     */
    public static synchronized LitClassActivityDao Instance() {
        if (mInstance == null) {
            mInstance = new LitClassActivityDao();
        }
        return mInstance;
    }

    private LitClassActivityDao() {
        super();
    }

    public void onCreate(SQLiteDatabase db) {
        super.createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any database at version 55 or above is treated as current (mapped to 82) and keeps its
        // rows; an older one, say 40, drops and recreates the table, losing its cached rows.
        if (oldVersion >= 55) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Serializes the whole activity as JSON into data and copies the fields queries need into
     * their own columns. Null local, time and media flags fall back to 0, so an activity without a
     * local value counts as a server row (local<=0). Notice is tested before homework, so an
     * activity matching both gets type 1. Exceptions are only printed; if the cast fails, values
     * holds just data.
     */
    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            values.put("data", GsonUtil.createGson().toJson(object));
            Activity activity = (Activity) object;
            values.put("cid", activity.getCid());
            values.put("actId", activity.getActid());
            Integer local = activity.getLocal();
            values.put("local", local == null ? 0 : local);

            if (activity.getActiTime() == null) {
                values.put("actTime", 0);
            } else {
                values.put("actTime", activity.getActiTime());
            }

            if (activity.getHasAudio() != null && activity.getHasAudio()) {
                values.put("audio", 1);
            } else {
                values.put("audio", 0);
            }

            if (activity.getHasVideo() != null && activity.getHasVideo()) {
                values.put("video", 1);
            } else {
                values.put("video", 0);
            }

            if (activity.getHasPhoto() != null && activity.getHasPhoto()) {
                values.put("photo", 1);
            } else {
                values.put("photo", 0);
            }

            if (LitClassUtils.isNotice(activity)) {
                values.put("type", 1);
            } else if (LitClassUtils.isWork(activity)) {
                values.put("type", 2);
            } else {
                values.put("type", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized int update(Activity activity) {
        // Matches by actId alone, across all classes; a null actId gives the clause "actId= null",
        // which matches no row in SQL.
        return super.update(TABLE_NAME, "actId= " + activity.getActid(), null, activity);
    }

    public synchronized void deleteAt(Activity activity) {
        if (activity == null) {
            return;
        }

        // Removes every row with this actId, whether local or from the server, in any class.
        super.delete(TABLE_NAME, "actId=" + activity.getActid(), null);
    }

    public synchronized int insertList(List<Activity> activitys) {
        return super.insertList(TABLE_NAME, activitys);
    }

    public synchronized int insert(Activity activity) {
        return super.insertObj(TABLE_NAME, activity);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList() {
        // No class condition: returns device-held activities of every class.
        String whereClause = "local>0";
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList(long cid) {
        String whereClause = "cid = " + cid + " AND local>0";
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalAndLastUploadActivityList(long cid, int media) {
        // local<0 takes in both upload markers, -1 and -2, alongside the pending local rows.
        String whereClause = "(local>0 OR local<0) AND cid=" + cid;
        whereClause = appendMediaFilter(whereClause, media);
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalAndLastRunUploadActivityList(long cid) {
        // Unlike the method above, only the -1 marker is included, so -2 rows are left out.
        String whereClause = "(local>0 OR local=-1) AND cid=" + cid;
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryFailedActivityList(long cid) {
        // 3 is a positive local value, so failed rows also appear in the local>0 queries.
        String whereClause = "local=3 AND cid=" + cid;
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryActivityList(long cid, boolean cloud, int media, String limit) {
        // cloud picks server rows (local<=0) or device rows (local>0); a cid of 0 or less drops
        // the class condition. limit is passed through as the SQL limit string.
        String whereClause = cloud ?
                (cid > 0 ? "local<=0 AND cid=" + cid : "local<=0") :
                (cid > 0 ? "local>0 AND cid=" + cid : "local>0");
        whereClause = appendMediaFilter(whereClause, media);
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", limit, Activity.class);
    }

    public synchronized ArrayList<Activity> queryActivityList(long cid, Long start, Long end, int media, String limit) {
        // Always restricted to server rows of this class; start and end are optional inclusive
        // actTime bounds, and null on either side leaves that side open.
        String whereClause = "local<=0 AND cid=" + cid;
        if(start != null) {
            whereClause = whereClause + " AND actTime>=" + start.toString();
        }
        if(end != null) {
            whereClause = whereClause + " AND actTime<=" + end.toString();
        }

        whereClause = appendMediaFilter(whereClause, media);
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", limit, Activity.class);
    }

    public synchronized ArrayList<Activity> queryActivityList(Map<String, Object> filter) {
        // filter must hold cid as a Long and count as an Integer: the casts unbox them, so a
        // missing key throws NullPointerException and a value of another boxed type throws
        // ClassCastException.
        String scope = (String)filter.get("scope");
        long cid = (long)filter.get("cid");
        int count = (int)filter.get("count");

        String whereClause = "local<=0 AND cid=" + cid;
        // Any scope other than notice or homework, including null, adds no type condition.
        if("notice".equals(scope)) {
            whereClause = whereClause + " AND type=" + 1;
        } else if("homework".equals(scope)) {
            whereClause = whereClause + " AND type=" + 2;
        }

        Object start = filter.get("start");
        Object end = filter.get("end");
        if(start != null) {
            whereClause = whereClause + " AND actTime>=" + start.toString();
        }
        if(end != null) {
            whereClause = whereClause + " AND actTime<=" + end.toString();
        }

        Object photo = filter.get("hasPhoto");
        Object video = filter.get("hasVideo");
        Object audio = filter.get("hasAudio");
        // 7 (all bits) means no media filter. Once any media key is present, only keys set to true
        // add their bit: hasPhoto=false with hasAudio=true gives 4, so only audio rows match; all
        // three false gives 0, which appendMediaFilter also treats as no filter.
        int media = 7;
        if(photo != null || video != null || audio != null) {
            media = 0;
            media |= (photo != null && (boolean)photo)? 1:0;
            media |= (video != null && (boolean)video)? 1 << 1:0;
            media |= (audio != null && (boolean)audio)? 1 << 2:0;
        }

        whereClause = appendMediaFilter(whereClause, media);
        // count becomes the SQL limit.
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", Integer.toString(count), Activity.class);
    }

    public synchronized Activity queryLocalActivity(long actId) {
        // No local condition: returns the row for this actId whether it is local or from the
        // server.
        String whereClause = "actId = " + actId;
        return super.query(TABLE_NAME, whereClause, null, null, Activity.class);
    }

    public synchronized Activity queryActivity(long actId) {
        String whereClause = "actId = " + actId;
        return super.query(TABLE_NAME, whereClause, null, null, Activity.class);
    }

    /**
     * 本次启动上传的信息id
     */
    public synchronized ArrayList<Long> queryLastRunUploadActivityIds(long cid) {
        String where = "local=-1 AND cid=" + cid;
        return queryActivityIds(where);
    }

    /**
     * 本次启动前上传的信息id
     */
    public synchronized ArrayList<Long> queryLastUploadActivityIds(long cid) {
        String where = "local=-2 AND cid=" + cid;
        return queryActivityIds(where);
    }

    /**
     * Reads only the actId column, in the same newest-first order as the list queries. A query
     * failure is printed and yields whatever ids were read before it, possibly none. It takes no
     * lock itself; both callers in this class are synchronized.
     */
    private ArrayList<Long> queryActivityIds(String where) {
        ArrayList<Long> activityIds = new ArrayList<>();
        SQLiteDatabase db = getDB();
        final String ORDER_ID = "actTime desc, actId desc";

        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, new String[]{"actId"}, where, null, null, null, ORDER_ID);
            if (c != null && c.moveToFirst()) {
                do {
                    Long id = c.getLong(0);
                    activityIds.add(id);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return activityIds;
    }

    public synchronized ArrayList<Activity> queryLastUploadActivitys() {
        // Covers every row with a negative local value, in any class.
        String whereClause = "local<0";
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", null, Activity.class);
    }

    public synchronized int getLocalActivityCount(long cid) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }

        int total = 0;
        String[] args = null;
        String selection;
        // A positive cid counts that class's local rows; otherwise the bound argument "0" gives
        // local>0 over all classes. A null database or a failed query returns 0.
        if (cid > 0) {
            args = new String[]{String.valueOf(cid)};
            selection = "cid=? and local>0";
        } else {
            args = new String[]{String.valueOf(0)};
            selection = "local>?";
        }
        Cursor c = null;
        try {
            // Counts by opening a cursor over all columns and reading its row count.
            c = db.query(TABLE_NAME, null, selection, args, null, null, null);
            if (c != null) {
                total = c.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return total;
    }

    // media bits: 1 photo, 2 video, 4 audio; 7 adds no filter
    private String appendMediaFilter(String whereClause, int media) {
        // Set bits are joined with OR in the order photo, video, audio; media 3 gives photo=1 OR
        // video=1. A media value of 0 sets no bit and adds nothing, the same result as 7.
        if(media != 7) {
            String mediaStr = null;

            if((media & 1) == 1) {
                mediaStr = "photo=1";
            }

            if((media & (1 << 1)) == (1 << 1)) {
                if(mediaStr == null) {
                    mediaStr = "video=1";
                } else {
                    mediaStr = mediaStr + " OR video=1";
                }
            }

            if((media & (1 << 2)) == (1 << 2)) {
                if(mediaStr == null) {
                    mediaStr = "audio=1";
                } else {
                    mediaStr = mediaStr + " OR audio=1";
                }
            }

            // More than one condition must be parenthesized because AND binds tighter than OR:
            // without it, "cid=5 AND photo=1 OR video=1" would match video rows of every class and
            // state. Splitting on OR counts the joined conditions; the pieces themselves contain
            // no other OR.
            if(mediaStr != null && mediaStr.split("OR").length > 1) {
                mediaStr = "(" + mediaStr + ")";
            }

            if(mediaStr != null) {
                whereClause = whereClause + " AND " + mediaStr;
            }
        }
        return whereClause;
    }

    /**
     * True when some non-null entry has the same actId value; a null activity, list or actId gives
     * false. longValue is compared because == on two Long objects compares references.
     */
    private boolean containsActivity(Activity activity, List<Activity> activities) {
        if(activities != null && activity != null &&
                activity.getActid() != null) {
            for (Activity item : activities) {
                if(item != null && item.getActid() != null) {
                    if (activity.getActid().longValue() == item.getActid().longValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the cached server rows of one class inside a time window with the given list, in
     * one transaction. A start or end of 0 or less leaves that side open, and media narrows which
     * rows are deleted the same way the queries filter. Returns 0 in every case.
     */
    public synchronized int replace(long cid, List<Activity> activities, long start, long end, int media) {
        SQLiteDatabase db = getDB();

        try{
            // If the transaction cannot begin, nothing is changed and 0 is returned.
            db.beginTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        try {
            // Local rows are read before the delete; they are never deleted (local<=0 excludes
            // them), and incoming activities whose actId matches one are skipped so the table does
            // not gain a second row for that actId.
            List<Activity> local = queryLocalActivityList(cid);
            String where = "cid=" + cid + " AND local<=0";

            if (start > 0) {
                where = where + " AND actTime>=" + start;
            }

            if (end > 0) {
                where = where + " AND actTime<=" + end;
            }

            where = appendMediaFilter(where, media);

            // Deletes only rows matching the window and media filter; incoming activities are
            // inserted whatever their own time or media.
            db.delete(TABLE_NAME, where, null);

            if (activities != null) {
                for (int i = 0, count = activities.size(); i < count; i++) {
                    Activity obj = activities.get(i);
                    if (obj == null) continue;
                    if (containsActivity(obj, local)) continue;

                    ContentValues values = new ContentValues();
                    objectToContentValues(obj, values);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            // Reached only if no step threw; otherwise endTransaction rolls back the delete and
            // any inserts.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    public synchronized ArrayList<Activity> queryNoticeList(long cid, String limit) {
        String whereClause = "type=1 AND cid=" + cid;
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", limit, Activity.class);
    }

    /**
     * Refreshes the notice rows of one class inside a window. Existing server notices in the
     * window are demoted to type 0 rather than deleted; each incoming activity then replaces any
     * row with its actId, of any class or local state, and is re-typed by objectToContentValues.
     * Returns 0, and the log always reports total=0.
     */
    public synchronized int replaceNotice(long cid, List<Activity> activities, long start, long end) {
        long begin = System.currentTimeMillis();

        SQLiteDatabase db = getDB();
        try{
            db.beginTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        try {
            String where = "cid=" + cid + " AND local<=0";

            if (start > 0) {
                where = where + " AND actTime>=" + start;
            }

            if (end > 0) {
                where = where + " AND actTime<=" + end;
            }

            where = where + " AND type=" + 1;
            ContentValues val = new ContentValues();
            // Demoting instead of deleting keeps notices that are missing from the new list as
            // plain activities.
            val.put("type", 0);
            db.update(TABLE_NAME, val, where, null);

            if (activities != null) {
                for (int i = 0, count = activities.size(); i < count; ++i) {
                    Activity obj = activities.get(i);
                    if (obj == null) continue;
                    String whereClause = "actId= " + obj.getActid();
                    ContentValues values = new ContentValues();
                    objectToContentValues(obj, values);
                    // Deleting before inserting keeps one row per actId, since the table's key is
                    // the autoincrement id, not actId.
                    db.delete(TABLE_NAME, whereClause, null);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.i("LitClassActivityDao", "repace notice time:" + (System.currentTimeMillis() - begin) + "ms, total=0");
        return 0;
    }

    public synchronized ArrayList<Activity> queryWorkList(long cid, String limit) {
        String whereClause = "type=2 AND cid=" + cid;
        return super.queryList(TABLE_NAME, whereClause, null, "actTime desc, actId desc", limit, Activity.class);
    }

    /**
     * Same steps as replaceNotice, applied to homework rows (type 2).
     */
    public synchronized int replaceWork(long cid, List<Activity> activities, long start, long end) {
        long begin = System.currentTimeMillis();

        SQLiteDatabase db = getDB();
        try{
            db.beginTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        try {
            String where = "cid=" + cid + " AND local<=0";

            if (start > 0) {
                where = where + " AND actTime>=" + start;
            }

            if (end > 0) {
                where = where + " AND actTime<=" + end;
            }

            where = where + " AND type=" + 2;
            ContentValues val = new ContentValues();
            val.put("type", 0);
            db.update(TABLE_NAME, val, where, null);

            if (activities != null) {
                for (int i = 0, count = activities.size(); i < count; ++i) {
                    Activity obj = activities.get(i);
                    if (obj == null) continue;
                    String whereClause = "actId= " + obj.getActid();
                    ContentValues values = new ContentValues();
                    objectToContentValues(obj, values);
                    db.delete(TABLE_NAME, whereClause, null);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.i("LitClassActivityDao", "repace work time:" + (System.currentTimeMillis() - begin) + "ms, total=0");
        return 0;
    }

    public synchronized void deleteAllCloudActivity(long cid) {
        // Local rows of the class are kept.
        String whereClause = "local<=0 AND cid=" + cid;
        super.delete(TABLE_NAME, whereClause, null);
    }

    /**
     * Like replaceNotice but with no type condition: every server row of the class in the window
     * is reset to type 0 before the incoming activities replace rows by actId. Rows absent from
     * the list are kept, not deleted. Returns 0.
     */
    public synchronized int replaceFavActivity(long cid, List<Activity> activities, long start, long end) {
        SQLiteDatabase db = getDB();

        try{
            db.beginTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        try {
            String where = "cid=" + cid + " AND local<=0";

            if (start > 0) {
                where = where + " AND actTime>=" + start;
            }

            if (end > 0) {
                where = where + " AND actTime<=" + end;
            }

            ContentValues val = new ContentValues();
            val.put("type", 0);
            db.update(TABLE_NAME, val, where, null);

            if (activities != null) {
                for (int i = 0, count = activities.size(); i < count; i++) {
                    Activity obj = activities.get(i);
                    if (obj == null) continue;

                    String whereClause = "actId= " + obj.getActid();
                    ContentValues values = new ContentValues();
                    objectToContentValues(obj, values);
                    db.delete(TABLE_NAME, whereClause, null);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    public synchronized void deleteAll() {
        // Clears rows of every class and every local state.
        super.deleteAll(TABLE_NAME);
    }
}
