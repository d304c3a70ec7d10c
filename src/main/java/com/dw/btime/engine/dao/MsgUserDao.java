/*
 * Caches user data per message group in a local SQLite table, storing each UserData as JSON plus
 * uid, gid and groupType columns. A row's gid and groupType do not come from the UserData itself.
 * insertList(list, groupId, groupType) saves them in instance fields, and objectToContentValues
 * stamps those fields onto every row it writes. Reads and deletes filter on the same gid and
 * groupType pair.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.uc.dto.UserData;

import java.util.List;

public class MsgUserDao extends BaseDao{

    public static final String TABLE_NAME = "TbMsgUser";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, gid LONG, "
            + "groupType INTEGER, uid LONG, data TEXT )";

    private static MsgUserDao instance = null;

    public static MsgUserDao Instance() {
        if (instance == null) {
            instance = new MsgUserDao();
        }
        return instance;
    }

    private MsgUserDao(){}

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from version 51 on are kept; older ones are rebuilt
        if(oldVersion >= 51){
            // Versions from 51 up are kept through the 82 early return; older ones are rebuilt
            // empty.
            oldVersion = 82;
        }
        if(oldVersion == 82){
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    /**
     * State shared by insertList and objectToContentValues. It starts at 0 and keeps the last
     * values set, so the one-argument insertList tags rows with whichever group was used before.
     */
    private long groupId;
    private int groupType;
    public synchronized int insertList(List<UserData> list, long groupId, int groupType){
        this.groupId = groupId;
        this.groupType = groupType;
        return this.insertList(TABLE_NAME, list);
    }

    public synchronized int insertList(List<UserData> list){
        return this.insertList(TABLE_NAME, list);
    }

    public synchronized void deleteALl(){
        deleteAll(TABLE_NAME);
    }

    public synchronized int delete(long gid, int groupType){
        return this.delete(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType, null);
    }

    public synchronized List<UserData> queryList(long gid, int groupType){
        return queryList(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType, null, null, null, UserData.class);
    }

    public synchronized List<UserData> queryList(){
        return queryList(TABLE_NAME, null, null, null, null, UserData.class);
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // A null UID is stored as 0. Any exception is dropped without logging, so a row that fails
        // part way may lack some columns.
        try{
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            UserData ud = (UserData)obj;
            if(ud.getUID() != null){
                values.put("uid", ud.getUID());
            }else{
                values.put("uid", 0);
            }
            values.put("gid", this.groupId);
            values.put("groupType", this.groupType);
        }catch(Exception e){
        }
    }
}
