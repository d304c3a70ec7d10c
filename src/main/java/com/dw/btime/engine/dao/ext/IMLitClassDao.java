/*
 * Stores LitClass objects in TbIMLitClass as JSON in data, next to a cid column that single-row
 * lookups, updates and deletes match on. One lazily built instance serves all callers, and its
 * synchronized methods lock on it.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.litclass.LitClass;

import java.util.ArrayList;
import java.util.List;

/*
 * 开设班级
 */
public class IMLitClassDao extends BaseDaoEx {
    private static IMLitClassDao instance;

    private IMLitClassDao() {
    }

    public static IMLitClassDao Instance() {
        if (instance == null) {
            instance = new IMLitClassDao();
        }
        return instance;
    }

    private final static String TableName = "TbIMLitClass";
    private final static String TableColumns = "(id INTEGER primary key autoincrement, " +
            "cid LONG, data TEXT)";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TableName, TableColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        int realVersion = oldVersion;
        // Only versions above 7 clamp to 7, so an upgrade from any earlier version, for example 6,
        // drops the table and recreates it empty.
        if(realVersion > 7){
            realVersion = 7;
        }
        if(realVersion != 7){
            dropTable(db, TableName);
            onCreate(db);
        }
    }

    public synchronized ArrayList<LitClass> queryList(){
        return queryList(TableName, null, null, null, null, LitClass.class);
    }

    public synchronized void delete(long cid) {
        delete(TableName, "cid=" + cid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TableName);
    }

    public synchronized int update(LitClass lc) {
        // lc must be non-null, since getCid() is read before the call; its cid is written into the
        // where clause.
        return update(TableName, "cid=" + lc.getCid(), null, lc);
    }

    public synchronized int insertList(List<LitClass> bdList) {
        return insertList(TableName, bdList);
    }

    public synchronized int insert(LitClass lc){
        return insertObj(TableName, lc);
    }

    @Override
    public void objectToContentValues(Object object, ContentValues cv) {
        try {
            cv.put("data", GsonUtil.createGson().toJson(object));
            cv.put("cid", ((LitClass) object).getCid());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public synchronized LitClass query(long cid){
        // Passes "1" in the fifth argument and returns the first element, or null if nothing
        // matches.
        ArrayList<LitClass> list = queryList(TableName, "cid=" + cid, null, null, "1", LitClass.class);
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }
}
