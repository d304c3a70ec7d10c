/*
 * Caches community posts in a local SQLite table as JSON, with the server id in pid and a local
 * flag column. A post that CommunityMgr.isLocal marks as local is identified by the table's
 * autoincrement row id, and one that it does not mark is identified by pid. After a local post is
 * inserted or read back, its id is replaced by the row id, so update and deletePost can build
 * their WHERE clause on id for local posts and on pid for the rest. The public table methods
 * synchronize on the single instance.
 */
package com.dw.btime.community.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.community.Post;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CommunityPostDao extends BaseDao {

    public static final String TABLE_NAME = "TbCommunityPost";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
            + "pid LONG, local INTEGER, data TEXT )";

    private static CommunityPostDao instance = null;

    public static CommunityPostDao Instance() {
        if (instance == null) {
            instance = new CommunityPostDao();
        }
        return instance;
    }

    private CommunityPostDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        // Writes data first, then pid and local, with a null id or null local stored as 0; the
        // queries below treat only local>0 as a local row, so a null local makes the row
        // non-local. A cast failure happens after data is put, so cv then holds only data.
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            cv.put("data", json);
            Post post = (Post) obj;
            if (post.getId() != null) {
                cv.put("pid", post.getId());
            } else {
                cv.put("pid", 0);
            }

            if (post.getLocal() != null) {
                cv.put("local", post.getLocal());
            } else {
                cv.put("local", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterInsertObj(Object obj, long rowId) {
        Post post = (Post) obj;
        if (CommunityMgr.isLocal(post)) {
            post.setId(rowId);
        }
    }

    @Override
    public void afterDataFromCursor(Cursor cursor, Object data) {
        Post post = (Post) data;
        if (CommunityMgr.isLocal(post)) {
            // For a local post read from the table, the id taken from the stored JSON is
            // overwritten with the row's own id column, matching what afterInsertObj set.
            post.setId((long) cursor.getInt(cursor.getColumnIndex("id")));
        }
    }

    /**
     * Counts rows with local>0 by taking the count of a full query cursor; it returns 0 when the
     * database is unavailable or the query throws, and the cursor is always closed in finally.
     */
    public synchronized int getLocalPostCount(){
        int count = 0;
        SQLiteDatabase db = getDB();
        if (db == null)
            return 0;
        Cursor cursor = null;
        try {
            String[] selectArgs = {String.valueOf(0)};
            // query()方法的第一个参数为表名
            // 第二个参数为String[]，表示要查询的列名，可以指定查询的列，所有列可将此参数置为null
            // 第三个参数为String，表示查询的WHERE条件
            // 第四个参数为String[]，表示查询的WHERE条件的参数
            // 第五个参数为String，表示分组的GROUP BY子句
            // 第六个参数为String，对分组的结果进行过滤的Having条件
            // 第七个参数为String，对查询的结果进行排序ORDER BY子句
            cursor = db.query(TABLE_NAME, null, "local>?", selectArgs,
                    null, null, null);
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

    public synchronized ArrayList<Post> queryLocalPostList(){
        // Uses the same local>0 filter as getLocalPostCount, so the list size matches that count.
        return queryList(TABLE_NAME, "local>0", null, null, null, Post.class);
    }

    public synchronized Post queryLocalPost(long taskId) {
        // taskId is a row id; the extra local>0 condition keeps a row with a non-local flag from
        // matching the same number.
        return query(TABLE_NAME, "id = " + taskId + " AND local>0",
                null, null, Post.class);
    }

    /**
     * Returns the affected row count from the base update. Example: a local post with id 5 gives
     * "id = 5", and a server post with id 12345 gives "pid= 12345".
     */
    public synchronized int update(Post post) {
        int result = 0;
        String whereClause;
        if (CommunityMgr.isLocal(post))
            whereClause = "id = " + post.getId();
        else
            whereClause = "pid= " + post.getId();
        result = update(TABLE_NAME, whereClause, null, post);

        return result;
    }


    public synchronized int insert(Post post) {
        return insertObj(TABLE_NAME, post);
    }

    public synchronized void deletePost(Post post) {
        // A null post is ignored; otherwise the same id/pid choice as update picks the rows to
        // delete.
        if (post == null) return;
        String whereClause;
        if (CommunityMgr.isLocal(post))
            whereClause = "id = " + post.getId();
        else
            whereClause = "pid=" + post.getId();
        delete(TABLE_NAME, whereClause, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
