/*
 * Caches IMRoom objects in table TbIMRoom as JSON, with roomId copied into its own column as the
 * lookup key. Unlike the other IM tables, it has no owner column. Its rows are therefore not split
 * by signed-in user, and deleteAll clears every cached room.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMRoom;

import java.util.ArrayList;
import java.util.List;

public class IMRoomDao extends BaseDaoEx {

    private static IMRoomDao instance;

    public static IMRoomDao Instance() {
        if (null == instance) {
            instance = new IMRoomDao();
        }
        return instance;
    }

    private IMRoomDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String sql = "(id INTEGER primary key autoincrement, "
                + "roomId" + " LONG, "
                + "data" + " TEXT)";
        createTable(db, "TbIMRoom", sql);
    }

    /**
     * Recreates the table, dropping its rows, only when oldVersion is below 2. Only versions 0 and
     * 1 leave version different from 7.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = 7;
        if (oldVersion < 2) {
            version = oldVersion;
        }
        if (version != 7) {
            dropTable(db, "TbIMRoom");
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(object);
            values.put("data", data);
            IMRoom room = (IMRoom) object;
            // A null room id is stored as 0, so all such rooms share the key 0. The update method
            // uses the same fallback to find them.
            values.put("roomId", room.getRoomId() != null ? room.getRoomId().longValue() : 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized long insert(IMRoom room) {
        return insertObj("TbIMRoom", room);
    }

    public synchronized int insertList(List<IMRoom> roomList) {
        return insertList("TbIMRoom", roomList);
    }

    public synchronized void deleteAll() {
        deleteAll("TbIMRoom");
    }

    public synchronized int delete(long roomId) {
        return delete("TbIMRoom", "roomId" + " = " + roomId, null);
    }

    /**
     * A null room returns 0 without touching the database. Otherwise the rows whose roomId equals
     * the room's id (or 0 when it has none) are overwritten.
     */
    public synchronized int update(IMRoom room) {
        if (room == null) {
            return 0;
        }
        return update("TbIMRoom",
                "roomId" + " = " + (room.getRoomId() != null ? room.getRoomId().longValue() : 0L),
                null, room);
    }

    public synchronized IMRoom query(long roomId) {
        return query("TbIMRoom",
                "roomId" + " = " + roomId,
                null, null, IMRoom.class);
    }

    public synchronized ArrayList<IMRoom> queryList() {
        return queryList("TbIMRoom", null,
                null, null, null, IMRoom.class);
    }
}
