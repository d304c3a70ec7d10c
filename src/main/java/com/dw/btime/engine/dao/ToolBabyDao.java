/*
 * Manages the table TbToolBaby only as far as creating it, recreating it on any version change,
 * and clearing it. objectToContentValues fills nothing, so no column value comes from an object
 * through this class.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.config.dao.BaseDao;

@Deprecated
public class ToolBabyDao extends BaseDao {
    private static ToolBabyDao instance;

    public static ToolBabyDao Instance() {
        if (instance == null) {
            instance = new ToolBabyDao();
        }
        return instance;
    }

    private ToolBabyDao() {
    }

    public static final String TABLE_NAME = "TbToolBaby";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
            + "type INTEGER, data TEXT )";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Every change of version drops the table together with its data.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


    /**
     * Leaves values empty, so no object fields are mapped to columns.
     */
    @Override
    public void objectToContentValues(Object o, ContentValues values) {

    }
}
