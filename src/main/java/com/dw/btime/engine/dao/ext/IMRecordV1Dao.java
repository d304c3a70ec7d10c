/*
 * Keeps one row per chat record (person, room or service) in table TbIMRecordV1. The full record
 * is stored as JSON in data, and roomId, toUid, type and updateTime are copied into their own
 * columns for filtering and sorting. Every query, update and delete adds owner equal to the
 * current user's id, so each signed-in account sees only its own rows. All access goes through
 * synchronized methods of one lazily created instance, built on the table helpers of BaseDaoEx.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMRecordV1;

import java.util.ArrayList;
import java.util.List;

public class IMRecordV1Dao extends BaseDaoEx {
    private static IMRecordV1Dao instance;

    private IMRecordV1Dao() {

    }

    /**
     * Returns the shared instance and creates it on the first call; the private constructor makes
     * this the only way to get one.
     */
    public static IMRecordV1Dao Instance() {
        if (instance == null) {
            instance = new IMRecordV1Dao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(object);
            values.put("data", data);
            // These defaults apply when object is null: updateTime falls back to the current time
            // and the other columns to 0.
            long toUid = 0;
            long updateTime = System.currentTimeMillis();
            long roomId = 0;
            int type = 0;
            if (object != null) {
                IMRecordV1 partialUserInfo = (IMRecordV1) object;
                toUid = partialUserInfo.toUid;
                updateTime = partialUserInfo.updateTime;
                roomId = partialUserInfo.roomId;
                type = partialUserInfo.type;
            }
            values.put("toUid", toUid);
            values.put("updateTime", updateTime);
            values.put("roomId", roomId);
            values.put("type", type);
            values.put("owner", BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        // The columns mirror the values that objectToContentValues puts, so a new column has to be
        // added in both places.
        String sql = "(id INTEGER primary key autoincrement, " +
                "owner" + " LONG, " +
                "roomId" + " LONG, " +
                "toUid" + " LONG, " +
                "updateTime" + " LONG, " +
                "type" + " INTEGER, " +
                "data" + " TEXT )";
        createTable(db, "TbIMRecordV1", sql);
    }

    /**
     * Drops and rebuilds the table, losing its rows, only when oldVersion is below 3. For example,
     * oldVersion 2 sets version to 2, which differs from 7, so the table is recreated. With
     * oldVersion 5, version stays 7 and the table is kept.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = 7;
        if (oldVersion < 3) {
            version = oldVersion;
        }
        if (version != 7) {
            dropTable(db, "TbIMRecordV1");
            onCreate(db);
        }
    }

    public synchronized long insert(IMRecordV1 partialUserInfoList) {
        return insertObj("TbIMRecordV1", partialUserInfoList);
    }

    public synchronized int insertList(List<IMRecordV1> list) {
        return insertList("TbIMRecordV1", list);
    }

    /**
     * Returns every record of the current user, with the most recently updated first.
     */
    public synchronized ArrayList<IMRecordV1> queryList() {
        String where = "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        String orderBy = "updateTime" + " DESC";
        return queryList("TbIMRecordV1", where, null, orderBy, null, IMRecordV1.class);
    }

    public synchronized IMRecordV1 queryRecordByRoomId(long roomId) {
        // Rows are sorted with the newest updateTime first, so if several rows share a roomId the
        // most recent one comes first.
        String where = "roomId" + " = " + roomId + " AND " +
                "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        String orderBy = "updateTime" + " DESC";
        return query("TbIMRecordV1", where, null, orderBy, IMRecordV1.class);
    }

    public synchronized IMRecordV1 queryRecordByToUid(long toUid) {
        String where = "toUid" + " = " + toUid + " AND " +
                "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        String orderBy = "updateTime" + " DESC";
        return query("TbIMRecordV1", where, null, orderBy, IMRecordV1.class);
    }

    public synchronized IMRecordV1 queryServiceRecord() {
        // type 2: service record
        String where = "type" + " = " +
                2 + " AND " +
                "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        String orderBy = "updateTime" + " DESC";
        return query("TbIMRecordV1", where, null, orderBy, IMRecordV1.class);
    }

    public synchronized int deleteByRoomId(long roomId) {
        String where = "roomId" + " = " + roomId + " AND " +
                "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        return delete("TbIMRecordV1", where, null);
    }

    public synchronized int deleteByToUid(long toUid) {
        String where = "toUid" + " = " + toUid + " AND " +
                "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        return delete("TbIMRecordV1", where, null);
    }

    /**
     * Removes every type-2 record of the current user, not just a single row.
     */
    public synchronized int deleteServiceRecord() {
        String where = "type" + " = " +
                2 + " AND " +
                "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        return delete("TbIMRecordV1", where, null);
    }

    /**
     * Chooses the match key by type: room records (1) match by roomId, person records (0) by
     * toUid, and service records (2) by type alone, so every type-2 row of the user is
     * overwritten. Example: info with type 1 and roomId 42 builds "roomId = 42 AND owner=<uid>".
     */
    public synchronized int update(IMRecordV1 info) {
        // type 1: room, 0: person, 2: service
        String where = null;
        if (info.type == 1) {
            where = "roomId" + " = " + info.roomId + " AND " +
                    "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        } else if (info.type == 0) {
            where = "toUid" + " = " + info.toUid + " AND " +
                    "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        } else if (info.type == 2) {
            where = "type" + " = " + info.type + " AND " +
                    "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        }
        return update("TbIMRecordV1", where, null, info);
    }
}
