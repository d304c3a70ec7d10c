/*
 * Persists StudentCardInfo objects in a SQLite table through the BaseDao helpers. cid, cardID and
 * sid are kept as plain columns for filtering, and the whole object is stored as JSON in data.
 * Callers take the shared instance from Instance(), and onCreate/onUpgrade set up the table. The
 * synchronized methods then insert, query and delete rows by cid plus sid, or update them by
 * cardID.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.StudentCardInfo;

import java.util.List;

public class StudentCardInfoDao extends BaseDao {
    public static final String TABLE_NAME = "TbStudentCardInfo";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key, cid LONG, cardID LONG, sid LONG, data TEXT )";

    private static StudentCardInfoDao instance;

    public static StudentCardInfoDao Instance() {
        if (instance == null) {
            instance = new StudentCardInfoDao();
        }
        return instance;
    }

    private StudentCardInfoDao() {
    }
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version of 60 or above is mapped to 82 and keeps its table. Older ones, e.g. 59,
        // fall through to a drop and recreate, which loses the stored cards.
        if (oldVersion >= 60) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object o, ContentValues values) {
        try {
            StudentCardInfo info = (StudentCardInfo) o;
            values.put("cid", info.getCid() == null? 0 :info.getCid());
            values.put("cardID", info.getCardID() == null? 0 :info.getCardID());
            values.put("sid", info.getSid() == null? 0 :info.getSid());
            values.put("data", GsonUtil.createGson().toJson(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<StudentCardInfo> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized List<StudentCardInfo> queryList(long cid, long sid) {
        String where = "cid=" + cid + " AND sid=" + sid;
        return queryList(TABLE_NAME, where, null, null, null, StudentCardInfo.class);
    }

    public synchronized int delete(long cid, long sid) {
        String where = "cid=" + cid + " AND sid=" + sid;
        return delete(TABLE_NAME , where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int update(StudentCardInfo studentCardInfo) {
        if (studentCardInfo == null)
            return 0;
        // Rows are matched by cardID alone, so a null cardID matches the rows stored with 0.
        String where = "cardID=" + (studentCardInfo.getCardID() == null ? 0 : studentCardInfo.getCardID());
        return update(TABLE_NAME, where, null, studentCardInfo);
    }

}
