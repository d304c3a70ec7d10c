/*
 * Stores each Question as a Gson JSON string in one row, with qid, puId and scope copied into
 * columns for lookups. Inserts pass puId and scope through instance fields that
 * objectToContentValues reads. The insert, query, update and delete methods are synchronized, so
 * one thread's fields and insert do not interleave with another's. The single instance is created
 * on first use. Any change of schema version drops the table, and with it every stored question.
 */
package com.dw.btime.idea.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.idea.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Question lists as JSON, per puId and scope: scope 0 the hot list, 1 the newest list, and
 * SCOPE_UPLOAD the questions kept for answers that are still to upload.
 */
public class IdeaQuestionDao extends BaseDao {
    public static final String TABLE_NAME = "TbIdeaQuestion";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, qid LONG, puId INTEGER, scope INTEGER, data TEXT)";
    public static final int SCOPE_UPLOAD = 100;
    private static IdeaQuestionDao instance;
    /**
     * Set before an insert; objectToContentValues writes them into every row.
     */
    private int puId;
    private int scope;

    private IdeaQuestionDao() {
    }

    public static IdeaQuestionDao Instance() {
        if (instance == null) {
            instance = new IdeaQuestionDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, version 3 to 4 recreates the table empty, and all cached lists and upload
        // copies are lost.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Question question = (Question) obj;
            // A question with a null qid is stored under 0, so a lookup by a real qid never finds
            // it.
            values.put("qid", question.getQid() == null ? 0 : question.getQid());
            values.put("puId", puId);
            values.put("scope", scope);
            values.put("data", GsonUtil.createGson().toJson(question));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertQuestionList(List<Question> list, int puId, int scope) {
        this.puId = puId;
        this.scope = scope;
        // The puId and scope set here apply to every question in this list.
        return insertList(TABLE_NAME, list);
    }

    public synchronized ArrayList<Question> queryQuestionsWithPuidAndScope(int puId, int scope) {
        return queryList(TABLE_NAME, "puId=? AND scope=?",
                new String[]{String.valueOf(puId), String.valueOf(scope)}, "id ASC", null, Question.class);
    }

    public synchronized int delete(int puId, int scope) {
        return delete(TABLE_NAME, "puId=? AND scope=?", new String[]{String.valueOf(puId), String.valueOf(scope)});
    }

    public synchronized int insertQuestionWithUpload(Question question) {
        // Upload copies are kept under puId 0, and are looked up by qid and scope only.
        this.puId = 0;
        this.scope = SCOPE_UPLOAD;
        return insertObj(TABLE_NAME, question);
    }

    public synchronized Question queryQuestionWithUpload(long qid) {
        return query(TABLE_NAME, "qid=? AND scope=?",
                new String[]{String.valueOf(qid), String.valueOf(SCOPE_UPLOAD)}, null, Question.class);
    }

    /**
     * Every stored copy of this question, in any list.
     */
    public synchronized ArrayList<Question> queryQuestions(long qid) {
        return queryList(TABLE_NAME, "qid=?", new String[]{String.valueOf(qid)}, null, null, Question.class);
    }

    /**
     * Rewrites the JSON of every stored copy of this question; puId and scope stay as they are.
     */
    public synchronized int updateQuestions(Question question) {
        // Without a qid there is no row to match, so nothing changes and 0 is returned.
        if (question == null || question.getQid() == null) {
            return 0;
        }
        int ret = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("data", GsonUtil.createGson().toJson(question));
            SQLiteDatabase db = getDB();
            // The "qid=?" filter matches copies in every scope, so the hot list, the newest list
            // and the upload copy all get the new JSON.
            ret = db.update(TABLE_NAME, values, "qid=?", new String[]{String.valueOf(question.getQid())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The number of rows updated; it is 0 when nothing matched or the update threw.
        return ret;
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
