/*
 * Stores instant-messaging user messages in the SQLite table TbIMUserMsgV1, with each row holding
 * the whole message as JSON in data plus a few copied columns used for filtering and ordering.
 * objectToContentValues builds those columns from a message, and the insert and update helpers
 * pass messages to the shared base class. Every read, update and single-row delete is limited to
 * the current user through the owner column, which is filled with the logged-in UID. The
 * autoincrement id records insertion order, so paging sorts on it, and queryId turns a message id
 * into a row id so a page can start next to a known message. All public data methods are
 * synchronized on the one shared instance.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.structv1.IMUserMessageV1;

import java.util.ArrayList;
import java.util.List;

public class IMUserMsgV1Dao extends BaseDaoEx {
    /**
     * Created lazily on the first Instance call and reused after that.
     */
    private static IMUserMsgV1Dao sInstance;

    private static final String _id = "id";
    private static final String _msgKey = "msgKey";
    private static final String _owner = "owner";
    private static final String _fromUid = "fromUid";
    private static final String _toUid = "toUid";
    private static final String _msgId = "msgId";
    private static final String _createDate = "createDate";
    private static final String _local = "local";
    private static final String _localId = "localId";
    private static final String _timeStatus = "timeStatus";
    /**
     * The Java name differs from the stored column name needUpdate, so raw SQL against the table
     * must use needUpdate.
     */
    private static final String _updateState = "needUpdate";
    private static final String _data = "data";

    private IMUserMsgV1Dao() {
    }

    public static IMUserMsgV1Dao Instance() {
        if (sInstance == null) {
            sInstance = new IMUserMsgV1Dao();
        }
        return sInstance;
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("(");
        // Rows get increasing ids as they are inserted, and the paging queries below rely on that
        // order instead of createDate.
        sb.append(_id + " INTEGER primary key autoincrement, ");
        sb.append(_msgKey + " TEXT, ");
        sb.append(_owner + " LONG, ");
        sb.append(_fromUid + " LONG, ");
        sb.append(_toUid + " LONG, ");
        sb.append(_msgId + " LONG, ");
        sb.append(_createDate + " LONG, ");
        sb.append(_local + " INTEGER, ");
        sb.append(_localId + " INTEGER, ");
        sb.append(_timeStatus + " INTEGER, ");
        sb.append(_updateState + " INTEGER, ");
        sb.append(_data + " TEXT");
        sb.append(")");

        createTable(db, "TbIMUserMsgV1", sb.toString());
        // Most lookups filter on msgKey, which is why it is the only indexed column.
        createIndex(db, "TbIMUserMsgV1", "idx_msgKey", getIndexCols());
    }

    /**
     * Traces: oldVersion 2 stays 2, so the table is dropped and rebuilt empty; oldVersion 4
     * becomes 7, so rows are kept and needUpdate is added; oldVersion 6 becomes 7 and nothing
     * changes but the index call.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions from 3 on are treated as the current schema version 7
        int version = oldVersion;
        if (version >= 3) {
            version = 7;
        }
        if (version != 7) {
            dropTable(db, "TbIMUserMsgV1");
            onCreate(db);
        }
        // Only schemas from versions 3 to 5 get the needUpdate column here, with existing rows set
        // to 0.
        if (oldVersion >= 3 && oldVersion <= 5) {
            //version大于3改为7后 需进行数据修复
            addColumn(db, "TbIMUserMsgV1",
                    _updateState, "INTEGER  NOT NULL DEFAULT 0");
        }
        // Runs on every upgrade path, including after a rebuild where onCreate has already created
        // the index.
        createIndex(db, "TbIMUserMsgV1", "idx_msgKey", getIndexCols());
    }

    private String[] getIndexCols() {
        return new String[]{_msgKey};
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try {
            // The whole object is serialized before the cast, so data is written even if obj is
            // not an IMUserMessageV1; the ClassCastException is then caught below and no other
            // column is set.
            String json = GsonUtil.createGson().toJson(obj);
            cv.put(_data, json);
            IMUserMessageV1 msg = (IMUserMessageV1) obj;
            // A null obj leaves only data set, because the cast of null succeeds.
            if (msg == null) {
                return;
            }

            // Every per-conversation query and deleteByMsgKey matches on this derived key, so rows
            // must be written with the same createMsgKey result they are later searched by.
            cv.put(_msgKey, IMUtils.createMsgKey(msg));
            cv.put(_msgId, msg.getMsgId());
            cv.put(_createDate, msg.getCreateDate());
            cv.put(_fromUid, msg.getFromUid());
            cv.put(_toUid, msg.getToUid());
            cv.put(_local, msg.getLocal());
            cv.put(_updateState, msg.getUpdateState());
            cv.put(_timeStatus, msg.getTimeStatus());
            // When sendStatus is 2, the stored localId is 0 and not the message's own localId.
            if (msg.getSendStatus() == 2) {
                cv.put(_localId, 0);
            } else {
                cv.put(_localId, msg.getLocalId());
            }
            // Owner is taken from the logged-in user at write time, not from the message's sender
            // or receiver.
            cv.put(_owner, BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rows of one conversation whose needUpdate is 2, newest first.
     */
    public synchronized ArrayList<IMUserMessageV1> queryListNeedUpgrade(String msgKey) {
        return queryList("SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " + _msgKey + " = ?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() + " AND " + _updateState + " = " + 2 + " ORDER BY " + _id + " DESC", new String[]{msgKey}, IMUserMessageV1.class);
    }

    public synchronized long insert(IMUserMessageV1 msg) {
        return insertObj("TbIMUserMsgV1", msg);
    }

    public synchronized int insertList(List<IMUserMessageV1> list) {
        return insertList("TbIMUserMsgV1", list);
    }

    /**
     * Matches by msgId across every conversation of the current user.
     */
    public synchronized int delete(long msgId) {
        return delete("TbIMUserMsgV1", _msgId + " = " + msgId + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int deleteByMsgKey(String msgKey) {
        return delete("TbIMUserMsgV1", _msgKey + "=?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID(), new String[]{msgKey});
    }

    /**
     * Picks the match column. A message of type 3 with send 1, or one with local greater than 0,
     * is matched by msgId. Any other message is matched by localId; for example local 0 and
     * localId 15 gives "localId = 15 AND owner=<uid>". Returns 0 for null without touching the
     * table.
     */
    public synchronized int update(IMUserMessageV1 msg) {
        if (msg == null) {
            return 0;
        }

        String where;
        if (msg.getType() == 3 && msg.getSend() == 1) {
            where = _msgId + " = " + msg.getMsgId();
        } else {
            if (isLocal(msg)) {
                where = _msgId + " = " + msg.getMsgId();
            } else {
                where = _localId + " = " + msg.getLocalId();
            }
        }

        return update("TbIMUserMsgV1", where + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID(), null, msg);
    }

    public synchronized int updateByMsgId(IMUserMessageV1 msg) {
        if (msg == null) {
            return 0;
        }
        String where = _msgId + " = " + msg.getMsgId();
        return update("TbIMUserMsgV1", where + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID(), null, msg);
    }

    /**
     * Lets the caller match on a msgId that differs from the one inside msg, so the stored row can
     * take the message's new id.
     */
    synchronized public int updateByMsgId(long msgId, IMUserMessageV1 msg) {
        if (msg == null) {
            return 0;
        }
        String where = _msgId + " = " + msgId;
        return update("TbIMUserMsgV1", where + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID(), null, msg);
    }

    public synchronized ArrayList<IMUserMessageV1> queryLocalList() {
        // Any positive local value counts, and results are oldest first.
        String where = _local + " > " + 0 + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList("TbIMUserMsgV1", where, null, _id + " ASC", null, IMUserMessageV1.class);
    }

    public synchronized ArrayList<IMUserMessageV1> queryUploadingLocalList() {
        String where = _local + " = " + 2 + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList("TbIMUserMsgV1", where, null, _id + " ASC", null, IMUserMessageV1.class);
    }

    /**
     * With toId above 0, offset is ignored and the page holds up to limit rows older than toId's
     * row, newest first. If toId is not found, queryId returns 0 and "id < 0" matches nothing.
     * Otherwise "LIMIT 20 , 10" skips the 20 newest rows and returns the next 10.
     */
    public synchronized ArrayList<IMUserMessageV1> queryList(String msgKey, int offset, int limit, long toId) {
        String sql;
        if (toId > 0) {
            sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " + _msgKey + "=?" +
                    " AND " + _id + " < " + queryId(msgKey, toId) + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() +
                    " ORDER BY " + _id + " DESC LIMIT " + limit;
        } else {
            sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " +
                    _msgKey + "=?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY " + _id + " DESC LIMIT " + offset + " , " + limit;
        }
        return queryList(sql, new String[]{msgKey}, IMUserMessageV1.class);
    }

    /**
     * Same paging as queryList but oldest first, so offset counts from the start of the
     * conversation.
     */
    public synchronized ArrayList<IMUserMessageV1> queryListReverse(String msgKey, int offset, int limit) {
        String sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " +
                " " + _msgKey + "=?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY " + _id + " ASC LIMIT " + offset + " , " + limit;
        return queryList(sql, new String[]{msgKey}, IMUserMessageV1.class);
    }

    public synchronized ArrayList<IMUserMessageV1> queryList(String msgKey, String content) {
        // quotes in the search text are doubled so they stay inside the LIKE literal
        String escaped = content == null ? null : content.replace("'", "''");
        // The search runs over the serialized JSON text, so it can also match field names and
        // values other than the visible message text.
        String sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " + _msgKey + "=?" +
                " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() + " AND " + _data + " LIKE '%" + escaped + "%' ORDER BY " + _id + " DESC";
        return queryList(sql, new String[]{msgKey}, IMUserMessageV1.class);
    }

    public synchronized IMUserMessageV1 queryLast(String msgKey) {
        String sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " +
                _msgKey + "=?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() + " ORDER BY " + _id + " DESC LIMIT 1";
        // Returns null when the conversation has no rows.
        return firstOf(queryList(sql, new String[]{msgKey}, IMUserMessageV1.class));
    }

    public synchronized IMUserMessageV1 queryLastWithTime(String msgKey) {
        String sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " +
                _msgKey + "=?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() + " AND " + _timeStatus + "=1 ORDER BY " + _id + " DESC LIMIT 1";
        return firstOf(queryList(sql, new String[]{msgKey}, IMUserMessageV1.class));
    }

    public synchronized IMUserMessageV1 queryLastReceived(String msgKey) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        String sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " +
                _msgKey + "=?" + " AND " + _owner + "=" + uid + " AND " + _toUid + " = " + uid + " ORDER BY " + _id + " DESC LIMIT 1";
        return firstOf(queryList(sql, new String[]{msgKey}, IMUserMessageV1.class));
    }

    private static IMUserMessageV1 firstOf(List<IMUserMessageV1> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public synchronized IMUserMessageV1 query(long msgId) {
        return query("TbIMUserMsgV1", _msgId + " = " + msgId + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID(), null, null, IMUserMessageV1.class);
    }

    public synchronized IMUserMessageV1 queryDoneMsg(long msgId) {//状态完成
        // Only rows with local equal to 10 are found. The ORDER BY is appended to the selection
        // string, so it depends on how the base query builds its SQL.
        IMUserMessageV1 obj = query("TbIMUserMsgV1", _msgId + " = " + msgId + " AND " + _local + "=" + 10 + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID()
                        + " ORDER BY " + _id + " DESC", null, null,
                IMUserMessageV1.class);
        return obj;
    }

    private boolean isLocal(IMUserMessageV1 msg) {
        return msg.getLocal() > 0;
    }

    public synchronized ArrayList<IMUserMessageV1> queryListByIdAsc(String msgKey, long toMsgId, int limit) {
        String sql = "SELECT * FROM " + "TbIMUserMsgV1" + " WHERE " +
                _msgKey + "=?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID() + " AND " + _id + " > " + queryId(msgKey, toMsgId) + " ORDER BY " + _id + " ASC LIMIT " + limit;
        return queryList(sql, new String[]{msgKey}, IMUserMessageV1.class);
    }

    public synchronized int getCount(String msgKey) {
        String selection = _msgKey + "=?" + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID();
        SQLiteDatabase mReadableDB = getDB();
        Cursor cursor = null;
        try {
            // Loads every matching row only to count them with the cursor, and returns 0 on a null
            // cursor or an exception.
            cursor = mReadableDB.query(
                    "TbIMUserMsgV1",
                    null,
                    selection,
                    new String[]{msgKey},
                    null,
                    null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns the row id for the message in that conversation, or 0 when nothing matches, the
     * cursor is null or the query fails; callers use 0 as a bound that matches no earlier rows.
     */
    public synchronized int queryId(String msgKey, long msgId) {
        String selection = _msgKey + "=?" + " AND " + _msgId + "=" + msgId + " AND " + _owner + "=" + BTEngine.singleton().getUserMgr().getUID();
        SQLiteDatabase mReadableDB = getDB();
        Cursor cursor = null;
        try {
            cursor = mReadableDB.query(
                    "TbIMUserMsgV1",
                    new String[]{_id},
                    selection,
                    new String[]{msgKey},
                    null,
                    null, null);
            if (cursor == null) {
                return 0;
            }
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Removes the rows of every owner, not only those of the current user.
     */
    public synchronized int deleteAll() {
        return deleteAll("TbIMUserMsgV1");
    }
}
