/*
 * Stores PtInteractionTaskComment objects in the SQLite table TbParentComment. Each row holds the
 * whole comment as JSON in data, plus cid and local columns that queries filter on. Comments for
 * which IdeaUtils.isLocal holds take their autoincrement row id as their id after insert and after
 * every read. Other comments are found through the cid column instead. Instance() creates the
 * single instance lazily without locking, while the data methods are synchronized on that
 * instance.
 */
package com.dw.btime.parent.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.parent.utils.IdeaUtils;

import java.util.ArrayList;

public class ParentCommentDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentComment";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, local INTEGER, data TEXT )";
    private static ParentCommentDao instance;

    public static ParentCommentDao Instance() {
        if (instance == null) {
            instance = new ParentCommentDao();
        }
        return instance;
    }

    private ParentCommentDao(){
        super();
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, discarding every stored comment, and recreates it
        // empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object value, ContentValues values) {
        try {
            // The JSON in data holds the whole comment. A null id or local is stored as 0 in its
            // column.
            values.put("data", GsonUtil.createGson().toJson(value));
            PtInteractionTaskComment comment = (PtInteractionTaskComment) value;
            if(comment.getId() != null) {
                values.put("cid", comment.getId());
            }else{
                values.put("cid", 0);
            }
            if(comment.getLocal() != null) {
                values.put("local", comment.getLocal());
            }else{
                values.put("local", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterInsertObj(Object value, long id) {
        PtInteractionTaskComment comment = (PtInteractionTaskComment) value;
        // The generated row id becomes the comment's id, so later update and delete calls built on
        // "id = ..." find this row.
        if (IdeaUtils.isLocal(comment)) {
            comment.setId(id);
        }
    }

    @Override
    public void afterDataFromCursor(Cursor cursor, Object value) {
        PtInteractionTaskComment comment = (PtInteractionTaskComment) value;
        if (IdeaUtils.isLocal(comment)) {
            // The row id is read back into local comments, because the JSON may carry a different
            // id.
            comment.setId((long) cursor.getInt(cursor.getColumnIndex("id")));
        }
    }

    public synchronized int getLocalCommentCount() {
        int count = 0;
        SQLiteDatabase db = getDB();
        if (db == null) {
            return count;
        }
        Cursor cursor = null;
        // Counts rows whose local column is greater than 0. It returns 0 when there is no database
        // or the query fails.
        String selection = "local>?";
        String[] args = {String.valueOf(0)};
        try {
            cursor = db.query(TABLE_NAME, null, selection, args, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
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

    public synchronized ArrayList<PtInteractionTaskComment> queryLocalCommentList() {
        return queryList(TABLE_NAME, "local>0", null, null, null, PtInteractionTaskComment.class);
    }

    public synchronized PtInteractionTaskComment queryLocalComment(long id) {
        // Matches on the row id and requires the row to still be local.
        return query(TABLE_NAME, "id = " + id + " AND local>0" , null, null, PtInteractionTaskComment.class);
    }

    public synchronized int update(PtInteractionTaskComment comment) {
        // A local comment is matched by row id, otherwise by the server id in cid. Example: a
        // local comment with id 7 gives "id = 7", and a server comment with id 12345 gives "cid=
        // 12345".
        String str = IdeaUtils.isLocal(comment) ? "id = " + comment.getId() : "cid= " + comment.getId();
        return update(TABLE_NAME, str, null, comment);
    }

    public synchronized int insert(PtInteractionTaskComment comment) {
        return insertObj(TABLE_NAME, comment);
    }

    public synchronized void deleteComment(PtInteractionTaskComment comment) {
        if (comment == null) return;
        // Uses the same key choice as update. A null comment is ignored.
        String str = IdeaUtils.isLocal(comment) ? "id = " + comment.getId() : "cid=" + comment.getId();
        delete(TABLE_NAME, str, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
