/*
 * Caches homework remark data in TbLitClassWorkRemarkInfo, keyed by hid, with the full object kept
 * as Gson JSON in data. objectToContentValues fills the hid key and the JSON. Update, query and
 * delete each build a "hid=" clause from a long, so a null hid on write is stored and matched as
 * 0. Each public method is synchronized on the shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.google.gson.Gson;

public class HomeworkRemarkDataDao extends BaseDao {

    private static HomeworkRemarkDataDao instance;


    public static HomeworkRemarkDataDao Instance() {
        if (instance == null) {
            instance = new HomeworkRemarkDataDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "TbLitClassWorkRemarkInfo";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, hid LONG, data TEXT)";

    private HomeworkRemarkDataDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        createTable(DB, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // Versions from 59 up map to 82 and keep the table; older ones drop and recreate it,
        // losing every cached remark.
        if (oldVersion >= 59)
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
            HomeWorkRemarkData data = (HomeWorkRemarkData) object;
            // A missing hid is written as 0, matching the 0 that update uses for the same case.
            if (data.getHid() != null)
                ret.put("hid", data.getHid());
            else
                ret.put("hid", 0);

            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            ret.put("data", json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int update(HomeWorkRemarkData remarkData) {
        // Matches on hid alone, so every row stored under that hid is rewritten from remarkData;
        // the result is whatever BaseDao's update returns.
        String where = "hid=" + (remarkData.getHid() != null ? remarkData.getHid():0);
        return update(TABLE_NAME, where, null, remarkData);
    }

    public synchronized int insert(HomeWorkRemarkData data) {
        return insertObj(TABLE_NAME, data);
    }

    public synchronized HomeWorkRemarkData queryRemarkData(long hid) {
        String where = "hid=" + hid;
        // Reads one HomeWorkRemarkData for the given hid through BaseDao's single-object query.
        return query(TABLE_NAME, where, null, null, HomeWorkRemarkData.class);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized int delete(long hid) {
        // Removes every row stored under hid and returns BaseDao's delete result.
        String where = "hid=" + hid;
        return delete(TABLE_NAME, where, null);
    }
}
