/*
 * Caches course detail objects in a SQLite table keyed by course id and an optional secret string,
 * with the full ParentingCourseDetail stored as JSON in data. Unlike the progress tables, rows
 * carry no user id. Lookups and deletes come in two forms. One matches course id together with the
 * secret. The other matches course id alone, which covers every row for that course whatever its
 * secret.
 */
package com.dw.btime.course.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.parenting.ParentingCourseDetail;

public class CourseDetailDao extends BaseDao {
    public static final String TABLE_NAME = "TbCourseDetail";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "courseId LONG, " +
            "secret TEXT, " +
            "data TEXT " +
            ")";

    private static CourseDetailDao ourInstance = null;
    public static CourseDetailDao Instance() {
        if (ourInstance == null) {
            ourInstance = new CourseDetailDao();
        }
        return ourInstance;
    }
    private CourseDetailDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same rule as the other course tables: versions from 62 up keep their data, and older
        // ones get a fresh empty table.
        int oldVer = oldVersion >= 62 ? 82 : oldVersion;
        if (oldVer != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        ParentingCourseDetail item = (ParentingCourseDetail)obj;
        // A null course id is stored as 0, so such details are found again under course id 0.
        values.put("courseId", item.getCourseId() != null? item.getCourseId(): 0);
        values.put("secret", item.getSecret());
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized int insert(ParentingCourseDetail item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized ParentingCourseDetail query(long courseId, String secret) {
        // The secret is written into the SQL text, so it goes through escapeQuotes first. For
        // example, ab'c becomes ab''c.
        return query(TABLE_NAME, "courseId="+ courseId +" AND secret='"+escapeQuotes(secret)+"'", null, null, ParentingCourseDetail.class);
    }

    public synchronized ParentingCourseDetail query(long courseId) {
        return query(TABLE_NAME, "courseId="+ courseId, null, null, ParentingCourseDetail.class);
    }

    public synchronized int delete(long courseId, String secret) {
        return delete(TABLE_NAME, "courseId="+ courseId +" AND secret='"+escapeQuotes(secret)+"'", null);
    }

    public synchronized int delete(long courseId) {
        return delete(TABLE_NAME, "courseId="+ courseId, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
