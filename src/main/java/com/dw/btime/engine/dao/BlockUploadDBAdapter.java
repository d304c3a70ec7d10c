/*
 * Opens and owns the block_upload.db SQLite database at schema version 6, keeping helper and
 * database in static fields. Instance(Context) builds the adapter and opens a writable database
 * once; Instance() returns whatever was built, which is null before the first Instance(Context)
 * call. The helper passes creation and upgrades to TableBlockUpload and then TableBlockUploadV1.
 * destroy closes both but leaves the instance set, so until create runs again getDatabase returns
 * null.
 */
package com.dw.btime.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class BlockUploadDBAdapter  {
	private static BlockUploadOpenHelper dbHelper;
	private static SQLiteDatabase database;
	private static BlockUploadDBAdapter instance;
    private Context context;
    public static BlockUploadDBAdapter Instance() {
        return instance;
    }
    public static BlockUploadDBAdapter Instance(Context _context) {
        if (instance == null) {
            instance = new BlockUploadDBAdapter(_context);
            // Opens the database right away so getDatabase is usable after the first call.
            instance.create();
        }
        return instance;
    }

    public BlockUploadDBAdapter(Context _context) {
        context = _context;
    }

    public void create() {
        dbHelper = new BlockUploadOpenHelper(context);
        try {
            // If opening fails, the exception is only printed and database keeps its previous
            // value, null after destroy or on first use.
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Package-private; returns null once destroy has run or if opening failed.
     */
    SQLiteDatabase getDatabase() {
        return database;
    }
    static class BlockUploadOpenHelper extends SQLiteOpenHelper {
    	BlockUploadOpenHelper(Context context) {
        	// Raising the version 6 passed here makes SQLiteOpenHelper call onUpgrade on the next
        	// open.
        	super(context, "block_upload.db", null, 6);    
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            TableBlockUpload.Instance().onCreate(db);
            TableBlockUploadV1.Instance().onCreate(db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Both tables receive the same version pair and each decides for itself whether to
        	// migrate or recreate.
        	TableBlockUpload.Instance().onUpgrade(db, oldVersion, newVersion);
        	TableBlockUploadV1.Instance().onUpgrade(db, oldVersion, newVersion);
        }    
    }

}
