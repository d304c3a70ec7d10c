/*
 * Records when data was last refreshed, with one time per key made of bid, type and arg in a small
 * SQLite table. Each public query and replace method fixes a type number and folds its own
 * arguments into arg through encodeRefreshType or encodeRefreshArg. A key must therefore be read
 * with the same argument shape used to write it. Every write goes through replaceRefreshTime,
 * which deletes the old row and inserts the new one in a transaction; reads return 0 when nothing
 * is stored. Instance() gives one shared object, and its public methods are synchronized on it.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.config.dao.BaseDao;

public class RefreshTimeDao extends BaseDao {

    public static final String TABLE_NAME = "refresh_time";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement"
            + ", bid INTEGER, type INTEGER, arg INTEGER, time LONG)";

    private static RefreshTimeDao instance = null;

    private RefreshTimeDao() {
    }

    public static RefreshTimeDao Instance() {
        if (instance == null) {
            instance = new RefreshTimeDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from version 10 on are kept; older ones are rebuilt
        if (oldVersion >= 10) {
            // From version 10 up the stored times are kept; older tables are dropped and recreated
            // empty.
            oldVersion = 82;
        }
        if (oldVersion == 82) {
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Packs two small numbers into one. Both 0 give 0, parentType 0 gives author alone, and
     * otherwise the result is author*100+parentType; for example, author 3 and parentType 5 give
     * 305. The result stays unique only while parentType is below 100.
     */
    private int encodeRefreshType(int author, int parentType) {
        int type = 0;
        if (author == 0 && parentType == 0) {
            type = 0;
        } else if (parentType == 0) {
            type = author;
        } else {
            type = author * 100 + parentType;
        }

        return type;
    }

    /**
     * Appends act as three low digits unless act is 7, which leaves the code unchanged. For
     * example, 3, 5, 2 give 305*1000+2 = 305002, while 3, 5, 7 give 305, the same key the
     * three-argument query methods read. The result stays distinct only while act stays within
     * 0..999.
     */
    private int encodeRefreshArg(int type, int tag, int act) {
        int arg = encodeRefreshType(type, tag);
        if (act == 7) {
            return arg;
        } else {
            return arg * 1000 + act;
        }
    }

    private ContentValues createRefreshValues(long bid, int type, int arg, long time) {
        ContentValues values = new ContentValues();
        values.put("bid", bid);
        values.put("type", type);
        values.put("arg", arg);
        values.put("time", time);
        return values;
    }

    /**
     * Left empty because rows here are built by createRefreshValues, not mapped from objects.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {

    }

    /**
     * Returns the time of the first matching row, or 0 when no row matches or the query throws.
     */
    private long queryRefreshTime(long bid, int type, int arg) {
        String[] columns = {"time"};
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            String whereClause = "bid=" + bid + " AND type=" + type + " AND arg=" + arg;
            cursor = db.query(TABLE_NAME, columns, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Deleting and then inserting inside one transaction keeps at most one row per key through
     * this path. Returns 1 only when the insert yields a positive row id, and 0 otherwise,
     * including when the transaction cannot be started.
     */
    private int replaceRefreshTime(long bid, int type, int arg, long time) {
        SQLiteDatabase db = getDB();
        boolean success = false;
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            String where = "bid=" + bid + " AND type=" + type + " AND arg=" + arg;
            db.delete(TABLE_NAME, where, null);
            ContentValues values = createRefreshValues(bid, type, arg, time);
            long rowId = db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
            success = rowId > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success ? 1 : 0;
    }

    public synchronized long queryActivityStatisRefreshTime(long bid, int auth, int parentType) {
        return queryRefreshTime(bid, 2, encodeRefreshType(auth, parentType));
    }

    public synchronized int replaceActivityStatisRefreshTime(long bid, int auth, int parentType,
            long time) {
        return replaceRefreshTime(bid, 2, encodeRefreshType(auth, parentType),
                time);
    }

    public synchronized long queryActivityRefreshTime(long bid, int auth, int parentType) {
        return queryRefreshTime(bid, 1, encodeRefreshType(auth, parentType));
    }

    public synchronized long queryActivityRefreshTime(long bid, int auth, int parentType, int act) {
        return queryRefreshTime(bid, 1, encodeRefreshArg(auth, parentType, act));
    }

    public synchronized int replaceActivityRefreshTime(long bid, int auth, int parentType, int act,
            long time) {
        return replaceRefreshTime(bid, 1, encodeRefreshArg(auth, parentType, act),
                time);
    }

    /**
     * Stored under type 1 with arg -1, a key that neither encoder produces from non-negative
     * inputs.
     */
    public synchronized int replaceFirstTimeRefreshTime(long bid,
            long time) {
        return replaceRefreshTime(bid, 1, -1, time);
    }

    /**
     * Uses type 3 with a fixed arg of -1, so there is a single media statistics time per bid.
     */
    public synchronized long queryMediaStatisRefreshTime(long bid) {
        return queryRefreshTime(bid, 3, -1);
    }

    public synchronized int replaceMediaStatisRefreshTime(long bid, long time) {
        return replaceRefreshTime(bid, 3, -1, time);
    }

    public synchronized long queryFavRefreshTime(long bid, int auth, int parentType) {
        return queryRefreshTime(bid, 4, encodeRefreshType(auth, parentType));
    }

    public synchronized long queryFavRefreshTime(long bid, int auth, int parentType, int act) {
        return queryRefreshTime(bid, 4, encodeRefreshArg(auth, parentType, act));
    }

    public synchronized int replaceFavRefreshTime(long bid, int auth, int parentType, int act,
            long time) {
        return replaceRefreshTime(bid, 4, encodeRefreshArg(auth, parentType, act),
                time);
    }
}
