package com.dw.btime.idea.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.idea.Answer;

import java.util.ArrayList;

/**
 * Answers written on this device, as JSON with aid, qid and local copied out. local 1 or 2 is
 * uploading, 3 failed, 0 (or null) uploaded.
 */
public class IdeaUploadAnswerDao extends BaseDao {
    public static final String TABLE_NAME = "TbIdeaUploadAnswer";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, aid LONG, qid LONG, local INTEGER, data TEXT)";
    private static IdeaUploadAnswerDao instance;
    private long lastInsertId;

    private IdeaUploadAnswerDao() {
    }

    public static IdeaUploadAnswerDao Instance() {
        if (instance == null) {
            instance = new IdeaUploadAnswerDao();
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
            Answer answer = (Answer) obj;
            values.put("aid", answer.getAid() == null ? 0 : answer.getAid());
            values.put("qid", answer.getQid() == null ? 0 : answer.getQid());
            values.put("local", answer.getLocal() == null ? 0 : answer.getLocal());
            values.put("data", GsonUtil.createGson().toJson(answer));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInsertObj(Object object, long id) {
        lastInsertId = id;
    }

    /**
     * Returns the new row id, or 0 when nothing was inserted. An answer without an aid gets the row
     * id as its aid.
     */
    public synchronized long insertAnswer(Answer answer) {
        lastInsertId = 0;
        if (insertObj(TABLE_NAME, answer) <= 0) {
            return 0;
        }
        // An answer written here has no aid from the server yet: like local posts it takes its row
        // id, written back so that updates and deletes by aid find the row.
        if (answer.getAid() == null) {
            answer.setAid(lastInsertId);
            update(TABLE_NAME, "id=?", new String[]{String.valueOf(lastInsertId)}, answer);
        }
        return lastInsertId;
    }

    public synchronized int updateAnswer(Answer answer) {
        if (answer == null || answer.getAid() == null) {
            return 0;
        }
        return update(TABLE_NAME, "aid=?", new String[]{String.valueOf(answer.getAid())}, answer);
    }

    public synchronized int delete(Answer answer) {
        if (answer == null || answer.getAid() == null) {
            return 0;
        }
        return delete(answer.getAid());
    }

    public synchronized int delete(long aid) {
        return delete(TABLE_NAME, "aid=?", new String[]{String.valueOf(aid)});
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized Answer queryAnswer(long aid) {
        return query(TABLE_NAME, "aid=?", new String[]{String.valueOf(aid)}, null, Answer.class);
    }

    public synchronized Answer queryAnswer(long qid, long aid) {
        return query(TABLE_NAME, "qid=? AND aid=?", new String[]{String.valueOf(qid), String.valueOf(aid)}, null, Answer.class);
    }

    /**
     * Every stored answer of this question, in the order they were written.
     */
    public synchronized ArrayList<Answer> queryAnswers(long qid) {
        return queryList(TABLE_NAME, "qid=?", new String[]{String.valueOf(qid)}, "id ASC", null, Answer.class);
    }

    /**
     * The answers of this question that are still to upload (local above 0).
     */
    public synchronized ArrayList<Answer> queryLocalAnswers(long qid) {
        return queryList(TABLE_NAME, "qid=? AND local>0", new String[]{String.valueOf(qid)}, "id ASC", null, Answer.class);
    }

    /**
     * Every stored answer, uploaded ones included, in the order they were written.
     */
    public synchronized ArrayList<Answer> queryLocalAnswerList() {
        return queryList(TABLE_NAME, null, null, "id ASC", null, Answer.class);
    }

    public synchronized int getLocalAnswerCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDB();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE local>0", null);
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
