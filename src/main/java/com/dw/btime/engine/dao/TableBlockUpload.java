/*
 * Records the state of each block of a multipart file upload in the SQLite table block_upload, so
 * an upload keyed by its source path can find which blocks were already sent. Every data method
 * takes a BlockUploadDBAdapter for its database and returns 0, false or an empty list when the
 * adapter or its database is null. Blocks are written through writeBlockValues and read back
 * through cursorToBlock, which share one column mapping. getuploadedSize and getuploadedBlocks
 * build on getFileBlocks, and the methods that query or change the table are synchronized on the
 * single instance from Instance().
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.engine.DefaultHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableBlockUpload {

    private static TableBlockUpload instance;
    protected String mTableName = "block_upload";

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized TableBlockUpload Instance() {
        if (instance == null) {
            instance = new TableBlockUpload();
        }
        return instance;
    }

    private TableBlockUpload() {
    }

    /**
     * _id is an autoincrementing row key; blocks are otherwise identified by src, or by fileid
     * plus block_index. host, useMemory and startPos are the columns that the version 3 and 4
     * upgrades add.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + mTableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,src TEXT,fileid LONG,"
                        + "secret TEXT,block_index INTEGER,path TEXT,state INTEGER,size LONG,host TEXT,"
                        + "useMemory INTEGER,startPos INTEGER,last INTEGER);");
    }

    /**
     * Versions 3 and 4 are migrated in place by adding the missing columns and then marked as 5,
     * and anything at 5 or above counts as 6 and is kept. Any other version falls through to
     * dropping and recreating the table, which discards stored progress. So does a migration whose
     * ALTER fails: it is logged and rolled back, leaving oldVersion at 3 or 4. Example: 3 →
     * columns added → 5 → 6, table kept; 2 → dropped.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 3) {
            db.beginTransaction();
            try {
                // Existing rows receive the default host in the new NOT NULL column.
                db.execSQL(
                        "ALTER TABLE " + mTableName + " ADD COLUMN host TEXT " + "NOT NULL DEFAULT '"
                                + DefaultHost.getDetaultHost() + "';");
                db.execSQL(
                        "ALTER TABLE " + mTableName + " ADD COLUMN useMemory INTEGER " + "NOT NULL DEFAULT 0;");
                // startPos defaults to -1 for rows that existed before the column.
                db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN startPos INTEGER " + "NOT NULL DEFAULT -1;");
                db.setTransactionSuccessful();
                oldVersion = 5;
            } catch (SQLException e) {
                Log.e("TableBlockUpload", e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        } else if (oldVersion == 4) {
            db.beginTransaction();
            try {
                db.execSQL(
                        "ALTER TABLE " + mTableName + " ADD COLUMN useMemory INTEGER " + "NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN startPos INTEGER " + "NOT NULL DEFAULT -1;");
                db.setTransactionSuccessful();
                oldVersion = 5;
            } catch (SQLException e) {
                Log.e("TableBlockUpload", e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion >= 5) {
            oldVersion = 6;
        }
        if (oldVersion != 6) {
            db.execSQL("DROP TABLE IF EXISTS " + mTableName);
            onCreate(db);
        }
    }

    /**
     * Field and column names differ: srcPath goes to src, indexPath to path and index to
     * block_index. cursorToBlock must mirror this mapping.
     */
    private void writeBlockValues(FileBlock block, ContentValues values) {
        values.put("src", block.srcPath);
        values.put("fileid", block.fileId);
        values.put("secret", block.secret);
        values.put("path", block.indexPath);
        values.put("block_index", block.index);
        values.put("state", block.state);
        values.put("size", block.size);
        values.put("last", block.last);
        values.put("host", block.host);
        values.put("useMemory", block.useMemory);
        values.put("startPos", block.startPos);
    }

    /**
     * Columns are looked up by name, so this works with queries that select all columns in any
     * order. Each block read is logged.
     */
    private FileBlock cursorToBlock(Cursor c) {
        FileBlock block = new FileBlock();
        block.srcPath = c.getString(c.getColumnIndex("src"));
        block.fileId = c.getLong(c.getColumnIndex("fileid"));
        block.secret = c.getString(c.getColumnIndex("secret"));
        block.indexPath = c.getString(c.getColumnIndex("path"));
        block.index = c.getInt(c.getColumnIndex("block_index"));
        block.state = c.getInt(c.getColumnIndex("state"));
        block.size = c.getInt(c.getColumnIndex("size"));
        block.last = c.getInt(c.getColumnIndex("last"));
        block.host = c.getString(c.getColumnIndex("host"));
        block.useMemory = c.getInt(c.getColumnIndex("useMemory"));
        block.startPos = c.getInt(c.getColumnIndex("startPos"));

        BTLog.d("TableBlockUpload", "cursorToFileBlock: " + block.toString());

        return block;
    }

    /**
     * All ContentValues are built before the transaction opens. Inside it, the first insert that
     * returns a negative row id makes the method return 0. Because setTransactionSuccessful was
     * not reached, endTransaction then rolls back the earlier inserts too; e.g. with three blocks
     * and the second failing, nothing is kept. On success it returns the number of rows inserted,
     * and an empty list commits nothing and returns 0.
     */
    public synchronized int insert(BlockUploadDBAdapter builder, List<FileBlock> blocks) {
        if (builder == null || blocks == null) {
            return 0;
        }
        int count = blocks.size();
        SQLiteDatabase db = builder.getDatabase();
        if (db == null) {
            return 0;
        }
        if (count < 0) {
            return 0;
        }
        ContentValues[] valueArray = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            ContentValues initialValues = new ContentValues();
            writeBlockValues(blocks.get(i), initialValues);
            valueArray[i] = initialValues;
        }

        int ret = 0;

        try {
            db.beginTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        try {
            for (int i = 0; i < count; i++) {
                long result = db.insert(mTableName, null, valueArray[i]);
                if (result < 0L) {
                    return 0;
                }
                ret++;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception also rolls back the whole batch, so 0 means no block was stored.
            ret = 0;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }


    /**
     * Returns the row id from db.insert cast to int, which is -1 when the insert fails. It returns
     * 0 when the adapter, block or database is missing or the transaction cannot be opened.
     */
    public synchronized int insert(BlockUploadDBAdapter builder, FileBlock block) {
        long ret = 0;
        if (builder == null || block == null) {
            return 0;
        }

        BTLog.i("MultiPartFileUpload", "insert: " + block.fileId + ", srcPath : " + block.srcPath);
        SQLiteDatabase db = builder.getDatabase();
        if (db == null) {
            return 0;
        }

        ContentValues initialValues = new ContentValues();
        writeBlockValues(block, initialValues);

        try {
            db.beginTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        try {
            ret = db.insert(mTableName, null, initialValues);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return (int) ret;
    }

    /**
     * Rows for src are returned ordered by block_index ascending. An exception while reading is
     * printed, and the list returned holds the blocks read up to that point. The cursor is closed
     * whenever one was opened.
     */
    public synchronized ArrayList<FileBlock> getFileBlocks(BlockUploadDBAdapter builder, String src) {
        ArrayList<FileBlock> list = new ArrayList<FileBlock>();
        if (builder == null || TextUtils.isEmpty(src)) {
            return list;
        }
        SQLiteDatabase db = builder.getDatabase();
        if (db == null) {
            return list;
        }
        String selection = "src=?";
        String[] selectionArgs = {src};
        Cursor c = null;
        try {
            c = db.query(mTableName, null, selection, selectionArgs, null, null, "block_index ASC");
            if (c != null && c.moveToFirst()) {
                do {
                    FileBlock block = cursorToBlock(c);
                    list.add(block);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Counts all rows with this src and returns true when at least one exists. Unlike
     * getFileBlocks it does not reject an empty src, and any query error yields false.
     */
    public synchronized boolean haveBlocks(BlockUploadDBAdapter builder, String src) {
        int count = 0;
        if (builder == null) {
            return false;
        }
        SQLiteDatabase db = builder.getDatabase();
        if (db == null) {
            return false;
        }
        String selection = "src=?";
        String[] selectionArgs = {src};

        Cursor c = null;

        try {
            c = db.query(mTableName, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count > 0;
    }


    /**
     * Works like haveBlocks but only counts rows whose last flag is 1. The text argument "1"
     * compares equal to the stored integer through the column's integer affinity.
     */
    public synchronized boolean haveLastBlocks(BlockUploadDBAdapter builder, String src) {
        int count = 0;
        if (builder == null) {
            return false;
        }
        SQLiteDatabase db = builder.getDatabase();
        if (db == null) {
            return false;
        }
        String selection = "src=? and last=?";
        String[] selectionArgs = {src, "1"};

        Cursor c = null;

        try {
            c = db.query(mTableName, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count > 0;
    }

    /**
     * Removes every block row of src. Neither the number deleted nor any error is reported to the
     * caller.
     */
    public synchronized void delete(BlockUploadDBAdapter builder, String src) {
        BTLog.i("MultiPartFileUpload", "delete: " + src);
        if (builder == null) {
            return;
        }
        SQLiteDatabase db = builder.getDatabase();
        if (db == null) {
            return;
        }
        String selection = "src=?";
        String[] selectionArgs = {src};
        try {
            db.delete(mTableName, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the state of the block identified by fileId and index. Returns true only when exactly
     * one row changed. No matching row, duplicate rows for the same fileid and block_index, or an
     * update error all give false.
     */
    public synchronized boolean updateBlockState(BlockUploadDBAdapter builder, long fileId, int index, int state) {
        int ret = 0;
        if (builder == null) {
            return false;
        }
        SQLiteDatabase db = builder.getDatabase();
        if (db == null) {
            return false;
        }
        String whereClause = "fileid=? and block_index=?";
        String[] whereArgs = new String[2];
        whereArgs[0] = Long.toString(fileId);
        whereArgs[1] = Integer.toString(index);
        ContentValues args = new ContentValues();
        args.put("state", state);
        try {
            ret = db.update(mTableName, args, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return (ret == 1);
    }

    /**
     * Sums the bytes of blocks in state 1. A stored size of 0 or less falls back to the length of
     * the block file at indexPath, which is 0 if that file is gone. Example: uploaded blocks with
     * sizes 100 and 0 (file of 50 bytes) plus a pending block of 100 give 150. It takes no lock
     * itself but reads through the synchronized getFileBlocks.
     */
    public long getuploadedSize(BlockUploadDBAdapter builder, String src) {
        if (builder == null || TextUtils.isEmpty(src)) {
            return 0;
        }
        ArrayList<FileBlock> blocks = getFileBlocks(builder, src);
        if (blocks == null) {
            return 0;
        }
        long uploaded = 0;
        for (int i = 0; i < blocks.size(); i++) {
            FileBlock block = blocks.get(i);
            // state 1: block already uploaded
            if (block.state == 1) {
                if (block.size <= 0) {
                    File file = new File(block.indexPath);
                    uploaded += file.length();
                } else {
                    uploaded += block.size;
                }
            }
        }
        return uploaded;
    }

    /**
     * Counts the blocks of src in state 1 from the same ordered snapshot that getuploadedSize
     * uses; e.g. 2 of 5 blocks uploaded gives 2.
     */
    public int getuploadedBlocks(BlockUploadDBAdapter builder, String src) {
        if (builder == null || TextUtils.isEmpty(src)) {
            return 0;
        }
        ArrayList<FileBlock> blocks = getFileBlocks(builder, src);
        if (blocks == null) {
            return 0;
        }
        int uploaded = 0;
        for (int i = 0; i < blocks.size(); i++) {
            FileBlock block = blocks.get(i);
            // state 1: block already uploaded
            if (block.state == 1) {
                uploaded++;
            }
        }
        return uploaded;
    }
}
