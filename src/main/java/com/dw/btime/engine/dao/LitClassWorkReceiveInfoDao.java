/*
 * Caches homework receive records keyed by cid, actId and sid. The whole record is stored as JSON
 * in data, and its ids, completeStatus and remind are copied into columns for filtering.
 * objectToContentValues turns a HomeWorkReceiveInfo into row values. replace and resetStatus use
 * it after they load rows, change remind or completeStatus, and rewrite each row by sid inside a
 * transaction. Missing numeric fields are stored as 0. update also maps null ids to 0, so its
 * where clause matches what was written.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;

import java.util.List;

public class LitClassWorkReceiveInfoDao extends BaseDao{
    public final static String TABLE_NAME = "TbLitClassWorkReceiveInfo";

    /**
     * Rows are matched on cid, actId and sid, and the schema puts no unique constraint on that
     * triple.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, actId LONG, cid LONG, sid LONG, completeStatus INTEGER, remind INTEGER, data TEXT )";
    private static LitClassWorkReceiveInfoDao instance;

    public static LitClassWorkReceiveInfoDao Instance() {
        if (instance == null) {
            instance = new LitClassWorkReceiveInfoDao();
        }
        return instance;
    }

    private LitClassWorkReceiveInfoDao() {
        super();
    }

    /**
     * A null id or flag becomes 0 in its column, so a filter such as completeStatus=1 treats a
     * missing value as 0. data is re-serialized from the object on every call, so after setRemind
     * or setCompleteStatus the JSON and the columns agree. A cast or serialization failure is
     * printed and can leave values partly filled.
     */
    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            HomeWorkReceiveInfo item = (HomeWorkReceiveInfo)object;
            if(item.getActid() != null) {
                values.put("actId", item.getActid());
            }else {
                values.put("actId", 0);
            }
            if(item.getCid() != null) {
                values.put("cid", item.getCid());
            }else {
                values.put("cid", 0);
            }
            if(item.getSid() != null) {
                values.put("sid", item.getSid());
            }else {
                values.put("sid", 0);
            }
            if(item.getCompleteStatus() != null) {
                values.put("completeStatus", item.getCompleteStatus());
            }else {
                values.put("completeStatus", 0);
            }
            if(item.getRemind() != null) {
                values.put("remind", item.getRemind());
            }else {
                values.put("remind", 0);
            }
            values.put("data",
                    GsonUtil.createGson().toJson(object));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 59 and up keep the table; older versions drop it and recreate it empty.
        if (oldVersion >= 59) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Returns 0 for a null value without touching the table. Otherwise, a null cid, actId or sid
     * becomes 0, matching how objectToContentValues stored it.
     */
    public synchronized int update(HomeWorkReceiveInfo value) {
        int num = 0;
        if(value == null){
            return num;
        }
        long cid = value.getCid() == null ? 0 : value.getCid();
        long actId = value.getActid() == null ? 0 : value.getActid();
        long sid = value.getSid() == null ? 0 : value.getSid();
        String where = "cid=" + cid;
        where += " AND actId=" + actId;
        where += " AND sid=" + sid;
        return update(TABLE_NAME, where, null, value);
    }

    public synchronized int insert(HomeWorkReceiveInfo value){
        return insertObj(TABLE_NAME, value);
    }

    /**
     * Returns every receive record for one activity of one class.
     */
    public synchronized List<HomeWorkReceiveInfo> queryList(long cid, long actId){
        String where = "cid=" + cid;
        where += " AND actId=" + actId;
        return queryList(TABLE_NAME, where, null, null, null,
                HomeWorkReceiveInfo.class);
    }

    public synchronized HomeWorkReceiveInfo queryReceiveInfo(long cid, long actId, long sid){
        String where = "cid=" + cid;
        where += " AND actId=" + actId;
        where += " AND sid=" + sid;
        return query(TABLE_NAME, where, null, null,
                HomeWorkReceiveInfo.class);
    }

    public synchronized int insertList(List<HomeWorkReceiveInfo> list){
        return insertList(TABLE_NAME, list);
    }

    public synchronized int deleteAll(){
        return deleteAll(TABLE_NAME);
    }

    /**
     * Removes every student's record for the activity.
     */
    public synchronized int delete(long cid, long actId){
        String where = "cid=" + cid;
        where += " AND actId=" + actId;
        return delete(TABLE_NAME, where, null);
    }

    /**
     * Clears the remind flag on records that are both complete (1) and reminded (1). Each such row
     * is rewritten by its sid with remind 0, so its data JSON changes too. Items without a sid are
     * skipped. ret is never assigned, so the result is always 0.
     */
    public synchronized int replace(long cid, long actId){
        int ret = 0;
        SQLiteDatabase mDB = getDB();
        try {
            mDB.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        // Records stored with null flags hold 0 in these columns, so this filter does not pick
        // them.
        List<HomeWorkReceiveInfo> list = queryList(cid, actId, 1, 1);
        try {
            String where = "cid=" + cid;
            where += " AND actId=" + actId;

            if(list != null) {
                int size = list.size();
                for(int i = 0; i < size; i++) {
                    HomeWorkReceiveInfo item = list.get(i);
                    if(item != null && item.getSid() != null){
                        item.setRemind(0);
                        String childWhere = where + " AND sid=" + item.getSid();
                        ContentValues values = new ContentValues();
                        objectToContentValues(item, values);
                        // Updates every row for that sid in this activity; the count of changed
                        // rows is not checked.
                        mDB.update(TABLE_NAME, values, childWhere, null);
                    }
                }
            }
            mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                mDB.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Sets completeStatus 1 and remind 1 on every record of the activity, in both the columns and
     * the JSON. The return value is always 0. An exception inside the loop skips
     * setTransactionSuccessful, so every row changed before it is rolled back.
     */
    public synchronized int resetStatus(long cid, long actId){
        int ret = 0;
        SQLiteDatabase mDB = getDB();
        try {
            mDB.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        List<HomeWorkReceiveInfo> list = queryList(cid, actId);
        try {
            String where = "cid=" + cid;
            where += " AND actId=" + actId;

            if(list != null) {
                int size = list.size();
                for(int i = 0; i < size; i++) {
                    HomeWorkReceiveInfo item = list.get(i);
                    if(item != null && item.getSid() != null){
                        item.setCompleteStatus(1);
                        item.setRemind(1);
                        String childWhere = where + " AND sid=" + item.getSid();
                        ContentValues values = new ContentValues();
                        objectToContentValues(item, values);
                        mDB.update(TABLE_NAME, values, childWhere, null);
                    }
                }
            }
            mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                mDB.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Exact match on all four columns; replace calls this with completeStatus 1 and remind 1.
     */
    public synchronized List<HomeWorkReceiveInfo> queryList(long cid, long actId, int completeStatus, int remind){
        String where = "cid=" + cid;
        where += " AND actId=" + actId;
        where += " AND completeStatus=" + completeStatus;
        where += " AND remind=" + remind;
        return queryList(TABLE_NAME, where, null, null, null,
                HomeWorkReceiveInfo.class);
    }
}
