/*
 * Opens the btime_fun.db SQLite file and hands table creation and version upgrades to the farm and
 * file type DAO singletons, so both tables share one database.
 */
package com.dw.btime.module.qbb_fun;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.module.qbb_fun.farm.FarmV2Dao;
import com.dw.btime.module.qbb_fun.farm.FileTypeDao;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, where FileTypeDao drops its table and
     * recreates it empty.
     */
    public static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, "btime_fun.db", null, DATABASE_VERSION);
    }

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        FarmV2Dao.Instance().onCreate(db);
        FileTypeDao.Instance().onCreate(db);
    }

    /**
     * 更新表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FarmV2Dao.Instance().onUpgrade(db, oldVersion, newVersion);
        FileTypeDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
