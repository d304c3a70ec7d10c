/*
 * Stores room chat messages in TbIMRoomMsgV1. Each row keeps the message JSON in data, plus copied
 * columns (roomId, msgId, sender uid, createDate, local, localId, needUpdate, timeStatus) used to
 * find, page and filter messages. A composite index on roomId and msgId backs the many lookups on
 * those two columns. Every read, both updates and all deletes except deleteAll are limited to
 * owner equal to the current user. The paging methods turn a server msgId into the table's
 * autoincrement id through queryId and then page on id, which follows insert order.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMRoomMessageV1;

import java.util.ArrayList;
import java.util.List;

public class IMRoomMsgV1Dao extends BaseDaoEx {
    private static IMRoomMsgV1Dao instance;

    public static IMRoomMsgV1Dao Instance() {
        if (instance == null) {
            instance = new IMRoomMsgV1Dao();
        }
        return instance;
    }

    private IMRoomMsgV1Dao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String sql = "(id INTEGER primary key autoincrement, "
                + "uid" + " LONG, "
                + "roomId" + " LONG, "
                + "msgId" + " LONG, "
                + "owner" + " LONG, "
                + "createDate" + " LONG, "
                + "local" + " INTEGER, "
                + "localId" + " INTEGER, "
                + "needUpdate" + " INTEGER, "
                + "timeStatus" + " INTEGER, "
                + "data" + " TEXT)";
        createTable(db, "TbIMRoomMsgV1", sql);
        createIndex(db, "TbIMRoomMsgV1", "idx_roomId_msgId", getIndexColumns());
    }

    /**
     * As in the other tables, only an oldVersion below 3 drops and recreates the table. The index
     * is requested again after every upgrade, including when the table was kept.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = 7;
        if (oldVersion < 3) {
            version = oldVersion;
        }
        if (version != 7) {
            dropTable(db, "TbIMRoomMsgV1");
            onCreate(db);
        }
        createIndex(db, "TbIMRoomMsgV1", "idx_roomId_msgId", getIndexColumns());
    }

    /**
     * The order is roomId then msgId, matching lookups that filter on roomId first and then msgId.
     */
    private String[] getIndexColumns() {
        return new String[]{"roomId", "msgId"};
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(object);
            values.put("data", data);
            IMRoomMessageV1 msg = (IMRoomMessageV1) object;
            if (msg == null) {
                return;
            }
            values.put("roomId", msg.getRoomId());
            values.put("msgId", msg.getMsgId());
            values.put("createDate", msg.getCreateDate());
            long uid = msg.getFromUid();
            values.put("uid", uid);
            values.put("local", msg.getLocal());
            // send status 2: sent successfully
            if (msg.getSendStatus() == 2) {
                // Once a message is sent, localId is cleared to 0, so update no longer matches
                // that row by localId. Unsent messages keep their local id as the key.
                values.put("localId", 0);
            } else {
                values.put("localId", msg.getLocalId());
            }
            values.put("needUpdate", msg.getUpdateState());
            values.put("timeStatus", msg.getTimeStatus());
            values.put("owner",
                    BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized long insert(IMRoomMessageV1 msg) {
        return insertObj("TbIMRoomMsgV1", msg);
    }

    public synchronized int insertList(List<IMRoomMessageV1> msgs) {
        return insertList("TbIMRoomMsgV1", msgs);
    }

    /**
     * Deletes by msgId in any room of the current user.
     */
    public synchronized int delete(long msgId) {
        return delete("TbIMRoomMsgV1",
                "msgId" + "=" + msgId + " AND "
                        + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null);
    }

    public synchronized int deleteByRoomId(long roomId) {
        return delete("TbIMRoomMsgV1",
                "roomId" + "=" + roomId + " AND "
                        + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null);
    }

    /**
     * Returns messages whose local is above 0, in insert order.
     */
    public synchronized ArrayList<IMRoomMessageV1> queryLocalList() {
        return queryList("TbIMRoomMsgV1",
                "local" + " > 0 AND " + "owner"
                        + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null, "id ASC",
                null, IMRoomMessageV1.class);
    }

    /**
     * Returns only rows with local equal to 2, a subset of what queryLocalList returns.
     */
    public synchronized ArrayList<IMRoomMessageV1> queryUploadingLocalList() {
        return queryList("TbIMRoomMsgV1",
                "local" + " = " + 2 + " AND "
                        + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null, "id ASC",
                null, IMRoomMessageV1.class);
    }

    /**
     * Picks the row key by message type. The listed types, sent type-3 messages and local messages
     * match on msgId; type 9 matches on createDate; any other message matches on localId. The room
     * and owner are always included. Example: a non-local type-1 message with localId 7 in room 5
     * builds "roomId = 5 AND localId = 7 AND owner=<uid>".
     */
    public synchronized int update(IMRoomMessageV1 msg) {
        if (msg == null) {
            return 0;
        }
        String where = "roomId" + " = " + msg.getRoomId();
        // these message types are matched by their server message id
        if (msg.getType() == 4
                || msg.getType() == 18
                || msg.getType() == 8
                || msg.getType() == 13
                || msg.getType() == 16
                || msg.getType() == 15
                || msg.getType() == 17
                || msg.getType() == 25) {
            where += " AND " + "msgId" + " = " + msg.getMsgId();
        } else if (msg.getType() == 9) {
            where += " AND " + "createDate" + " = " + msg.getCreateDate();
        } else if (msg.getType() == 3 && msg.getSend() == 1) {
            where += " AND " + "msgId" + " = " + msg.getMsgId();
        } else if (isLocal(msg)) {
            where += " AND " + "msgId" + " = " + msg.getMsgId();
        } else {
            where += " AND " + "localId" + " = " + msg.getLocalId();
        }
        where += " AND " + "owner"
                + "=" + BTEngine.singleton().getUserMgr().getUID();
        return update("TbIMRoomMsgV1", where, null, msg);
    }

    /**
     * The row is found by the msgId argument rather than msg.getMsgId(), so a row can be located
     * under a msgId the object no longer carries.
     */
    public synchronized int updateByMsgId(long msgId, IMRoomMessageV1 msg) {
        if (msg == null) {
            return 0;
        }
        String where = "roomId" + " = " + msg.getRoomId()
                + " AND " + "msgId" + " = " + msgId
                + " AND " + "owner"
                + "=" + BTEngine.singleton().getUserMgr().getUID();
        return update("TbIMRoomMsgV1", where, null, msg);
    }

    /**
     * Pages a room's messages newest first and keeps only rows whose needUpdate is 0 or 2. When
     * lastId is positive, it is a msgId: queryId maps it to its row id, only older rows (smaller
     * id) are taken up to count, and offset is ignored. If no row has that msgId, queryId gives 0
     * and "id < 0" matches nothing. Otherwise SQLite's "LIMIT offset , count" skips offset rows,
     * so offset 20 and count 20 return the 21st to 40th newest messages.
     */
    public synchronized ArrayList<IMRoomMessageV1> queryList(int offset, int count, long roomId,
                                                             long lastId) {
        String sql;
        if (lastId > 0) {
            sql = "SELECT * FROM " + "TbIMRoomMsgV1" + " WHERE " + "roomId"
                    + " = " + roomId + " AND " + "id" + " < "
                    + queryId(roomId, lastId) + " AND "
                    + "owner"
                    + "=" + BTEngine.singleton().getUserMgr().getUID()
                    + " AND " + "( " + "needUpdate"
                    + " = 0 OR " + "needUpdate"
                    + " = " + 2 + " )"
                    + " ORDER BY "
                    + "id DESC LIMIT " + count;
        } else {
            sql = "SELECT * FROM " + "TbIMRoomMsgV1" + " WHERE " + "roomId"
                    + " = " + roomId + " AND "
                    + "owner"
                    + "=" + BTEngine.singleton().getUserMgr().getUID()
                    + " AND " + "( " + "needUpdate"
                    + " = 0 OR " + "needUpdate"
                    + " = " + 2 + " )"
                    + " ORDER BY "
                    + "id DESC LIMIT " + offset + " , " + count;
        }
        return queryList(sql, null, IMRoomMessageV1.class);
    }

    /**
     * 根据条件搜索对应的记录
     *
     * @param roomId
     * @param criteria 所有条件
     * @return 返回按 id 由大到小排列的数据
     */
    public synchronized ArrayList<IMRoomMessageV1> queryList(long roomId, String criteria) {
        // Doubles single quotes so the term stays inside the SQL string literal; for example, it's
        // becomes it''s.
        String escaped = criteria != null ? criteria.replace("'", "''") : null;
        // Matching is a substring test on the whole JSON in data, so a term can also hit field
        // names or other fields, not only the message text. Only rows with needUpdate 0 are
        // searched.
        String sql = "SELECT * FROM " + "TbIMRoomMsgV1" + " WHERE " + "roomId"
                + " = " + roomId + " AND "
                + "owner"
                + "=" + BTEngine.singleton().getUserMgr().getUID()
                + " AND "
                + "needUpdate"
                + " = " + 0 + " AND " + "data" + " LIKE " + "'%" + escaped + "%'" + " ORDER BY "
                + "id" + " DESC";
        return queryList(sql, null,
                IMRoomMessageV1.class);
    }

    /**
     * Returns rows with needUpdate 1 or 2, newest first, with no limit. Rows with needUpdate 2
     * also appear in the paged lists; rows with 1 do not.
     */
    public synchronized ArrayList<IMRoomMessageV1> queryListNeedUpdateOrUpgrade(long roomId) {
        String sql = "SELECT * FROM " + "TbIMRoomMsgV1" + " WHERE " + "roomId"
                + " = " + roomId + " AND "
                + "owner"
                + "=" + BTEngine.singleton().getUserMgr().getUID()
                + " AND " + "( " + "needUpdate"
                + " = " + 2 + " OR " + "needUpdate"
                + " = " + 1 + " )"
                + " ORDER BY "
                + "id DESC";
        return queryList(sql, null, IMRoomMessageV1.class);
    }

    public synchronized IMRoomMessageV1 query(long msgId) {
        return query("TbIMRoomMsgV1",
                "msgId" + " = " + msgId + " AND "
                        + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null, null, IMRoomMessageV1.class);
    }

    /**
     * Works like query but only accepts a row whose local is 10.
     */
    public synchronized IMRoomMessageV1 queryDoneMsg(long msgId) {
        return query("TbIMRoomMsgV1",
                "msgId" + " = " + msgId + " AND "
                        + "local" + "=" + 10 + " AND "
                        + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID()
                        + " ORDER BY "
                        + "id DESC",
                null, null, IMRoomMessageV1.class);
    }

    /**
     * Returns the room's latest row in insert order among rows with needUpdate 0 or 2.
     */
    public synchronized IMRoomMessageV1 queryLast(long roomId) {
        String sql = "SELECT * FROM " + "TbIMRoomMsgV1"
                + " WHERE " + "roomId" + " = " + roomId + " AND " + "( "
                + "needUpdate" + " = " + 0 + " OR "
                + "needUpdate" + " = " + 2
                + " ) AND "
                + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID()
                + " ORDER BY "
                + "id DESC LIMIT 1";
        return query(sql, IMRoomMessageV1.class);
    }

    /**
     * Works like queryLast but skips rows sent by the current user (uid equal to owner), which
     * yields the latest incoming message.
     */
    public synchronized IMRoomMessageV1 queryLastReceived(long roomId) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        String sql = "SELECT * FROM " + "TbIMRoomMsgV1"
                + " WHERE " + "roomId" + " = " + roomId + " AND "
                + "( " + "needUpdate" + " = " + 0
                + " OR " + "needUpdate" + " = " + 2 + " ) AND "
                + "uid" + " <> " + uid + " AND "
                + "owner" + " = " + uid
                + " ORDER BY "
                + "id DESC LIMIT 1";
        return query(sql, IMRoomMessageV1.class);
    }

    /**
     * Returns the latest row with timeStatus 1, whatever its needUpdate value.
     */
    public synchronized IMRoomMessageV1 queryLastWithTime(long roomId) {
        String sql = "SELECT * FROM " + "TbIMRoomMsgV1" + " WHERE "
                + "roomId" + " = " + roomId + " AND "
                + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID()
                + " AND " + "timeStatus" + "=" + 1 + " ORDER BY "
                + "id DESC LIMIT 1";
        return query(sql, IMRoomMessageV1.class);
    }

    /**
     * A message counts as local when its local value is above 0; update uses this to key such
     * messages on msgId.
     */
    private boolean isLocal(IMRoomMessageV1 msg) {
        return msg.getLocal() > 0;
    }

    /**
     * Pages forward: rows after the row of msgId lastId, oldest first, up to count. If lastId has
     * no row, queryId returns 0, and since autoincrement ids start at 1 the page starts at the
     * room's first message.
     */
    public synchronized ArrayList<IMRoomMessageV1> queryListByIdAsc(long roomId, long lastId,
                                                                    int count) {
        String sql = "SELECT * FROM " + "TbIMRoomMsgV1" + " WHERE " + "roomId"
                + " = " + roomId + " AND "
                + "owner"
                + "=" + BTEngine.singleton().getUserMgr().getUID()
                + " AND " + "( " + "needUpdate"
                + " = 0 OR " + "needUpdate"
                + " = " + 2 + " )"
                + " AND " + "id" + " > " + queryId(roomId, lastId)
                + " ORDER BY " + "id" + " ASC LIMIT " + count;
        return queryList(sql, null,
                IMRoomMessageV1.class);
    }

    /**
     * Counts every row of the room for the current user, whatever its needUpdate. It queries all
     * columns only to read the cursor's count, closes the cursor in finally, and leaves the count
     * at 0 on any error.
     */
    public synchronized int getCount(long roomId) {
        int count = 0;
        String where;
        where = "roomId" + "=" + roomId
                + " AND " + "owner" + "="
                + BTEngine.singleton().getUserMgr().getUID();
        SQLiteDatabase db = getDB();
        Cursor c = null;
        try {
            c = db.query("TbIMRoomMsgV1", null, where, null, null, null, null);

            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * Maps a server msgId in a room to that row's autoincrement id, the key the paging queries
     * compare against. It returns 0 when no row matches or the query fails, and reads the first
     * match if several rows share the msgId.
     */
    public synchronized int queryId(long roomId, long msgId) {
        int id = 0;
        String where;
        where = "roomId" + " = " + roomId + " AND "
                + "msgId" + " = " + msgId + " AND "
                + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();

        SQLiteDatabase db = getDB();
        Cursor c = null;
        try {
            c = db.query("TbIMRoomMsgV1", new String[]{"id"}, where, null, null, null,
                    null);
            if (c != null && c.moveToFirst()) {
                id = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }

    /**
     * Clears the whole table for every owner, unlike the other deletes.
     */
    public synchronized int deleteAll() {
        return deleteAll("TbIMRoomMsgV1");
    }
}
