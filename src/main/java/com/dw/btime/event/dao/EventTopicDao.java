/*
 * Caches EventTopic objects in SQLite as Gson JSON, with tid, action, status, type and a scope
 * value copied into columns. Callers pass an event type string, which the insert and update
 * methods keep in the scope field for objectToContentValues to convert. The keepScope flag lets
 * updateAllTopic rewrite a topic's data in every scope without touching the scope column.
 */
package com.dw.btime.event.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.event.mgr.EventMgr;

import java.util.List;

public class EventTopicDao extends BaseDao {
    public static final String TABLE_NAME = "TbEventTopic";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, tid LONG, action INTEGER, status INTEGER, type INTEGER, scope INTEGER, data TEXT )";
    /**
     * Holds the event type set by the insert methods and updateTopic. objectToContentValues converts it with
     * getScopeValue, and each query converts its eventType the same way so the values match.
     */
    private String scope;
    /**
     * True only while updateAllTopic runs. It is reset in a finally block, so an exception there
     * cannot stop later writes from setting scope.
     */
    private boolean keepScope;

    public static EventTopicDao Instance() {
        if (sInstance == null) {
            sInstance = new EventTopicDao();
        }
        return sInstance;
    }

    private static EventTopicDao sInstance;

    private EventTopicDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops and recreates the table, discarding cached topics.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) return;
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            String vals = GsonUtil.createGson().toJson(object);
            values.put("data", vals);
            EventTopic eventTopic = (EventTopic) object;
            // Null boxed fields become 0, so the columns are never null.
            if (eventTopic.getTid() != null) {
                values.put("tid", eventTopic.getTid());
            } else
                values.put("tid", 0);
            if (eventTopic.getAction() != null) {
                values.put("action", eventTopic.getAction());
            } else
                values.put("action", 0);
            if (eventTopic.getStatus() != null) {
                values.put("status", eventTopic.getStatus());
            } else
                values.put("status", 0);
            if (eventTopic.getType() != null) {
                values.put("type", eventTopic.getType());
            } else
                values.put("type", 0);
            // With keepScope set, the scope column is left out of the values.
            if (!keepScope) values.put("scope", EventMgr.getScopeValue(scope));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All topics in the list get the same scope.
     */
    public synchronized int insertTopics(String type, List<EventTopic> topics) {
        this.scope = type;
        return insertList(TABLE_NAME, topics);
    }

    public synchronized List<EventTopic> queryTopics(String eventType) {
        String where = "scope=" + EventMgr.getScopeValue(eventType);
        return queryList(TABLE_NAME, where, null, null, null, EventTopic.class);
    }

    public synchronized EventTopic queryTopic(long tid, String eventType) {
        // Returns a single topic for this tid within one event type.
        String where = "tid=" + tid + " AND scope=" + EventMgr.getScopeValue(eventType);
        return query(TABLE_NAME, where, null, null, EventTopic.class);
    }

    /**
     * The scope field is set to the same type used in the where clause, so the updated row keeps
     * its scope value.
     */
    public synchronized int updateTopic(String eventType, EventTopic topic) {
        String where = "tid=" + topic.getTid() + " AND scope=" + EventMgr.getScopeValue(eventType);
        this.scope = eventType;
        return update(TABLE_NAME, where, null, topic);
    }

    /**
     * Matches the tid in every scope. keepScope stops the scope column from being overwritten with
     * whatever type was stored last.
     */
    public synchronized int updateAllTopic(EventTopic topic) {
        String where = "tid=" + topic.getTid();
        keepScope = true;
        try {
            return update(TABLE_NAME, where, null, topic);
        } finally {
            keepScope = false;
        }
    }

    /**
     * Deletes the topic from every scope.
     */
    public synchronized int deleteTopic(final long tid) {
        String where = "tid=" + tid;
        return delete(TABLE_NAME, where, null);
    }

    /**
     * The same scope handling as insertTopics, for a single topic.
     */
    public synchronized int insertTopic(EventTopic topic, String eventType) {
        this.scope = eventType;
        return insertObj(TABLE_NAME, topic);
    }

    /**
     * Removes every topic stored under this event type's scope value.
     */
    public synchronized int deleteTopicByScope(String eventType) {
        String where = "scope=" + EventMgr.getScopeValue(eventType);
        return delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
