/*
 * Stores a user's favourite audios in one SQLite table. Each row is keyed by uid, albumId and
 * audioId, and holds the whole LibAudio as JSON in the data column. The insert and update methods
 * first set the uid and refreshTime fields and then hand off to BaseDao. objectToContentValues
 * reads those two fields when it builds a row, so they must be set before any row is written.
 * Queries and deletes build their WHERE clauses from those numbers, and Instance() hands out one
 * shared DAO.
 */
package com.dw.btime.treasury.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.audio.LibAudio;

import java.util.List;

public class TreasuryFavAudioDao extends BaseDao {
    private static TreasuryFavAudioDao instance;
    public final static String TABLE_NAME = "TbTreasuryFavAudio";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,uid LONG, albumId INTEGER, audioId INTEGER, " +
            "refreshTime LONG, data TEXT )";
    /**
     * Replaces a null album id, both when rows are written and in updateAudio's WHERE clause, so
     * the two always match.
     */
    public final static int DEFAULT_ALBUMID = -200;

    /**
     * refreshTime and uid carry per-call values into objectToContentValues. Each synchronized
     * insert or update sets them just before it writes.
     */
    private long refreshTime;
    private long uid;

    public static TreasuryFavAudioDao Instance() {
        if (instance == null) {
            instance = new TreasuryFavAudioDao();
        }
        return instance;
    }

    private TreasuryFavAudioDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops the table and recreates it empty, so stored favourites do not
     * survive an upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // Any exception is swallowed, such as a ClassCastException when obj is not a LibAudio.
        // values then keeps only what was put before the failure.
        try {
            LibAudio audio = (LibAudio) obj;
            if (audio.getId() != null) {
                values.put("audioId", audio.getId());
            } else {
                values.put("audioId", 0);
            }

            // The album id is set on the caller's object before it is serialized, so the JSON and
            // the albumId column agree. For example, a null album is stored as -200 in both.
            if (audio.getAlbumId() == null) {
                audio.setAlbumId(DEFAULT_ALBUMID);
            }

            String json = GsonUtil.createGson().toJson(obj);
            values.put("uid", uid);
            values.put("data", json);
            values.put("albumId", audio.getAlbumId());
            values.put("refreshTime", refreshTime);
        } catch (Exception e) {
        }
    }

    public synchronized int insertAudio(long uid, LibAudio audio, long refreshTime) {
        this.uid = uid;
        this.refreshTime = refreshTime;
        return insertObj(TABLE_NAME, audio);
    }

    public synchronized int insertAudios(long uid, List<LibAudio> audios, long refreshTime) {
        this.uid = uid;
        this.refreshTime = refreshTime;
        return insertList(TABLE_NAME, audios);
    }

    /**
     * For example, uid 3, album 5 and audio 12 give "albumId=5 AND audioId=12 AND uid=3".
     */
    public synchronized LibAudio queryFavAudio(long uid, int albumId, int audioId) {
        StringBuilder whereStr = new StringBuilder();
        whereStr.append("albumId=").append(albumId).append(" AND ");
        whereStr.append("audioId=").append(audioId).append(" AND ");
        whereStr.append("uid=").append(uid);
        return query(TABLE_NAME, whereStr.toString(), null, null, LibAudio.class);
    }

    public synchronized List<LibAudio> queryFavAudios(long uid) {
        StringBuilder whereStr = new StringBuilder();
        whereStr.append("uid=").append(uid);
        return queryList(TABLE_NAME, whereStr.toString(), null, null, null, LibAudio.class);
    }

    /**
     * The row is matched by the audioId parameter, the audio's album (or -200 when null) and uid.
     * The new content comes from audio, with the given refreshTime.
     */
    public synchronized int updateAudio(long uid, LibAudio audio, int audioId, long refreshTime) {
        int albumId = DEFAULT_ALBUMID;
        if (audio.getAlbumId() != null) {
            albumId = audio.getAlbumId();
        }
        this.uid = uid;
        StringBuilder whereStr = new StringBuilder();
        whereStr.append("albumId=").append(albumId).append(" AND ");
        whereStr.append("audioId=").append(audioId).append(" AND ");
        whereStr.append("uid=").append(uid);
        this.refreshTime = refreshTime;
        return update(TABLE_NAME, whereStr.toString(), null, audio);
    }

    /**
     * albumId is used as given. To match a row stored without an album, callers must pass -200.
     */
    public synchronized int removeAudio(long uid, int albumId, int audioId) {
        StringBuilder whereStr = new StringBuilder();
        whereStr.append("uid=").append(uid).append(" AND ");
        whereStr.append("audioId=").append(audioId).append(" AND ");
        whereStr.append("albumId=").append(albumId);
        return delete(TABLE_NAME, whereStr.toString(), null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
