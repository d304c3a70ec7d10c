/*
 * Caches class activity comments, each wrapped in a LitCommentEx, in TbLitActCommentEx.
 * objectToContentValues stores the wrapper as Gson JSON and copies the comment's id, activity id
 * and creation time into cid, actid and createtime, so reads can filter by activity and sort by
 * time. queryComments unwraps the rows into plain Comment objects, while queryCommentExs and
 * queryAllComments return the wrappers. Deletes work either per activity or per activity and
 * comment. Every public method is synchronized on the shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.litclass.ex.LitCommentEx;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LitActCommentExDao extends BaseDao {
    private static LitActCommentExDao instance;

    public static LitActCommentExDao Instance() {
        if (instance == null) {
            instance = new LitActCommentExDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "TbLitActCommentEx";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid Long, actid Long, createtime Long, data TEXT )";

    private LitActCommentExDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        createTable(DB, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // Here the cut-off is 55: stored versions from 55 up map to 82 and keep the table, so 55
        // itself survives while 54 drops and rebuilds it.
        if (oldVersion >= 55)
            oldVersion = 82;
        switch (oldVersion) {
            case 82: {
                break;
            }
            default: {
                dropTable(DB, TABLE_NAME);
                onCreate(DB);
                break;
            }
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues ret) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            // data is put before the cast and the comment lookup, so if the object is not a
            // LitCommentEx or has no comment, the catch leaves ret holding data alone with no key
            // columns.
            ret.put("data", json);

            LitCommentEx commentEx = (LitCommentEx) object;
            Comment comment = commentEx.getComment();
            if (comment.getId() != null) {
                ret.put("cid", comment.getId());
            } else {
                ret.put("cid", 0);
            }

            if (comment.getActid() != null) {
                ret.put("actid", comment.getActid());
            } else {
                ret.put("actid", 0);
            }

            // Creation time is kept as epoch milliseconds, with 0 for a missing date, so
            // "createtime asc" sorts undated comments ahead of any dated after 1970.
            Date date = comment.getCreateTime();
            if (date == null)
                ret.put("createtime", 0);
            else
                ret.put("createtime", date.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertComment(LitCommentEx commentEx) {
        return insertObj(TABLE_NAME, commentEx);
    }

    public synchronized int insertComments(List<LitCommentEx> commentExList) {
        return insertList(TABLE_NAME, commentExList);
    }

    public synchronized List<Comment> queryComments(long actid) {
        String where = "actid=" + actid;
        List<LitCommentEx> msgs = queryList(TABLE_NAME, where, null, "createtime asc", null, LitCommentEx.class);
        // The list is created only when a usable row is found, so an activity with no rows, or
        // only rows whose wrapper or comment is null, returns null rather than an empty list.
        List<Comment> dataList = null;
        if (msgs != null) {
            for (int i = 0; i < msgs.size(); i++) {
                LitCommentEx msg = msgs.get(i);
                if (msg != null && msg.getComment() != null) {
                    if (dataList == null) {
                        dataList = new ArrayList<Comment>();
                    }
                    dataList.add(msg.getComment());
                }
            }
        }
        return dataList;
    }

    public synchronized List<LitCommentEx> queryCommentExs(long actid) {
        String where = "actid=" + actid;
        return queryList(TABLE_NAME, where, null, "createtime asc", null, LitCommentEx.class);
    }

    public synchronized List<LitCommentEx> queryAllComments() {
        return queryList(TABLE_NAME, null, null, "createtime asc", null, LitCommentEx.class);
    }

    public synchronized int deleteComment(long actid, long cid) {
        String where = "actid=" + actid;
        where += " AND cid=" + cid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int deleteComment(long actid) {
        String where = "actid=" + actid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
