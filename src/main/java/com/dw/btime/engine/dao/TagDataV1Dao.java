/*
 * Caches tag data per pair of bid and uid in the table TbTagDataV1, storing each TagData as Gson
 * JSON together with its name and update time. The public write methods first store bid and uid in
 * instance fields and then hand off to BaseDao; objectToContentValues copies those fields into
 * each row, so the ids in a row are whatever the last synchronized call set. queryList reads back
 * at most the 50 most recently updated entries for one pair.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.TagData;
import com.google.gson.Gson;

import java.util.List;

public class TagDataV1Dao extends BaseDao {
    private static TagDataV1Dao instance;

    public static TagDataV1Dao Instance() {
        if (instance == null) {
            instance = new TagDataV1Dao();
        }
        return instance;
    }

    private TagDataV1Dao() {
    }

    public static final String TABLE_NAME = "TbTagDataV1";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key, bid LONG, uid LONG, "
            + "updateTime LONG, name TEXT, data TEXT )";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Only versions below 82 drop and recreate the table, for example 81; 82 and above keep their
     * rows.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int newVer = oldVersion;
        if (oldVersion >= 82) {
            newVer = 82;
        }
        if (newVer != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Shared between calls: set by insert, update and insertList, and read by
     * objectToContentValues when building each row.
     */
    private long bid;
    private long uid;

    /**
     * A missing update time is replaced with the current time so that the updateTime ordering in
     * queryList always has a value. Any exception is caught and printed, which leaves values only
     * partly filled.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            TagData tagData = (TagData) obj;
            Long updateTime = tagData.getUpdateTime();
            if (updateTime == null) {
                updateTime = System.currentTimeMillis();
            }
            values.put("updateTime", updateTime);
            values.put("bid", bid);
            values.put("uid", uid);
            values.put("name", tagData.getName());
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized int insert(long bid, long uid, final TagData tagData) {
        this.bid = bid;
        this.uid = uid;
        return insertObj(TABLE_NAME, tagData);
    }


    public synchronized int update(long bid, long uid, final TagData tagData) {
        this.bid = bid;
        this.uid = uid;
        // The name is escaped with sqlEscapeString because it is pasted into the SQL text; a null
        // name becomes the string "null" through String.valueOf.
        String where = "bid=" + bid + " AND uid=" + uid + " AND name=" + DatabaseUtils.sqlEscapeString(String.valueOf(tagData.getName()));
        return update(TABLE_NAME, where, null, tagData);
    }


    public synchronized int insertList(long bid, long uid, List<TagData> list) {
        this.bid = bid;
        this.uid = uid;
        return insertList(TABLE_NAME, list);
    }


    /**
     * Removes all tag rows for the pair, whatever their names.
     */
    public synchronized int delete(long bid, long uid) {
        String where = "bid=" + bid + " AND uid=" + uid;
        return delete(TABLE_NAME, where, null);
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


    public synchronized List<TagData> queryList(long bid, long uid) {
        // Returns the newest entries first and caps the result at 50 rows.
        String statement = "SELECT * FROM " + TABLE_NAME + " WHERE bid=" + bid + " AND uid=" + uid + " ORDER BY updateTime DESC LIMIT 50";
        return queryList(statement, TagData.class);
    }

}
