/*
 * Keeps the server's prenatal care item list in one table through a lazily created singleton. Each
 * row is an item serialized to JSON by Gson, plus its id copied into itemId. queryList orders by
 * the autoincrement row id, which returns items in the order they were inserted. BaseDao's insert
 * helpers turn each item into column values through objectToContentValues.
 */
package com.dw.btime.pregnant.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.pregnant.PrenatalCareItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of prenatal care items from the server, kept as JSON in server order.
 */
public class PrenatalCareItemDao extends BaseDao {
    /**
     * The table name is public so other code can refer to this table.
     */
    public static final String TABLE_NAME = "TbPrenatalCareItem";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, itemId INTEGER, data TEXT)";
    private static PrenatalCareItemDao instance;

    private PrenatalCareItemDao() {
    }

    public static PrenatalCareItemDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareItemDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated empty on any version change, whether upgrade or
        // downgrade, so the stored items don't survive a schema change.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // If the object isn't a PrenatalCareItem or Gson fails, the exception is only printed and
        // values holds whatever was put before the failure.
        try {
            PrenatalCareItem item = (PrenatalCareItem) obj;
            // A missing id is stored as 0 instead of NULL.
            values.put("itemId", item.getId() == null ? 0 : item.getId());
            values.put("data", GsonUtil.createGson().toJson(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<PrenatalCareItem> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized ArrayList<PrenatalCareItem> queryList() {
        // Ascending row id reproduces insertion order. Rows left from an earlier insertList come
        // before newer ones unless deleteAll ran in between.
        return queryList(TABLE_NAME, null, null, "id ASC", null, PrenatalCareItem.class);
    }

    /**
     * Removes every item row, so the next insertList starts the list from empty.
     */
    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
