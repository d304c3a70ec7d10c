/*
 * Keeps the per-block progress of multipart file uploads in the SQLite table block_uploadV1, one
 * row per block, linked to the source file path and to an upload tag. Each caller passes a
 * BlockUploadDBAdapter that supplies the database; if the adapter or its database is null, each
 * method returns 0, false or an empty list. Rows are written through putBlockValues and read back
 * through cursorToFileBlock, so both must match the columns built in onCreate. updateBlockState
 * changes a block's state, and getuploadedSize and getUploadedBlocks sum up the blocks whose state
 * is 1 by way of getFileBlocks.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableBlockUploadV1 {
    private static TableBlockUploadV1 instance;
    /**
     * Creates the single instance lazily; the method is synchronized so two threads calling it
     * first still get the same object.
     */
    public static synchronized TableBlockUploadV1 Instance(){
        if(instance==null){
            instance=new TableBlockUploadV1();
        }
        return instance;
    }

    private TableBlockUploadV1(){

    }

    /**
     * The column names here are the keys used in putBlockValues, cursorToFileBlock and every where
     * clause, so renaming one means changing all of them together.
     */
    public void onCreate(SQLiteDatabase db){
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("block_uploadV1");
        builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("src TEXT,");
        builder.append("uploadTag TEXT,");
        builder.append("secret TEXT,");
        builder.append("block_index INTEGER,");
        builder.append("path TEXT,");
        builder.append("state INTEGER,");
        builder.append("size LONG,");
        builder.append("host TEXT,");
        builder.append("useMemory INTEGER,");
        builder.append("startPos INTEGER,");
        builder.append("last INTEGER");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Recreate the table when upgrading from a schema older than version 6
        int version = oldVersion;
        if(version>=6){
            version=6;
        }
        if(version!=6){
            db.execSQL("DROP TABLE IF EXISTS " + "block_uploadV1");
            onCreate(db);
        }
    }

    /**
     * Maps FileBlock fields onto columns; note that indexPath is stored in the "path" column and
     * index in "block_index".
     */
    private void putBlockValues(FileBlock block, ContentValues values){
        values.put("src", block.srcPath);
        values.put("uploadTag", block.uploadTag);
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
     * Looks each column up by name, so the physical column order does not matter; the cursor must
     * already be positioned on a row.
     */
    private FileBlock cursorToFileBlock(Cursor cursor) {
        FileBlock block = new FileBlock();
        block.srcPath = cursor.getString(cursor.getColumnIndex("src"));
        block.uploadTag = cursor.getString(cursor.getColumnIndex("uploadTag"));
        block.secret = cursor.getString(cursor.getColumnIndex("secret"));
        block.indexPath = cursor.getString(cursor.getColumnIndex("path"));
        block.index = cursor.getInt(cursor.getColumnIndex("block_index"));
        block.state = cursor.getInt(cursor.getColumnIndex("state"));
        block.size = cursor.getInt(cursor.getColumnIndex("size"));
        block.last = cursor.getInt(cursor.getColumnIndex("last"));
        block.host = cursor.getString(cursor.getColumnIndex("host"));
        block.useMemory = cursor.getInt(cursor.getColumnIndex("useMemory"));
        block.startPos = cursor.getInt(cursor.getColumnIndex("startPos"));
        BTLog.d("TableBlockUploadV1", "cursorToFileBlock: " + block.toString());
        return block;
    }

    /**
     * Builds every ContentValues first, then inserts them all inside one transaction. Returns the
     * number of rows inserted, or 0 if any insert fails. For example, with 3 blocks where the
     * second insert returns -1, the method returns 0 before setTransactionSuccessful, and the
     * finally block's endTransaction rolls back the first row as well. An empty list gives an
     * empty transaction and returns 0.
     */
    public synchronized int insert(BlockUploadDBAdapter adapter, List<FileBlock> list) {
        int ret = 0;
        if (adapter == null || list == null) {
            return 0;
        }
        int num = list.size();
        SQLiteDatabase database = adapter.getDatabase();
        if (database == null) {
            return 0;
        }
        if (num < 0) {
            return 0;
        }
        ContentValues[] contentValueses = new ContentValues[num];
        for (int i = 0; i < num; i++) {
			ContentValues values = new ContentValues();
            putBlockValues(list.get(i), values);
            contentValueses[i] = values;
        }
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            for (int i = 0; i < num; i++) {
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is why
                // the id is checked.
                long id = database.insert("block_uploadV1", null, contentValueses[i]);
                if (id >= 0) {
                    ret++;
                } else {
                    // Returning here still runs the finally block, so the transaction is ended
                    // without being marked successful and everything inserted so far is rolled
                    // back.
                    return 0;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the new row id cast to int, -1 if SQLite rejected the row, or 0 if an exception was
     * thrown, so callers cannot tell a failure apart from a real id by the sign alone.
     */
    public synchronized int insert(BlockUploadDBAdapter adapter, FileBlock block){
        if(adapter==null){
            return 0;
        }
        if (block == null) {
            return 0;
        }
        BTLog.i("MultiPartFileUpload", "insertV1: " + block.uploadTag + ", srcPath : " + block.srcPath);
        SQLiteDatabase database = adapter.getDatabase();
        if (database == null) {
            return 0;
        }
        int ret = 0;
        ContentValues contentValues = new ContentValues();
        putBlockValues(block, contentValues);
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            long id = database.insert("block_uploadV1", null, contentValues);
            ret = (int) id;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the blocks for one source path in block_index order. The list is never null: a null
     * adapter, an empty src or a query error all give an empty list, and an exception in the
     * middle of reading leaves the rows read so far.
     */
    public synchronized ArrayList<FileBlock> getFileBlocks(BlockUploadDBAdapter adapter, String src){
        ArrayList<FileBlock> fileBlocks = new ArrayList<>();
        if(adapter==null){
            return fileBlocks;
        }
        if (TextUtils.isEmpty(src)) {
            return fileBlocks;
        }
        SQLiteDatabase database = adapter.getDatabase();
        if (database != null) {
            String where = "src=?";
            String[] args = {src};
            Cursor cursor = null;
            try {
                cursor = database.query("block_uploadV1", null, where,
                        args, null, null, "block_index ASC");
                // moveToFirst is false for an empty result, which skips the do-while loop, so
                // cursorToFileBlock is never called on an unpositioned cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        FileBlock fileBlock = cursorToFileBlock(cursor);
                        fileBlocks.add(fileBlock);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileBlocks;
    }

    /**
     * True when at least one row exists for src. Unlike getFileBlocks, an empty src is not
     * rejected here; it is simply queried.
     */
    public synchronized boolean haveBlocks(BlockUploadDBAdapter adapter, String src){
        if(adapter==null){
            return false;
        }
        boolean ret = false;
        SQLiteDatabase database = adapter.getDatabase();
        if (database != null) {
            String where = "src=?";
            String[] args = {src};
            Cursor cursor = null;
            int num = 0;
            try {
                cursor = database.query("block_uploadV1", null,
                        where, args, null, null, null);
                if (cursor != null) {
                    num = cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (num > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True when some row for src has last equal to 1. The value is bound as the string "1" and
     * compared against the INTEGER column.
     */
    public synchronized boolean haveLastBlocks(BlockUploadDBAdapter adapter, String src){
        if(adapter==null){
            return false;
        }
        boolean ret = false;
        SQLiteDatabase database = adapter.getDatabase();
        if (database != null) {
            String where = "src=? and last=?";
            String[] args = {src, "1"};
            Cursor cursor = null;
            int num = 0;
            try {
                cursor = database.query("block_uploadV1", null,
                        where, args, null, null, null);
                if (cursor != null) {
                    num = cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (num > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Removes every block row for the source path; errors are only printed, so callers get no
     * signal of failure.
     */
    public synchronized void delete(BlockUploadDBAdapter adapter, String src){
        BTLog.i("MultiPartFileUpload", "deleteV1: " + src);
        if(adapter==null){
            return ;
        }
        SQLiteDatabase database = adapter.getDatabase();
        if (database == null) {
            return;
        }
        String where = "src=?";
        String[] args = {src};
        try {
            database.delete("block_uploadV1", where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches a block by upload tag and index, not by source path. Returns true only when exactly
     * one row changed. If two rows share the tag and index, both are updated but the result is
     * false, and no match also gives false.
     */
    public synchronized boolean updateBlockState(BlockUploadDBAdapter adapter, String uploadTag, int index, int state) {
        if(adapter==null){
            return false;
        }
        SQLiteDatabase database = adapter.getDatabase();
        if (database == null) {
            return false;
        }
        String where = "uploadTag=? and block_index=?";
        String[] args = {uploadTag, Integer.toString(index)};
        ContentValues values = new ContentValues();
        values.put("state", state);
        try {
            int num = database.update("block_uploadV1", values, where, args);
            if (num == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds up the bytes of the blocks in state 1. When a stored size is 0 or negative, it uses the
     * length of the block file at indexPath instead, and File.length gives 0 for a missing file.
     * Example: state-1 blocks of size 1024 and size 0 with a 500-byte file, plus a state-0 block,
     * give 1524.
     */
    public long getuploadedSize(BlockUploadDBAdapter adapter, String src){
        if(adapter==null){
            return 0;
        }
        if (TextUtils.isEmpty(src)) {
            return 0;
        }
        long uploadedSize = 0;
        ArrayList<FileBlock> fileBlocks = getFileBlocks(adapter, src);
        if (fileBlocks == null) {
            return 0;
        }
        for (int i = 0; i < fileBlocks.size(); i++) {
            FileBlock block = fileBlocks.get(i);
            if (block.state==1) {
                if (block.size <= 0) {
                    File file = new File(block.indexPath);
                    uploadedSize += file.length();
                } else {
                    uploadedSize += block.size;
                }
            }
        }
        return uploadedSize;
    }

    /**
     * Counts the rows in state 1 for the source path. Like getuploadedSize, it is not synchronized
     * itself and relies on the synchronized getFileBlocks for the read.
     */
    public int getUploadedBlocks(BlockUploadDBAdapter adapter, String src){
        if(adapter==null){
            return 0;
        }
        if (TextUtils.isEmpty(src)) {
            return 0;
        }
        int uploadBlocks = 0;
        ArrayList<FileBlock> fileBlocks = getFileBlocks(adapter, src);
        if (fileBlocks == null) {
            return 0;
        }
        for (int i = 0; i < fileBlocks.size(); i++) {
            FileBlock block = fileBlocks.get(i);
            if (block.state==1) {
                uploadBlocks++;
            }
        }
        return uploadBlocks;
    }
}
