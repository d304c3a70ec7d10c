/*
 * Keeps a local SQLite table of activity comments. Each row holds the whole CommentEx as JSON in
 * data, with cid, actid and createtime copied into their own columns so rows can be filtered and
 * sorted. Instance() hands out one shared object, onCreate builds the table, and onUpgrade keeps
 * or rebuilds it depending on the schema version. Writes go through the BaseDao insert helpers,
 * which call objectToContentValues to fill each row; reads turn data back into CommentEx objects,
 * oldest createtime first. The public access methods are synchronized on the shared instance, so
 * they never run at the same time on it.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.view.CommentEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalActCommentDao extends BaseDao{

    public static final String TABLE_NAME = "TbLocalComment";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, "+
            "cid Long, actid Long, createtime Long, data TEXT )";

    private static LocalActCommentDao instance = null;

    /**
     * Created on the first call and reused after that, so every caller shares one object and one
     * lock.
     */
    public static LocalActCommentDao Instance() {
        if (instance == null) {
            instance = new LocalActCommentDao();
        }
        return instance;
    }

    private LocalActCommentDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from version 28 on are kept; older ones are rebuilt
        if (oldVersion >= 28) {
            // Setting the version to 82 sends every kept version to the single early return below.
            // For example, 30 becomes 82 and returns, while 27 falls through to the drop and
            // recreate, which throws away all stored rows.
            oldVersion = 82;
        }
        if (oldVersion == 82) {
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            // The whole wrapper object is serialized into data; the other columns exist only for
            // where and order clauses.
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            CommentEx ce = (CommentEx)obj;
            Comment comment = ce.getComment();
            // A missing id, actid or create time is stored as 0 rather than NULL, so a comment
            // with no create time sorts first under createtime asc. Any exception, for example a
            // null comment inside the wrapper, is printed and swallowed, and values keeps whatever
            // was already put.
            if(comment.getId() != null){
                values.put("cid", comment.getId());
            }else{
                values.put("cid", 0);
            }
            if(comment.getActid() != null){
                values.put("actid", comment.getActid());
            }else{
                values.put("actid", 0);
            }
            Date createTime = comment.getCreateTime();
            if(createTime != null){
                values.put("createtime", createTime.getTime());
            }else{
                values.put("createtime", 0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public synchronized int insertComment(CommentEx c){
       return insertObj(TABLE_NAME, c);
    }

    public synchronized int insertComments(List<CommentEx> cs){
        return insertList(TABLE_NAME, cs);
    }

    /**
     * Returns null, not an empty list, when no row for the activity holds a non-null Comment, so
     * callers must check for null. The entries keep the oldest-first createtime order.
     */
    public synchronized List<Comment> queryComments(long actId){
        List<CommentEx> list = queryList(TABLE_NAME, "actid=" + actId, null,
                "createtime asc", null, CommentEx.class);
        List<Comment> ret = null;
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                CommentEx ce = list.get(i);
                if(ce != null){
                    Comment c = ce.getComment();
                    if(c != null){
                        if(ret == null){
                            ret = new ArrayList<Comment>();
                        }
                        ret.add(c);
                    }
                }
            }
        }
        return ret;
    }

    public synchronized List<CommentEx> queryCommentExs(long actId){
        List<CommentEx> list = queryList(TABLE_NAME, "actid=" + actId, null,
                "createtime asc", null, CommentEx.class);
        return list;
    }

    public synchronized List<CommentEx> queryAllComments(){
        List<CommentEx> list = queryList(TABLE_NAME, null, null,
                "createtime asc", null, CommentEx.class);
        return list;
    }

    public synchronized int deleteComment(long actId, long cId){
        // Removes only the row that matches both ids; the one-argument overload below clears every
        // comment of the activity.
        return delete(TABLE_NAME, "actid=" + actId + " AND cid=" + cId, null);
    }

    public synchronized int deleteComment(long actId){
        return delete(TABLE_NAME, "actid=" + actId, null);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    /**
     * Unwraps rows the same way as queryComments, but over all activities; it is still ordered by
     * createtime and still returns null when nothing is found.
     */
    public synchronized List<Comment> queryList(){
        List<CommentEx> list = queryList(TABLE_NAME, null, null,
                "createtime asc", null, CommentEx.class);
        List<Comment> ret = null;
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                CommentEx ce = list.get(i);
                if(ce != null){
                    Comment c = ce.getComment();
                    if(c != null){
                        if(ret == null){
                            ret = new ArrayList<Comment>();
                        }
                        ret.add(c);
                    }
                }
            }
        }
        return ret;
    }

}
