/*
 * Stores BabyData objects in TbIMBabyData as JSON in a data column, beside a bid column that
 * lookups by id, updates and deletes match on. One lazily built instance serves all callers, and
 * its synchronized methods lock on it.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class IMBabyDataDao extends BaseDaoEx {
    private static IMBabyDataDao instance;
    private IMBabyDataDao(){
    }
    /**
     * Builds the single instance on the first call; later calls return the same object.
     */
    public static IMBabyDataDao Instance(){
        if(instance == null) {
            instance = new IMBabyDataDao();
        }
        return instance;
    }
    private final static String TableName = "TbIMBabyData";
    /**
     * Used as the name of the autoincrement primary key column.
     */
    private final static String TableVersionColumn = "id";
    private final static String TableColumns = "(" +
            TableVersionColumn + " INTEGER primary key autoincrement, " +
            "bid INTEGER, data TEXT)";

    /**
     * 创建Table
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TableName, TableColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Any stored version from 2 up counts as current, so only oldVersion 1 or lower drops the
        // table and recreates it empty.
        if(oldVersion >= 2){
            oldVersion = 7;
        }
        if(oldVersion != 7){
            dropTable(db, TableName);
            onCreate(db);
        }
    }

    public synchronized ArrayList<BabyData> queryList(){
        return queryList(TableName, null, null, null, null, BabyData.class);
    }


    public synchronized void delete(long bid) {
        delete(TableName, "bid=" + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TableName);
    }

    public synchronized int update(BabyData bd) {
        return update(TableName, "bid=" + bd.getBID(), null, bd);
    }

    public synchronized int insertList(List<BabyData> bdList) {
        return insertList(TableName, bdList);
    }

    public synchronized int insert(BabyData bd){
        return insertObj(TableName, bd);
    }

    @Override
    public void objectToContentValues(Object object, ContentValues cv) {
        try {
            cv.put("data", GsonUtil.createGson().toJson(object));
            cv.put("bid", ((BabyData) object).getBID());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public synchronized BabyData query(long bid){
        // Passes "1" in the fifth argument and returns the first element, or null when the list is
        // null or empty.
        ArrayList<BabyData> list = queryList(TableName, "bid=" + bid, null, null, "1", BabyData.class);
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }
}
