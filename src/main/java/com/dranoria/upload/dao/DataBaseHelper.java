/*
 * Opens the upload.db SQLite file at version 1 and, when the file is first created, builds the
 * task and block tables through UploadDao.createTable, which prefixes each column definition with
 * CREATE TABLE and the table name.
 */
package com.dranoria.upload.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * 当前DB的版本
     */
    public static final int DB_VERSION = 1;

    /**
     * 当前DB的名称
     */
    public static final String DB_NAME = "upload.db";

    public static final String TABLE_TASK = "task";
    /**
     * The task and block tables share this exact layout: an autoincrement id plus non-null name,
     * tel_no and cls_id columns.
     */
    private static final String TASK_CREATE_TABLE_SQL = "(id integer primary key autoincrement,name varchar(20) not null,tel_no varchar(11) not null,cls_id integer not null);";

    public static final String TABLE_BLOCK = "block";
    private static final String BLOCK_CREATE_TABLE_SQL = "(id integer primary key autoincrement,name varchar(20) not null,tel_no varchar(11) not null,cls_id integer not null);";

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UploadDao is used here only for its createTable helper; no rows are written.
        UploadDao dao = new UploadDao();
        dao.createTable(db, TABLE_TASK, TASK_CREATE_TABLE_SQL);
        dao.createTable(db, TABLE_BLOCK, BLOCK_CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

    }
}
