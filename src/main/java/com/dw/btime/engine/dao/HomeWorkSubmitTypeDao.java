/*
 * Keeps a local cache of homework submit types in the TbHomeWorkSubmitType table through the
 * shared BaseDao helpers. Each row stores the whole object as Gson JSON in data. The type, typeDes
 * and createBy columns are copied out of it by objectToContentValues. The list insert, the full
 * query and the full delete all use that one table name and are synchronized on the single shared
 * instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.google.gson.Gson;

import java.util.List;

public class HomeWorkSubmitTypeDao extends BaseDao {

    private static HomeWorkSubmitTypeDao instance;


    /**
     * Lazily creates the one instance on first call; the constructor is private, so every caller
     * shares it and its monitor.
     */
    public static HomeWorkSubmitTypeDao Instance() {
        if (instance == null) {
            instance = new HomeWorkSubmitTypeDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "TbHomeWorkSubmitType";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, typeDes TEXT, createBy INTEGER, data TEXT )";

    private HomeWorkSubmitTypeDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        createTable(DB, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // Any stored version from 59 up is folded into 82 so the switch keeps the table; for
        // example oldVersion 40 falls to default and the table is dropped and rebuilt empty, while
        // 70 becomes 82 and nothing changes.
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
            // A wrong object type throws here before anything is put, and the catch leaves ret
            // empty.
            HomeWorkSubmitType type = (HomeWorkSubmitType) object;
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            ret.put("data", json);

            // A null type and a null server-defined flag are both stored as 0, so these two
            // integer columns never receive null.
            ret.put("type", type.getType() == null ? 0 : type.getType());
            ret.put("typeDes", type.getTypeDes());

            ret.put("createBy", type.getServerDefinate() == null ? 0 : type.getServerDefinate());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<HomeWorkSubmitType> list) {
        return insertList(TABLE_NAME, list);
    }


    public synchronized List<HomeWorkSubmitType> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, HomeWorkSubmitType.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
