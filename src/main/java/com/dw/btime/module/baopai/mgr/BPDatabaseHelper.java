/*
 * Opens the module's SQLite database and delegates table creation and version upgrades to six DAO
 * singletons: filters, recommended sticker categories and items, and sticker categories, series
 * and items. Both callbacks visit the DAOs in the same fixed order and pass each one the same
 * database and version numbers.
 */
package com.dw.btime.module.baopai.mgr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.module.baopai.dao.FilterDao;
import com.dw.btime.module.baopai.dao.StickerCategoryDao;
import com.dw.btime.module.baopai.dao.StickerItemDao;
import com.dw.btime.module.baopai.dao.StickerRecommendCategoryDao;
import com.dw.btime.module.baopai.dao.StickerRecommendItemDao;
import com.dw.btime.module.baopai.dao.StickerSeriesDao;

public class BPDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "btime_bp.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which forwards the
     * old and new numbers to every DAO.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Package-private, so only code in this package can create the helper.
     */
    BPDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FilterDao.Instance().onCreate(db);
        StickerRecommendCategoryDao.Instance().onCreate(db);
        StickerRecommendItemDao.Instance().onCreate(db);
        StickerCategoryDao.Instance().onCreate(db);
        StickerSeriesDao.Instance().onCreate(db);
        StickerItemDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FilterDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerRecommendCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerRecommendItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerSeriesDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }

}
