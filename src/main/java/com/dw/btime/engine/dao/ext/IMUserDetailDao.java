/*
 * Caches IMUserDetail objects in TbIMUserDetail, keyed only by uid, with the whole object saved as
 * JSON in data. Unlike the IMUser cache, the table has no owner column, so its rows are shared
 * across logins and none of the queries filter by account. Tables from schema version 2 onward
 * survive upgrades, and older ones are rebuilt empty.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMUserDetail;

import java.util.List;

public class IMUserDetailDao extends BaseDaoEx {
    private static IMUserDetailDao instance;
    private IMUserDetailDao(){

    }

    public static IMUserDetailDao Instance(){
        if(instance == null){
            instance = new IMUserDetailDao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object o, ContentValues contentValues) {
        try {
            contentValues.put("data", GsonUtil.createGson().toJson(o));
            IMUserDetail data = (IMUserDetail) o;
            // A null uid is stored as 0, matching the default update() uses for the same case.
            contentValues.put("uid", data.getUid() != null ? data.getUid() : 0l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, "TbIMUserDetail", "(id INTEGER primary key autoincrement, uid LONG, data TEXT)");
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Versions 2 and above count as current; older tables are dropped and recreated empty.
        if (oldVersion >= 2) {
            oldVersion = 7;
        }

        if (oldVersion != 7) {
            dropTable(sqLiteDatabase, "TbIMUserDetail");
            onCreate(sqLiteDatabase);
        }
    }

    public synchronized long insert(IMUserDetail userDetail) {
        return insertObj("TbIMUserDetail", userDetail);
    }

    public synchronized int insertList(List<IMUserDetail> userDetails) {
        return insertList("TbIMUserDetail", userDetails);
    }

    public synchronized void deleteAll() {
        deleteAll("TbIMUserDetail");
    }

    public synchronized int delete(long uid) {
        // With no owner filter, this deletes every row with this uid, whichever account saved it.
        return delete("TbIMUserDetail", "uid = " + uid, null);
    }

    public synchronized int update(IMUserDetail userDetail) {
        if (userDetail == null) {
            return 0;
        }
        long uid = userDetail.getUid() != null ? userDetail.getUid() : 0;
        // A null uid falls back to 0, so such details update the rows stored under uid 0.
        return update("TbIMUserDetail", "uid = " + uid, null, userDetail);
    }

    public synchronized IMUserDetail query(long uid) {
        return query("TbIMUserDetail", "uid = " + uid, null, null, IMUserDetail.class);
    }

    public synchronized List<IMUserDetail> queryList() {
        // A null selection means every stored detail is returned, in no set order.
        return queryList("TbIMUserDetail", null, null, null, null, IMUserDetail.class);
    }
}
