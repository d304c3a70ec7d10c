package com.dw.ad.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.ad.AdBanner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad banners are stored as JSON with their ad type and the category id they were saved under, so
 * each (type, category) pair can be read and replaced on its own.
 */
public class AdBannerDao extends BaseDao {
    public static final String TABLE_NAME = "TbAdBanner";

    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, aid LONG, type INTEGER, cid LONG, data TEXT )";

    private final static String _DATA = "data";
    private final static String _AID = "aid";
    private final static String _TYPE = "type";
    private final static String _CID = "cid";

    /**
     * Set when onUpgrade rebuilds the table, so AdBannerMgr knows the stored banners are gone and
     * resets its request times.
     */
    public static boolean hasUpdated = false;

    private static AdBannerDao instance;

    public static AdBannerDao Instance() {
        if (instance == null) {
            instance = new AdBannerDao();
        }
        return instance;
    }

    private AdBannerDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
            hasUpdated = true;
        }
    }

    /**
     * Holds the category id of the insert in progress; set just before insertObj/insertList inside
     * the same synchronized call and read by objectToContentValues for each row.
     */
    private long cid;

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            values.put(_DATA, json);
            values.put(_CID, cid);
            AdBanner banner = (AdBanner) obj;
            values.put(_AID, banner.getAid());
            values.put(_TYPE, banner.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(AdBanner banner, long categoryId) {
        this.cid = categoryId;
        return insertObj(TABLE_NAME, banner);
    }

    public synchronized int insertList(List<AdBanner> banners, long categoryId) {
        this.cid = categoryId;
        return insertList(TABLE_NAME, banners);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteAll(int type, long categoryId) {
        String selection = _TYPE + "=? AND " + _CID + "=?";
        delete(TABLE_NAME, selection, new String[]{String.valueOf(type), String.valueOf(categoryId)});
    }

    /**
     * Banners of one type saved under one category id, in the order they were stored.
     */
    public synchronized ArrayList<AdBanner> queryBanners(int type, long categoryId) {
        String selection = _TYPE + "=? AND " + _CID + "=?";
        return queryList(TABLE_NAME, selection, new String[]{String.valueOf(type), String.valueOf(categoryId)},
                "id ASC", null, AdBanner.class);
    }
}
