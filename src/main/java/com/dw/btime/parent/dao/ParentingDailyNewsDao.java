/*
 * Caches lists of ParentingDailyNewsItem per puId in the table TbParentingDailyNews, one JSON row
 * per item. insert stores puId in a field before calling insertList, so objectToContentValues
 * writes that puId into each row. Because insert is synchronized on the single instance, two
 * concurrent inserts cannot mix up their puIds. Reads and deletes filter on the puId column.
 */
package com.dw.btime.parent.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;

import java.util.ArrayList;
import java.util.List;

public class ParentingDailyNewsDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingDailyNews";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, puId Long, data TEXT)";
    public final static int MAX_COUNT = 20;
    private static ParentingDailyNewsDao instance;
    /**
     * Set only by insert, and read by objectToContentValues for every row written during that
     * insert.
     */
    private long puId;

    public static ParentingDailyNewsDao Instance() {
        if (instance == null) {
            instance = new ParentingDailyNewsDao();
        }
        return instance;
    }

    private ParentingDailyNewsDao() {
        super();
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions from 61 on count as 82 and keep the table
        if ((oldVersion >= 61 ? 82 : oldVersion) != 82) {
            // Example: an upgrade from version 40 drops and recreates the table, while an upgrade
            // from 61 or later keeps it.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void objectToContentValues(Object value, ContentValues values) {
        try {
            values.put("data", GsonUtil.createGson().toJson(value));
            // The puId column is filled from the field set by insert, not from the item itself.
            values.put("puId", puId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<ParentingDailyNewsItem> queryList(long puId) {
        return queryList(TABLE_NAME, "puId=" + puId, null, null, null, ParentingDailyNewsItem.class);
    }

    public synchronized void deleteAll(long puId) {
        delete(TABLE_NAME, "puId=" + puId, null);

    }

    public synchronized void insert(long puId, List<ParentingDailyNewsItem> itemList) {
        // A null list writes nothing and leaves the puId field unchanged.
        if (itemList == null) {
            return;
        }
        this.puId = puId;
        insertList(TABLE_NAME, itemList);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

}
