/*
 * Keeps IMContactCommunity objects in TbIMCommunity as JSON in data, with the friend id copied
 * into the uid column that single-row lookups, updates and deletes match on. One lazily built
 * instance serves all callers, and its synchronized methods lock on it. Storage work goes through
 * the inherited BaseDao helpers.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMContactCommunity;

import java.util.List;

public class IMCommunityDao extends BaseDaoEx {
    private static IMCommunityDao instance;

    private IMCommunityDao() {
    }

    public static IMCommunityDao Instance() {
        if (instance == null) {
            instance = new IMCommunityDao();
        }
        return instance;
    }

    private final static String TableName = "TbIMCommunity";
    private final static String TableColumns = "(" +
            "id INTEGER primary key autoincrement, " +
            "uid LONG, data TEXT" +
            " )";

    @Override
    public void objectToContentValues(Object object, ContentValues cv) {
        try {
            cv.put("data", GsonUtil.createGson().toJson(object));

            long id = 0;
            IMContactCommunity cl = (IMContactCommunity) object;
            if (cl != null && cl.getFriendId() != null) {
                id = cl.getFriendId();
            }
            cv.put("uid", id);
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
        // oldVersion 2 or higher is treated as current, so only version 1 or below drops and
        // rebuilds the table.
        if(realVersion >= 2){
            realVersion = 7;
        }
        if(realVersion != 7){
            dropTable(db, TableName);
            onCreate(db);
        }
    }

    public synchronized long insert(IMContactCommunity Community) {
        return insertObj(TableName, Community);
    }

    public synchronized int insertList(List<IMContactCommunity> CommunityList) {
        return insertList(TableName, CommunityList);
    }

    public synchronized void deleteAll() {
        deleteAll(TableName);
    }

    public synchronized int delete(long uid) {
        return delete(TableName, "uid = " + uid, null);
    }

    public synchronized int update(IMContactCommunity fri) {
        // Without a friend id there is no uid to match, so it returns 0 rows without a database
        // call.
        if (fri != null && fri.getFriendId() != null) {
            return update(TableName, "uid = " + fri.getFriendId(), null, fri);
        }
        return 0;
    }

    public synchronized IMContactCommunity query(long uid) {
        return query(TableName, "uid = " + uid, null, null, IMContactCommunity.class);
    }

    public synchronized List<IMContactCommunity> queryList() {
        // Has no where clause or order, so rows come back in whatever order SQLite returns them.
        return queryList(TableName, null, null, null, null, IMContactCommunity.class);
    }
}
