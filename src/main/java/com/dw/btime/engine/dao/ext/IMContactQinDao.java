/*
 * Stores IMContactQin objects in TbIMContactQin as JSON, with uid and bid columns so that each row
 * links one user to one baby. Lookups run by the pair, by baby alone or by user alone. One lazily
 * built instance serves all callers, and its synchronized methods lock on it. All work goes
 * through the inherited BaseDao helpers, with the ids written inline into the where clause.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMContactQin;

import java.util.List;

/*
 * 亲情账号
 */
public class IMContactQinDao extends BaseDaoEx {
    private static IMContactQinDao instance;

    private IMContactQinDao() {
    }

    public static IMContactQinDao Instance() {
        if (instance == null) {
            instance = new IMContactQinDao();
        }
        return instance;
    }

    private final static String TableName = "TbIMContactQin";
    private final static String TableColumns = "(" +
            "id INTEGER primary key autoincrement, " +
            "uid LONG, bid LONG, data TEXT" +
            " )";

    @Override
    public void objectToContentValues(Object object, ContentValues cv) {
        try {
            cv.put("data", GsonUtil.createGson().toJson(object));

            long uid = 0;
            long bid = 0;
            IMContactQin cl = (IMContactQin) object;
            if (cl != null) {
                if (cl.getUid() != null)
                    uid = cl.getUid();
                if (cl.getBid() != null){
                    bid = cl.getBid();
                }
            }
            cv.put("uid", uid);
            cv.put("bid", bid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 创建Table
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TableName, TableColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        int realVersion = oldVersion;
        // Any version from 2 on is treated as current, so only oldVersion 1 or below drops the
        // table and creates it again.
        if(realVersion >= 2){
            realVersion = 7;
        }
        if(realVersion != 7){
            dropTable(db, TableName);
            onCreate(db);
        }
    }

    public synchronized long insert(IMContactQin fri) {
        return insertObj(TableName, fri);
    }

    public synchronized int insertList(List<IMContactQin> friList) {
        return insertList(TableName, friList);
    }

    public synchronized void deleteAll() {
        deleteAll(TableName);
    }

    public synchronized int delete(long uid, long bid) {
        return delete(TableName, "uid = " + uid + " AND bid = " + bid, null);
    }

    /**
     * Returns every link row for one baby, whatever the user.
     */
    public synchronized List<IMContactQin> queryList(long babyId) {
        return queryList(TableName, "bid = " + babyId, null, null, null, IMContactQin.class);
    }

    public synchronized List<IMContactQin> queryList() {
        return queryList(TableName, null, null, null, null, IMContactQin.class);
    }

    public synchronized IMContactQin query(long uid, long bid) {
        return query(TableName, "uid = " + uid + " AND bid = " + bid, null, null, IMContactQin.class);
    }

    /**
     * Returns all rows for one user, one per linked baby.
     */
    public synchronized List<IMContactQin> queryListByUid(long uid) {
        return queryList(TableName, "uid = " + uid, null, null, null, IMContactQin.class);
    }

    /**
     * Matches on uid alone, so when a user is linked to several babies only one of those rows
     * comes back.
     */
    public synchronized IMContactQin query(long uid) {
        return query(TableName, "uid = " + uid, null, null, IMContactQin.class);
    }

    public synchronized int update(long uid, long bid, IMContactQin fri) {
        return update(TableName, "uid = " + uid + " AND bid = " + bid, null, fri);
    }
}
