/*
 * Stores AuthoringMusic lists in the SQLite table BPMusicItem, one row per item. Each row holds
 * the item's JSON, its mid and the tid the list was fetched for. Reads and writes go through the
 * BaseDao helpers, on the database opened by VEMgr's helper. Because insertList saves the tid in
 * groupId first, objectToContentValues can stamp that tid on every row it fills.
 */
package com.dranoria.videoedit.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusic;
import com.dranoria.videoedit.mgr.VEMgr;

import java.util.List;

public class MusicItemDao extends BaseDao {
    private static MusicItemDao instance;
    /**
     * The tid written into each row by objectToContentValues. Only insertList sets it.
     */
    private long groupId;

    public static MusicItemDao Instance() {
        if(instance == null) {
            instance = new MusicItemDao();
        }
        return instance;
    }


    private MusicItemDao() {

    }

    public void onCreate(SQLiteDatabase db){
        // mid and tid get their own columns so rows can be filtered by them. The full object is
        // kept as JSON in data.
        createTable(db, "BPMusicItem", "(" +
                "id INTEGER primary key autoincrement, " +
                "mid INTEGER, " +
                "tid LONG, " +
                "data TEXT )");
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any version increase the table is dropped and recreated, so stored music lists are
        // lost until a request writes them again.
        if(oldVersion < newVersion) {
            dropTable(db, "BPMusicItem");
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
        AuthoringMusic music = (AuthoringMusic)obj;
        // A null mid is stored as 0.
        long mid = music.getMid() == null ? 0 : music.getMid();
        values.put("mid", mid);

        // The whole object is serialized, so data repeats the mid column.
        String data = GsonUtil.createGson().toJson(obj);
        values.put("data", data);
        values.put("tid", groupId);
    }

    public synchronized void deleteAll() {
        deleteAll("BPMusicItem");
    }

    public synchronized int delete(long tid) {
        // The filter is built from the number itself; for example, tid 7 gives "tid=7".
        String where = "tid=" + tid;
        return delete("BPMusicItem", where, null);
    }

    public synchronized int insertList(List<AuthoringMusic> list, long tid) {
        // Set before the insert, because objectToContentValues has no other way to learn which tid
        // the rows belong to.
        this.groupId = tid;
        return insertList("BPMusicItem", list);
    }

    public synchronized List<AuthoringMusic> queryList(long tid) {
        String where = "tid=" + tid;
        return queryList("BPMusicItem", where, null, null, null, AuthoringMusic.class);
    }

}
