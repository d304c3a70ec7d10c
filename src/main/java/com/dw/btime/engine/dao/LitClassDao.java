/*
 * Caches class records in the TbLitClass table, one row per record holding its cid and the whole
 * object as JSON in data. Rows are written through the base class helpers and found again by cid.
 * update reads the stored row first, so a locally kept overlay flag survives when a fresh copy of
 * the record is written.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.litclass.LitClassUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * talk/litclass相关的缓存管理
 */

public class LitClassDao extends BaseDao {

    private static LitClassDao instance;

    /**
     * The cid column is the lookup key for update, query and delete; data keeps the full object
     * serialized by Gson.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, " +
            "data TEXT )";
    public static final String TABLE_NAME = "TbLitClass";

    public static LitClassDao Instance() {
        if (instance == null)
            instance = new LitClassDao();
        return instance;
    }

    private LitClassDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Only tables from versions below 55 are rebuilt: an oldVersion of 40 stays 40 and differs
     * from 82, so the table is dropped and recreated; 60 becomes 82, and the cached rows are kept.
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
        // A null cid is stored as 0, the same default update uses, so such rows still match
        // "cid=0".
        LitClass l = (LitClass) obj;
        if(l.getCid() != null) {
            values.put("cid", l.getCid());
        }
        else {
            values.put("cid", 0);
        }
        Gson gson = GsonUtil.createGson();
        String data = gson.toJson(obj);
        values.put("data", data);
    }

    public synchronized int update(LitClass litClass) {
        long cid = 0;
        if(litClass.getCid() != null) {
            cid = litClass.getCid();
        }

        //需要弹出框展示时，沿用本地记录的弹出框展示状态
        if (LitClassUtils.needShowOverlay(litClass)) {
            // The stored row's overlay flag replaces the incoming one, but only when a local row
            // for this cid exists.
            LitClass localLitClass = queryLitClass(cid);
            if (localLitClass != null)
                litClass.setNeedShowOverlay(localLitClass.getNeedShowOverlay());
        }
        return update(TABLE_NAME, "cid=" + cid, null, litClass);
    }

    public synchronized int insert(LitClass litClass) {
        return insertObj(TABLE_NAME, litClass);
    }

    public synchronized List<LitClass> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, LitClass.class);
    }

    public synchronized LitClass queryLitClass(long cid) {
        return query(TABLE_NAME, "cid=" + cid, null, null, LitClass.class);
    }

    public synchronized int insertList(List<LitClass> litClasses) {
        return insertList(TABLE_NAME, litClasses);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized int delete(long cid) {
        return delete(TABLE_NAME, "cid=" + cid, null);
    }

}
