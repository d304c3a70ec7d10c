/*
 * Caches community category lists in a local SQLite table, storing each category as JSON in data
 * with its id copied into cid. A single shared instance creates the table through the base class.
 * Any change of database version drops and recreates the table. insertCategories, deleteAll and
 * queryCategories hand the work to BaseDao helpers, and objectToContentValues supplies the column
 * values for each inserted object.
 */
package com.dw.btime.community.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.community.CategorySimple;
import com.google.gson.Gson;

import java.util.List;

public class CommunityCategoryDao extends BaseDao {

    public static final String TABLE_NAME = "TbCommunityCategory";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
            + "data TEXT, cid LONG)";

    private static CommunityCategoryDao instance = null;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static CommunityCategoryDao Instance() {
        if (instance == null) {
            instance = new CommunityCategoryDao();
        }
        return instance;
    }

    private CommunityCategoryDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version difference, upgrade or downgrade, drops the table and recreates it, so cached
     * categories are discarded rather than migrated.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            CategorySimple categorySimple = (CategorySimple) obj;
            long cid = 0L;
            if(categorySimple != null && categorySimple.getId() != null){
                cid = categorySimple.getId();
            }
            cv.put("data", json);
            cv.put("cid", cid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever insertList reports; all three table methods synchronize on the instance, so
     * an insert, delete or query runs only after the previous one finishes.
     */
    public synchronized int insertCategories(List<CategorySimple> categorySimpleList) {
        return insertList(TABLE_NAME, categorySimpleList);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized List<CategorySimple> queryCategories() {
       return queryList(TABLE_NAME, null, null, null, null, CategorySimple.class);
    }
}
