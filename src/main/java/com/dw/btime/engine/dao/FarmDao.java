/*
 * Keeps a local copy of FarmData objects as JSON, indexed by farmId, for listing and per-farm
 * updates. When the table is rebuilt on upgrade, the engine config's growth time is reset first.
 * Data methods are synchronized on the single shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

public class FarmDao extends BaseDao {
    public static final String TABLE_NAME = "TbFarm";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "farmId INTEGER, data TEXT )";

    private static FarmDao instance = null;

    public static FarmDao Instance() {
        if (null == instance) {
            instance = new FarmDao();
        }

        return instance;
    }

    private FarmDao(){}

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        // Old versions 64 and up keep the table. Lower ones reset the growth time, then drop and
        // recreate the table empty.
        if (oldVersion >= 64) {
            version = 82;
        }
        if (version != 82) {
            BTEngine.singleton().getConfig().resetGrowthTime();
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        FarmData data = (FarmData)obj;
        // A null id is stored as farmId 0. There is no try here, so passing an object that is not
        // FarmData throws ClassCastException to the caller.
        values.put("farmId", Integer.valueOf(data.getId() == null ? 0 : data.getId().intValue()));
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized int insertList(List<FarmData> items) {
        return insertList(TABLE_NAME, items);
    }

    public synchronized int insert(FarmData farm) {
        return insertObj(TABLE_NAME, farm);
    }

    public synchronized int update(FarmData farm) {
        // A farm with a null id updates the rows whose farmId is 0, which matches how such farms
        // are stored.
        String where = "farmId=" + (farm.getId() == null ? 0 : farm.getId().intValue());
        return update(TABLE_NAME, where, null, farm);
    }

    public synchronized ArrayList<FarmData> queryList() {
        return queryList(TABLE_NAME, null, null,
                null, null, FarmData.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
