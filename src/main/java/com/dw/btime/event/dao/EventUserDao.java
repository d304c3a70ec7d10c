/*
 * Caches UserData lists per event type in SQLite. Each row holds the user's JSON, its uid, and a
 * scope value built by EventMgr.createPostKey with a tid of 0. Writes keep the type in the scope
 * field for objectToContentValues to convert, and queries and deletes build the key the same way
 * so the values match.
 */
package com.dw.btime.event.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.uc.dto.UserData;

import java.util.List;

public class EventUserDao extends BaseDao {

    public static final String TABLE_NAME = "TbEventUser";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid LONG, scope INTEGER, data TEXT )";

    /**
     * Event type set by insertList just before the base insert and converted in
     * objectToContentValues.
     */
    private String scope;

    public static EventUserDao Instance() {
        if (null == sInstance) {
            sInstance = new EventUserDao();
        }
        return sInstance;
    }

    private static EventUserDao sInstance;

    private EventUserDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops and recreates the table, discarding cached users.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) return;
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    public synchronized int insertList(List<UserData> objects, String eventType) {
        scope = eventType;
        return insertList(TABLE_NAME, objects);
    }

    /**
     * The scope key uses tid 0, matching what objectToContentValues writes. sort is passed to
     * queryList unchanged.
     */
    public synchronized List<UserData> queryUserList(String eventType, String sort) {
        String where = "scope=" + EventMgr.createPostKey(eventType, 0L);
        return queryList(TABLE_NAME, where, null, null, sort, UserData.class);
    }

    /**
     * Returns users of every scope, with no filter.
     */
    public synchronized List<UserData> queryAllUserList() {
        return queryList(TABLE_NAME, null, null, null, null, UserData.class);
    }

    /**
     * Removes only the users stored under this type's key.
     */
    public synchronized void deteleAllByScope(String type) {
        String where = "scope=" + EventMgr.createPostKey(type, 0L);
        delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            String vals = GsonUtil.createGson().toJson(object);
            values.put("data", vals);
            UserData userData = (UserData) object;
            // A missing uid is stored as 0.
            if (userData.getUID() != null) {
                values.put("uid", userData.getUID().longValue());
            } else
                values.put("uid", 0);
            // If anything here throws, the exception is dropped and the values may hold only some
            // columns.
            values.put("scope", EventMgr.createPostKey(scope, 0L));
        } catch (Exception e) {
        }
    }
}
