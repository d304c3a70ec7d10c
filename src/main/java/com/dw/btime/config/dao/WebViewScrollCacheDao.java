/*
 * Remembers the vertical scroll position of web pages, keyed by the hash of the page URL.
 * WebScroll is both the row object and the JSON payload in the data column. Its urlHashCode and
 * time are copied into their own columns so rows can be found by URL and pruned by time. Lookups,
 * updates and deletes all match on String.hashCode, so two URLs with the same hash share a row.
 */
package com.dw.btime.config.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.core.utils.TimeUtils;

import java.util.Date;

public class WebViewScrollCacheDao extends BaseDao{

    public static class WebScroll {
        public int urlHashCode;
        public int scrollY;
        public long time;
        public WebScroll(String url, int scrollY, long time) {
            // A null or empty url leaves urlHashCode at 0.
            if (!TextUtils.isEmpty(url)) {
                urlHashCode = url.hashCode();
            }
            this.scrollY = scrollY;
            this.time = time;
        }
    }

    private static WebViewScrollCacheDao instance;
    public static WebViewScrollCacheDao Instance() {
        if(instance == null) {
            instance = new WebViewScrollCacheDao();
        }
        return instance;
    }

    private WebViewScrollCacheDao() {
    }

    public static final String TABLE_NAME = "TbWebviewScroll";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, time LONG, " +
            "urlCode INTEGER, data TEXT )";

    public void onCreate(SQLiteDatabase db){
        createTable(db, TABLE_NAME,TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        // Any version change drops the table and recreates it empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values){
        try{
            WebScroll scroll = (WebScroll)obj;
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            values.put("urlCode", scroll.urlHashCode);
            values.put("time", scroll.time);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(WebScroll scroll) {
        return insertObj(TABLE_NAME, scroll);
    }

    /**
     * Updates every row with the same URL hash and returns how many changed; 0 means no row
     * matched.
     */
    public synchronized int update(WebScroll scroll) {
        return update(TABLE_NAME, "urlCode="+scroll.urlHashCode, null, scroll);
    }

    /**
     * Deletes rows whose time lies before the first bound or after the second. Both bounds are
     * built by TimeUtils from the current date, with 0:0:0.0 and 23:59:59.999. Returns 1 if
     * anything was removed.
     */
    public synchronized int deleteByTime() {
        return delete(TABLE_NAME, "time<" + TimeUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)
                +" OR time>" + TimeUtils.getCustomTimeInMillis(new Date(), 23, 59, 59, 999), null);
    }

    /**
     * Returns the first row matching the URL's hash, decoded from data, or null.
     */
    public synchronized WebScroll query(String url) {
        return query(TABLE_NAME, "urlCode="+url.hashCode(), null, null, WebScroll.class);
    }
}
