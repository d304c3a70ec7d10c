/*
 * Saves story data as Gson JSON in a SQLite table keyed by story id, through a lazily created
 * singleton built on BaseDao. insertBBStoryData stores the given sid in the storyId field before
 * calling insertObj, and objectToContentValues writes that field to the sid column next to the
 * JSON. Queries and deletes filter on sid; onCreate and onUpgrade build the table.
 */
package com.dranoria.bbstory.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.database.BaseDao;
import com.dranoria.bbstory.dto.bbstory.BBStoryDataRes;
import com.dranoria.bbstory.helper.DatabaseHelper;

/**
 * BBStory 数据库操作类
 */
public class BBStoryDataDao extends BaseDao {
    private static BBStoryDataDao instance;

    public static BBStoryDataDao Instance() {
        if (instance == null) {
            instance = new BBStoryDataDao();
        }
        return instance;
    }

    private BBStoryDataDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        // Returns null if opening the database fails; both exception types are only printed.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public static final String TABLE_NAME = "TbBBStoryData";
    /**
     * sid holds the story id and data the JSON text; nothing makes sid unique, so repeated inserts
     * for one sid add more rows.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, sid LONG,  data TEXT)";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, drops the table, so all saved story data is lost and the
        // table comes back empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }

    }
    /**
     * Holds the sid from the latest insertBBStoryData call; only that synchronized method writes
     * it.
     */
    private long storyId;
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            // If Gson throws, the exception is printed and swallowed before sid is put.
            values.put("data", GsonUtil.createGson().toJson(obj));
            values.put("sid", storyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertBBStoryData(long sid, BBStoryDataRes storyDataRes) {
        this.storyId = sid;
        return insertObj(TABLE_NAME, storyDataRes);
    }

    public synchronized BBStoryDataRes queryBBStoryData(long sid) {
        // The where clause is built by string concatenation, e.g. sid 42 gives sid=42; no
        // selection arguments are passed.
        return query(TABLE_NAME, "sid=" + sid, null, null, BBStoryDataRes.class);
    }

    public synchronized int deleteBBStoryData(long sid) {
        String where = "sid=" + sid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
