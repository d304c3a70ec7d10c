/*
 * Caches activity statistics per class and period in TbLitActivityStat. Each row holds the
 * ActivityStatis as Gson JSON with its cid, plus a timeseg value that insert adds from the year
 * and month passed in, since objectToContentValues does not set it. encodeTimeSeg turns year and
 * month into that value for insert, queryStatisList and the keyed deleteAll. All three must
 * therefore be given the same year and month to reach the same rows.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LitActivityStatDao extends BaseDao {
    private static LitActivityStatDao instance;

    public static LitActivityStatDao Instance() {
        if (instance == null) {
            instance = new LitActivityStatDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "TbLitActivityStat";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, timeseg INTEGER, data TEXT )";

    private LitActivityStatDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        createTable(DB, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // Stored versions from 55 up map to 82 and keep the table; older ones drop and recreate
        // it.
        if (oldVersion >= 55)
            oldVersion = 82;
        switch (oldVersion) {
            case 82: {
                break;
            }

            default: {
                dropTable(DB, TABLE_NAME);
                onCreate(DB);
                break;
            }
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues ret) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            ret.put("data", json);

            ActivityStatis statis = (ActivityStatis) object;
            // Only cid is keyed here; timeseg is added by insert after this call returns.
            ret.put("cid", statis.getCid());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: cid 7, year 2020 and month 5 filter on cid=7 AND timeseg=202005.
     */
    public synchronized ArrayList<ActivityStatis> queryStatisList(long cid, int year, int month) {
        String keys = "cid=" + cid;
        int timeseg = encodeTimeSeg(year, month);
        keys += " AND timeseg=" + timeseg;
        return queryList(TABLE_NAME, keys, null, null, null, ActivityStatis.class);
    }

    /**
     * Removes one class's rows for one period only, unlike deletaAll below, which empties the
     * whole table.
     */
    public synchronized void deleteAll(long cid, int year, int month) {
        String keys = "cid=" + cid;
        int timeseg = encodeTimeSeg(year, month);
        keys += " AND timeseg=" + timeseg;

        delete(TABLE_NAME, keys, null);
    }

    public synchronized int insert(List<ActivityStatis> statList, int year, int month) {
        if (statList == null) {
            return 0;
        }
        int size = statList.size();
        int ret = 0;
        int timeseg = encodeTimeSeg(year, month);
        // All ContentValues are built before the transaction starts, so the database is held only
        // for the inserts themselves.
        ContentValues valuesArray[] = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            ActivityStatis stat = statList.get(i);
            ContentValues values = new ContentValues();
            objectToContentValues(stat, values);
            values.put("timeseg", timeseg);
            valuesArray[i] = values;
        }
        SQLiteDatabase db = getDB();
        // If the transaction cannot begin, nothing is written and 0 is returned.
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            for (int i = 0; i < size; i++) {
                long rowID = db.insert(TABLE_NAME, null, valuesArray[i]);
                if (rowID >= 0) {
                    ++ret;
                } else {
                    // a failed row rolls back the whole batch
                    return 0;
                }
            }
            // An exception in the loop skips this line, so the endTransaction call in finally
            // discards the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public synchronized void deletaAll() {
        deleteAll(TABLE_NAME);
    }

    // year * 100 + month when a month is given, otherwise the year alone
    private int encodeTimeSeg(int year, int month) {
        // Examples: (2020, 5) gives 202005, (2020, 0) gives 2020 for a whole year, and (0, 0)
        // gives 0.
        int checkSum = 0;
        int ret = 0;
        if (year == 0 && month == 0) {
            checkSum = 0;
        } else if (month != 0) {
            checkSum = year * 100 + month;
        } else {
            checkSum = year;
        }
        ret = checkSum;
        return ret;
    }
}
