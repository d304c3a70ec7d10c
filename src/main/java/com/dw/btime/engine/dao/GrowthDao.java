/*
 * Caches GrowthData records in SQLite. Each record is stored as its full Gson JSON in data, with
 * bid, gid and status copied into their own columns so rows can be filtered and sorted without
 * parsing. Reads return the records for one bid ordered by gid descending, and writes insert,
 * update or delete by bid, gid or both. A lazily created single instance serves all callers, and
 * its data methods are synchronized on it. Upgrading from a schema below 47 resets the engine's
 * growth time setting and rebuilds the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

public class GrowthDao extends BaseDao {
    public static final String TABLE_NAME = "TbGrowth";

    public static final String TABLE_SCHEMA =
            "(" +
                    "id INTEGER primary key autoincrement, bid LONG, gid LONG, status INTEGER, data TEXT " +
                    ")";

    public static final int MAX_COUNT = 20;

    private static GrowthDao instance;
    public static GrowthDao Instance() {
        if (instance == null) {
            instance = new GrowthDao();
        }
        return instance;
    }
    private GrowthDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Old versions of 47 or more map to 82 and are kept. Anything lower, say 40, first calls
     * resetGrowthTime on the engine config and then drops and recreates the table, so the reset
     * and the loss of rows always happen together.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 47) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            BTEngine.singleton().getConfig().resetGrowthTime();
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // The JSON is put in before the cast, so if obj is not a GrowthData the ClassCastException
        // is caught and printed, and the row gets data but no gid, bid or status.
        try {
            String json = GsonUtil.createGson().toJson(obj);
            values.put("data", json);
            GrowthData growthData = (GrowthData) obj;
            values.put("gid", growthData.getId());
            values.put("bid", growthData.getBid());
            values.put("status", growthData.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * limit is passed as the SQL LIMIT text, for example "20"; the highest gid comes first.
     */
    public synchronized ArrayList<GrowthData> queryGrowthList(long babyId, String limit) {
        String selection = "bid=" + babyId;
        return queryList(TABLE_NAME, selection, null, "gid DESC", limit, GrowthData.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteByBid(long bid) {
        String whereClause = "bid=" + bid;
        delete(TABLE_NAME, whereClause, null);
    }

    public synchronized void deleteByGid(long gid) {
        String whereClause = "gid=" + gid;
        delete(TABLE_NAME, whereClause, null);
    }

    public synchronized void insert(List<GrowthData> growthList) {
        if (growthList != null) {
            growthList.size();
            insertList(TABLE_NAME, growthList);
        }
    }

    public synchronized int insert(GrowthData growthData) {
        return insertObj(TABLE_NAME, growthData);
    }

    /**
     * Matches on both bid and gid, so the row is found only if both still equal the stored
     * columns.
     */
    public synchronized int update(GrowthData growthData) {
        String whereClause = "bid=" + growthData.getBid() + " AND gid=" + growthData.getId();
        return update(TABLE_NAME, whereClause, null, growthData);
    }

    public synchronized int delete(GrowthData growthData) {
        String whereClause = "bid=" + growthData.getBid() + " AND gid=" + growthData.getId();
        return delete(TABLE_NAME, whereClause, null);
    }

    /**
     * Asks for DISTINCT bid only, so column 0 is bid and each value appears once. Returns an empty
     * list, never null, when there are no rows or the query fails.
     */
    public synchronized ArrayList<Long> queryBids() {
        Cursor cursor = null;
        ArrayList<Long> bids = new ArrayList<Long>();
        SQLiteDatabase db = getDB();
        try {
            cursor = db.query(true, TABLE_NAME, new String[] {"bid"},
                    null, null, null, null, null, null);

            if(cursor != null && cursor.moveToFirst()){
                do {
                    bids.add(cursor.getLong(0));
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return bids;
    }
}
