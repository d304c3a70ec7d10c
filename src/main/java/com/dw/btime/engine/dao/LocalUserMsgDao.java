/*
 * Stores user messages in a local SQLite table, with the message as JSON in data plus columns such
 * as mid, uid, gid, groupType and a local flag. The list queries return only rows whose local
 * value is above 0. For these local messages the table's own id also serves as the message's mid.
 * afterInsertObj copies the new row id into the object, afterDataFromCursor copies it back on each
 * read, and update and query find rows by id. Instance() gives one shared object whose public
 * methods are synchronized.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.msg.model.UserMsg;

import java.util.ArrayList;

public class LocalUserMsgDao extends BaseDao{
    public static final String TABLE_NAME = "TbLocalUserMsg";
    //local为0代表该消息不是本地消息
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, "+
            "mid LONG, local INTEGER, uid LONG, gid LONG, actId LONG, " +
            "createTime LONG, updateTime LONG, groupType INTEGER, msgType INTEGER, status INTEGER," +
            " data TEXT )";

    private static LocalUserMsgDao instance = null;

    public static LocalUserMsgDao Instance() {
        if (instance == null) {
            instance = new LocalUserMsgDao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            // A null field is simply not put, so its column stays NULL on insert. Only local is
            // always written; it defaults to 0, which the queries treat as not local.
            String data = GsonUtil.createGson().toJson(obj);
            UserMsg msg = (UserMsg)obj;
            values.put("data", data);
            if(msg.getMid() != null){
                values.put("mid", msg.getMid());
            }
            if(msg.getUid() != null){
                values.put("uid", msg.getUid());
            }
            if(msg.getGid() != null){
                values.put("gid", msg.getGid());
            }
            if(msg.getGroupType() != null) {
                values.put("groupType", msg.getGroupType());
            }
            if (msg.getMsgType() != null) {
                values.put("msgType", msg.getMsgType());
            }
			if (msg.getStatus() != null) {
                values.put("status", msg.getStatus());
            }
            if(msg.getCreateDate() != null){
                values.put("createTime", msg.getCreateDate().getTime());
            }
            if(msg.getUpdateTime() != null){
                values.put("updateTime", msg.getUpdateTime());
            }
            values.put("local", (msg.getLocal() == null ? 0 : msg.getLocal()));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private LocalUserMsgDao(){}

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from version 58 on are kept; older ones are rebuilt
        if(oldVersion >= 58){
            // From version 58 up the table is kept through the same 82 early return; older
            // databases lose all stored messages.
            oldVersion = 82;
        }
        if(oldVersion == 82){
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }
    public synchronized int delete(long id){
        return delete(TABLE_NAME, "id=" + id, null);
    }

    public synchronized int insert(UserMsg msg){
        return insertObj(TABLE_NAME, msg);
    }

    /**
     * The local > 0 filter keeps only local messages, and ordering by id returns them in insertion
     * order, oldest first.
     */
    public synchronized ArrayList<UserMsg> queryList(){
        return queryList(TABLE_NAME, "local > 0", null,
                "id ASC", null, UserMsg.class);
    }

    public synchronized ArrayList<UserMsg> queryList(int groupType, long gid){
        return queryList(TABLE_NAME, "local > 0 AND groupType=" + groupType + " AND gid=" + gid, null,
                "id ASC", null, UserMsg.class);
    }

    /**
     * Treats mid as the row id. This matches for local messages because afterInsertObj and
     * afterDataFromCursor set mid to the id. A null mid becomes 0, which matches no autoincrement
     * row, since those start at 1.
     */
    public synchronized int update(UserMsg msg){
        long mid = (msg.getMid() == null ? 0 : msg.getMid());
        return update(TABLE_NAME, "id=" + mid, null, msg);
    }

    public synchronized UserMsg query(long id){
        return query(TABLE_NAME, "id=" + id, null, null, UserMsg.class);
    }

    @Override
    public void afterInsertObj(Object obj, long rowId) {
        UserMsg msg = (UserMsg)obj;
        if(isLocal(msg)){
            msg.setMid(rowId);
        }
    }

    @Override
    public void afterDataFromCursor(Cursor cursor, Object obj) {
        UserMsg msg = (UserMsg)obj;
        if(isLocal(msg)){
            // The JSON in data is written before the row id exists, so when reading, mid comes
            // from the id column rather than from the stored JSON.
            msg.setMid((long)cursor.getInt(cursor.getColumnIndex("id")));
        }
    }

    /**
     * True only when the message and its local value are both non-null and local is above 0; for
     * example, local 1 counts as local, while 0 or null does not.
     */
    public static boolean isLocal(UserMsg msg){
        if(msg == null){
            return false;
        }
        Integer local = msg.getLocal();
        if(local == null || local <= 0){
            return false;
        }
        return true;
    }
}
