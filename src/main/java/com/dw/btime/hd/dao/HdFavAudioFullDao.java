/*
 * Caches a user's favourite audio items in one SQLite table, one row per item, with the whole item
 * stored as JSON in data next to the bid, audioId, refreshTime and likeTime columns used for
 * filtering and ordering. insertAudio and updateAudio first store bid and refreshTime in instance
 * fields, which objectToContentValues then reads when it builds a row. So these methods are
 * synchronized: two threads must not swap those fields between the store and the write. Rows come
 * back per bid, newest likeTime first.
 */
package com.dw.btime.hd.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.hardware.audio.HDAudioFull;

import java.util.List;

public class HdFavAudioFullDao extends BaseDao{
    public static final String TABLE_NAME = "TbHdFavAudioFull";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + "bid LONG, audioId INTEGER, refreshTime LONG, likeTime LONG, data TEXT )";
    /**
     * Set by insertAudio and updateAudio just before the base-class write, and read by
     * objectToContentValues, because the base-class object API takes no extra parameters.
     */
    private long bid;
    private long refreshTime;
    private HdFavAudioFullDao() {

    }

    private static HdFavAudioFullDao instance;

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static HdFavAudioFullDao Instance() {
        if (instance == null) {
            instance = new HdFavAudioFullDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any schema version change drops and recreates the table, so every cached favourite is lost
     * and must be fetched again.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        if (i != i1) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    public void objectToContentValues(Object o, ContentValues contentValues) {
        try {
            HDAudioFull audio = (HDAudioFull) o;
            // A missing aid is stored as 0, so updateAudio or removeAudio with audioId 0 matches
            // every such row for that bid.
            if (audio.getAid() != null) {
                contentValues.put("audioId", audio.getAid());
            } else {
                contentValues.put("audioId", 0);
            }
            String data = GsonUtil.createGson().toJson(o);
            contentValues.put("bid", bid);
            contentValues.put("data", data);
            contentValues.put("refreshTime", refreshTime);
            // An item with no like time is stamped with the current clock, which puts it first in
            // queryFavAudiosBySortTime.
            long likeTime = audio.getLikeTime() == null ? System.currentTimeMillis() :
                    audio.getLikeTime();
            contentValues.put("likeTime", likeTime);
        } catch (Exception ignored) {
        }
    }

    public synchronized int insertAudio(long bid, HDAudioFull audio, long refreshTime) {
        this.bid = bid;
        this.refreshTime = refreshTime;
        return super.insertObj(TABLE_NAME, audio);
    }

    public synchronized List<HDAudioFull>  queryFavAudiosBySortTime(long bid){
        String orderBy = "likeTime desc";
        // Matches only rows of this bid, in descending likeTime order, and maps each row back to
        // HDAudioFull.
        return queryList(TABLE_NAME, "bid" + "=" + bid, null, orderBy, null ,HDAudioFull.class);
    }

    public synchronized int updateAudio(long bid, HDAudioFull audio, int audioId, long refreshTime){
        this.bid = bid;
        // Both audioId and bid must match, so the same audio saved under another bid stays
        // untouched.
        String where = "audioId" + "=" + audioId + " AND bid=" + bid;
        this.refreshTime = refreshTime;
        return super.update(TABLE_NAME, where, null, audio);
    }

    public synchronized int removeAudio(long bid, int audioId) {
        String where = "bid" + "=" + bid + " AND audioId=" + audioId;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

}
