/*
 * Caches audio items per album in TbTreasuryAudio, with each row holding the LibAudio as JSON, its
 * audioId, the album it was filed under and the time it was written. The album id and the
 * timestamp are not read from the audio: insertAudio, insertAudios and updateAudio put them in the
 * albumId and refreshTime fields, and objectToContentValues copies those fields into the row.
 * Those fields must therefore be set before the row values are built. Reads, updates and deletes
 * select by albumId, optionally together with audioId, and any version change drops and recreates
 * the table.
 */
package com.dw.btime.treasury.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.audio.LibAudio;
import com.google.gson.Gson;

import java.util.List;

public class TreasuryAudioDao extends BaseDao {
    /**
     * Set by every write method and read by objectToContentValues; because it is set once per
     * call, every item of one insertAudios batch gets the same value.
     */
    private long refreshTime;
    /**
     * Album id for the rows now being written; the object itself carries no album.
     */
    private int albumId;
    private static TreasuryAudioDao instance;
    public static final int DEFAULT_ALBUMID = -200;
    public static final String TABLE_NAME = "TbTreasuryAudio";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, albumId INTEGER, audioId INTEGER, refreshTime LONG, data TEXT )";

    public static TreasuryAudioDao Instance() {
        if (instance == null) {
            instance = new TreasuryAudioDao();
        }
        return instance;
    }

    private TreasuryAudioDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String strValue = gson.toJson(obj);
            values.put("data", strValue);

            LibAudio audio = (LibAudio) obj;
            // A missing audio id is stored as 0.
            if (audio.getId() != null) {
                values.put("audioId", audio.getId());
            } else {
                values.put("audioId", 0);
            }
            values.put("albumId", albumId);
            values.put("refreshTime", refreshTime);

        } catch (Exception e) {
        }
    }

    /**
     * 插入
     */
    public synchronized int insertAudio(LibAudio object, int albumId) {
        this.albumId = albumId;
        refreshTime = System.currentTimeMillis();
        return insertObj(TABLE_NAME, object);
    }

    /**
     * Every item in the list is filed under the same album, for example insertAudios(list, 7)
     * writes albumId 7 on each row.
     */
    public synchronized int insertAudios(List<LibAudio> objects, int albumId) {
        this.albumId = albumId;
        refreshTime = System.currentTimeMillis();
        return insertList(TABLE_NAME, objects);
    }

    public synchronized List<LibAudio> queryAudios(int albumId) {
        StringBuilder selection = new StringBuilder();
        selection.append("albumId=").append(albumId);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibAudio.class);
    }

    public synchronized LibAudio queryAudio(int albumId, int id) {
        StringBuilder selection = new StringBuilder();
        // Both keys are combined, so album 7 and audio 31 give "albumId=7 AND audioId=31".
        selection.append("albumId=").append(albumId).append(" AND ")
                .append("audioId=").append(id);
        return query(TABLE_NAME, selection.toString(), null, null, LibAudio.class);
    }

    /**
     * 修改
     */
    public synchronized int updateAudio(LibAudio object, int albumId, int id) {
        StringBuilder selection = new StringBuilder();
        selection.append("albumId=").append(albumId).append(" AND ")
                .append("audioId=").append(id);
        // The fields are reset before the update, so the rewritten row keeps the given albumId and
        // gets the current time as its refreshTime.
        this.albumId = albumId;
        refreshTime = System.currentTimeMillis();
        return update(TABLE_NAME, selection.toString(), null, object);
    }

    public synchronized void deteleByAlbumId(int albumId) {
        // Removes every cached audio item of one album and leaves the other albums untouched.
        StringBuilder selection = new StringBuilder();
        selection.append("albumId=").append(albumId);
        delete(TABLE_NAME, selection.toString(), null);
    }

    public synchronized void deleteAll() {
        this.deleteAll(TABLE_NAME);
    }

}
