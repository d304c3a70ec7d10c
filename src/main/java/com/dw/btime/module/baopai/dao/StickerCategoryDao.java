/*
 * Caches sticker categories in the SQLite table BPStickerCategory, keyed by scId with the category
 * serialized to JSON in data. The single lazily created instance gets its database from BPMgr's
 * helper, and objectToContentValues defines each row. Series are stripped from the stored JSON, so
 * they must be cached and read separately; the caller's category object still holds its series
 * once its row is built.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.dto.authoring.api.AuthoringStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;

import java.util.List;

public class StickerCategoryDao extends BaseDao{
    private static final String TABLE_NAME_BP_STICKER_CATEGORY = "BPStickerCategory";
    private static StickerCategoryDao instance;

    public static StickerCategoryDao Instance() {
        if(instance == null) {
            instance = new StickerCategoryDao();
        }
        return instance;
    }
    private StickerCategoryDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String cfull = "(id INTEGER primary key autoincrement," +
                " scId LONG, data TEXT)";
        createTable(db, TABLE_NAME_BP_STICKER_CATEGORY, cfull);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty; cached categories are lost
        // until written again.
        if(oldVersion < newVersion) {
            dropTable(db, TABLE_NAME_BP_STICKER_CATEGORY);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper mHelper = BPMgr.getInstance().getDatabaseHelper();
        if(mHelper != null) {
            return mHelper.getWritableDatabase();
        }
        return null;
    }

    @Override
    public void objectToContentValues(Object info, ContentValues values) {
        // Objects of any other type leave values empty.
        if(info instanceof AuthoringStickerCategory){
            AuthoringStickerCategory sc = (AuthoringStickerCategory)info;
            List<AuthoringStickerSeries> list = sc.getSerieses();
            //存入数据库的AuthoringStickerCategory不包含相关的贴纸系列
            sc.setSerieses(null);
            // A null scId is written as 0.
            long scId = 0;
            if(sc.getScId() != null){
                scId = sc.getScId();
            }
            values.put("scId", scId);
            values.put("data", GsonUtil.createGson().toJson(sc));
            // Puts the series list back so the caller's category is unchanged by serialization;
            // without this the in-memory object would lose its series.
            sc.setSerieses(list);
        }
    }

    public List<AuthoringStickerCategory> queryCategories() {
        return queryList(TABLE_NAME_BP_STICKER_CATEGORY, null, null, null, null, AuthoringStickerCategory.class);
    }

    public synchronized int insertCategories(List<AuthoringStickerCategory> list) {
        return insertList(TABLE_NAME_BP_STICKER_CATEGORY, list);
    }

    public synchronized int insertCategory(AuthoringStickerCategory info){
        return insertObj(TABLE_NAME_BP_STICKER_CATEGORY, info);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME_BP_STICKER_CATEGORY);
    }
}
