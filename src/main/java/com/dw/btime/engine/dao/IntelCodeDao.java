/*
 * Caches the international phone code list in TbIntelCode as one Gson JSON string per row, with no
 * key columns. Because of this, the list can only be written, read or cleared as a whole. Any
 * change of database version drops and recreates the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.google.gson.Gson;

import java.util.List;

public class IntelCodeDao extends BaseDao {
    public static final String TABLE_NAME = "TbIntelCode";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT )";
    private static IntelCodeDao instance;
    public static IntelCodeDao Instance() {
        if (instance == null)
            instance = new IntelCodeDao();
        return instance;
    }

    private IntelCodeDao() {
    }
    @Override
    public void onCreate(SQLiteDatabase DB) {
        createTable(DB, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // Any version change, up or down, discards the cached codes rather than migrating them.
        if (oldVersion != newVersion){
            dropTable(DB, TABLE_NAME);
            onCreate(DB);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues ret) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            // Only the JSON is put; with no key columns, queryList has nothing to filter on and
            // returns every row.
            ret.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<IntlPhoneCode> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, IntlPhoneCode.class);
    }
    public synchronized int insertList(List<IntlPhoneCode> msgs) {
        return insertList(TABLE_NAME, msgs);
    }
    /**
     * Nothing in this class removes a single code, so deleteAll is the only way to shrink the
     * cache.
     */
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
