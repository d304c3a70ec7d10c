/*
 * Abstract SQLite data-access base. Subclasses supply objectToContentValues to turn an object into
 * column values, and the protected helpers build DDL strings and insert, update, delete and query
 * rows through the writable database that DaoManager's helper opens. Reads decode each row's
 * "data" column as JSON into the requested class with Gson, then hand the cursor and entity to
 * afterDataFromCursor. The insert, delete, update and query methods are synchronized on the DAO
 * instance. They print exceptions from the database calls and return 0, an empty list or null
 * instead of throwing.
 */
package com.dranoria.upload.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.dw.core.utils.GsonUtil;
import com.google.gson.Gson;
import com.dranoria.upload.manager.DaoManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {

    private final static String TAG = "BaseDao";

    /**
     * Fills values with the columns for obj. insertObj, insertList and update each pass in a fresh
     * ContentValues and write whatever this leaves in it.
     */
    protected abstract void objectToContentValues(Object obj, ContentValues values);

    /**
     * Hook run only when a single insertObj call gets a row id above zero; id is that row id.
     * insertList never calls it.
     */
    protected void afterInsertObj(Object obj, long id) {

    }

    /**
     * Hook run after each JSON decode while the cursor still sits on that row, so a subclass can
     * copy extra columns into obj.
     */
    protected void afterDataFromCursor(Cursor cursor, Object obj) {

    }

    /**
     * 创建指定数据库表
     *
     * @param db
     * @param tableName
     */
    protected void createTable(SQLiteDatabase db, String tableName, String tableSql) {
        // tableSql must carry the parenthesised column list: "task" with "(id integer ...);" gives
        // "CREATE TABLE task (id integer ...);". Nothing is caught here, so an existing table
        // makes execSQL throw to the caller.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName).append(" ");
        sb.append(tableSql);
        db.execSQL(sb.toString());
    }

    /**
     * IF EXISTS lets this run against a table that was never created without raising an error.
     */
    protected void dropTable(SQLiteDatabase db, String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append("IF EXISTS").append(" ");
        sb.append(tableName);
        db.execSQL(sb.toString());
    }

    /**
     * Null or empty column names are skipped and the rest are joined with ", ". For example,
     * {"name", "", "tel_no"} with index idx on task gives "CREATE INDEX IF NOT EXISTS idx ON
     * task(name, tel_no)". If no usable name is left, sb stays null and no SQL runs.
     */
    protected void createIndex(SQLiteDatabase db, String tableName, String indexName,
                               String[] columns) {
        if (columns != null && columns.length > 0) {
            StringBuilder sb = null;
            for (int i = 0; i < columns.length; i++) {
                String c = columns[i];
                if (!TextUtils.isEmpty(c)) {
                    if (sb == null) {
                        sb = new StringBuilder();
                    } else {
                        sb.append(", ");
                    }
                    sb.append(c);
                }
            }
            if (sb != null && !TextUtils.isEmpty(sb)) {
                StringBuilder sql = new StringBuilder();
                sql.append("CREATE INDEX").append(" ");
                sql.append("IF NOT EXISTS").append(" ");
                sql.append(indexName).append(" ");
                sql.append("ON").append(" ");
                sql.append(tableName).append("(");
                sql.append(sb.toString());
                sql.append(")");
                db.execSQL(sql.toString());
            }
        }
    }

    protected void dropIndex(SQLiteDatabase db, String indexName) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP INDEX").append(" ");
        sb.append("IF EXISTS").append(" ");
        sb.append(indexName);
        db.execSQL(sb.toString());
    }

    /**
     * Returns null when opening fails. Each caller below uses the handle inside its own try, so
     * the resulting exception becomes a 0, empty or null result.
     */
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = null;
        try {
            db = DaoManager.getInstance().getDataBaseHelper()
                    .getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return db;
    }

    /**
     * 用于转换查询结果，以list集合返回
     *
     * @param cursor
     * @return
     */
    protected <T> ArrayList<T> covertListResult(Cursor cursor, Class<T> clazz) {
        // Walks every row from the first. Rows whose data column is SQL NULL or fails to decode
        // are dropped, so the list can be shorter than the cursor; a null or empty cursor gives an
        // empty list.
        ArrayList<T> objs = new ArrayList<T>();
        Gson gson = GsonUtil.createGson();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("data");
                    String data = cursor.getString(columnIndex);
                    if (data != null) {
                        try {
                            T entity = gson.fromJson(data, clazz);
                            // Added after the hook runs, so a throwing hook leaves the
                            // entity out of the list.
                            afterDataFromCursor(cursor, entity);
                            objs.add(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
        }

        return objs;
    }

    /**
     * 用于转换查询结果，以对象返回
     *
     * @param cursor
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <T> T covertResult(Cursor cursor, Class<T> clazz) {
        // Only the first row is read, so with several matches orderBy decides which one is
        // returned. The result is null for no rows or a NULL data column.
        T obj = null;
        Gson gson = GsonUtil.createGson();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("data");
                String data = cursor.getString(columnIndex);
                if (data != null) {
                    try {
                        obj = gson.fromJson(data, clazz);
                        // Unlike the list version, obj is already assigned, so if this hook
                        // throws, the decoded object is still returned.
                        afterDataFromCursor(cursor, obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return obj;
    }

    /**
     * Returns 1 only when insert yields a positive row id; SQLiteDatabase.insert reports failure
     * as -1, which gives 0.
     */
    protected synchronized int insertObj(String tablename, Object obj) {
        if (obj == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        objectToContentValues(obj, values);
        SQLiteDatabase db = getDB();
        int ret = 0;
        try {
            long res = db.insert(tablename, null, values);
            if (res > 0) {
                afterInsertObj(obj, res);
                ret = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 批量插入多条信息
     *
     * @param list
     * @return
     */
    protected synchronized <T> int insertList(String tablename, List<T> list) {
        // All rows go in one transaction, so either every row commits and the count is returned,
        // or nothing commits and 0 is returned. For example, three good rows return 3; if the
        // second fails, the first is rolled back and the result is 0. An empty list commits
        // nothing and returns 0.
        if (list == null) {
            return 0;
        }
        long start = System.currentTimeMillis();
        SQLiteDatabase db = null;
        int num = list.size();
        ContentValues[] valuesList = new ContentValues[num];
        for (int i = 0; i < num; i++) {
            ContentValues values = new ContentValues();
            if (list.get(i) != null) {
                objectToContentValues(list.get(i), values);
                valuesList[i] = values;
            }
        }
        int flag = 0;
        db = getDB();
        try {
            db.beginTransaction(); // 手动设置开始事务
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            for (int i = 0; i < valuesList.length; ++i) {
                long res = db.insert(tablename, null, valuesList[i]);
                if (res < 0) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back the rows already inserted.
                    return 0;
                } else {
                    flag++;
                }
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the count, because the rollback in finally undoes any rows counted so far.
            flag = 0;
        } finally {
            try {
                db.endTransaction(); // 处理完成
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long end = System.currentTimeMillis();
        return flag;
    }

    /**
     * Returns 1 if any row was removed and 0 otherwise, not the row count; deleteAll returns the
     * actual count.
     */
    protected synchronized int delete(String tablename, String where, String[] args) {
        int ret = 0;
        SQLiteDatabase db = getDB();
        try {
            long res = db.delete(tablename, where, args);
            if (res > 0) {
                ret = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    protected synchronized int deleteAll(String tablename) {
        int ret = 0;
        SQLiteDatabase db = getDB();
        try {
            // A null where clause removes every row, and delete then reports how many were
            // removed.
            long res = db.delete(tablename, null, null);
            ret = (int) res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Null columns select every column, so the "data" column is present for covertListResult. The
     * cursor is closed here only after conversion has copied the rows out.
     */
    protected synchronized <T> ArrayList<T> queryList(String tableName, String selections,
                                                      String[] whereValue, String orderBy, String limit, Class<T> clazz) {
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = null;
        SQLiteDatabase db = getDB();

        try {
            cursor = db.query(tableName, null, selections, whereValue, null,
                    null, orderBy, limit);
            result = covertListResult(cursor, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * rawQuery gets no bind arguments, so any values must already be written into sql.
     */
    protected synchronized <T> ArrayList<T> queryList(String sql, Class<T> clazz) {
        ArrayList<T> result = new ArrayList<T>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);
            result = covertListResult(cursor, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same lookup as queryList without a limit, but only the first matching row is converted.
     */
    protected synchronized <T> T query(String tableName, String selections, String[] whereValue,
                                       String orderBy, Class<T> clazz) {
        T queryResult = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDB();

        try {
            cursor = db
                    .query(tableName, null, selections, whereValue, null, null, orderBy);
            queryResult = covertResult(cursor, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return queryResult;
    }

    /**
     * Returns the number of rows changed, or 0 for a null object or a database error. A null
     * selection applies the same values to every row.
     */
    protected synchronized int update(String tableName, String selections, String[] whereValue, Object obj) {
        if (obj == null) {
            return 0;
        }

        int ret = 0;
        ContentValues values = new ContentValues();
        objectToContentValues(obj, values);
        SQLiteDatabase db = getDB();
        try {
            ret = db.update(tableName, values, selections, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
