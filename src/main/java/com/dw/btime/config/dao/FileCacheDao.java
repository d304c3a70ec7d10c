/*
 * Keeps a record of cached files, with each row holding a path, a size and the insert time, so
 * callers can find and remove the oldest entry first. Rows are written directly with ContentValues
 * rather than through objectToContentValues, which stays empty. They are read back into a HashMap
 * instead of from a JSON data column.
 */
package com.dw.btime.config.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;

public class FileCacheDao extends BaseDao {
    private static FileCacheDao instance;
    public static FileCacheDao Instance() {
        if(instance == null) {
            instance = new FileCacheDao();
        }
        return instance;
    }

    private FileCacheDao() {
    }

    public static final String TABLE_NAME = "TbFileCache";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, fileSize INTEGER, date INTEGER, filePath TEXT )";

    public void onCreate(SQLiteDatabase db){
        createTable(db, TABLE_NAME,TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        // Any old version of 9 or above maps to 82 and keeps the table, while older ones drop and
        // recreate it. For example, oldVersion 5 stays 5, so the table is rebuilt empty;
        // oldVersion 40 becomes 82, so the table is kept.
        int tempVer = oldVersion >= 9 ? 82 : oldVersion;
        if (tempVer != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Returns the row with the smallest date (limit 1) as the keys id, fileSize, filePath and
     * date. The map is empty when the table has no rows or the query fails.
     */
    public HashMap<String, Object> getOldestItem() {
        HashMap<String, Object> item = new HashMap<String, Object>();
        SQLiteDatabase db = getDB();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, "date asc", "1");
            if(cursor != null && cursor.moveToFirst()) {
                item.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                item.put("fileSize", cursor.getLong(cursor.getColumnIndex("fileSize")));
                item.put("filePath", cursor.getString(cursor.getColumnIndex("filePath")));
                item.put("date", cursor.getLong(cursor.getColumnIndex("date")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    public void insert(String filePath, long fileSize) {
        ContentValues value = new ContentValues();
        value.put("filePath", filePath);
        value.put("fileSize" ,fileSize);
        // Stores the current time in milliseconds, which is the value getOldestItem sorts on.
        value.put("date" ,new Date().getTime());

        SQLiteDatabase db = getDB();
        try {
            db.insert(TABLE_NAME, null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    public void delete(HashMap<String, Object> item) {
        SQLiteDatabase db = getDB();
        try {
            // Expects a map from getOldestItem; its id value goes straight into the where clause.
            db.delete(TABLE_NAME, "id = " + item.get("id"), null);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Returns the number of rows removed, as given by BaseDao.deleteAll.
     */
    public int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    /**
     * Left empty because this DAO builds its ContentValues itself in insert.
     */
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
    }
}
