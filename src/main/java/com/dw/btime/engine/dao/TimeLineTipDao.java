/*
 * Holds timeline tips in their own table, storing the full tip as Gson JSON next to its bid,
 * tipId, type and status. The class only supports reading all rows back as TimeLineTip objects and
 * clearing the table, and the table is dropped whenever the schema version changes.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.timelinetip.TimeLineTip;
import com.google.gson.Gson;

import java.util.List;

@Deprecated
public class TimeLineTipDao extends BaseDao {
    private static TimeLineTipDao instance;

    public static TimeLineTipDao Instance() {
        if (instance == null) {
            instance = new TimeLineTipDao();
        }
        return instance;
    }

    private TimeLineTipDao() {
    }

    public static final String TABLE_NAME = "TimeLineTipDao";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, tipId LONG, "
            + "type INTEGER, data TEXT, status INTEGER)";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change, up or down, drops and recreates the table, so stored tips never survive
     * an upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            TimeLineTip tip = (TimeLineTip) obj;
            // Null ids and type are stored as 0 so that these columns always hold a number; status
            // is passed as returned by getStatus.
            values.put("bid", tip.getBid() == null ? 0 : tip.getBid());
            values.put("tipId", tip.getTipId() == null ? 0 : tip.getTipId());
            values.put("type", tip.getType() == null ? 0 : tip.getType());
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            values.put("status", tip.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no selection, every row in the table is returned.
     */
    public synchronized List<TimeLineTip> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, TimeLineTip.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
