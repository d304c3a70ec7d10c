/*
 * Stores AuthoringSticker lists in the SQLite table BPVideoSticker. Each row keeps the sticker's
 * JSON plus its sid, type and the tid the list belongs to. The database comes from VEMgr's helper.
 * insertStickers saves the tid in groupId before calling the BaseDao insert, so
 * objectToContentValues can stamp each row with it. queryList and delete select rows by tid.
 */
package com.dranoria.videoedit.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;
import com.dranoria.videoedit.dto.authoring.api.AuthoringSticker;
import com.dranoria.videoedit.mgr.VEMgr;

import java.util.List;

public class VideoStickerDao extends BaseDao {
    private static VideoStickerDao instance;
    /**
     * tid written into every row converted by objectToContentValues. It is assigned only in
     * insertStickers.
     */
    private long groupId;

    public static VideoStickerDao Instance() {
        if(instance == null) {
            instance = new VideoStickerDao();
        }
        return instance;
    }

    private VideoStickerDao() {}

    public void onCreate(SQLiteDatabase db){
        // Here tid is the last column, but rows are still written and filtered by name.
        createTable(db, "BPVideoSticker", "(" +
                "id INTEGER primary key autoincrement, " +
                "sid LONG, " +
                "type INTEGER, " +
                "data TEXT, " +
                "tid LONG)");
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops and recreates the table, so stored stickers are lost until
        // the next refresh writes them.
        if(oldVersion < newVersion) {
            dropTable(db, "BPVideoSticker");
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
        // Null or non-sticker objects are skipped and leave values empty.
        if(obj == null || !(obj instanceof AuthoringSticker)){
           return;
        }
        AuthoringSticker sticker = (AuthoringSticker)obj;
        long sid = sticker.getSid() == null ? 0 : sticker.getSid();
        // Missing values get defaults: sid 0 and type -1. For example, a sticker with sid 5 and no
        // type is stored as sid 5, type -1.
        int type = sticker.getType() == null ? -1 : sticker.getType();
        values.put("sid", sid);
        values.put("type", type);
        values.put("tid", groupId);

        String data = GsonUtil.createGson().toJson(sticker);
        values.put("data", data);
        return;
    }

    public synchronized List<AuthoringSticker> queryList(long tid) {
        // For example, tid 3 gives "tid=3". The stored JSON is read back as AuthoringSticker
        // objects.
        String where = "tid=" + tid;
        return queryList("BPVideoSticker", where, null, null, null,
                AuthoringSticker.class);
    }

    public synchronized int insertStickers(List<AuthoringSticker> stickerList, long tid) {
        // Must come before the insert, because objectToContentValues reads groupId for every row.
        groupId = tid;
        return insertList("BPVideoSticker", stickerList);
    }
    public synchronized int delete(long tid) {
        String where = "tid=" + tid;
        return delete("BPVideoSticker", where, null);
    }

    public synchronized int deleteAll() {
        return deleteAll("BPVideoSticker");
    }
}
