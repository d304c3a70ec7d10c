package com.dw.btime.pregnant.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.pregnant.PregnantWeight;

import java.util.ArrayList;

/**
 * Pregnancy weight records as JSON, with wid, bid and recordTime copied out. A record is found by
 * its wid and bid.
 */
public class PgntWeightRecordDao extends BaseDao {
    public static final String TABLE_NAME = "TbPgntWeightRecord";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, wid LONG, bid LONG, recordTime LONG, data TEXT)";
    private static PgntWeightRecordDao instance;

    private PgntWeightRecordDao() {
    }

    public static PgntWeightRecordDao Instance() {
        if (instance == null) {
            instance = new PgntWeightRecordDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * The table holds records not yet uploaded, so from database version 82 on it is kept;
     * older databases get it new.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            PregnantWeight weight = (PregnantWeight) obj;
            values.put("wid", weight.getWid() == null ? 0 : weight.getWid());
            values.put("bid", weight.getBid() == null ? 0 : weight.getBid());
            values.put("recordTime", weight.getRecordTime() == null ? 0 : weight.getRecordTime().getTime());
            values.put("data", GsonUtil.createGson().toJson(weight));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(PregnantWeight weight) {
        return insertObj(TABLE_NAME, weight);
    }

    /**
     * Returns the number of rows changed: 0 when no row has this wid and bid.
     */
    public synchronized int update(PregnantWeight weight) {
        if (weight == null || weight.getWid() == null || weight.getBid() == null) {
            return 0;
        }
        return update(TABLE_NAME, "wid=? AND bid=?",
                new String[]{String.valueOf(weight.getWid()), String.valueOf(weight.getBid())}, weight);
    }

    public synchronized int delete(PregnantWeight weight) {
        if (weight == null || weight.getWid() == null || weight.getBid() == null) {
            return 0;
        }
        return delete(TABLE_NAME, "wid=? AND bid=?",
                new String[]{String.valueOf(weight.getWid()), String.valueOf(weight.getBid())});
    }

    public synchronized int deleteByBid(long bid) {
        return delete(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)});
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    /**
     * The records of one baby, latest record time first; limit is the row count as text, or null
     * for all rows.
     */
    public synchronized ArrayList<PregnantWeight> queryWeightRecordList(long bid, String limit) {
        return queryList(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)}, "recordTime DESC", limit, PregnantWeight.class);
    }

    /**
     * The babies that have stored records.
     */
    public synchronized ArrayList<Long> queryBids() {
        ArrayList<Long> bids = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDB();
            cursor = db.rawQuery("SELECT DISTINCT bid FROM " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bids;
    }
}
