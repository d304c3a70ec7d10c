/*
 * Stores IMContactMember objects in TbIMContactMember as JSON, with uid and cid columns so a
 * member is addressed by the pair of user id and class id. One lazily built instance serves all
 * callers, and its synchronized methods lock on it. Unlike most DAOs in this package, its table is
 * rebuilt on every upgrade from a version below 7.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMContactMember;

import java.util.List;

/*
 * 开班成员
 */
public class IMContactMemberDao extends BaseDaoEx {
    private static IMContactMemberDao instance;

    private IMContactMemberDao() {
    }

    public static IMContactMemberDao Instance() {
        if (instance == null) {
            instance = new IMContactMemberDao();
        }
        return instance;
    }

    private final static String TableName = "TbIMContactMember";
    private final static String TableColumns = "(" +
            "id INTEGER primary key autoincrement, " +
            "uid LONG, cid LONG, data TEXT" +
            " )";

    @Override
    public void objectToContentValues(Object object, ContentValues cv) {
        try {
            cv.put("data", GsonUtil.createGson().toJson(object));

            long uid = 0;
            long cid = 0;
            IMContactMember cl = (IMContactMember) object;
            if (cl != null) {
                if (cl.getUid() != null)
                    uid = cl.getUid();
                if (cl.getCid() != null){
                    cid = cl.getCid();
                }
            }
            cv.put("uid", uid);
            cv.put("cid", cid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 创建Table
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TableName, TableColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        int realVersion = oldVersion;
        // Only versions above 7 are clamped to 7, so any older version, say 5, differs from 7 and
        // drops and recreates the table empty.
        if(realVersion > 7){
            realVersion = 7;
        }
        if(realVersion != 7){
            dropTable(db, TableName);
            onCreate(db);
        }
    }

    public synchronized long insert(IMContactMember fri) {
        return insertObj(TableName, fri);
    }

    public synchronized int insertList(List<IMContactMember> friList) {
        return insertList(TableName, friList);
    }

    public synchronized void deleteAll() {
        deleteAll(TableName);
    }

    /**
     * Deletes only the row for this user in this class; the same uid under other cids stays.
     */
    public synchronized int delete(long uid, long cid) {
        return delete(TableName, "uid = " + uid + " AND cid = " + cid, null);
    }

    public synchronized List<IMContactMember> queryList(long classId) {
        return queryList(TableName, "cid = " + classId, null, null, null, IMContactMember.class);
    }

    public synchronized List<IMContactMember> queryList() {
        return queryList(TableName, null, null, null, null, IMContactMember.class);
    }

    public synchronized IMContactMember query(long uid, long cid) {
        return query(TableName, "uid = " + uid + " AND cid = " + cid, null, null, IMContactMember.class);
    }

    /**
     * Matches on uid alone, so a user in several classes yields whichever single object the base
     * query returns for those rows.
     */
    public synchronized IMContactMember query(long uid) {
        return query(TableName, "uid = " + uid, null, null, IMContactMember.class);
    }

    /**
     * Matches rows by the uid and cid arguments rather than reading them from fri.
     */
    public synchronized int update(long uid, long cid, IMContactMember fri) {
        return update(TableName, "uid = " + uid + " AND cid = " + cid, null, fri);
    }
}
