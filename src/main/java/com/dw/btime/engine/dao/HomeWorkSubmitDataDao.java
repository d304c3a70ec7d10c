/*
 * Keeps HomeWorkSubmitData records in SQLite as Gson JSON, plus hid, actId, cid, sid, local and
 * createTime columns used for filtering and ordering, with each null field written as 0. Records
 * that LitClassUtils reports as local and not edited use the row's autoincrement id as their hid.
 * That id is assigned after insert and after each read, and update and deleteAt match such records
 * on id instead of hid. Queries split rows by local>0, local<0, or local>0 together with local=-1.
 * A lazily created single instance serves callers, and upgrading from a schema below 59 rebuilds
 * the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.litclass.LitClassUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkSubmitDataDao extends BaseDao {
    public static final String TABLE_NAME = "TbHomeWorkSubmitData";
    public static final String TABLE_SCHEMA =
            "(" +
                    "id INTEGER primary key autoincrement, " +
                    "hid LONG, " +
                    "actId LONG, " +
                    "cid LONG, " +
                    "sid LONG, " +
                    "data TEXT, " +
                    "local INTEGER, " +
                    "createTime LONG " +
                    ")";
    private static HomeWorkSubmitDataDao instance;
    private HomeWorkSubmitDataDao() {

    }
    public static HomeWorkSubmitDataDao Instance() {
        if (instance == null) {
            instance = new HomeWorkSubmitDataDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * An old version of 59 or more maps to 82 and keeps the table; a lower one, say 50, drops and
     * recreates it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion >= 59) {
            oldVersion = 82;
        }
        if(oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // Null ids become 0, so a record with a null cid is stored with cid 0 and found by queries
        // for cid 0; update and deleteAt default to 0 the same way.
        try {
            HomeWorkSubmitData homeWorkSubmitData = (HomeWorkSubmitData) obj;
            if (homeWorkSubmitData.getActid() != null) {
                values.put("actId", homeWorkSubmitData.getActid());
            } else {
                values.put("actId", 0);
            }
            if (homeWorkSubmitData.getCid() != null) {
                values.put("cid", homeWorkSubmitData.getCid());
            } else {
                values.put("cid", 0);
            }
            if (homeWorkSubmitData.getSid() != null) {
                values.put("sid", homeWorkSubmitData.getSid());
            } else {
                values.put("sid", 0);
            }
            if (homeWorkSubmitData.getLocal() != null) {
                values.put("local", homeWorkSubmitData.getLocal());
            } else {
                values.put("local", 0);
            }
            if (homeWorkSubmitData.getHid() != null) {
                values.put("hid", homeWorkSubmitData.getHid());
            } else {
                values.put("hid", 0);
            }
            if (homeWorkSubmitData.getCreateTime() != null) {
                // Stored as epoch milliseconds, so the "createTime desc" orderings sort by time.
                values.put("createTime", homeWorkSubmitData.getCreateTime().getTime());
            } else {
                values.put("createTime", 0);
            }
            values.put("data", GsonUtil.createGson().toJson(obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook that receives the new row id. A local, unedited record takes that id as its hid, while
     * any other record keeps the hid it already had.
     */
    @Override
    public void afterInsertObj(Object obj, long id) {
        HomeWorkSubmitData homeWorkSubmitData = (HomeWorkSubmitData) obj;
        if (!LitClassUtils.isLocal(homeWorkSubmitData) ||
                LitClassUtils.isEdit(homeWorkSubmitData))
            return;
        homeWorkSubmitData.setHid(id);
    }

    /**
     * Applies the same rule on read: local, unedited records get hid from the id column,
     * overriding in memory whatever the hid column held.
     */
    @Override
    public void afterDataFromCursor(Cursor c, Object obj) {
        HomeWorkSubmitData homeWorkSubmitData = (HomeWorkSubmitData) obj;
        if (!LitClassUtils.isLocal(homeWorkSubmitData) ||
                LitClassUtils.isEdit(homeWorkSubmitData))
            return;
        homeWorkSubmitData.setHid((long) c.getInt(c.getColumnIndex("id")));
    }

    public synchronized int update(HomeWorkSubmitData homeWorkSubmitData) {
        long cid = 0;
        if (homeWorkSubmitData.getCid() != null)
            cid = homeWorkSubmitData.getCid();
        long actId = 0;
        if (homeWorkSubmitData.getActid() != null)
            actId = homeWorkSubmitData.getActid();
        long sid = 0;
        if (homeWorkSubmitData.getSid() != null)
            sid = homeWorkSubmitData.getSid();
        // For a local, unedited record, hid holds the row id, so the clause switches to id. For
        // example, hid 5 gives "id = 5 AND cid=..." instead of "hid= 5 AND cid=...". cid, actId
        // and sid must still match, with nulls taken as 0.
        String idClause = "hid= " + homeWorkSubmitData.getHid();
        if (LitClassUtils.isLocal(homeWorkSubmitData) && !LitClassUtils.isEdit(homeWorkSubmitData)) {
            idClause = "id = " + homeWorkSubmitData.getHid();
        }
        String selection = idClause + " AND " + "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid;
        return update(TABLE_NAME, selection, null, homeWorkSubmitData);
    }

    public synchronized int insert(HomeWorkSubmitData homeWorkSubmitData) {
        return insertObj(TABLE_NAME, homeWorkSubmitData);
    }

    /**
     * Returns every record for the cid, actId and sid triple, with no ORDER BY.
     */
    public synchronized List<HomeWorkSubmitData> queryList(long cid, long actId, long sid) {
        String selection = "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid;
        return queryList(TABLE_NAME, selection, null, null, null, HomeWorkSubmitData.class);
    }

    public synchronized List<HomeWorkSubmitData> queryLocalList(long cid, long actId, long sid) {
        String selection = "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid + " AND local>0";
        return queryList(TABLE_NAME, selection, null, null, null, HomeWorkSubmitData.class);
    }

    /**
     * Matches on the hid column, not on the row id.
     */
    public synchronized HomeWorkSubmitData querySubmitData(long cid, long actId, long sid, long hid) {
        String selection = "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid + " AND hid=" + hid;
        return query(TABLE_NAME, selection, null, null, HomeWorkSubmitData.class);
    }

    public synchronized int insertList(List<HomeWorkSubmitData> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    /**
     * localId is the autoincrement row id, which is the value local, unedited records carry as
     * hid.
     */
    public synchronized HomeWorkSubmitData queryLocalHomeWork(long localId) {
        String selection = "id = " + localId;
        return query(TABLE_NAME, selection, null, null, HomeWorkSubmitData.class);
    }

    /**
     * Newest createTime first; rows with equal createTime fall back to the larger hid first.
     */
    public synchronized ArrayList<HomeWorkSubmitData> queryLocalWorkList() {
        String selection = "local>0";
        String orderBy = "createTime desc, hid desc";
        return queryList(TABLE_NAME, selection, null, orderBy, null, HomeWorkSubmitData.class);
    }

    public synchronized ArrayList<HomeWorkSubmitData> queryLocalWorkList(long cid) {
        String selection = "local>0 AND cid=" + cid;
        String orderBy = "createTime desc, hid desc";
        return queryList(TABLE_NAME, selection, null, orderBy, null, HomeWorkSubmitData.class);
    }

    /**
     * Deletes every record of the triple, whatever its hid.
     */
    public synchronized int delete(long cid, long actId, long sid) {
        String whereClause = "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid;
        return delete(TABLE_NAME, whereClause, null);
    }

    /**
     * A null argument does nothing. Otherwise it builds the same id-or-hid clause as update and
     * deletes the matching rows.
     */
    public synchronized void deleteAt(HomeWorkSubmitData homeWorkSubmitData) {
        if (null == homeWorkSubmitData)
            return;
        long cid = 0;
        if (homeWorkSubmitData.getCid() != null)
            cid = homeWorkSubmitData.getCid();
        long actId = 0;
        if (homeWorkSubmitData.getActid() != null)
            actId = homeWorkSubmitData.getActid();
        long sid = 0;
        if (homeWorkSubmitData.getSid() != null)
            sid = homeWorkSubmitData.getSid();
        String idClause = "hid=" + homeWorkSubmitData.getHid();
        if (LitClassUtils.isLocal(homeWorkSubmitData) && !LitClassUtils.isEdit(homeWorkSubmitData)) {
            idClause = "id = " + homeWorkSubmitData.getHid();
        }
        String selection = idClause + " AND " + "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid;
        delete(TABLE_NAME, selection, null);
    }

    /**
     * local<0 covers every negative value, while queryLocalAndLastRunUploadWorkList accepts only
     * -1 among the negatives.
     */
    public synchronized ArrayList<HomeWorkSubmitData> queryLastUploadHomeWorks() {
        String selection = "local<0";
        String orderBy = "createTime desc, hid desc";
        return queryList(TABLE_NAME, selection, null, orderBy, null, HomeWorkSubmitData.class);
    }

    public synchronized ArrayList<HomeWorkSubmitData> queryLocalAndLastRunUploadWorkList(long classId) {
        // For example, rows with local 2 or -1 are returned, while rows with 0 or -2 are not.
        String selection = "(local>0 OR local=-1) AND cid=" + classId;
        String orderBy = "createTime desc, hid desc";
        return queryList(TABLE_NAME, selection, null, orderBy, null, HomeWorkSubmitData.class);
    }

    public synchronized ArrayList<HomeWorkSubmitData> queryLastUploadHomeWorks(long cid) {
        String selection = "local<0 AND cid=" + cid;
        String orderBy = "createTime desc, hid desc";
        return queryList(TABLE_NAME, selection, null, orderBy, null, HomeWorkSubmitData.class);
    }

    /**
     * A cid above 0 counts the local>0 rows for that cid, while 0 or less counts local>0 rows for
     * every cid. A missing database or a failed query gives 0.
     */
    public synchronized int getLocalHomeWorkCount(long cid) {
        int count = 0;
        SQLiteDatabase db = getDB();
        if (db == null)
            return 0;
        String sql;
        String[] args;
        if (cid > 0) {
            sql = "cid=? and local>0";
            args = new String[]{
                    String.valueOf(cid)
            };
        } else {
            sql = "local>?";
            args = new String[]{
                    String.valueOf(0)
            };
        }
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, null, sql, args, null, null, null);
            if (c != null)
                count = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
