/*
 * Keeps the list of message groups for the signed-in user in the TbUserMsgGroup SQLite table. Each
 * group is saved as its full JSON plus filter columns, and the owner column is set to the current
 * user id at write time. Reads, updates and per-user deletes then filter on that owner. An upgrade
 * from an old enough schema drops the table, resets the stored group update time to 0 and flags
 * the message manager to update red counts.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.engine.BTEngine;

import java.util.List;

public class UserMsgGroupDao extends BaseDao {
    private static UserMsgGroupDao instance;
    public final static String TABLE_NAME = "TbUserMsgGroup";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid LONG, owner LONG, bid LONG, status INTEGER, groupType INTEGER, gid LONG, createTime LONG, updateTime LONG, data TEXT )";
    public static UserMsgGroupDao Instance() {
        if (instance == null)
            instance = new UserMsgGroupDao();
        return instance;
    }
    /**
     * Private, so instances come only from Instance().
     */
    private UserMsgGroupDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions of 61 or higher count as current (82) and keep the table; for example,
        // oldVersion 50 stays 50 and triggers the rebuild.
        int version = oldVersion >= 61
                ? 82 : oldVersion;
        if (version != 82) {
            // Each engine part is checked for null before use, so the table is still dropped and
            // recreated when it is missing.
            if (BTEngine.singleton().getConfig() != null){
                BTEngine.singleton().getConfig().setMsgGroupUpdateTime(0L);
            }
            if (BTEngine.singleton().getMsgMgr() != null){
                BTEngine.singleton().getMsgMgr().setNeedUpdateRedCount(true);
            }
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            String json = GsonUtil.createGson().toJson(obj);
            values.put("data", json);
            UserMsgGroupInfo group = (UserMsgGroupInfo) obj;
            // Unlike UserMsgDao, every column is written, with a null field stored as 0, so no
            // filter column is left empty.
            values.put("uid", group.getUid() == null ? 0L : group.getUid());
            // owner is the user signed in at write time, not the group's uid; every owner-filtered
            // read, update and delete depends on it.
            values.put("owner", BTEngine.singleton().getUserMgr().getUID());
            values.put("status", group.getStatus() == null ? 0 : group.getStatus());
            values.put("groupType", group.getGroupType() == null ? 0 : group.getGroupType());
            values.put("gid", group.getGid() == null ? 0L : group.getGid());
            values.put("createTime", group.getCreateDate() == null ? 0L : group.getCreateDate().getTime());
            values.put("updateTime", group.getUpdateTime() == null ? 0L : group.getUpdateTime());
            values.put("bid", group.getBid() != null ? group.getBid() : 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<UserMsgGroupInfo> queryList() {
        // Only groups with status 0 are listed, most recently updated first.
        return queryList(TABLE_NAME, "owner= " + BTEngine.singleton().getUserMgr().getUID() + " AND status=0", null, "updateTime DESC", null, UserMsgGroupInfo.class);
    }

    public synchronized UserMsgGroupInfo query(int groupType, long gid) {
        return query(TABLE_NAME, "owner= " + BTEngine.singleton().getUserMgr().getUID() + " AND groupType=" + groupType + " AND gid=" + gid, null, null, UserMsgGroupInfo.class);
    }

    public synchronized UserMsgGroupInfo queryByBid(long bid) {
        return query(TABLE_NAME, "owner= " + BTEngine.singleton().getUserMgr().getUID() + " AND bid=" + bid, null, null, UserMsgGroupInfo.class);
    }

    public synchronized int deleteList() {
        return delete(TABLE_NAME, "owner= " + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int deleteUnUsedMsgGroups() {
        // Removes status 1 groups of every owner, not just the current user.
        return delete(TABLE_NAME, "status=1", null);
    }

    public synchronized int update(UserMsgGroupInfo group) {
        // gid and groupType narrow the match only when set; with both null, every group of the
        // current owner is updated with this one group's data.
        String where = "owner= " + BTEngine.singleton().getUserMgr().getUID();
        if (group.getGid() != null) {
            where += " AND gid=" + group.getGid();
        }
        if (group.getGroupType() != null) {
            where += " AND groupType=" + group.getGroupType();
        }
        return update(TABLE_NAME, where, null, group);
    }

    public synchronized int insertList(List<UserMsgGroupInfo> groups) {
        return insertList(TABLE_NAME, groups);
    }

    public synchronized int insert(UserMsgGroupInfo group) {
        return insertObj(TABLE_NAME, group);
    }

}
