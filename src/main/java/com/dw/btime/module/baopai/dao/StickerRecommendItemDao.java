/*
 * Caches recommended stickers in BPRecommendStickers, one row each with sid, recScId, type and the
 * whole sticker as JSON in data. Rows are looked up by sid or recScId and deleted by sid, by
 * recScId or all at once; the recScId value comes from the sticker's getRecoScId. One lazily
 * created instance reaches the database through BPMgr's helper, with writing methods synchronized
 * on it.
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

public class StickerRecommendItemDao extends BaseDao {
    private static final String TABLE_NAME_BP_STICKERS = "BPRecommendStickers";
    private static StickerRecommendItemDao instance;

    public static StickerRecommendItemDao Instance() {
        if (instance == null) {
            instance = new StickerRecommendItemDao();
        }
        return instance;
    }

    private StickerRecommendItemDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String cfull = "(id INTEGER primary key autoincrement," +
                " sid LONG,recScId LONG, type INTEGER, data TEXT)";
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
        if(info instanceof AuthoringSticker) {
            AuthoringSticker sticker = (AuthoringSticker) info;

            // Missing ids default to 0 and a missing type to -1; a sticker with sid 7 and no
            // recoScId or type becomes row sid 7, recScId 0, type -1, and is returned by
            // queryStickersWithRecScid(0).
            long sid = 0;
            long recScid = 0;
            int type = -1;
            if(sticker.getSid() != null){
                sid = sticker.getSid();
            }
            if (sticker.getRecoScId() != null) {
                recScid = sticker.getRecoScId();
            }
            if(sticker.getType() != null) {
                type = sticker.getType();
            }

            values.put("sid", sid);
            // The key is spelled recScid while the schema and queries use recScId; SQLite matches
            // column names without regard to case, so both name the same column.
            values.put("recScid", recScid);
            values.put("type", type);
            values.put("data", GsonUtil.createGson().toJson(sticker));
        }
    }

    public AuthoringSticker querySticker(long sid) {
        return query(TABLE_NAME_BP_STICKERS, "sid=" + sid, null, null, AuthoringSticker.class);
    }

    public List<AuthoringSticker> queryStickersWithRecScid(long recscid) {
        return queryList(TABLE_NAME_BP_STICKERS, "recScId=" + recscid, null, null, null, AuthoringSticker.class);
    }


    public synchronized int insertStickers(List<AuthoringSticker> list) {
        return insertList(TABLE_NAME_BP_STICKERS, list);
    }

    public synchronized int insertSticker(AuthoringSticker info) {
        return insertObj(TABLE_NAME_BP_STICKERS, info);
    }

    /**
     * The sid column is not unique, so every row carrying this sid is removed.
     */
    public synchronized int deleteSticker(long sid) {
        return delete(TABLE_NAME_BP_STICKERS, "sid=" + sid, null);
    }

    /**
     * Removes all stickers stored under one recScId, clearing that recommended category's sticker
     * list.
     */
    public synchronized int deleteStickersWithCid(long recScId) {
        return delete(TABLE_NAME_BP_STICKERS, "recScId=" + recScId, null);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME_BP_STICKERS);
    }

}
