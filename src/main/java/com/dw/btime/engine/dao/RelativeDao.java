/*
 * Stores relatives by bid in a local SQLite table, keeping each Relative as JSON in data alongside
 * bid, id and uid columns. The id column is a plain primary key filled from Relative.getID(), so
 * each row's identity comes from the object rather than from the database. Lookups and deletes
 * filter by bid, by id, or by bid and uid. Instance() gives one shared object whose public methods
 * are synchronized.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.baby.Relative;

import java.util.ArrayList;

public class RelativeDao extends BaseDao{
	//保存亲友数据
    public static final String TABLE_NAME = "TbRelative";
      public static final String TABLE_SCHEMA =
              "(id INTEGER primary key, bid INTEGER, uid INTEGER,"
              + "data TEXT )";

    private static RelativeDao instance = null;

    public static RelativeDao Instance() {
        if (instance == null) {
            instance = new RelativeDao();
        }
        return instance;
    }

    private RelativeDao(){}

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from version 9 on are kept; older ones are rebuilt
        if(oldVersion >= 9){
            // From version 9 up the table is kept through the 82 early return; older ones are
            // rebuilt empty.
            oldVersion = 82;
        }
        if(oldVersion == 82){
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
              String data = GsonUtil.createGson().toJson(obj);
              values.put("data", data);
              Relative relative = (Relative)obj;
              values.put("bid", relative.getBID());
              // The object's own ID becomes the primary key, and update depends on it through its
              // id= condition. Exceptions are printed and swallowed.
              values.put("id", relative.getID());
              values.put("uid", relative.getUID());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<Relative> queryRelativeList(long bid){
        return queryList(TABLE_NAME, "bid = " + bid, null, null, null, Relative.class);
    }

    public synchronized int insert(ArrayList<Relative> relatives){
        return insertList(TABLE_NAME, relatives);
    }

    public synchronized int insert(Relative relative){
        return insertObj(TABLE_NAME, relative);
    }

    public synchronized void deletebyBid(long bid){
        delete(TABLE_NAME, "bid = " + bid, null);
    }

    public synchronized void delete(long id){
        delete(TABLE_NAME, "id = " + id, null);
    }

    public synchronized void deleteAll(long bid){
        deleteAll(TABLE_NAME);
    }

    /**
     * Rewrites the row whose primary key equals the relative's ID.
     */
    public synchronized int update(Relative relative){
        return update(TABLE_NAME, "id=" + relative.getID(), null, relative);
    }

    /**
     * Returns the first row that matches both bid and uid, or null when none does.
     */
    public synchronized Relative queryRelative(long bid, long uid){
    	 ArrayList<Relative> items = queryList(TABLE_NAME, "bid = " + bid + " AND uid=" + uid, null, null, null, Relative.class);
    	 if (items != null && items.size() > 0)
    		 return items.get(0);
    	 return null;
    }

    public synchronized void deleteByUid(long bid, long uid){
    	delete(TABLE_NAME, "bid = " + bid + " AND uid=" + uid, null);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

}
