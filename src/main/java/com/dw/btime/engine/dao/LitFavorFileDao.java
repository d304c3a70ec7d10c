/*
 * Stores favorite entries keyed by cid, actid and itemid. Each entry is serialized to JSON in
 * data, and its ids and actiTime are copied into columns for lookup and ordering. Single entries
 * are inserted, updated, read or deleted by that three-part key. replace rebuilds a class's
 * entries for a time window inside one transaction, turning each Activity into entries through
 * LitClassUtils.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.litclass.LitClassUtils;

import java.util.List;

public class LitFavorFileDao extends BaseDao {
    public final static String TABLE_NAME = "TbLitFavorFile";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, actid LONG, itemid LONG, actiTime LONG, data TEXT )";
    private static LitFavorFileDao instance;

    public static LitFavorFileDao Instance() {
        if (instance == null) {
            instance = new LitFavorFileDao();
        }
        return instance;
    }

    private LitFavorFileDao() {
        super();
    }

    /**
     * data holds the whole LitFavorItem as JSON, including its own copy of the four numbers. A
     * failed cast or serialization is printed and leaves values empty, because data is put before
     * any column.
     */
    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            LitFavorItem item = (LitFavorItem)object;
            values.put("data",
                    GsonUtil.createGson().toJson(item));
            values.put("cid", item.cid);
            values.put("actid", item.actId);
            values.put("itemid", item.itemId);
            values.put("actiTime", item.actiTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 55 and up keep their rows; older versions drop the table and recreate it.
        if (oldVersion >= 55) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized int insert(LitFavorItem item){
        return insertObj(TABLE_NAME, item);
    }

    /**
     * Matches on actid, cid and itemid, as written by objectToContentValues. A null item throws
     * before any query runs.
     */
    public synchronized int update(LitFavorItem item) {
        String where = "actid=" + item.actId;
        where += " AND " + "cid=" + item.cid;
        where += " AND " + "itemid=" + item.itemId;
        return update(TABLE_NAME, where, null, item);
    }

    public synchronized void delete(long cid, long actId, long itemId){
        String where = "actid=" + actId;
        where += " AND " + "cid=" + cid;
        where += " AND " + "itemid=" + itemId;
        delete(TABLE_NAME, where,
                null);
    }

    public synchronized LitFavorItem query(long cid, long actId, long itemId){
        String where = "actid=" + actId;
        where += " AND " + "cid=" + cid;
        where += " AND " + "itemid=" + itemId;
        return query(TABLE_NAME, where, null, null,
                LitFavorItem.class);
    }

    /**
     * Returns every stored item across all classes, newest actiTime first.
     */
    public synchronized List<LitFavorItem> queryAllItems(){
        return queryList(TABLE_NAME, null, null, "actiTime desc", null,
                LitFavorItem.class);
    }

    /**
     * Deletes this class's rows whose actiTime falls in the window, then inserts the items
     * converted from each non-null activity, all in one transaction. A bound of 0 or less is left
     * out: beginTime 0 with endTime 500 deletes rows with actiTime<=500, and both at 0 clear the
     * whole class. ret is never assigned, so the result is always 0.
     */
    public synchronized int replace(long cid, List<Activity> list, long beginTime, long endTime){
        int ret = 0;
        SQLiteDatabase mDB = getDB();
        try {
            mDB.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        try {
            String where = "cid=" + cid;
            if(beginTime > 0){
                where += " AND actiTime>=" + beginTime;
            }
            if(endTime > 0){
                where += " AND actiTime<=" + endTime;
            }
            mDB.delete(TABLE_NAME, where, null);

            if(list != null) {
                int size = list.size();
                for(int i = 0; i < size; i++) {
                    Activity activity = list.get(i);
                    if(activity == null ){
                      continue;
                    }
                    // An activity that converts to null or to no items adds nothing, but its old
                    // rows in the window are still deleted.
                    List<LitFavorItem> itemList = LitClassUtils.convertActivityToFavorItem(activity);
                    if(itemList == null || itemList.isEmpty()){
                       continue;
                    }
                    for(int j = 0; j < itemList.size(); j++) {
                        LitFavorItem item = itemList.get(j);
                        ContentValues values = new ContentValues();
                        objectToContentValues(item, values);
                        mDB.insert(TABLE_NAME, null, values);
                    }
                }
            }
            mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back the
            // delete together with the inserts.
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

    public synchronized void deletaAll(){
        deleteAll(TABLE_NAME);
    }
    /**
     * Plain holder that is written as JSON and read back as this class; its four fields also fill
     * the columns.
     */
    public static class LitFavorItem{
        public long cid;
        public long actId;
        public long itemId;
        public long actiTime;
    }
}
