/*
 * Caches face detection results per media file. Each row holds the path, its numeric pathId, the
 * face count, an age value, creation and detection times, and the whole FaceAgeDetItem as JSON.
 * Lookups go by pathId or by path. The two time-window queries return at most 99 items, one per
 * pathId, newest created first, within an inclusive age range. Every data method is synchronized
 * on the single shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.fd.struct.FaceAgeDetItem;

import java.util.List;

public class FaceAgeDetDao extends BaseDao {

    public static final String TABLE_NAME = "TbFaceAgeDet";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "pathId INTEGER, path TEXT, faceNum INTEGER, faceAge INTEGER, " +
            "createTime LONG, detectTime LONG, " +
            "data TEXT )";

    private static FaceAgeDetDao instance = null;

    public static FaceAgeDetDao Instance() {
        if (null == instance) {
            instance = new FaceAgeDetDao();
        }

        return instance;
    }

    private FaceAgeDetDao(){
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        // Old versions 70 and up keep the table. Lower ones, such as 69, have it dropped and
        // recreated empty.
        if (oldVersion >= 70) {
            version = 82;
        }

        if (version != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            FaceAgeDetItem item = (FaceAgeDetItem) obj;

            values.put("pathId", item.pathId);
            values.put("path", item.path);
            values.put("faceNum", item.faceNum);
            values.put("faceAge", item.faceAge);
            values.put("createTime", item.createTime);
            values.put("detectTime", item.detectTime);

            values.put("data", GsonUtil.createGson().toJson(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(FaceAgeDetItem item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized FaceAgeDetItem queryLast() {
        // Sorting by pathId descending puts the row with the largest pathId first.
        String orderby = "pathId DESC";
        return query(TABLE_NAME, null, null, orderby, FaceAgeDetItem.class);
    }

    public synchronized FaceAgeDetItem query(long id) {
        String where = "pathId = " + id;
        return query(TABLE_NAME, where, null, null, FaceAgeDetItem.class);
    }

    public synchronized List<FaceAgeDetItem> queryList() {
        String orderby = "pathId DESC";
        return queryList(TABLE_NAME, null, null, orderby, null, FaceAgeDetItem.class);
    }

    public synchronized List<FaceAgeDetItem> queryList(String path, long pathId) {
        // Matches rows by exact path text. With path "a" and pathId 5, the clause becomes path='a'
        // OR pathId=5; a pathId of 0 or less matches by path only. A null path becomes the quoted
        // text 'null'.
        String where = "path=" + DatabaseUtils.sqlEscapeString(String.valueOf(path));
        if (pathId > 0) {
            where += " OR pathId=" + pathId;
        }
        return queryList(TABLE_NAME, where, null, null, null, FaceAgeDetItem.class);
    }

    public synchronized List<FaceAgeDetItem> queryListByCreateTime(long createTime, int faceAgeMin, int faceAgeMax) {
        // createTime must be strictly greater than the given time, while both age bounds are
        // inclusive. GROUP BY keeps one row per pathId, and SQLite fills that row's other columns
        // from one of the group's rows.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE createTime >" + createTime + " AND faceAge >=" + faceAgeMin
                + " AND faceAge <=" + faceAgeMax + " GROUP BY pathId ORDER BY createTime DESC LIMIT 99";
        return queryList(sql, FaceAgeDetItem.class);
    }

    public synchronized List<FaceAgeDetItem> queryListByDetectTime(long detectTime, int faceAgeMin, int faceAgeMax) {
        // Works like the createTime query but filters on detectTime. It still orders by
        // createTime.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE detectTime >" + detectTime + " AND faceAge >=" + faceAgeMin
                + " AND faceAge <=" + faceAgeMax + " GROUP BY pathId ORDER BY createTime DESC LIMIT 99";
        return queryList(sql, FaceAgeDetItem.class);
    }

    /**
     * Counts by loading every row into a cursor. Returns 0 when no database is available or the
     * query fails.
     */
    public synchronized int getCount() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Removes every row with this pathId and returns the number deleted, as the inherited delete
     * reports it.
     */
    public synchronized int delete(long pathId) {
        String where = "pathId = " + pathId;
        return delete(TABLE_NAME, where, null);
    }
}
