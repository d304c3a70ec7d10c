/*
 * Opens the app's "btime.db" SQLite database at version 82 through a lazily created singleton.
 * Instead of creating tables itself, it hands schema creation and upgrades to a provider reached
 * through QbbRouter.
 */
package com.dw.btime.config.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.router.QbbRouter;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    public static final int DATABASE_VERSION = 82;
    /**
     * Built on the first call from LifeApplication.instance, so the application object must exist
     * before any DAO calls getDB.
     */
    public static DatabaseHelper getInstance() {
        if(instance == null) {
            instance = new DatabaseHelper(LifeApplication.instance);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "btime.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passes the open database to the provider's onCreateDB, which decides which tables get
        // built.
        QbbRouter.with()
                .setUrl("qbb6url://app/provider/bt")
                .forProvider()
                .callMethod(null, "onCreateDB", Void.class, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are forwarded unchanged, so the provider decides per table
        // what to drop or keep.
        QbbRouter.with()
                .setUrl("qbb6url://app/provider/bt")
                .forProvider()
                .callMethod(null, "onUpgradeDB", Void.class, db, oldVersion, newVersion);
    }
}
