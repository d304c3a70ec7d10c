/*
 * Stores idea questions as Gson JSON in the IdeaQuestionDetail table, with qid and uid copied into
 * their own columns so rows can be found per question or per user. Writes go through insertObj,
 * insertList and update, all synchronized; the two query methods are not synchronized. Unlike the
 * version-mapped tables, any schema version change drops and recreates this table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.idea.Question;
import com.google.gson.Gson;

import java.util.List;

public class IdeaQuestionDetailDao extends BaseDao {
    private static IdeaQuestionDetailDao instance;
    public static final String TABLE_NAME = "IdeaQuestionDetail";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, qid LONG, uid LONG)";

    private IdeaQuestionDetailDao() {
    }

    public static IdeaQuestionDetailDao Instance() {
        if (instance == null)
            instance = new IdeaQuestionDetailDao();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        createTable(DB, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // Equal versions keep the cached rows; any other pair, upgrade or downgrade, wipes the
        // table and rebuilds it empty.
        if (oldVersion == newVersion) {
            return;
        } else {
            dropTable(DB, TABLE_NAME);
            onCreate(DB);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            // The JSON is built before the cast, so a non-Question object throws before any value
            // is put and the catch leaves values empty.
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            Question ques = (Question) object;
            long qid = 0, uid = 0;
            // A null qid or uid becomes 0, so queryQuestion(0) or queryQuestionByUid(0) also
            // matches rows written without ids.
            qid = ques.getQid() != null ? ques.getQid() : 0;
            uid = ques.getUid() != null ? ques.getUid() : 0;
            values.put("qid", qid);
            values.put("uid", uid);
            values.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertQuestion(Question ques) {
        return insertObj(TABLE_NAME, ques);
    }

    public synchronized int insertQuestionList(List<Question> quesList) {
        return insertList(TABLE_NAME, quesList);
    }

    public Question queryQuestion(long qid) {
        String where = "qid=" + qid;
        return query(TABLE_NAME, where, null, null, Question.class);
    }

    /**
     * Returns every question cached for that user, not just one.
     */
    public List<Question> queryQuestionByUid(long uid) {
        String where = "uid=" + uid;
        return queryList(TABLE_NAME, where, null, null, null, Question.class);
    }

    public synchronized int updateQuestion(Question ques) {
        // Without a qid there is no row key to match, so -1 is returned and the table is not
        // touched.
        if (ques == null || ques.getQid() == null)
            return -1;
        String where = "qid=" + ques.getQid();
        return update(TABLE_NAME, where, null, ques);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
