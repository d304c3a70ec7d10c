/*
 * Keeps one refresh timestamp per (cid, type, arg) key in a SQLite table. Each public query or
 * replace method fixes a type number (1, 2, 3 or 4) and builds arg from its enter, act and my
 * types through combineArgs or buildArgKey, or uses the fixed value -1. queryRefreshTime then
 * reads the time for that key, and replaceRefreshTime rewrites it. Because a replace deletes any
 * matching row before it inserts, rows written here stay one per key. The public data methods are
 * synchronized on the shared singleton.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.config.dao.BaseDao;

public class LitClassRefreshTimeDao extends BaseDao {
    public final static String TABLE_NAME = "TBLitClassRefreshTime";

    /**
     * time holds the stored timestamp. A key is the triple cid, type and arg, and nothing in the
     * schema makes that triple unique.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid INTEGER, type INTEGER, arg INTEGER, time LONG)";
    private static LitClassRefreshTimeDao instance;

    /**
     * Lazily creates the single shared instance, which the synchronized methods lock on.
     */
    public static LitClassRefreshTimeDao Instance() {
        if (instance == null) {
            instance = new LitClassRefreshTimeDao();
        }
        return instance;
    }

    private LitClassRefreshTimeDao() {
        super();
    }

    /**
     * Left empty because rows of this table are built by buildContentValues instead. Any path that
     * fills values through this method gets no columns.
     */
    @Override
    public void objectToContentValues(Object object, ContentValues values) {

    }


    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any oldVersion of 55 or above is treated as 82 and keeps its rows. Only upgrades from
        // below 55 drop the table and recreate it empty, which loses every stored time.
        if (oldVersion >= 55) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }

    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized long queryActivityStatisRefreshTime(long cid, int enterType, int actType){
        // Type 2 keeps these times apart from the type 1 activity times that use the same arg
        // encoding.
        int type = 2;
        int arg = combineArgs(enterType, actType);
        return queryRefreshTime(cid, type, arg);
    }

    public synchronized int replaceActivityStatisRefreshTime(long cid, int enterType, int actType, long time){
        int type = 2;
        int arg = combineArgs(enterType, actType);
        return replaceRefreshTime(cid, type, arg, time);
    }

    /**
     * Type 1 with a two-part arg. With myType 7, the four-argument overload below reaches this
     * same row.
     */
    public synchronized long queryActivityRefreshTime(long cid, int enterType, int actType){
        int type = 1;
        int arg = combineArgs(enterType, actType);
        return queryRefreshTime(cid, type, arg);
    }

    public synchronized long queryActivityRefreshTime(long cid, int enterType, int actType, int myType){
        return queryRefreshTime(cid, 1, buildArgKey(enterType, actType, myType));
    }

    public synchronized int replaceActivityRefreshTime(long cid, int enterType, int actType, int myType, long time){
        return replaceRefreshTime(cid, 1, buildArgKey(enterType, actType, myType), time);
    }

    public synchronized int replaceNoticeTimeRefreshTime(long cid, long time){
        // Writes the same key (type 1, arg -1) as replaceWorkTimeRefreshTime, so both methods
        // share one stored row per cid.
        return replaceRefreshTime(cid, 1, -1, time);
    }

    public synchronized int replaceWorkTimeRefreshTime(long cid, long time){
        return replaceRefreshTime(cid, 1, -1, time);
    }

    public synchronized long queryMediaStatisRefreshTime(long cid){
        // Type 3 with the fixed arg -1 gives one media row per cid.
        int type = 3;
        int arg = -1;
        return queryRefreshTime(cid, type, arg);
    }

    public synchronized int replaceMediaStatisRefreshTime(long cid, long time){
        int type = 3;
        int arg = -1;
        return replaceRefreshTime(cid, type, arg, time);
    }

    public synchronized long queryFavRefreshTime(long cid, int enterType, int actType){
        // Type 4 uses the same arg encoding as the type 1 and type 2 activity times.
        int type = 4;
        int arg = combineArgs(enterType, actType);
        return queryRefreshTime(cid, type, arg);
    }

    public synchronized long queryFavRefreshTime(long cid, int enterType, int actType, int myType){
        return queryRefreshTime(cid, 4, buildArgKey(enterType, actType, myType));
    }

    public synchronized int replaceFavRefreshTime(long cid, int enterType, int actType, int myType, long time){
        return replaceRefreshTime(cid, 4, buildArgKey(enterType, actType, myType), time);
    }

    /**
     * Packs two codes into one int: 0 when both are 0, enterType alone when actType is 0, and
     * enterType * 100 + actType otherwise. For example, (3, 0) gives 3 and (3, 5) gives 305. Keys
     * stay distinct only while actType is below 100.
     */
    private int combineArgs(int enterType, int actType){
        int arg = 0;
        if(enterType != 0 || actType != 0){
            if(actType == 0){
                arg = enterType;
            }else{
                arg = enterType * 100 + actType;
            }
        }
        return arg;
    }

    /**
     * Extends the combined arg with a three-digit myType slot. For example, (3, 5, 2) gives 305 *
     * 1000 + 2 = 305002, while myType 7 returns plain 305, the key the three-argument overloads
     * use.
     */
    private int buildArgKey(int enterType, int actType, int myType){
        int arg = combineArgs(enterType, actType);
        // myType 7 keeps the plain combined key
        if(myType == 7){
            return arg;
        }
        return arg * 1000 + myType;
    }

    /**
     * Builds the selection by concatenating the numeric key, so no selection args are needed.
     * Returns the time of the first matching row, or 0 when no row matches or the query throws.
     */
    private long queryRefreshTime(long cid, int type, int arg) {
        long time = 0;
        String selection = "cid=" + cid;
        selection += " AND " + "type=" + type;
        selection += " AND " + "arg=" + arg;
        Cursor cursor = null;
        SQLiteDatabase mDB = getDB();
        try {
            cursor = mDB.query(TABLE_NAME, new String[]{"time"}, selection, null, null, null,
                null);
            if (cursor != null && cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * Replaces the row for a key inside one transaction: delete any match, insert the new time,
     * then commit. Returns 1 only when insert reports a positive row id; returns 0 otherwise,
     * including when the transaction cannot be started.
     */
    private int replaceRefreshTime(long cid, int type, int arg, long time){
        int num = 0;
        SQLiteDatabase mDB = getDB();
        try {
            mDB.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return num;
        }
        try {
            String where = "cid=" + cid;
            where += " AND " + "type=" + type;
            where += " AND " + "arg=" + arg;
            mDB.delete(TABLE_NAME, where, null);
            ContentValues values = buildContentValues(cid, type, arg, time);
            long id = mDB.insert(TABLE_NAME, null, values);
            mDB.setTransactionSuccessful();
            if (id > 0) {
                num = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful ran, so an exception
                // before that point also rolls back the delete.
                mDB.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Maps the key and time to their column names and leaves id to autoincrement.
     */
    private ContentValues buildContentValues(long cid, int type, int arg, long time) {
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("type", type);
        values.put("arg", arg);
        values.put("time", time);
        return values;
    }
}
