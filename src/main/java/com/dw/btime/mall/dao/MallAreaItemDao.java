/*
 * Caches a list of AreaItem objects as Gson JSON rows in one SQLite table that has no key column,
 * so rows can only be read, counted or deleted as a whole. One lazily created instance serves
 * callers, and its public data methods are synchronized on it.
 */
package com.dw.btime.mall.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.AreaItem;
import com.google.gson.Gson;

import java.util.List;

public class MallAreaItemDao extends BaseDao {

    public static final String TABLE_NAME = "TbMallAreaItem";

    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, data TEXT )";

    private final static String _DATA = "data";

    private static MallAreaItemDao instance;

    public static MallAreaItemDao Instance() {
        if (instance == null) {
            instance = new MallAreaItemDao();
        }
        return instance;
    }

    private MallAreaItemDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version of 43 or more is treated as 82, so the table survives those upgrades,
        // and only a database older than 43 has it dropped and rebuilt. For example, oldVersion 50
        // becomes 82 and nothing happens, while oldVersion 40 stays 40 and the table is recreated
        // empty.
        if (oldVersion >= 43) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            values.put(_DATA, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<AreaItem> queryList() {
        List<AreaItem> areaItems = queryList(TABLE_NAME, null, null, null, null, AreaItem.class);
        return areaItems;
    }

    public synchronized int insertList(List<AreaItem> areaItems) {
        return insertList(TABLE_NAME, areaItems);
    }

    public synchronized int getCount() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts by fetching every row and reading the cursor size; a missing database or a
            // failed query gives 0.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
