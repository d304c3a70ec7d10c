/*
 * Records which local files belong to which activity and which server file id they have, in one
 * SQLite table. Each row keeps a pid, the lowercased hash of the file's parent folder, so that
 * queryCloudFile can fetch one folder's files by hashing the folder path the same way. Rows are
 * added with insert and are later rewritten by actid, or by actid plus path, as ids become known.
 * Every public data method is synchronized on the single shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.util.BTFileUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbUploadedFile";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
        + " pid INTEGER, actid INTEGER, fid INTEGER, path TEXT )";

    private static CloudFileDao instance = null;
    
    public static CloudFileDao Instance() {
        if(null == instance) {
            instance = new CloudFileDao();
        }
        
        return instance;
    }
    
    private CloudFileDao(){
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        // Old versions 12 and above are mapped to 82, so the table is kept. A lower old version,
        // such as 11, stays 11, fails the check, and the table is dropped and recreated empty.
        if (oldVersion >= 12) {
            version = 82;
        }

        if (version != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }
    
    /**
     * Gives a path an id that ignores case: "/Pics/A.jpg" and "/pics/a.jpg" produce the same
     * String hash. Different paths can still share a hash, so a pid match narrows a search but
     * does not prove that the paths are equal.
     */
    public static int getPathId(String filename) {
        String s = filename.toLowerCase();
        return s.hashCode();
    }
    
    /**
     * Used on insert, so pid holds the hash of the file's folder, not of the file itself. Callers
     * of queryCloudFile must therefore pass the folder path.
     */
    public static int getPathIdByFilename(String filename) {
        String parent = BTFileUtils.getParentFilePath(filename);
        
        return getPathId(parent);
    }
    
    public synchronized ArrayList<CloudFile> queryCloudFile(String filepath) {
        String where = null;
        // An empty or null path leaves where null, so the query returns every row.
        if (!TextUtils.isEmpty(filepath)) {
            where = "pid=" + Integer.toString(getPathId(filepath));
        }
        
        ArrayList<CloudFile> list = new ArrayList<CloudFile>();
        
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        
        try {
            cursor = db.query(TABLE_NAME, null, where, null, null, null,
                    null);
            // If the query or the parsing throws, the empty list created above is returned
            // instead.
            list = parseCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        
        return list;
    }
    
    public synchronized void deleteByActId(long actId) {
        String where = "actid=" + Long.toString(actId);
        delete(TABLE_NAME, where, null);
    }
    
    public synchronized void deleteByActId(long actId, String filePath) {
        // String.valueOf turns a null path into the text "null", which is then quoted. A null path
        // therefore matches only rows whose path is that text. sqlEscapeString wraps the path in
        // quotes and doubles any single quotes inside it.
        String where = "actid=" + Long.toString(actId) + " AND path=" + DatabaseUtils.sqlEscapeString(String.valueOf(filePath));
        delete(TABLE_NAME, where, null);
    }
    
    public synchronized void deleteByFileId(long fileId) {
        String where = "fid=" + Long.toString(fileId);
        delete(TABLE_NAME, where, null);
    }
    
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
    
    /**
     * Moves every row of one activity id to another. Returns how many rows changed, or 0 if the
     * update throws.
     */
    public synchronized int updateActId(long oldActId, long newActId) {
        int count = 0;
        
        String where = "actid=" + Long.toString(oldActId);
        
        ContentValues cv = new ContentValues();
        cv.put("actid", Long.valueOf(newActId));
        SQLiteDatabase db = getDB();
        try {
            count = db.update(TABLE_NAME, cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sets the server file id on the rows with this activity id and exact path. Returns the number
     * of changed rows, or 0 on error.
     */
    public synchronized int updateFileId(long actId, String filePath, long fileId) {
        int count = 0;        
        String where = "actid=" + Long.toString(actId) + " AND path=" + DatabaseUtils.sqlEscapeString(String.valueOf(filePath));
        
        ContentValues cv = new ContentValues();
        cv.put("fid", Long.valueOf(fileId));
        SQLiteDatabase db = getDB();
        try {
            count = db.update(TABLE_NAME, cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
    
    public synchronized int insert(List<CloudFile> items) {
        return insertList(TABLE_NAME, items);
    }
    
    /**
     * Reads back only path, actid and fid; pid and id are not copied into the CloudFile. A null or
     * empty cursor yields an empty list.
     */
    private ArrayList<CloudFile> parseCursor(Cursor cursor) {
        ArrayList<CloudFile> list = new ArrayList<CloudFile>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CloudFile item = new CloudFile();
                item.filename = cursor.getString(cursor.getColumnIndex("path"));
                item.actId = cursor.getLong(cursor.getColumnIndex("actid"));
                item.fileId = cursor.getLong(cursor.getColumnIndex("fid"));
                
                list.add(item);
            } while (cursor.moveToNext());
        }

        return list;
    }
    
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            CloudFile item = (CloudFile) obj;
            
            // pid is derived from the parent folder of item.filename, not from the file name.
            values.put("pid", Integer.valueOf(getPathIdByFilename(item.filename)));
            values.put("actid", item.actId);
            values.put("fid", item.fileId);
            values.put("path", item.filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Drops the table outside onUpgrade and does not recreate it here. Errors are printed, not
     * thrown.
     */
    public synchronized void dropTable() {
        try {
            SQLiteDatabase db = getDB();
            dropTable(db, TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
