/*
 * Stores FarmData objects in one SQLite table through a lazily created singleton. Each row holds
 * the farm serialized to JSON by Gson plus its id in a column of its own. The database comes from
 * FarmMgr rather than a database of this class's own. BaseDao's helpers call objectToContentValues
 * for each object written, and queryList rebuilds FarmData objects from the rows. Every public
 * data method is synchronized on the one instance.
 */
package com.dw.btime.module.qbb_fun.farm;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.file.FarmData;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The file farms (servers files are stored on), as JSON in data, with the farm id copied into
 * farmId.
 */
public class FarmV2Dao extends BaseDao {
    public static final String TABLE_NAME = "TbFarmV2";
    private static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, farmId INTEGER, data TEXT )";

    private static FarmV2Dao instance;

    /**
     * The whole getter is synchronized, so two threads calling it at once can't each create an
     * instance.
     */
    public static synchronized FarmV2Dao Instance() {
        if (instance == null) {
            instance = new FarmV2Dao();
        }
        return instance;
    }

    private FarmV2Dao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version increase drops the table and recreates it empty, so every stored farm is lost
     * and must be written again. A downgrade or an unchanged version leaves the rows as they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        // The table lives in the database FarmMgr opens, so that database must be available before
        // any query here runs.
        return FarmMgr.getInstance().getWritableDatabase();
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        FarmData farm = (FarmData) obj;
        // A null id is written as 0, so farmId is never NULL. For example, a farm with id null
        // gets farmId 0 while its JSON has no id field.
        values.put("farmId", farm.getId() == null ? 0 : farm.getId());
        values.put("data", GsonUtil.createGson().toJson(farm));
    }

    public synchronized int insertList(List<FarmData> farms) {
        return insertList(TABLE_NAME, farms);
    }

    public synchronized ArrayList<FarmData> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, FarmData.class);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
