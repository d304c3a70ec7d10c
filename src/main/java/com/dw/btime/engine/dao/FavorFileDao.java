/*
 * Stores favor items, one row for each combination of bid, activity id and item id. Each row also
 * holds the item's actiTime for ordering and the full FavorItem as JSON. Single items are
 * inserted, updated, queried and deleted by that triple, and pages are read per bid, newest first.
 * replace resyncs one bid's time window in a single transaction: it deletes the window's rows,
 * then inserts the items the activity manager derives from each given activity. Every data method
 * is synchronized on the shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.BTEngine;

import java.util.List;

public class FavorFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbFavorFile";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "bid LONG, actid LONG, itemid LONG, actiTime LONG, data TEXT )";

    private static FavorFileDao instance = null;
    
    public static FavorFileDao Instance() {
        if(null == instance) {
            instance = new FavorFileDao();
        }
        
        return instance;
    }
    
    private FavorFileDao(){
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        // Old versions 9 and up keep the table. Lower ones, such as 8, have it dropped and
        // recreated empty.
        if (oldVersion >= 9) {
            version = 82;
        }
        
        if (version != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }
    
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            FavorItem item = (FavorItem) obj;
            
            // The JSON holds all four FavorItem fields, which are also copied into columns for
            // filtering and sorting.
            values.put("data", GsonUtil.createGson().toJson(item));
            values.put("bid", item.bid);
            values.put("actid", item.actId);
            values.put("itemid", item.itemId);
            values.put("actiTime", item.actiTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized int insert(FavorItem item) {
        return insertObj(TABLE_NAME, item);
    }

    /**
     * Rewrites the rows matching bid, actId and itemId, and returns the inherited update's result.
     */
    public synchronized int update(FavorItem item) {
        String where = "actid=" + item.actId +
            " AND bid=" + item.bid +
            " AND itemid=" + item.itemId;
        return update(TABLE_NAME, where, null, item);
    }
    
    public synchronized void delete(long bid, long actId, long itemId) {
        String where = "actid=" + actId + " AND bid=" + bid + " AND itemid=" + itemId;
        delete(TABLE_NAME, where, null);
    }
    
    public synchronized FavorItem query(long bid, long actId, long itemId) {
        String where = "actid=" + actId + " AND bid=" + bid + " AND itemid=" + itemId;
        return query(TABLE_NAME, where, null, null, FavorItem.class);
    }
    
    /**
     * A time of 0 or less means no upper bound. Otherwise rows with actiTime up to and including
     * time are returned, newest first, at most count of them.
     */
    public synchronized List<FavorItem> queryList(long bid, long time, int count) {
        String where = "bid=" + bid;
        
        if (time > 0) {
            where += " AND actiTime<=" + time;
        }
        
        return (List<FavorItem>) queryList(TABLE_NAME, where, null, "actiTime desc",
                Integer.toString(count), FavorItem.class);
    }
    
    public synchronized List<FavorItem> queryAllItems() {
        return (List<FavorItem>) queryList(TABLE_NAME, null, null, "actiTime desc", null,
                FavorItem.class);
    }
    
    /**
     * A begin or end of 0 or less leaves that side of the window open. For example, bid 7 with
     * begin 100 and end 0 deletes with "bid=7 AND actiTime>=100". New items are inserted whatever
     * their actiTime. Returns 0 in every case.
     */
    public synchronized int replace(long bid, List<Activity> acts, long begin, long end) {
        SQLiteDatabase db = getDB();
        
        try {
            // If the transaction cannot start, nothing is deleted or inserted.
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            
            return 0 ;
        }
        
        String sql;
        
        try {
            sql = "bid=" + bid;
            
            if (begin > 0) {
                sql += " AND actiTime>=" + begin;
            }
            
            if (end > 0) {
                sql += " AND actiTime<=" + end;
            }
                        
            db.delete(TABLE_NAME, sql, null);
            
            if (acts != null) {
                int count = acts.size();
                
                for (int i = 0; i < count; ++i) {
                    Activity act = acts.get(i);
                    
                    if (act != null) {
                        List<FavorItem> list = BTEngine.singleton().getActivityMgr().
                            convertActivityToFavorItem(act);
                        
                        if (list != null && !list.isEmpty()) {
                            for (int j = 0; j < list.size(); ++j) {
                                FavorItem item = list.get(j);
                                ContentValues values = new ContentValues();
                                // Maps each derived item with objectToContentValues before the
                                // direct insert.
                                objectToContentValues(item, values);
                                db.insert(TABLE_NAME, null, values);
                            }
                        }
                    }
                }
            }
            
            // Reached only if every delete and insert call returned without throwing. An exception
            // skips this line, so endTransaction rolls back both the delete and all the inserts.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return(0);
    }

    public synchronized void deletaAll() {
        deleteAll(TABLE_NAME);
    }
    
    /**
     * Row model for this table: bid, actId and itemId together identify an item, and actiTime sets
     * the order of the lists.
     */
    public static class FavorItem {
        public long bid;
        public long actId;
        public long itemId;
        public long actiTime;
    }
}
