package com.dw.btime.pregnant.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.pregnant.PrenatalCareData;

import java.util.ArrayList;
import java.util.List;

/**
 * Prenatal care records as JSON, with id, bid, local and examDate copied out. A record with local
 * above 0 is a local one still to upload (1 waiting, 2 uploading, 3 failed, 6 being edited).
 */
public class PrenatalCareDao extends BaseDao {
    public static final String TABLE_NAME = "TbPrenatalCareData";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, careId LONG, bid LONG, local INTEGER, examDate LONG, data TEXT)";
    private static PrenatalCareDao instance;

    private PrenatalCareDao() {
    }

    public static PrenatalCareDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareDao();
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
            PrenatalCareData data = (PrenatalCareData) obj;
            values.put("careId", data.getId() == null ? 0 : data.getId());
            values.put("bid", data.getBid() == null ? 0 : data.getBid());
            values.put("local", data.getLocal() == null ? 0 : data.getLocal());
            values.put("examDate", data.getExamDate() == null ? 0 : data.getExamDate().getTime());
            values.put("data", GsonUtil.createGson().toJson(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertCareData(PrenatalCareData data) {
        return insertObj(TABLE_NAME, data);
    }

    /**
     * A new local record (no id yet) takes its row id as its id, as ParentCommentDao's local
     * comments do, and its row is written again with it, so later updates and deletes find it.
     */
    @Override
    protected void afterInsertObj(Object obj, long id) {
        PrenatalCareData data = (PrenatalCareData) obj;
        if (data.getId() == null && data.getLocal() != null && data.getLocal() > 0) {
            data.setId(id);
            update(TABLE_NAME, "id=?", new String[]{String.valueOf(id)}, data);
        }
    }

    public synchronized int insertCareDatas(List<PrenatalCareData> list) {
        return insertList(TABLE_NAME, list);
    }

    /**
     * Replaces the row of the same bid and id. A null record or one without id or bid changes nothing.
     */
    public synchronized int updateCareData(PrenatalCareData data) {
        if (data == null || data.getId() == null || data.getBid() == null) {
            return 0;
        }
        return update(TABLE_NAME, "bid=? AND careId=?",
                new String[]{String.valueOf(data.getBid()), String.valueOf(data.getId())}, data);
    }

    public synchronized int deleteCareData(PrenatalCareData data) {
        if (data == null || data.getId() == null || data.getBid() == null) {
            return 0;
        }
        return delete(TABLE_NAME, "bid=? AND careId=?",
                new String[]{String.valueOf(data.getBid()), String.valueOf(data.getId())});
    }

    public synchronized int deleteCareDatas(long bid) {
        return delete(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)});
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    /**
     * The records of one baby, newest exam first.
     */
    public synchronized ArrayList<PrenatalCareData> queryCareDatas(long bid) {
        return queryList(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)}, "examDate DESC", null, PrenatalCareData.class);
    }

    public synchronized PrenatalCareData queryLocalCareData(long bid, long id) {
        return query(TABLE_NAME, "bid=? AND careId=? AND local>0",
                new String[]{String.valueOf(bid), String.valueOf(id)}, null, PrenatalCareData.class);
    }

    /**
     * Every local record of every baby, in the order they were stored.
     */
    public synchronized ArrayList<PrenatalCareData> queryLocalCareDatas() {
        return queryList(TABLE_NAME, "local>0", null, "id ASC", null, PrenatalCareData.class);
    }

    public synchronized int getLocalCareDataCount(long bid) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDB();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE bid=? AND local>0",
                    new String[]{String.valueOf(bid)});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
