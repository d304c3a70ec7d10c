/*
 * Caches filter objects in the SQLite table BPFilter, one row per filter holding its ftId and the
 * whole object as a Gson JSON string in data. One lazily created instance serves all callers and
 * reaches the database through the helper held by BPMgr. objectToContentValues defines the row
 * each filter becomes, and the ftId column lets rows be found, updated and deleted without parsing
 * the JSON. Writing methods are synchronized on the instance; the two query methods are not.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;

import java.util.List;

public class FilterDao extends BaseDao{
    private static final String TABLE_NAME_BP_FILTER = "BPFilter";
    private static FilterDao instance;

    public static FilterDao Instance() {
        if(instance == null) {
            instance = new FilterDao();
        }
        return instance;
    }
    private FilterDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String cfull = "(id INTEGER primary key autoincrement," +
                " ftId INTEGER, data TEXT )";
        createTable(db, TABLE_NAME_BP_FILTER, cfull);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, so cached filters are
        // discarded rather than migrated.
        if(oldVersion < newVersion) {
            dropTable(db, TABLE_NAME_BP_FILTER);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper mHelper = BPMgr.getInstance().getDatabaseHelper();
        if(mHelper != null) {
            return mHelper.getWritableDatabase();
        }
        // Without a helper from BPMgr there is no database to hand out, and null is returned.
        return null;
    }

    @Override
    public void objectToContentValues(Object info, ContentValues values) {
        if(info == null){
            return;
        }
        AuthoringFilter filter = (AuthoringFilter)info;
        // A missing ftId is stored as 0, so such rows match queryFilter(0), updateFilter for ftId
        // 0 and deleteFilter(0).
        long ftId = 0;
        if(filter.getFtId() != null){
            ftId = filter.getFtId();
        }
        values.put("ftId", ftId);
        values.put("data", GsonUtil.createGson().toJson(filter));
    }

    public synchronized int insertFilterList(List<AuthoringFilter> list) {
        int ret = 0;
        // A null or empty list returns 0 without touching the database.
        if(list != null && !list.isEmpty()) {
            ret = insertList(TABLE_NAME_BP_FILTER, list);
        }
        return ret;
    }

    public synchronized int insertFilter(AuthoringFilter info) {
        if(info == null) {
            return 0;
        }
        return insertObj(TABLE_NAME_BP_FILTER, info);
    }

    public synchronized int updateFilter(AuthoringFilter info){
        // With no ftId there is no row to match, so nothing is written and 0 is returned.
        if(info == null || info.getFtId() == null){
            return 0;
        }
        String where = "ftId = " + info.getFtId();
        return update(TABLE_NAME_BP_FILTER, where, null, info);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME_BP_FILTER);
    }

    public synchronized int deleteFilter(long ftId) {
        // Removes every row with this ftId; the column has no unique constraint, so repeated
        // inserts of one filter are all cleared.
        return delete(TABLE_NAME_BP_FILTER, "ftId=" + ftId, null);
    }

    public List<AuthoringFilter> queryFilterList() {
        return queryList(TABLE_NAME_BP_FILTER, null, null, null, null, AuthoringFilter.class);
    }

    public AuthoringFilter queryFilter(long ftId) {
        return query(TABLE_NAME_BP_FILTER, "ftId=" + ftId, null, null, AuthoringFilter.class);
    }
}
