/*
 * Caches news items in the TbLitNews table. Each NewsData is stored as a Gson JSON string in data,
 * next to its id and its publish time in milliseconds, which are the only columns that selections
 * and ordering can use. One lazily created instance is shared through Instance(), and its query,
 * insert, update and delete methods are synchronized on it. Lookups and updates match on data_id,
 * and queryNewsList passes the caller's orderBy straight to the query, so that string must name
 * one of these columns.
 */
package com.dw.btime.treasury.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.news.NewsData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LitNewsDao extends BaseDao {
    public static final int MAX_COUNT = 20;
    public static final String TABLE_NAME = "TbLitNews";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data_id INTEGER, publishtime Long,data TEXT )";
    private static LitNewsDao instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LitNewsDao Instance() {
        if (instance == null) {
            instance = new LitNewsDao();
        }
        return instance;
    }

    private LitNewsDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from versions before 9 are rebuilt
        if (oldVersion < 9) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }

    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // The whole object is serialised into data first and only then cast to NewsData; if obj is
        // not a NewsData the cast throws and is caught, leaving data set but data_id and
        // publishtime absent.
        try {
            Gson gson = GsonUtil.createGson();
            String strValue = gson.toJson(obj);
            values.put("data", strValue);
            NewsData newsData = (NewsData) obj;
            values.put("data_id", newsData.getId());
            // A missing publish time is stored as 0, so an item with no date sorts before every
            // dated item when ordered by publishtime ascending.
            values.put("publishtime", newsData.getPublishTime() != null ? newsData.getPublishTime().getTime() : 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<NewsData> queryNewsList(String orderBy) {
        return this.queryList(TABLE_NAME, null, null, null, orderBy, NewsData.class);
    }

    public synchronized NewsData queryNew(int id) {
        // Matches data_id, the value stored from NewsData.getId(), not the autoincrement id
        // column.
        return this.query(TABLE_NAME, "data_id=" + id, null, null, NewsData.class);
    }

    public synchronized int updateNew(NewsData newsData) {
        return update(TABLE_NAME, "data_id=" + newsData.getId(), null, newsData);
    }

    public synchronized void deleteAll() {
        this.deleteAll(TABLE_NAME);
    }

    public synchronized void insert(List<NewsData> data) {
        // A null list is ignored and nothing is written.
        if (data == null) {
            return;
        }
        data.size();
        insertList(TABLE_NAME, data);

    }

    public synchronized int insert(NewsData newsData) {
        return insertObj(TABLE_NAME, newsData);
    }
}
