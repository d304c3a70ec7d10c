/*
 * Keeps the user's frequent contacts in the SQLite table TbIMUsualContactV1, with one JSON data
 * column plus uid for lookup and updateTime for ordering. Each contact is found, updated or
 * deleted by its uid. Lists come back most recently updated first. Unlike the message table, rows
 * carry no owner column, so every query covers all stored contacts.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.im.structv1.IMUsualContactV1;

import java.util.List;

public class IMUsualContactV1Dao extends BaseDaoEx{
    private static IMUsualContactV1Dao sInstance;

    private static final String _id = "id";
    private static final String _uid = "uid";
    private static final String _updateTime = "updateTime";
    private static final String _data = "data";

    private IMUsualContactV1Dao() {
    }

    public static IMUsualContactV1Dao Instance() {
        if (sInstance == null) {
            sInstance = new IMUsualContactV1Dao();
        }
        return sInstance;
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("(");
        sb.append(_id + " INTEGER primary key autoincrement, ");
        sb.append(_uid + " LONG, ");
        sb.append(_updateTime + " LONG, ");
        sb.append(_data + " TEXT");
        sb.append(")");

        createTable(db, "TbIMUsualContactV1", sb.toString());
    }

    /**
     * A table from a version below 3 is dropped and rebuilt empty; any version from 3 on keeps its
     * rows unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions from 3 on are treated as the current schema version 7
        if (oldVersion >= 3) {
            oldVersion = 7;
        }
        if (oldVersion != 7) {
            dropTable(db, "TbIMUsualContactV1");
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String json = GsonUtil.createGson().toJson(obj);
            cv.put(_data, json);
            // A non-contact obj makes the cast throw, leaving only data set.
            IMUsualContactV1 contact = (IMUsualContactV1) obj;
            long uid = 0;
            // The current time is used only for a null contact; otherwise the contact's own
            // updateTime is stored even when it is 0.
            long updateTime = System.currentTimeMillis();
            if(contact != null) {
                uid = contact.uid;
                updateTime = contact.updateTime;
            }
            cv.put(_uid, uid);
            cv.put(_updateTime, updateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized long insert(IMUsualContactV1 contact) {
        return insertObj("TbIMUsualContactV1", contact);
    }

    public synchronized int insertList(List<IMUsualContactV1> list) {
        return insertList("TbIMUsualContactV1", list);
    }

    public synchronized void deleteAll() {
        deleteAll("TbIMUsualContactV1");
    }

    public synchronized int delete(long uid) {
        return delete("TbIMUsualContactV1", _uid + " = " + uid, null);
    }

    public synchronized int update(IMUsualContactV1 contact) {
        // Writes the contact over every row whose uid matches, not over a single row id.
        return update("TbIMUsualContactV1", _uid + " = " + contact.uid, null, contact);
    }

    public synchronized IMUsualContactV1 query(long uid) {
        return query("TbIMUsualContactV1", _uid + " = " + uid, null, null, IMUsualContactV1.class);
    }

    public synchronized List<IMUsualContactV1> queryList(int count) {
        // Passes count as the LIMIT, so for example 5 returns the five most recently updated
        // contacts.
        return queryList("TbIMUsualContactV1", null, null, _updateTime + " DESC ", String.valueOf(count), IMUsualContactV1.class);
    }

    public synchronized List<IMUsualContactV1> queryList() {
        return queryList("TbIMUsualContactV1", null, null, _updateTime + " DESC ", null, IMUsualContactV1.class);
    }
}
