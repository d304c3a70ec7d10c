/*
 * Binds the shared BaseDao helpers to the database opened by DatabaseHelperEx and adds raw-SQL
 * reads that turn cursor rows into objects through the inherited convert methods. Each read gets
 * the database from getDB, runs the query, converts the rows and closes the cursor in finally.
 * Failures are printed and come back as an empty list or null rather than thrown.
 */
package com.dw.btime.engine.dao.ext;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;

public abstract class BaseDaoEx extends BaseDao {
    @Override
    public SQLiteDatabase getDB() {
        try {
            DatabaseHelperEx db = BTEngine.singleton().getDatabaseHelperEx();
            return db.getWritableDatabase();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Locks on the DAO instance. A null database makes rawQuery throw inside the try, so the
     * caller gets the empty list made up front, as on any other failure.
     */
    protected synchronized <T> ArrayList<T> queryList(String sql, String[] params, Class<T> cls) {
        Cursor cursor = null;
        ArrayList<T> result = new ArrayList<>();
        SQLiteDatabase database = getDB();
        try {
            cursor = database.rawQuery(sql, params);
            result = covertListResult(cursor, cls);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Passes no bind arguments, so sql must carry its values inline; returns null when the
     * database or the conversion fails.
     */
    protected synchronized <T> T query(String sql, Class<T> cls) {
        Cursor cursor = null;
        T data = null;
        SQLiteDatabase database = getDB();
        try {
            cursor = database.rawQuery(sql, null);
            data = covertResult(cursor, cls);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * SQLite rejects a column name that already exists; that error is printed and swallowed, so a
     * repeated call leaves the table unchanged.
     */
    protected void addColumn(SQLiteDatabase database, String tableName, String columnName, String columnType){
        final String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
