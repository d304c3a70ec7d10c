/*
 * Persists Student objects in a SQLite table through the BaseDao helpers, with cid and sid as
 * filter columns and the full object serialized to JSON in data. Callers use the shared instance
 * from Instance(). After onCreate or onUpgrade, the synchronized methods insert, update, query and
 * delete rows. They address either one student by cid plus sid or every student of a cid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.Student;

import java.util.List;

public class StudentDao extends BaseDao {
    public static final String TABLE_NAME = "TbStudent";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key, cid LONG, sid LONG, data TEXT )";
    private static StudentDao instance;

    public static StudentDao Instance() {
        if (instance == null) {
            instance = new StudentDao();
        }

        return instance;
    }

    private StudentDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version of 55 or above counts as 82 and keeps the table. Below 55, e.g. 40, the
        // table is dropped and recreated empty.
        if (oldVersion >= 55) {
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
            Student student = (Student) o;
            values.put("data", GsonUtil.createGson().toJson(o));
            if (student.getCid() != null) {
                values.put("cid", student.getCid());
            }
            if (student.getSid() != null) {
                values.put("sid", student.getSid());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(Student student) {
        return insertObj(TABLE_NAME, student);
    }

    public synchronized int insertList(List<Student> entityList) {
        return insertList(TABLE_NAME, entityList);
    }

    public synchronized int update(Student student) {
        String where = "sid=" + student.getSid() + " AND cid=" + student.getCid();
        return update(TABLE_NAME, where, null, student);
    }

    public synchronized int delete(long cid, long sid) {
        String where = "sid=" + sid + " AND cid=" + cid;
        return delete(TABLE_NAME, where, null);
    }

    /**
     * Removes every student row of the given cid, whatever its sid.
     */
    public synchronized int delete(long cid) {
        String where = "cid=" + cid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized List<Student> queryList(long cid) {
        String where = "cid=" + cid;
        return queryList(TABLE_NAME, where, null, null, null, Student.class);
    }

    public synchronized Student query(long cid, long sid) {
        String where = "sid=" + sid + " AND cid=" + cid;
        return query(TABLE_NAME, where, null, null, Student.class);
    }
}
