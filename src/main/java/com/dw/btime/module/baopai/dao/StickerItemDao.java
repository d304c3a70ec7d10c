/*
 * Caches single stickers in the SQLite table BPStickers, one row each with sid, ssId, scId, type
 * and the whole sticker as JSON in data. The id columns let rows be looked up by sid or ssId and
 * removed by sid, ssId or scId without parsing the JSON. The lazily created single instance
 * reaches the database through BPMgr's helper; writing methods are synchronized on it, the queries
 * are not.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;

import java.util.List;

public class StickerItemDao extends BaseDao {
    private static final String TABLE_NAME_BP_STICKERS = "BPStickers";
    private static StickerItemDao instance;

    public static StickerItemDao Instance() {
        if (instance == null) {
            instance = new StickerItemDao();
        }
        return instance;
    }

    private StickerItemDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String cfull = "(id INTEGER primary key autoincrement," +
                " sid LONG,ssId LONG,scId LONG, type INTEGER, data TEXT)";
        createTable(db, TABLE_NAME_BP_STICKERS, cfull);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, discarding cached stickers.
        if (oldVersion < newVersion) {
            dropTable(db, TABLE_NAME_BP_STICKERS);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper mHelper = BPMgr.getInstance().getDatabaseHelper();
        if (mHelper != null) {
            return mHelper.getWritableDatabase();
        }
        return null;
    }

    @Override
    public void objectToContentValues(Object info, ContentValues values) {
        if(info != null && info instanceof AuthoringSticker) {
            AuthoringSticker sticker = (AuthoringSticker) info;

            // Missing ids default to 0 and a missing type to -1; for example a sticker with sid 9
            // and no ssId gets row sid 9, ssId 0, type -1, and is returned by
            // queryStickersWithSsid(0).
            long sid = 0;
            long ssid = 0;
            long scid = 0;
            int type = -1;
            if(sticker.getSid() != null){
                sid = sticker.getSid();
            }
            if (sticker.getSsId() != null) {
                ssid = sticker.getSsId();
            }
            if(sticker.getScId() != null) {
                scid = sticker.getScId();
            }
            if(sticker.getType() != null) {
                type = sticker.getType();
            }

            values.put("sid", sid);
            values.put("ssId", ssid);
            values.put("scId", scid);
            values.put("type", type);
            values.put("data", GsonUtil.createGson().toJson(sticker));
        }
    }

    /**
     * The sid column has no unique constraint, so inserting one sticker twice leaves two rows with
     * that sid; deleteSticker removes all of them.
     */
    public AuthoringSticker querySticker(long sid) {
        return query(TABLE_NAME_BP_STICKERS, "sid=" + sid, null, null, AuthoringSticker.class);
    }

    public List<AuthoringSticker> queryStickersWithSsid(long ssid) {
        return queryList(TABLE_NAME_BP_STICKERS, "ssId=" + ssid, null, null, null, AuthoringSticker.class);
    }


    public synchronized int insertStickers(List<AuthoringSticker> list) {
        return insertList(TABLE_NAME_BP_STICKERS, list);
    }

    public synchronized int insertSticker(AuthoringSticker info) {
        return insertObj(TABLE_NAME_BP_STICKERS, info);
    }

    public synchronized int deleteSticker(long sid) {
        return delete(TABLE_NAME_BP_STICKERS, "sid=" + sid, null);
    }

    public synchronized int deleteStickersWithSsid(long ssid) {
        return delete(TABLE_NAME_BP_STICKERS, "ssId=" + ssid, null);
    }

    /**
     * Removes every sticker whose scId matches, whatever its ssId.
     */
    public synchronized int deleteStickersWithScid(long scId){
        return delete(TABLE_NAME_BP_STICKERS, "scId=" + scId, null);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME_BP_STICKERS);
    }

}
