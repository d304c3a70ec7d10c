/*
 * Keeps the server's prenatal care index list in one table through a lazily created singleton.
 * Each row holds an index serialized to JSON by Gson plus its id. Rows are read back ordered by
 * the autoincrement row id, so a list comes back in the order its objects were inserted. Writes go
 * through objectToContentValues, which BaseDao's insert helpers call for each object.
 */
package com.dw.btime.pregnant.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of prenatal care indexes from the server, kept as JSON in server order.
 */
public class PrenatalCareIndexDao extends BaseDao {
    /**
     * The table name is public so other code can refer to this table.
     */
    public static final String TABLE_NAME = "TbPrenatalCareIndex";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, indexId INTEGER, data TEXT)";
    private static PrenatalCareIndexDao instance;

    private PrenatalCareIndexDao() {
    }

    public static PrenatalCareIndexDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareIndexDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, drops the table and recreates it empty, so the cached
        // list is lost each time the database version changes.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // A failing cast or serialization is only printed, and values is left as far as it had
        // been filled.
        try {
            PrenatalCareIndex index = (PrenatalCareIndex) obj;
            // A null id is written as 0, so indexId is never NULL, while the JSON keeps the object
            // as it is.
            values.put("indexId", index.getId() == null ? 0 : index.getId());
            values.put("data", GsonUtil.createGson().toJson(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<PrenatalCareIndex> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized ArrayList<PrenatalCareIndex> queryList() {
        // The autoincrement id grows with each insert, so ascending id gives insertion order. When
        // rows from two insertList calls are both present, the later ones follow the earlier ones.
        return queryList(TABLE_NAME, null, null, "id ASC", null, PrenatalCareIndex.class);
    }

    /**
     * Empties the table, so a later insertList stores a list without rows left over from the
     * previous one.
     */
    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
