/*
 * Caches recommended sticker categories in BPStickerRecCategory, keyed by recScid, which comes
 * from getRecoScId, with the category as JSON in data. A category's stickers are not kept in its
 * row: objectToContentValues detaches them before serializing and puts them back afterwards, so
 * they must be cached separately while the caller's object keeps them. Lookups and single deletes
 * go by recScid; one lazily created instance uses BPMgr's helper for the database.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;

import java.util.List;

public class StickerRecommendCategoryDao extends BaseDao{
    private static final String TABLE_NAME_BP_STICKER_RECO_CATEGORY = "BPStickerRecCategory";
    private static StickerRecommendCategoryDao instance;

    public static StickerRecommendCategoryDao Instance() {
        if(instance == null) {
            instance = new StickerRecommendCategoryDao();
        }
        return instance;
    }
    private StickerRecommendCategoryDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        String cfull = "(id INTEGER primary key autoincrement," +
                " recScid LONG, data TEXT)";
        createTable(db, TABLE_NAME_BP_STICKER_RECO_CATEGORY, cfull);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, discarding cached
        // categories.
        if(oldVersion < newVersion) {
            dropTable(db, TABLE_NAME_BP_STICKER_RECO_CATEGORY);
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
        if(info instanceof AuthoringRecommendStickerCategory){
            AuthoringRecommendStickerCategory sc = (AuthoringRecommendStickerCategory)info;
            // The stickers are held aside and restored at the end, so the JSON holds only the
            // category's own fields.
            List<AuthoringSticker> list = sc.getStickers();
            sc.setStickers(null);
            // A null recoScId is written as 0, so such categories are the ones
            // queryRecommendCategory(0) and deleteCateory(0) reach.
            long recScid = 0;
            if(sc.getRecoScId() != null){
                recScid = sc.getRecoScId();
            }
            values.put("recScid", recScid);
            values.put("data", GsonUtil.createGson().toJson(sc));
            sc.setStickers(list);
        }
    }

    public AuthoringRecommendStickerCategory queryRecommendCategory(long recScid) {
        return query(TABLE_NAME_BP_STICKER_RECO_CATEGORY, "recScid=" + recScid, null, null, AuthoringRecommendStickerCategory.class);
    }

    public List<AuthoringRecommendStickerCategory> queryRecommendCategoryList(){
        return queryList(TABLE_NAME_BP_STICKER_RECO_CATEGORY, null, null, null, null, AuthoringRecommendStickerCategory.class);
    }

    public synchronized int insertRecommendCategory(AuthoringRecommendStickerCategory info){
        return insertObj(TABLE_NAME_BP_STICKER_RECO_CATEGORY, info);
    }

    public synchronized int insertRecommendCategoryList(List<AuthoringRecommendStickerCategory> list){
        return insertList(TABLE_NAME_BP_STICKER_RECO_CATEGORY, list);
    }

    /**
     * Deletes every row with this recScid; the column is not unique, so repeated inserts of one
     * category are cleared together.
     */
    public synchronized int deleteCateory(long recScid){
        return delete(TABLE_NAME_BP_STICKER_RECO_CATEGORY, "recScid=" + recScid, null);
    }

    public synchronized int deleteAll(){
        return deleteAll(TABLE_NAME_BP_STICKER_RECO_CATEGORY);
    }
}
