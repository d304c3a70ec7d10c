/*
 * Gives table DAOs shared SQLite plumbing: schema helpers for tables and indexes, plus
 * synchronized insert, update, delete and query methods that all open the database through getDB.
 * Writes go through the abstract objectToContentValues, which each subclass fills with its own
 * columns. Reads expect a "data" column holding a Gson JSON form of each row and decode it back
 * into the requested class. The hooks afterInsertObj and afterDataFromCursor let subclasses act on
 * new row ids and on decoded objects. Errors are printed and turned into 0, null or an empty list
 * rather than thrown.
 */
package com.dw.btime.config.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {
    /**
     * Empty by default; subclasses override it to create their tables when the database is first
     * built.
     */
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty by default; each subclass decides whether to drop, alter or keep its tables across
     * versions.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The schema must be the parenthesized column list, because it is appended straight after the
     * table name.
     */
    protected void createTable(SQLiteDatabase db, String name, String schema) {
        db.execSQL("CREATE TABLE " + name + " " + schema);
    }

    protected void dropTable(SQLiteDatabase db, String name) {
        db.execSQL("DROP TABLE IF EXISTS " + name);
    }

    /**
     * Joins the non-empty column names with ", " and skips null or empty ones, so {"a", "", "b"}
     * gives "a, b". If no names remain, or the array is null or empty, no SQL runs.
     */
    protected void createIndex(SQLiteDatabase db, String tbName, String indexName, String[] indexColumns) {
        if(indexColumns != null && indexColumns.length > 0) {
            StringBuilder stringBuilder = null;
            for(int i = 0; i < indexColumns.length; ++i) {
                String columnName = indexColumns[i];
                if(!TextUtils.isEmpty(columnName)) {
                    if(stringBuilder == null) {
                        stringBuilder = new StringBuilder();
                    } else {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(columnName);
                }
            }
            if(stringBuilder != null && !TextUtils.isEmpty(stringBuilder)) {
                StringBuilder builder = new StringBuilder();
                // IF NOT EXISTS lets repeated calls succeed when the index is already there.
                builder.append("CREATE INDEX").append(" IF NOT EXISTS ").append(indexName).append(" ON ").append(tbName).append("(").append(stringBuilder.toString()).append(")");
                db.execSQL(builder.toString());
            }
        }
    }

    protected void dropIndex(SQLiteDatabase db, String indexName) {
        db.execSQL("DROP INDEX IF EXISTS " + indexName);
    }

    /**
     * Each subclass maps its row object to column values here; insertObj, insertList and update
     * all rely on it.
     */
    protected abstract void objectToContentValues(Object obj, ContentValues values);

    /**
     * Returns null when the helper cannot open the database. Every BaseDao method uses the result
     * only inside a try block, so a null ends in the usual 0 or empty result.
     */
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Walks every row, decodes the JSON in the "data" column into c and adds it to the list. Rows
     * whose data is null or fails to parse are skipped, so the list can be shorter than the
     * cursor. A null or empty cursor gives an empty list.
     */
    protected <T> ArrayList<T> covertListResult(Cursor cursor, Class<T> c) {
        ArrayList<T> results = new ArrayList<T>();
        Gson gson = GsonUtil.createGson();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex("data"));
                    if (json != null) {
                        try {
                            T data = gson.fromJson(json, c);
                            results.add(data);
                            // Called after the object is added, so a subclass can fill fields from
                            // other columns of the same row.
                            afterDataFromCursor(cursor, data);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        return results;
    }

    /**
     * Decodes only the first row. Returns null for a null or empty cursor, a null data column or a
     * parse failure.
     */
    protected <T> T covertResult(Cursor cursor, Class<T> c) {
        T data = null;
        Gson gson = GsonUtil.createGson();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex("data"));
                if (json != null) {
                    try {
                        data = gson.fromJson(json, c);
                        afterDataFromCursor(cursor, data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    protected void afterDataFromCursor(Cursor cursor, Object data) {
    }

    /**
     * Returns 1 when SQLite reports a positive row id and 0 otherwise, including for a null
     * object. The lock is the DAO instance, so calls on one DAO run one at a time.
     */
    protected synchronized int insertObj(String tableName, Object object)
    {
        if (object == null) return 0;
        int ret = 0;
        ContentValues values = new ContentValues();
        objectToContentValues(object, values);
        SQLiteDatabase db = getDB();
        try {
            long id = db.insert(tableName, null, values);
            if (id > 0) {
                // The subclass hook receives the new row id only on success.
                afterInsertObj(object, id);
                ret = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return ret;
    }

    protected void afterInsertObj(Object object, long id) {

    }

    /**
     * Builds all ContentValues first, then inserts them in one transaction. Returns the number
     * inserted, or 0 if the list is null or the transaction cannot start.
     */
    protected synchronized <T> int insertList(String tableName, List<T> list) {
        if (list == null) return 0;

        long start = System.currentTimeMillis();
        int size = list.size();
        ContentValues[] values = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            ContentValues value = new ContentValues();
            if (list.get(i) != null) {
                objectToContentValues(list.get(i), value);
                values[i] = value;
            }
        }
        SQLiteDatabase db = getDB();
        int ret = 0;
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            for (int i = 0; i < size; i++) {
                long id = db.insert(tableName, null, values[i]);
                // insert returns -1 on failure. Returning here skips setTransactionSuccessful, so
                // endTransaction in finally rolls back every row. For example, three items with
                // the second failing give 0, and no rows are kept.
                if (id >= 0) {
                    ++ret;
                } else {
                    ret = 0;
                    return ret;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        } finally {
            try {
                // Runs on every path after beginTransaction and commits only when the transaction
                // was marked successful.
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        long nowTime = System.currentTimeMillis();
        nowTime -= start;
        return ret;
    }

    /**
     * Returns 1 if at least one row was deleted, not the row count.
     */
    protected synchronized int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getDB();
        int ret = 0;
        try {
            long id = db.delete(table, whereClause, whereArgs);
            if (id > 0)
                ret = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return ret;
    }

    /**
     * Unlike delete, this returns the number of rows removed.
     */
    protected synchronized int deleteAll(String table) {
        int ret = 0;
        SQLiteDatabase db = getDB();
        try {
            ret = db.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return ret;
    }

    /**
     * Returns an empty list on failure. The cursor is closed in finally whether or not decoding
     * succeeds.
     */
    protected synchronized <T> ArrayList<T> queryList(String table, String selection, String[] selectionArgs, String groupBy, String orderBy, Class<T> c) {
        //returned data
        ArrayList<T> data = new ArrayList<T>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, selection, selectionArgs, null, null, groupBy, orderBy);
            data = covertListResult(cursor, c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    protected synchronized <T> ArrayList<T> queryList(String sql, Class<T> c) {
        //returned data
        ArrayList<T> data = new ArrayList<T>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            data = covertListResult(cursor, c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * Decodes only the first matching row, in orderBy order when one is given, and returns null
     * when nothing matches.
     */
    protected synchronized <T> T query(String tableName, String selection, String[] selectionArgs, String orderBy, Class<T> c) {
        T data = null;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, selection, selectionArgs, null, null, orderBy);
            data = covertResult(cursor, c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * Returns the number of rows db.update changed. Rows are matched by selection, and each one
     * gets every column that objectToContentValues fills.
     */
    protected synchronized int update(String tableName, String selection, String[] selectionArgs, Object object) {
        if (object == null) return 0;
        int ret = 0;
        ContentValues values = new ContentValues();
        objectToContentValues(object, values);
        SQLiteDatabase db = getDB();
        try {
            ret = db.update(tableName, values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return ret;
    }
}
