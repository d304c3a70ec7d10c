/*
 * Opens the bbstory.db SQLite file through a single lazily built helper on the application
 * context, and hands schema creation and upgrades to the story data and template DAOs.
 */
package com.dranoria.bbstory.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dranoria.bbstory.dao.BBStoryDataDao;
import com.dranoria.bbstory.dao.BBStoryTemplateDao;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions the
     * next time the database opens.
     */
    public static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance = null;

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(LifeApplication.instance);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "bbstory.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new; the data table is created before the template
        // table.
        BBStoryDataDao.Instance().onCreate(db);
        BBStoryTemplateDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BBStoryDataDao.Instance().onUpgrade(db,oldVersion,newVersion);
        BBStoryTemplateDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }

}
