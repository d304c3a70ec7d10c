/*
 * Caches EventPost objects in SQLite. Each row holds the post's full Gson JSON in data, plus
 * copies of its tid, pid, status, uid, times and local flag as columns for filtering. The scope
 * column comes from the caller, not the post: insert and update methods store the caller's int in
 * the scope field before calling the base insert or update, and objectToContentValues writes that
 * field into the row. Queries rebuild the scope value with EventMgr.createPostKey(eventType, tid).
 * Posts that EventMgr.isLocal accepts use their row id as pid, so lookups for them match on id
 * instead of pid.
 */
package com.dw.btime.event.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.event.mgr.EventMgr;

import java.util.ArrayList;
import java.util.List;

public class EventPostDao extends BaseDao {
    public static final String TABLE_NAME = "TbEventPost";

    /**
     * data carries the whole post. The other columns exist only for where clauses: local>0 selects
     * local posts and local<=0 selects cloud posts.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, tid LONG, pid LONG, status INTEGER, uid LONG, scope INTEGER, createTime LONG, updateTime LONG, local INTEGER, data TEXT )";

    /**
     * Written by insertPosts, insertPost and updatePost just before the base call, and read back
     * by objectToContentValues, so a row's scope is whatever type was passed last.
     */
    private int scope;

    /**
     * Creates the single shared instance on the first call. The constructor is private, so all
     * access goes through here.
     */
    public static EventPostDao Instance() {
        if (sInstance == null) {
            sInstance = new EventPostDao();
        }
        return sInstance;
    }

    private static EventPostDao sInstance;

    private EventPostDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops the table and creates it again, so every cached post is lost. An
     * unchanged version leaves the table alone.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) return;
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            // If any later step throws, the values keep the columns put so far and the exception
            // is only printed.
            String vals = GsonUtil.createGson().toJson(object);
            values.put("data", vals);
            EventPost eventPost = (EventPost) object;
            // Missing boxed fields are stored as 0, so the columns are never null. For example, a
            // post without a tid gets tid=0 and is matched only by queries for tid 0.
            if (eventPost.getTid() != null) {
                values.put("tid", eventPost.getTid());
            } else
                values.put("tid", 0);
            values.put("scope", scope);

            if (eventPost.getPid() != null) {
                values.put("pid", eventPost.getPid());
            } else
                values.put("pid", 0);

            if (eventPost.getStatus() != null) {
                values.put("status", eventPost.getStatus());
            } else
                values.put("status", 0);

            if (eventPost.getUid() != null) {
                values.put("uid", eventPost.getUid());
            } else
                values.put("uid", 0);

            // Dates are stored as epoch milliseconds, or 0 when absent. queryLocalPostList sorts
            // on this column.
            if (eventPost.getCreateTime() != null) {
                values.put("createTime", eventPost.getCreateTime().getTime());
            } else
                values.put("createTime", 0);

            if (eventPost.getUpdateTime() != null) {
                values.put("updateTime", eventPost.getUpdateTime().getTime());
            } else
                values.put("updateTime", 0);
            Integer local = eventPost.getLocal();
            if (local == null) {
                local = 0;
            }
            values.put("local", local);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterInsertObj(Object object, long pid) {
        EventPost eventPost = (EventPost) object;
        // For a local post, the long passed in becomes its pid, so updatePost and deleteAt can
        // later find the row through its id column.
        if (EventMgr.isLocal(eventPost)) {
            eventPost.setPid(pid);
        }
    }

    @Override
    public void afterDataFromCursor(Cursor cursor, Object object) {
        EventPost eventPost = (EventPost) object;
        if (EventMgr.isLocal(eventPost)) {
            // Local posts get their pid replaced by the row's id, read as an int and widened.
            // Cloud posts keep the pid from their JSON.
            eventPost.setPid((long) cursor.getInt(cursor.getColumnIndex("id")));
        }
    }

    /**
     * Every post in the list is stored under the same scope.
     */
    public synchronized int insertPosts(int type, List<EventPost> posts) {
        scope = type;
        return insertList(TABLE_NAME, posts);
    }

    public synchronized int insertPost(int type, EventPost post) {
        scope = type;
        return insertObj(TABLE_NAME, post);
    }

    /**
     * local<=0 leaves out local posts, so only server posts for this topic and key come back.
     */
    public synchronized List<EventPost> queryCloudPosts(long tid, String eventType) {
        String where = "scope=" + EventMgr.createPostKey(eventType, tid) + " AND tid=" + tid +
                " AND local<=0";
        return queryList(TABLE_NAME, where, null, null, null, EventPost.class);
    }

    public synchronized List<EventPost> queryPosts(long tid, String eventType) {
        String where = "scope=" + EventMgr.createPostKey(eventType, tid) + " AND tid=" + tid;
        return queryList(TABLE_NAME, where, null, null, null, EventPost.class);
    }

    /**
     * Returns a single post matching topic, key and server pid.
     */
    public synchronized EventPost queryPost(long pid, long tid, String eventType) {
        String where = "tid=" + tid + " AND scope=" + EventMgr.createPostKey(eventType, tid) +
                " AND pid=" + pid;
        return query(TABLE_NAME, where, null, null, EventPost.class);
    }

    /**
     * A tid of 0 or less drops the topic filter and returns local posts of every topic, newest
     * createTime first.
     */
    public synchronized ArrayList<EventPost> queryLocalPostList(long tid) {
        String where = "local>0";
        if (tid > 0) {
            where += " AND tid=" + tid;
        }
        return queryList(TABLE_NAME, where, null, "createTime desc", null, EventPost.class);
    }

    /**
     * Counts the matching rows with the cursor. Returns 0 when there is no database or the query
     * throws, and the cursor is closed either way.
     */
    public synchronized int getLocalPostCount() {
        SQLiteDatabase db = getDB();
        if (null == db) {
            return 0;
        }
        int count = 0;
        String sql = "local>?";
        String[] selectionArgs = new String[]{"0"};
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, sql, selectionArgs, null, null, null);
            if (null != cursor) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * For example, a local post with pid 12 builds "id = 12 AND scope=3" for type 3. A cloud post
     * matches on pid instead. The row's scope is rewritten to type as well.
     */
    public synchronized int updatePost(int type, EventPost post) {
        scope = type;
        String where;
        if (EventMgr.isLocal(post)) {
            where = "id = " + post.getPid() + " AND scope=" + scope;
        } else {
            where = "pid= " + post.getPid() + " AND scope=" + scope;
        }
        return update(TABLE_NAME, where, null, post);
    }

    /**
     * Matches on pid alone, in every scope and topic.
     */
    public synchronized int deletePost(final long pid) {
        String where = "pid=" + pid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int deletePostByScope(String eventType, final long tid) {
        // Removes only cloud rows for this key, so local posts survive when cloud posts are
        // replaced.
        String where = "scope=" + EventMgr.createPostKey(eventType, tid) + " AND local<=0";
        return delete(TABLE_NAME, where, null);
    }

    /**
     * A null post is ignored. Local posts match on id and cloud posts on pid, with no scope limit.
     */
    public synchronized void deleteAt(EventPost post) {
        if (post == null) return;
        String where;
        if (EventMgr.isLocal(post)) {
            where = "id=" + post.getPid();
        } else {
            where = "pid=" + post.getPid();
        }
        delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
