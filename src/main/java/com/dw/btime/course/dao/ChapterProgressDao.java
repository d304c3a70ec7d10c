/*
 * Stores per-user chapter playback progress in a SQLite table. Course id, chapter id, played time,
 * duration and the completed flag are columns, and the whole ChapterProgress object is kept as
 * JSON in data. One shared instance serves all callers. Every write and lookup is scoped to the
 * current user id from UserDataMgr, so rows saved under one account are not returned for another.
 */
package com.dw.btime.course.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.parenting.ChapterProgress;
import com.dw.uc.mgr.UserDataMgr;

import java.util.List;

public class ChapterProgressDao extends BaseDao {
    public static final String TABLE_NAME = "TbChapterProgress";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "courseId LONG, " +
            "chapterId LONG, " +
            "playedTime INTEGER, " +
            "duration INTEGER, " +
            "uid LONG, " +
            "completed INTEGER, " +
            "data TEXT " +
            ")";

    private static ChapterProgressDao ourInstance = null;
    public static ChapterProgressDao Instance() {
        if (ourInstance == null) {
            ourInstance = new ChapterProgressDao();
        }
        return ourInstance;
    }
    private ChapterProgressDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions from 62 up map to 82 and keep the table. For example, oldVersion 40 stays 40,
        // which differs from 82, so the table is dropped and recreated empty.
        int oldVer = oldVersion >= 62 ? 82 : oldVersion;
        if (oldVer != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        ChapterProgress item = (ChapterProgress)obj;
        // uid is taken from the logged-in user at write time, not from the item, so it lines up
        // with the uid filter in update and the queries.
        values.put("uid", UserDataMgr.getInstance().getUID());
        values.put("courseId", item.courseId);
        values.put("chapterId", item.chapterId);
        values.put("playedTime", item.playedTime);
        values.put("duration", item.duration);
        values.put("completed", item.completed);
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized int insert(ChapterProgress item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized int update(ChapterProgress item) {
        // Targets only the row for this course, this chapter and the current user.
        return update(TABLE_NAME, "courseId="+item.courseId+" AND chapterId="+item.chapterId+" AND uid="+ UserDataMgr.getInstance().getUID(), null, item);
    }

    public synchronized List<ChapterProgress> queryList(long courseId) {
        return queryList(TABLE_NAME, "courseId="+ courseId +" AND uid="+UserDataMgr.getInstance().getUID(), null, null, null, ChapterProgress.class);
    }

    public synchronized ChapterProgress query(long courseId, long chapterId) {
        return query(TABLE_NAME, "courseId="+ courseId +" AND chapterId=" + chapterId  +" AND uid="+UserDataMgr.getInstance().getUID(), null, null, ChapterProgress.class);
    }
}
