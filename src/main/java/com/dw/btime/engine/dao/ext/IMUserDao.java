/*
 * Caches IMUser records for the logged-in account in TbIMUser, keyed by the user's uid plus an
 * owner column holding the current login's uid. The whole object is saved as JSON in data, and
 * reads map that JSON back to IMUser through the base class helpers. Every query, update and
 * delete is scoped to the current owner. On upgrade, tables from version 2 onward are kept and
 * older ones are rebuilt empty.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;

import java.util.List;

public class IMUserDao extends BaseDaoEx {
    private static IMUserDao instance;
    private IMUserDao(){

    }

    public static IMUserDao Instance(){
        if(instance == null){
            instance = new IMUserDao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object o, ContentValues contentValues) {
        try {
            contentValues.put("data", GsonUtil.createGson().toJson(o));
            IMUser user = (IMUser) o;
            // A null uid is stored as 0, the same default update() uses, so such rows can still be
            // matched.
            contentValues.put("uid", user.getUid() != null ? user.getUid() : 0l);
            contentValues.put("owner", BTEngine.singleton().getUserMgr().getUID());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, "TbIMUser", "(id INTEGER primary key autoincrement, owner LONG, uid LONG, data TEXT)");
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Versions 2 and above count as current; older tables are dropped and recreated empty.
        if (oldVersion >= 2) {
            oldVersion = 7;
        }

        if (oldVersion != 7) {
            dropTable(sqLiteDatabase, "TbIMUser");
            onCreate(sqLiteDatabase);
        }
    }

    public synchronized long insert(IMUser user) {
        return insertObj("TbIMUser", user);
    }

    public synchronized int insertList(List<IMUser> users) {
        return insertList("TbIMUser", users);
    }

    /**
     * Removes every row with this uid that belongs to the current owner.
     */
    public synchronized int delete(long uid) {
        return delete("TbIMUser", "uid = " + uid + " AND owner=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int update(IMUser user) {
        if (user == null) {
            return 0;
        }
        long uid = user.getUid() != null ? user.getUid() : 0;
        // Matches by uid and owner; a user with a null uid updates the rows stored under uid 0.
        return update("TbIMUser", "uid = " + uid + " AND owner=" + BTEngine.singleton().getUserMgr().getUID(), null, user);
    }

    public synchronized IMUser query(long uid) {
        return query("TbIMUser", "uid = " + uid + " AND owner=" + BTEngine.singleton().getUserMgr().getUID(), null, null, IMUser.class);
    }

    public synchronized List<IMUser> queryList() {
        // Returns all of the current owner's users, with no ORDER BY.
        return queryList("TbIMUser", "owner=" + BTEngine.singleton().getUserMgr().getUID(), null, null, null, IMUser.class);
    }
}
