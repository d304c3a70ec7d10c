/*
 * Caches sticker series in BPStickerSeries, each row holding ssid, scid, an isall flag and the
 * series as JSON without its stickers. The isall flag splits the table into two sets, series
 * inserted with isAll true and those inserted with false; one series can sit in both, and each
 * query and targeted delete reads or clears only one set. The flag reaches objectToContentValues
 * through the isAll field, which insertSeries and insertSeriesList set just before inserting; both
 * are synchronized on the instance, so two inserts cannot set the flag at once.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;

import java.util.List;

public class StickerSeriesDao extends BaseDao {
    private static final String TABLE_NAME_BP_STICKER_SERIESN = "BPStickerSeries";
    private static StickerSeriesDao instance;
    /**
     * Written into the isall column of each row built; it keeps the value passed by the most
     * recent insert call.
     */
    private boolean isAll;

    public static StickerSeriesDao Instance() {
        if (instance == null) {
            instance = new StickerSeriesDao();
        }
        return instance;
    }

    private StickerSeriesDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String cfull = "(id INTEGER primary key autoincrement," +
                " ssid LONG, scid LONG, isall INTEGER,data TEXT)";
        createTable(db, TABLE_NAME_BP_STICKER_SERIESN, cfull);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, losing both sets.
        if (oldVersion < newVersion) {
            dropTable(db, TABLE_NAME_BP_STICKER_SERIESN);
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
        if (info != null && info instanceof AuthoringStickerSeries) {
            AuthoringStickerSeries series = (AuthoringStickerSeries) info;
            // The stickers are held aside and restored after serializing, so the caller's series
            // keeps them while the stored JSON does not.
            List<AuthoringSticker> list = series.getStickers();
            //存入数据贴纸系列不需要包含贴纸信息
            series.setStickers(null);
            long ssid = 0;
            long scid = 0;
            if (series.getSsId() != null) {
                ssid = series.getSsId();
            }
            if (series.getScId() != null) {
                scid = series.getScId();
            }
            values.put("ssid", ssid);
            values.put("scid", scid);
            // For example insertSeries(s, true) with ssId 5 and scId 2 writes ssid 5, scid 2,
            // isall 1; querySeries(5, false) then finds nothing, while querySeries(5, true)
            // returns it.
            values.put("isall", (isAll ? 1 : 0));
            values.put("data", GsonUtil.createGson().toJson(series));
            series.setStickers(list);
        }
    }

    public List<AuthoringStickerSeries> querySeriesListWithScid(long scid, boolean isAll) {
        return queryList(TABLE_NAME_BP_STICKER_SERIESN, "scid=" + scid + " and isall=" + (isAll ? 1 : 0),
                null, null, null, AuthoringStickerSeries.class);
    }

    public List<AuthoringStickerSeries> queryAllCategorySeries() {
        // Returns every row of the isall=1 set, whatever its scid.
        return queryList(TABLE_NAME_BP_STICKER_SERIESN, "isall=1", null, null, null, AuthoringStickerSeries.class);
    }


    public AuthoringStickerSeries querySeries(long ssid, boolean isAll) {
        return query(TABLE_NAME_BP_STICKER_SERIESN, "ssid=" + ssid + " and isall=" + (isAll ? 1 : 0), null, null, AuthoringStickerSeries.class);
    }

    public synchronized int insertSeriesList(List<AuthoringStickerSeries> list, boolean isAll) {
        this.isAll = isAll;
        return insertList(TABLE_NAME_BP_STICKER_SERIESN, list);
    }

    public synchronized int insertSeries(AuthoringStickerSeries series, boolean isAll) {
        this.isAll = isAll;
        return insertObj(TABLE_NAME_BP_STICKER_SERIESN, series);
    }

    public synchronized int deleteSeries(long ssid, boolean isAll) {
        return delete(TABLE_NAME_BP_STICKER_SERIESN, "ssid=" + ssid + " and isall=" + (isAll ? 1 : 0), null);
    }

    public synchronized int deleteWithScid(long scid, boolean isAll) {
        return delete(TABLE_NAME_BP_STICKER_SERIESN, "scid=" + scid + " and isall=" + (isAll ? 1 : 0), null);
    }

    /**
     * Clears both sets, unlike deleteAllCategorySeries below, which removes only rows with
     * isall=1.
     */
    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME_BP_STICKER_SERIESN);
    }

    public synchronized int deleteAllCategorySeries() {
        return delete(TABLE_NAME_BP_STICKER_SERIESN, "isall=1", null);
    }

}
