/*
 * Stores AuthoringFilter lists in the SQLite table BPVideoFilter, one row per filter. Each row
 * holds the filter's JSON, its ftId and the tid it was fetched for. The database comes from
 * VEMgr's helper. insertFilterList saves the tid in groupId before inserting, and
 * objectToContentValues copies it into each row. Unlike the music DAO, an empty or null list is
 * refused before anything is written.
 */
package com.dranoria.videoedit.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;
import com.dranoria.videoedit.mgr.VEMgr;

import java.util.List;

public class VideoFilterDao extends BaseDao {

    private static VideoFilterDao instance;
    /**
     * tid stamped on each converted row. It is set only by insertFilterList, right before the
     * insert.
     */
    private long groupId;

    public static VideoFilterDao Instance() {
        if(instance == null) {
            instance = new VideoFilterDao();
        }
        return instance;
    }

    private VideoFilterDao() {
        super();
    }

    public void onCreate(SQLiteDatabase db){
        createTable(db, "BPVideoFilter", "(" +
                "id INTEGER primary key autoincrement, " +
                "ftId INTEGER, " +
                "tid LONG, " +
                "data TEXT )");
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops and recreates the table, discarding every stored filter.
        if(oldVersion < newVersion) {
            dropTable(db, "BPVideoFilter");
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = VEMgr.getInstance().getDatabaseHelper();
        if(helper != null){
            return helper.getWritableDatabase();
        }
        return null;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // A null object leaves values untouched.
        if(obj == null){
            return;
        }
        AuthoringFilter filter = (AuthoringFilter)obj;
        // A null ftId is stored as 0.
        long ftId = filter.getFtId() == null ? 0 : filter.getFtId();
        values.put("ftId", ftId);

        values.put("tid", groupId);
        String data = GsonUtil.createGson().toJson(filter);
        values.put("data", data);
        return;
    }

    public synchronized int insertFilterList(List<AuthoringFilter> list, long tid) {
        // A null or empty list returns 0 without changing groupId or touching the table. Callers
        // that delete first still end up with no rows for that tid.
        if(list != null && !list.isEmpty()) {
            groupId = tid;
            return insertList("BPVideoFilter", list);
        }
        return 0;
    }

    public synchronized int deleteAll() {
        return deleteAll("BPVideoFilter");
    }

    public synchronized int delete(long tid) {
        // For example, tid 12 gives the filter "tid=12". Only that tid's rows are removed.
        String where = "tid=" + tid;
        return delete("BPVideoFilter", where, null);
    }

    public synchronized List<AuthoringFilter> queryFilterList(long tid){
        String where = "tid=" + tid;
        return queryList("BPVideoFilter", where, null, null, null,
                AuthoringFilter.class);
    }


}
