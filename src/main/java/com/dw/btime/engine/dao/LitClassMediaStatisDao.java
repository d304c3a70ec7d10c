/*
 * Caches activity statistics per class in TbLitClassMediaStatis, with cid, a caller-supplied type,
 * a timeseg taken from each item's date, and the object as JSON. The statisType field carries the
 * type from insert or update into objectToContentValues, so every write sets it first and the
 * conversion must run after that. Reads return the rows of one cid and type, newest timeseg first.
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

/**
 * talk/litclass相关的缓存管理
 */

public class LitClassMediaStatisDao extends BaseDao {

    private static LitClassMediaStatisDao instance;

    /**
     * Set by insert and update just before rows are built; it is the only source of the type
     * column.
     */
    private int statisType;

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, " +
            "type INTEGER, timeseg INTEGER, data TEXT )";
    public static final String TABLE_NAME = "TbLitClassMediaStatis";

    public static LitClassMediaStatisDao Instance() {
        if (instance == null)
            instance = new LitClassMediaStatisDao();
        return instance;
    }

    private LitClassMediaStatisDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Same rule as the other tables: versions below 55 drop and recreate the table, and 55 and
     * above keep its rows.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion >= 55) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // data is put before the cast, so an object of another class leaves only data set; the
        // exception is printed and not rethrown.
        try {
            Gson gson = GsonUtil.createGson();
            String data = gson.toJson(obj);
            values.put("data", data);
            ActivityStatis activityStatis = (ActivityStatis) obj;
            values.put("cid", activityStatis.getCid());
            values.put("type", statisType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<ActivityStatis> queryStatisList(long cid, int type) {
        return queryList(TABLE_NAME, "cid=" + cid + " AND type=" + type, null, "timeseg desc", null, ActivityStatis.class);
    }

    public synchronized void deleteByType(long cid, int type) {
        delete(TABLE_NAME, "cid=" + cid + " AND type=" + type, null);
    }

    public synchronized int insert(int type, List<ActivityStatis> statisList) {
        if (statisList == null)
            return 0;

        int successCount = 0;
        int size = statisList.size();
        // All items in one call share this type.
        statisType = type;
        ContentValues valuesArray[] = new ContentValues[size];
        for (int i=0; i<size; i++) {
            ContentValues values = new ContentValues();
            objectToContentValues(statisList.get(i), values);
            // A null date gives timeseg 0, the same value update matches for such items.
            if (statisList.get(i).getDate() != null)
                values.put("timeseg", Integer.toString(statisList.get(i).getDate().intValue()));
            else
                values.put("timeseg", 0);
            valuesArray[i] = values;
        }

        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            // The first insert returning -1 leaves the method before setTransactionSuccessful, so
            // endTransaction in finally rolls back every row of this call and 0 is returned.
            for(int i = 0; i < size; i++) {
                if(db.insert(TABLE_NAME, null, valuesArray[i]) < 0) {
                    return 0;
                }
                successCount++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return successCount;

    }

    public synchronized int update(int type, ActivityStatis statis) {
        int timeseg = 0;
        if (statis.getDate() != null)
            timeseg = statis.getDate().intValue();
        statisType = type;
        // The row is found by cid, timeseg and type together, so the stored date must equal the
        // one used at insert for the row to be hit.
        return update(TABLE_NAME, "cid = "+statis.getCid()+" AND timeseg = "+timeseg + " AND type="+type, null, statis);
    }

    public synchronized void deletaAll() {
        deleteAll(TABLE_NAME);
    }

}
