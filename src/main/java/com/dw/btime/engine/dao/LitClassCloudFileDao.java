/*
 * Tracks files tied to class activities: each row links a file path to an activity id and a file
 * id, with pid holding a hash of the file's parent folder so files can be looked up by folder.
 * Rows are written through objectToContentValues, read back by readCloudFiles, and changed in
 * place when an activity id or file id is updated. Path conditions pass the file name through
 * quote before it is embedded in the WHERE string.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.util.BTFileUtils;

import java.util.ArrayList;
import java.util.List;

public class LitClassCloudFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClassUploadedFile";

    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, " +
            " pid INTEGER, " +
            "actId INTEGER, " +
            "fid INTEGER, " +
            "path TEXT )";

    private static LitClassCloudFileDao mInstance = null;
    public static synchronized LitClassCloudFileDao Instance() {
        if (mInstance == null) {
            mInstance = new LitClassCloudFileDao();
        }
        return mInstance;
    }

    private LitClassCloudFileDao() {
        super();
    }

    public void onCreate(SQLiteDatabase db) {
        super.createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same version rule as the activity table: 55 and above keeps its rows, older versions
        // drop and recreate the table.
        if (oldVersion >= 55) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public static int getPathId(String filename) {
        // Lower-casing first makes the id case-insensitive, so "/A/b" and "/a/B" get the same pid;
        // a null filename throws NullPointerException.
        return filename.toLowerCase().hashCode();
    }

    public static int getPathIdByFilename(String filename) {
        // Rows store the id of the path returned by BTFileUtils.getParentFilePath, so pid groups
        // files by their folder.
        String path = BTFileUtils.getParentFilePath(filename);
        return getPathId(path);
    }

    public synchronized ArrayList<CloudFile> queryCloudFile(String filepath) {
        // filepath is hashed as given, so it should be a folder path to match the parent hash
        // stored per row; an empty or null path gives no WHERE clause and returns every row. A
        // failure is printed and returns an empty list.
        String whereClause = TextUtils.isEmpty(filepath) ? null :
                ("pid=" + Integer.toString(getPathId(filepath)));
        ArrayList<CloudFile> result = new ArrayList<>();
        final SQLiteDatabase db = getDB();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, null, whereClause, null, null, null, null);
            result = readCloudFiles(c);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public synchronized void deleteByActId(long actId) {
        String whereClause = "actId=" + Long.toString(actId);
        delete(TABLE_NAME, whereClause, null);
    }

    public synchronized void deleteByActId(long actId, String filename) {
        // Removes only the row for this one file of the activity; the overload above removes all
        // of the activity's files.
        String whereClause = "actId=" + Long.toString(actId) + " AND path=\"" + quote(filename) + "\"";
        delete(TABLE_NAME, whereClause, null);
    }

    public synchronized void deleteByFileId(long fileId) {
        String whereClause = "fid=" + Long.toString(fileId);
        delete(TABLE_NAME, whereClause, null);
    }

    public synchronized void deleteAll() {
        super.deleteAll(TABLE_NAME);
    }

    /**
     * Moves every file row from oldId to newId and returns how many rows changed, 0 if the update
     * throws.
     */
    public synchronized int updateActId(long oldId, long newId) {
        String whereClause = "actId=" + Long.toString(oldId);
        ContentValues contentValues = new ContentValues();
        contentValues.put("actId", newId);
        final SQLiteDatabase db = getDB();
        int affectedRow = 0;
        try {
            affectedRow = db.update(TABLE_NAME, contentValues, whereClause, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return affectedRow;
    }

    public synchronized int updateFileId(long actId, String filename, long fileId) {
        // Sets the file id of one file of an activity and returns the rows changed, 0 on failure.
        String whereClause = "actId=" + Long.toString(actId) + " AND path=\"" + quote(filename) + "\"";
        ContentValues contentValues = new ContentValues();
        contentValues.put("fid", fileId);
        final SQLiteDatabase db = getDB();
        int affectedRow = 0;
        try {
            affectedRow = db.update(TABLE_NAME, contentValues, whereClause, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return affectedRow;
    }

    // doubles embedded quotes so the path stays inside its quoted literal
    private static String quote(String filename) {
        // String.valueOf turns a null name into the text null. Example: a"b.jpg becomes a""b.jpg.
        return String.valueOf(filename).replace("\"", "\"\"");
    }

    public synchronized int insert(List<CloudFile> files) {
        return insertList(TABLE_NAME, files);
    }

    private ArrayList<CloudFile> readCloudFiles(Cursor c) {
        ArrayList<CloudFile> files = new ArrayList<>();
        // A null or empty cursor gives an empty list; pid is not read back into the CloudFile.
        if (c == null || !c.moveToFirst()) {
            return files;
        }

        do {
            CloudFile file = new CloudFile();
            int index = c.getColumnIndex("path");
            file.filename = c.getString(index);
            index = c.getColumnIndex("actId");
            file.actId = c.getLong(index);
            index = c.getColumnIndex("fid");
            file.fileId = c.getLong(index);
            files.add(file);
        } while (c.moveToNext());
        return files;
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            CloudFile file = (CloudFile) object;
            // pid comes from the file's parent path; if filename is null the exception is printed
            // and values stays empty, since this is the first put.
            values.put("pid", getPathIdByFilename(file.filename));
            values.put("actId", file.actId);
            values.put("fid", file.fileId);
            values.put("path", file.filename);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
