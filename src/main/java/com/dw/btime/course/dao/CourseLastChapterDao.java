/*
 * Remembers, per course and per logged-in user, the last chapter listened to. Each row holds the
 * course id, chapter id and uid, plus the CourseLastChapter object as JSON. Every write and query
 * is scoped by the uid from UserDataMgr. update rewrites the row matching course and user, while
 * insert always adds a new row, so checking for an existing row is left to the caller.
 */
package com.dw.btime.course.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.parenting.CourseLastChapter;
import com.dw.uc.mgr.UserDataMgr;

public class CourseLastChapterDao extends BaseDao {
    public static final String TABLE_NAME = "TbCourseLastChapter";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "courseId LONG, " +
            "chapterId LONG, " +
            "uid LONG, " +
            "data TEXT " +
            ")";

    private static CourseLastChapterDao ourInstance = null;
    public static CourseLastChapterDao Instance() {
        if (ourInstance == null) {
            ourInstance = new CourseLastChapterDao();
        }
        return ourInstance;
    }
    private CourseLastChapterDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int oldVer = oldVersion >= 62 ? 82 : oldVersion;
        if (oldVer != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        CourseLastChapter item = (CourseLastChapter)obj;
        values.put("courseId", item.courseId);
        values.put("chapterId", item.chapterId);
        // uid comes from the current user, not from the item.
        values.put("uid", UserDataMgr.getInstance().getUID());
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized int update(CourseLastChapter item) {
        // The filter has no chapter id, so the update replaces whatever chapter was stored for
        // this course and user.
        return update(TABLE_NAME, "courseId="+item.courseId+" AND uid="+UserDataMgr.getInstance().getUID(), null, item);
    }

    public synchronized int insert(CourseLastChapter item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized CourseLastChapter query(long courseId) {
        return query(TABLE_NAME, "courseId="+ courseId+" AND uid="+UserDataMgr.getInstance().getUID(), null, null, CourseLastChapter.class);
    }
}
