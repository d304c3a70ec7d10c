/*
 * Keeps a one-column table of file ids, stored as pathId, so callers can record an id, check or
 * count it, list all ids and remove them. Access goes through a lazily created single instance.
 * The read and write methods are synchronized on that instance, and each catches its own
 * exceptions, printing the stack trace instead of throwing. On upgrade, the table is rebuilt when
 * the old schema version is below 74 and kept otherwise.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.config.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class FdFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbFdFileDao";

    /**
     * Only the autoincrement id and pathId columns; this class never reads id back, so it tells
     * rows apart only by pathId.
     */
    public static final String TABLE_SCHEMA =
            "(" +
                    "id INTEGER primary key autoincrement, pathId INTEGER " +
                    ")";

    private static FdFileDao instance;
    /**
     * Creates the single instance on first call; the private constructor keeps other code from
     * making more.
     */
    public static FdFileDao Instance() {
        if(instance == null) {
            instance = new FdFileDao();
        }
        return instance;
    }

    private FdFileDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);

    }

    /**
     * Old versions of 74 or more are mapped to 82 and the table survives; any lower one drops and
     * recreates it, losing its rows. For example, 70 stays 70, differs from 82 and triggers the
     * rebuild, while 80 becomes 82 and is left alone.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion >= 74) {
            oldVersion = 82;
        }
        if(oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);

        }
    }

    /**
     * Left empty because this class writes its rows with raw SQL in insert.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
    }

    /**
     * There is no uniqueness check, so inserting the same id twice leaves two rows and query then
     * returns 2 for it.
     */
    public synchronized void insert(long fileId) {
        try {
            StringBuilder createSQL = new StringBuilder();
            createSQL.append("INSERT INTO " + TABLE_NAME + "(pathId)" + " VALUES (" + fileId + ")");
            getDB().execSQL(createSQL.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this pathId, so duplicates from repeated inserts all go at once; no
     * match is not an error.
     */
    public synchronized void delete(long fileId){
        try {

            StringBuilder createSQL = new StringBuilder();
            createSQL.append("DELETE FROM " + TABLE_NAME + " WHERE pathId =" + fileId);
            getDB().execSQL(createSQL.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //@return null 表示出现异常
    public synchronized List<Long> queryList() {
        Cursor cursor = null;
        List<Long> list = null;
        SQLiteDatabase db = getDB();
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            // The list is presized to the row count; with no rows moveToFirst fails and an empty
            // list, not null, is returned.
            int count = cursor.getCount();
            list = new ArrayList<Long>(count);
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getLong(cursor.getColumnIndex("pathId")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns how many rows hold this pathId, or 0 when none do; a failed query also yields 0, so
     * callers cannot tell the two cases apart.
     */
    public synchronized int query(long fileId){
        int count = 0;
        String selection = null;
        selection = " pathId =" + fileId;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, selection, null, null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Counts every row by running a full-table query and reading the cursor size; errors give 0.
     */
    public synchronized int getCount() {
        int count = 0;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Drops the table on the live database without calling onCreate, so the table stays absent
     * until something creates it again.
     */
    public synchronized void dropTable(){
        try {
            dropTable(getDB(), TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
