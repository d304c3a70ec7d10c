/*
 * Stores the members of IM rooms in TbIMRoomUser, one row per room, user and signed-in owner. The
 * member JSON goes in data, and roomId, uid, stick, process, status and both dates are copied into
 * columns. Single members are found by roomId plus uid, and lists by roomId or uid alone, always
 * within the current owner. Upgrading from an old schema empties the table and also calls the IM
 * manager to clear its room-user last times.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

public class IMRoomUserDao extends BaseDaoEx {

    private static IMRoomUserDao instance;

    public static IMRoomUserDao Instance() {
        if (null == instance)
            instance = new IMRoomUserDao();
        return instance;
    }

    private IMRoomUserDao() {
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(object);
            values.put("data", data);

            IMRoomUser u = (IMRoomUser) object;
            long creationDate = u.getCreationDate() != null ? u.getCreationDate().getTime() : 0;
            values.put("uid", u.getUserId() != null ? u.getUserId().longValue() : 0L);
            values.put("creationDate", creationDate);
            values.put("roomId", u.getRoomId() != null ?
                    u.getRoomId().longValue() : 0L);
            values.put("owner",
                    BTEngine.singleton().getUserMgr().getUID());
            values.put("stick", u.getStick() == null ? 0 :
                    u.getStick().intValue());
            values.put("process", u.getProcess() == null ? 0 :
                    u.getProcess().intValue());
            values.put("status", u.getStatus() != null ? u.getStatus().intValue() : 0);
            values.put("updateDate", u.getUpdateDate() != null
                    ? u.getUpdateDate().longValue() : 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        String sql = "(id INTEGER primary key autoincrement, "
                + "owner" + " LONG, "
                + "roomId" + " LONG, "
                + "uid" + " LONG, "
                + "stick" + " INTEGER, "
                + "process" + " INTEGER, "
                + "status" + " INTEGER, "
                + "creationDate" + " LONG, "
                + "updateDate" + " LONG, "
                + "data" + " TEXT)";
        createTable(db, "TbIMRoomUser", sql);
    }

    /**
     * Only an oldVersion below 5 triggers the rebuild. Before dropping, the IM manager's room-user
     * last times are cleared when the manager exists. For example, oldVersion 4 gives version 4,
     * which differs from 7, so times are cleared and the table rebuilt; oldVersion 6 changes
     * nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = 7;
        if (oldVersion < 5) {
            version = oldVersion;
        }
        if (version != 7) {
            if (BTEngine.singleton().getImMgr() != null) {
                BTEngine.singleton().getImMgr().clearAllRoomUserLastTime();
            }
            dropTable(db, "TbIMRoomUser");
            onCreate(db);
        }
    }

    public synchronized long insert(IMRoomUser roomUser) {
        return insertObj("TbIMRoomUser", roomUser);
    }

    public synchronized int insertList(List<IMRoomUser> userList) {
        return insertList("TbIMRoomUser", userList);
    }

    /**
     * Despite the name, removes only the members of one room, for the current owner.
     */
    public synchronized int deleteAll(long roomId) {
        return delete("TbIMRoomUser", "roomId" + " = " + roomId
                + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int delete(long roomId, long uid) {
        return delete("TbIMRoomUser", "roomId" + " = " + roomId
                + " AND " + "uid" + " = " + uid
                + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int deleteRemovedUser(long roomId) {
        // status 1: removed from the room
        return delete("TbIMRoomUser", "roomId" + " = " + roomId
                + " AND " + "status" + " = " + 1
                + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    /**
     * Finds the row by room and user id with the same 0 fallbacks that objectToContentValues uses,
     * so updating a member with no ids touches the rows stored under 0. A null user returns 0
     * without a query.
     */
    public synchronized int update(IMRoomUser user) {
        if (user == null) {
            return 0;
        }
        return update("TbIMRoomUser",
                "roomId" + " = " + (user.getRoomId() != null ? user.getRoomId().longValue()
                        : 0L) + " AND " + "uid" + " = " +
                        (user.getUserId() != null ? user.getUserId().longValue() : 0L) +
                        " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null, user);
    }

    public synchronized IMRoomUser query(long roomId, long uid) {
        return query("TbIMRoomUser", "roomId" + " = " + roomId
                + " AND " + "uid" + " = " + uid
                + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(), null
                , null, IMRoomUser.class);
    }

    /**
     * Counts all members of the room, including those with status 1, by fetching their rows and
     * reading the cursor's count. Errors give 0, and the cursor is always closed.
     */
    public synchronized int getCount(long roomId) {
        int count = 0;
        String where;
        where = "roomId" + " = " + roomId
                + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();

        SQLiteDatabase db = getDB();
        Cursor c = null;
        try {
            c = db.query("TbIMRoomUser", null, where, null, null, null, null);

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
     * Returns every member row of the room for the current owner, with removed members included
     * until deleteRemovedUser runs.
     */
    public synchronized ArrayList<IMRoomUser> queryList(long roomId) {
        return queryList("TbIMRoomUser", "roomId" + " = " + roomId
                        + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null, null, null, IMRoomUser.class);
    }

    /**
     * Returns every room membership of one user, across all rooms, for the current owner.
     */
    public synchronized ArrayList<IMRoomUser> queryListByUid(long uid) {
        return queryList("TbIMRoomUser", "uid" + " = " + uid
                        + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID(),
                null, null, null, IMRoomUser.class);
    }

}
