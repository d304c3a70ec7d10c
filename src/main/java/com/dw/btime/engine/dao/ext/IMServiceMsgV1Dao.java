/*
 * Keeps service IM messages in the SQLite table TbIMServiceMsgV1, with every row tagged by the
 * logged-in user's uid in the owner column and every query filtered on it, except deleteAll. Each
 * message is stored whole as JSON in data, and a few fields (msgId, dates, uids, status flags) are
 * copied into columns so they can be filtered and sorted on. Rows are read back through the base
 * class's query helpers as IMServiceMessageV1 objects. Paging and ordering rely on the
 * autoincrement id: queryId turns a msgId into a row id, and the list queries then fetch rows
 * older or newer than that id.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMServiceMessageV1;

import java.util.ArrayList;
import java.util.List;

public class IMServiceMsgV1Dao extends BaseDaoEx {
    /**
     * Created on the first call to Instance() and shared by all callers afterwards.
     */
    private static IMServiceMsgV1Dao instance;

    private IMServiceMsgV1Dao() {

    }

    public static IMServiceMsgV1Dao Instance() {
        if (instance == null) {
            instance = new IMServiceMsgV1Dao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The autoincrement id records insertion order, and every ORDER BY id in this class relies
        // on it as the message timeline.
        createTable(sqLiteDatabase, "TbIMServiceMsgV1", "(id INTEGER primary key autoincrement, " +
                "owner LONG, fromUid LONG, toUid LONG, msgId LONG, createDate LONG, local INTEGER, localId INTEGER, " +
                "timeStatus INTEGER, needUpdate INTEGER, " +
                "data TEXT)");

        // msgId is indexed because most lookups, updates and deletes filter on it.
        createIndex(sqLiteDatabase, "TbIMServiceMsgV1", "idx_msgId", getIndexColumns());
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any stored version of 3 or above counts as current (7), so the table is kept. Anything
        // older is dropped and rebuilt, losing its rows. For example, oldVersion 2 rebuilds the
        // table, while oldVersion 4 keeps it.
        int version = oldVersion;
        if (version >= 3) {
            version = 7;
        }

        if (version != 7) {
            dropTable(sqLiteDatabase, "TbIMServiceMsgV1");
            onCreate(sqLiteDatabase);
        }

        // Tables kept from versions 3 to 5 lack needUpdate, so it is added with default 0. A
        // rebuilt table already has it from onCreate.
        if (oldVersion >= 3 && oldVersion <= 5) {
            addColumn(sqLiteDatabase, "TbIMServiceMsgV1", "needUpdate", "INTEGER  NOT NULL DEFAULT 0");
        }

        // Runs on every upgrade so that a table kept from an older version also has the msgId
        // index.
        createIndex(sqLiteDatabase, "TbIMServiceMsgV1", "idx_msgId", getIndexColumns());

    }

    private String[] getIndexColumns() {
        return new String[]{"msgId"};
    }


    @Override
    public void objectToContentValues(Object o, ContentValues contentValues) {
        try {
            // data is filled before the cast, so if o is not an IMServiceMessageV1 the
            // ClassCastException is caught below and only data is set.
            contentValues.put("data", GsonUtil.createGson().toJson(o));
            IMServiceMessageV1 msg = (IMServiceMessageV1) o;
            if (msg == null) {
                return;
            }
            contentValues.put("msgId", msg.getMsgId());
            contentValues.put("createDate", msg.getCreateDate());
            contentValues.put("fromUid", msg.getFromUid());
            contentValues.put("toUid", msg.getToUid());
            contentValues.put("local", msg.getLocal());
            contentValues.put("needUpdate", msg.getUpdateState());
            contentValues.put("timeStatus", msg.getTimeStatus());
            // When getSendStatus() is 2 the row stores localId 0 instead of the message's local
            // id. Later update() calls that match on localId then no longer reach this row.
            if (msg.getSendStatus() == 2) {
                contentValues.put("localId", 0);
            } else {
                contentValues.put("localId", msg.getLocalId());
            }
            // owner is read at write time, so a row belongs to whichever user is logged in when it
            // is saved.
            contentValues.put("owner", BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<IMServiceMessageV1> queryListNeedUpgrade() {
        // Returns the current user's rows whose needUpdate column is 2, newest first.
        String where = "SELECT * FROM TbIMServiceMsgV1 WHERE owner=" + BTEngine.singleton().getUserMgr().getUID() + " AND needUpdate = 2 ORDER BY id DESC";
        return super.queryList(where, null, IMServiceMessageV1.class);
    }

    public synchronized long insert(IMServiceMessageV1 msg) {
        return insertObj("TbIMServiceMsgV1", msg);
    }

    public synchronized int insertList(List<IMServiceMessageV1> msgs) {
        return insertList("TbIMServiceMsgV1", msgs);
    }

    //删除指定的msg
    public synchronized int delete(long msgID) {
        // Removes every row of the current user that has this msgId, however many share it.
        return delete("TbIMServiceMsgV1", "msgId = " + msgID + " AND owner=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    /**
     * Unlike deleteAllMsg, this clears the rows of every owner, not just the current user.
     */
    public synchronized int deleteAll() {
        return deleteAll("TbIMServiceMsgV1");
    }

    //删除所有的msg用于清空
    public synchronized int deleteAllMsg() {
        return delete("TbIMServiceMsgV1", "owner=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int update(IMServiceMessageV1 msg) {
        if (msg == null) return 0;
        String where = "";
        // Picks the key to match on. Type 3 with send 1, or any message with local > 0, matches by
        // msgId; all other messages match by localId. For example, local 0 and type 1 gives
        // "localId = <localId> AND owner = <uid>".
        if (msg.getType() == 3 && msg.getSend() == 1) {
            where = "msgId = " + msg.getMsgId();
        } else if (isLocal(msg)) {
            where = "msgId = " + msg.getMsgId();
        } else {
            where = "localId = " + msg.getLocalId();
        }

        where = where + " AND owner = " + BTEngine.singleton().getUserMgr().getUID();
        return update("TbIMServiceMsgV1", where, null, msg);
    }

    public synchronized int updateByMsgId(IMServiceMessageV1 msg) {
        if (msg == null) return 0;
        return update("TbIMServiceMsgV1", "msgId = " + msg.getMsgId() + " AND owner = " + BTEngine.singleton().getUserMgr().getUID(), null, msg);
    }

    /**
     * Matches the row stored under oldMsgId and overwrites it with msg's values, so its msgId
     * column becomes msg.getMsgId().
     */
    public synchronized int updateByMsgId(IMServiceMessageV1 msg, long oldMsgId) {
        if (msg == null) return 0;
        return update("TbIMServiceMsgV1", "msgId = " + oldMsgId + " AND owner = " + BTEngine.singleton().getUserMgr().getUID(), null, msg);
    }

    /**
     * If id > 0 it is a msgId, turned into a row id by queryId, and up to limit rows older than
     * that row come back newest first; queryOffset is ignored in this case. If id <= 0, plain
     * offset paging is used, e.g. offset 20 and limit 20 gives the 21st to 40th newest rows. An
     * unknown msgId becomes row id 0, and "id < 0" returns nothing.
     */
    public synchronized ArrayList<IMServiceMessageV1> queryList(int queryOffset, int limit, long id) {

        String where;
        if (id > 0) {
            id = queryId(id);
            where = "SELECT * FROM TbIMServiceMsgV1 WHERE id < " + id + " AND owner = " + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY id DESC LIMIT " + limit;
        } else {
            where = "SELECT * FROM TbIMServiceMsgV1 WHERE owner=" + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY id DESC LIMIT " + queryOffset + " , " + limit;
        }


        return super.queryList(where, null, IMServiceMessageV1.class);
    }


    /**
     * 根据指定的id 查询大于这个id的列表后续的队列
     */
    public synchronized ArrayList<IMServiceMessageV1> queryListByIdAsc(long id, int limit) {
        // Returns the rows newer than the given message, oldest first. An unknown msgId becomes
        // row id 0, so the query returns the user's first limit rows.
        String where = "SELECT * FROM TbIMServiceMsgV1 WHERE id > " + queryId(id) + " AND owner = " + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY id ASC LIMIT " + limit;
        return super.queryList(where, null, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 query(long msgID) {
        return query("TbIMServiceMsgV1", "msgId = " + msgID + " AND owner=" + BTEngine.singleton().getUserMgr().getUID(), null, null, IMServiceMessageV1.class);
    }

    //查询已经保存过的最新的这条消息
    public synchronized IMServiceMessageV1 queryDoneMsg(long msgID) {
        // local = 10 marks the saved state sought here, and the ORDER BY inside the where string
        // puts the newest matching row first.
        return query("TbIMServiceMsgV1", "msgId = " + msgID + " AND " + "local" + "=" + 10 + " AND owner=" + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY id DESC",
                null, null, IMServiceMessageV1.class);

    }


    public synchronized IMServiceMessageV1 queryLastReceived() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // A received message is one whose toUid is the current user's own uid, so this is the
        // newest row sent to them.
        String where = "SELECT * FROM TbIMServiceMsgV1 WHERE toUid = " + uid + " AND owner=" + uid + " ORDER BY id DESC LIMIT 1";
        return super.query(where, IMServiceMessageV1.class);

    }

    //查询最后一个被设置时间的消息
    public synchronized IMServiceMessageV1 queryLastWithTime() {
        String where = "SELECT * FROM TbIMServiceMsgV1 WHERE owner=" + BTEngine.singleton().getUserMgr().getUID() + " AND timeStatus=1 ORDER BY id DESC LIMIT 1";
        return super.query(where, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryLast() {
        String where = "SELECT * FROM TbIMServiceMsgV1 WHERE owner=" + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY id DESC LIMIT 1";
        return super.query(where, IMServiceMessageV1.class);
    }

    public synchronized ArrayList<IMServiceMessageV1> queryList(String query) {
        // 转义单引号，避免破坏 SQL 语句
        String escaped = query != null ? query.replace("'", "''") : null;
        // The search runs over the whole JSON text, so it also matches field names, not just
        // values. A null query becomes the text "null" in the pattern.
        String where = "SELECT * FROM TbIMServiceMsgV1 WHERE owner=" + BTEngine.singleton().getUserMgr().getUID() + " AND data LIKE '%" + escaped + "%' ORDER BY id DESC";
        return super.queryList(where, null, IMServiceMessageV1.class);
    }

    /**
     * Counts rows by loading all of the user's rows into a cursor and reading its row count. It
     * returns 0 if the query fails or yields no cursor.
     */
    public synchronized int getCount() {
        int count = 0;
        Cursor cursor = null;
        String where = "owner=" + BTEngine.singleton().getUserMgr().getUID();
        SQLiteDatabase db = getDB();
        try {
            cursor = db.query("TbIMServiceMsgV1", null, where, null, null, null, null);
            if (cursor == null) return 0;
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return count;
    }

    /**
     * @return id if msg id is not in the db, will return 0
     */
    public synchronized int queryId(long msgID) {
        String where = "msgId=" + msgID + " AND owner=" + BTEngine.singleton().getUserMgr().getUID();
        int id = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getDB();
        try {
            // There is no ORDER BY, so if several rows share this msgId the id returned is
            // whichever row SQLite yields first.
            cursor = db.query("TbIMServiceMsgV1", new String[]{"id"}, where, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return id;
    }

    public synchronized ArrayList<IMServiceMessageV1> queryLocalList() {
        // Every row with local > 0, oldest first.
        String where = "local" + " > 0 AND owner=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList("TbIMServiceMsgV1", where, null, "id ASC", null, IMServiceMessageV1.class);
    }

    public synchronized ArrayList<IMServiceMessageV1> queryUploadingLocalList() {
        // Only rows whose local value is exactly 2, oldest first.
        String where = "local" + " = " + 2 + " AND owner=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList("TbIMServiceMsgV1", where, null, "id ASC", null, IMServiceMessageV1.class);
    }

    /**
     * Used by update() to decide whether to match on msgId rather than localId.
     */
    private boolean isLocal(IMServiceMessageV1 msg) {
        return msg.getLocal() > 0;
    }
}
