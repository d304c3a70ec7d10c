/*
 * Caches library categories in TbTreasuryCategory as Gson JSON alongside their id, parent id, type
 * and order columns. Categories are written as a list and read or deleted per type, so one type's
 * list can be replaced without touching the others. Any version change drops and recreates the
 * table.
 */
package com.dw.btime.treasury.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.library.LibCategory;
import com.google.gson.Gson;

import java.util.List;

public class TreasuryCategoryDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryCategory";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid INTEGER, pid INTEGER, type INTEGER, size INTEGER, data TEXT )";
    private static TreasuryCategoryDao instance;

    public static TreasuryCategoryDao Instance() {
        if (instance == null) {
            instance = new TreasuryCategoryDao();
        }
        return instance;
    }

    private TreasuryCategoryDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String strValue = gson.toJson(obj);
            values.put("data", strValue);

            // Each of the four indexed fields falls back to 0 when null, and the category's order
            // is stored in the column named size.
            LibCategory category = (LibCategory) obj;
            if (category.getId() != null) {
                values.put("cid", category.getId());
            } else {
                values.put("cid", 0);
            }
            if (category.getPid() != null) {
                values.put("pid", category.getPid());
            } else {
                values.put("pid", 0);
            }
            if (category.getType() != null) {
                values.put("type", category.getType());
            } else {
                values.put("type", 0);
            }
            if (category.getOrder() != null) {
                values.put("size", category.getOrder());
            } else {
                values.put("size", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Overloads the base insertList with a typed list and this table's name.
     */
    public synchronized int insertList(List<LibCategory> categories) {
        return insertList(TABLE_NAME, categories);
    }

    /**
     * Deletes only the categories of one type, for example type 3 gives the selection "type=3";
     * the no-argument deleteAll below clears the whole table.
     */
    public synchronized void deleteAll(int type) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);

        delete(TABLE_NAME, selection.toString(), null);
    }


    public synchronized void deleteAll() {
        this.deleteAll(TABLE_NAME);
    }

    /**
     * No orderBy is passed, so the rows come back in no guaranteed order and the stored order
     * value is not applied.
     */
    public synchronized List<LibCategory> queryCategoies(int type) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibCategory.class);
    }
}
