/*
 * Caches class parents in a SQLite table, storing each Parent as JSON in data and its cid, uid,
 * pid and sid in columns used for filtering. Rows are added singly or in lists and updated by uid
 * and sid. They are deleted by sid, by class, or by class, uid and sid, and read back by class, by
 * class and sid, or by class and uid. Each data method is synchronized on the shared singleton.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.Parent;

import java.util.List;

public class LitParentDao extends BaseDao {
    public final static String TABLE_NAME = "TbLitParent";

    /**
     * id is an INTEGER primary key without autoincrement, so SQLite assigns it as the rowid.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key, cid LONG, uid LONG, pid LONG, sid LONG, data TEXT )";
    private static LitParentDao instance;

    public static LitParentDao Instance() {
        if (instance == null) {
            instance = new LitParentDao();
        }
        return instance;
    }

    private LitParentDao() {
        super();
    }

    /**
     * A null id is left out of values rather than written as 0. A filter such as cid=5 never
     * matches a column that is NULL.
     */
    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            Parent item = (Parent)object;
            values.put("data",
                    GsonUtil.createGson().toJson(object));
            if(item.getCid() != null) {
                values.put("cid", item.getCid());
            }
            if(item.getPid() != null) {
                values.put("pid", item.getPid());
            }
            if(item.getUid() != null) {
                values.put("uid", item.getUid());
            }
            if(item.getSid() != null) {
                values.put("sid", item.getSid());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 55) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized int insert(Parent item){
        return insertObj(TABLE_NAME, item);
    }

    public synchronized int insertList(List<Parent> list){
        return insertList(TABLE_NAME, list);
    }

    /**
     * Keys on uid and sid only, not cid, so a parent with the same uid and sid in several classes
     * is updated in all of them. A null uid or sid is concatenated as the text null, and uid=null
     * is never true in SQL, so nothing is updated.
     */
    public synchronized int update(Parent item){
        String where = "uid=" + item.getUid();
        where += " AND " + "sid=" + item.getSid();
        return update(TABLE_NAME, where, null, item);
    }

    /**
     * Removes the sid's parents across every class.
     */
    public synchronized int deleteBySid(long sid){
        String where = "sid=" + sid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int delete(long cid){
        String where = "cid=" + cid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int delete(long cid, long uid, long sid){
        String where = "cid=" + cid;
        where += " AND " + "sid=" + sid;
        where += " AND " + "uid=" + uid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    public synchronized List<Parent> queryList(long cid, long sid){
        String where = "cid=" + cid;
        where += " AND sid=" + sid;
        return queryList(TABLE_NAME, where,  null, null, null,
                Parent.class);
    }

    public synchronized List<Parent> queryList(long cid){
        String where = "cid=" + cid;
        return queryList(TABLE_NAME, where,  null, null, null,
                Parent.class);
    }

    /**
     * Filters by class and uid only; sid is not part of the match.
     */
    public synchronized Parent query(long cid, long uid){
        String where = "cid=" + cid;
        where += " AND uid=" + uid;
        return query(TABLE_NAME, where, null, null,
                Parent.class);
    }
}
