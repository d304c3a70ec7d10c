/*
 * Persists IMMessageCollection objects in TbIMCollection, keeping the full object as JSON in data
 * and copying msgId, type and updateTime into columns for matching and sorting. One lazily built
 * instance handles all calls, and its synchronized methods lock on it. Writes and reads run
 * through the inherited BaseDao helpers, with where clauses that put the msgId value inline.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMMessageCollection;

import java.util.List;

/*
 * 收藏
 */
public class IMCollectionDao extends BaseDaoEx {
    private static IMCollectionDao instance;

    private IMCollectionDao() {
    }

    public static IMCollectionDao Instance() {
        if (instance == null) {
            instance = new IMCollectionDao();
        }
        return instance;
    }

    private final static String TableName = "TbIMCollection";
    private final static String TableColumns = "(" +
            "id INTEGER primary key autoincrement, " +
            "msgId LONG, type INTEGER, updateTime LONG, data TEXT" +
            " )";

    @Override
    public void objectToContentValues(Object object, ContentValues cv) {
        try {
            cv.put("data", GsonUtil.createGson().toJson(object));

            long msgId = 0;
            int type = 0;
            long updateTime = 0;
            IMMessageCollection cl = (IMMessageCollection) object;
            if (cl != null) {
                if (cl.getMid() != null){
                    msgId = cl.getMid();
                }
                if (cl.getType() != null){
                    type = cl.getType();
                }
                if (cl.getUpdateTime() != null){
                    updateTime = cl.getUpdateTime();
                }
            }
            cv.put("msgId", msgId);
            cv.put("type", type);
            cv.put("updateTime", updateTime);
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
        // Versions 2 and up count as current; only oldVersion 1 or below drops and recreates the
        // table, discarding saved collections.
        if(realVersion >= 2){
            realVersion = 7;
        }
        if(realVersion != 7){
            dropTable(db, TableName);
            onCreate(db);
        }
    }

    public synchronized long insert(IMMessageCollection collection) {
        return insertObj(TableName, collection);
    }

    public synchronized int insertList(List<IMMessageCollection> collectionList) {
        return insertList(TableName, collectionList);
    }

    public synchronized void deleteAll() {
        deleteAll(TableName);
    }

    public synchronized int delete(long msgId) {
        return delete(TableName, "msgId = " + msgId, null);
    }

    public synchronized int update(IMMessageCollection collection) {
        // Returns 0 without touching the database when the item or its mid is null, because there
        // is no key to match.
        if (collection != null && collection.getMid() != null){
            return update(TableName, "msgId = " + collection.getMid(), null, collection);
        }
        return 0;
    }

    public synchronized IMMessageCollection query(long msgId) {
        return query(TableName, "msgId = " + msgId, null, null, IMMessageCollection.class);
    }

    public synchronized List<IMMessageCollection> queryList() {
        // Newest first: an item with updateTime 200 comes before one with 100.
        return queryList(TableName, null, null, "updateTime DESC", null, IMMessageCollection.class);
    }
}
