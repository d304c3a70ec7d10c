/*
 * Opens the SQLite database btime_ve.db and hands table creation and upgrades to the three DAO
 * singletons. Creation builds the music, filter and sticker tables. Because each DAO drops and
 * recreates its table on upgrade, raising DATABASE_VERSION wipes all three cached lists. VEMgr
 * builds the one helper, and the DAOs reach it through VEMgr.getDatabaseHelper.
 */
package com.dranoria.videoedit.mgr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranoria.videoedit.dao.MusicItemDao;
import com.dranoria.videoedit.dao.VideoFilterDao;
import com.dranoria.videoedit.dao.VideoStickerDao;

public class VEDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes every DAO drop and recreate its table the next time the database
     * is opened.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Package-private; VEMgr's constructor creates it.
     */
    VEDatabaseHelper(Context context) {
        super(context, "btime_ve.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MusicItemDao.Instance().onCreate(db);
        VideoFilterDao.Instance().onCreate(db);
        VideoStickerDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MusicItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        VideoFilterDao.Instance().onUpgrade(db, oldVersion, newVersion);
        VideoStickerDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }

}
