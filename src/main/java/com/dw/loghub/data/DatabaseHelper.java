package com.dw.loghub.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日志库的数据库：一张表，每行一条日志(json)及其本地时间戳
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "qbb_loghub.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_LOG = "TbLogHub";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_DATA = "data";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOG + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_TIME + " INTEGER, "
                + COLUMN_DATA + " TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_loghub_time ON " + TABLE_LOG + " (" + COLUMN_TIME + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        onCreate(db);
    }
}
