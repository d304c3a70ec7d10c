/*
 * Stores Teacher objects in the table TbTeacher as Gson JSON, with cid, tid and uid copied into
 * their own columns so rows can be filtered without parsing the JSON. Rows are written and read
 * through BaseDao helpers. update finds a row by tid and cid, delete and query use uid and cid,
 * and queryList returns all teachers of one cid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.Teacher;
import com.google.gson.Gson;

import java.util.List;

public class TeacherDao extends BaseDao {
    private static TeacherDao instance;

    public static TeacherDao Instance() {
        if (instance == null) {
            instance = new TeacherDao();
        }
        return instance;
    }

    private TeacherDao() {
    }

    public static final String TABLE_NAME = "TbTeacher";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key, cid LONG, uid LONG, " +
            "tid LONG, data TEXT )";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any oldVersion of 55 or above is mapped to 82 and keeps the table; for example 54 is dropped
     * and recreated, while 60 is left alone.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int newVer = oldVersion;
        if (oldVersion >= 55) {
            newVer = 82;
        }
        if (newVer != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * The JSON data is always written, while cid, tid and uid are set only when not null, so those
     * columns stay NULL for objects that lack them and then match none of the id filters below.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Teacher teacher = (Teacher) obj;
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            if (teacher.getCid() != null) {
                values.put("cid", teacher.getCid());
            }
            if (teacher.getTid() != null) {
                values.put("tid", teacher.getTid());
            }
            if (teacher.getUid() != null) {
                values.put("uid", teacher.getUid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized int insertList(List<Teacher> list) {
        return insertList(TABLE_NAME, list);
    }


    public synchronized int insert(Teacher teacher) {
        return insertObj(TABLE_NAME, teacher);
    }


    /**
     * The row is matched by tid and cid, not by uid, so both ids must be set on the passed
     * teacher.
     */
    public synchronized int update(Teacher teacher) {
        String where = "tid=" + teacher.getTid() + " AND cid=" + teacher.getCid();
        return update(TABLE_NAME, where, null, teacher);
    }


    /**
     * Removes one user's teacher rows within one cid; the single-argument overload below removes
     * every row of that cid.
     */
    public synchronized int delete(long cid, long uid) {
        String where = "uid=" + uid + " AND cid=" + cid;
        return delete(TABLE_NAME, where, null);
    }


    public synchronized int delete(long cid) {
        String where = "cid=" + cid;
        return delete(TABLE_NAME, where, null);
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


    public synchronized List<Teacher> queryList(long cid) {
        String selection = "cid=" + cid;
        return queryList(TABLE_NAME, selection, null, null, null, Teacher.class);
    }


    /**
     * Returns a single Teacher for the cid and uid pair, by way of BaseDao.query.
     */
    public synchronized  Teacher query(long cid, long uid) {
        String selection = "cid=" + cid + " AND uid=" + uid;
        return query(TABLE_NAME, selection, null, null, Teacher.class);
    }

}
