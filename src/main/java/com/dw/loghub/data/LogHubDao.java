package com.dw.loghub.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.loghub.Constants;
import com.dw.loghub.impl.QBBMainLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志表的读写。行按本地时间戳(local_timestamp)排序，delete(time)删除该时间及以前的日志。
 */
public class LogHubDao {
    private static LogHubDao instance;

    private LogHubDao() {
    }

    public static synchronized LogHubDao Instance() {
        if (instance == null) {
            instance = new LogHubDao();
        }
        return instance;
    }

    private SQLiteDatabase getDB() {
        return QBBMainLog.getInstance().getDatabaseHelper().getWritableDatabase();
    }

    /**
     * 返回插入的行数
     */
    public synchronized int insertLogHubs(List<String> jsonLogs) {
        if (jsonLogs == null || jsonLogs.isEmpty()) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db;
        try {
            db = getDB();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        db.beginTransaction();
        try {
            for (String json : jsonLogs) {
                if (json == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(DatabaseHelper.COLUMN_TIME, timeOf(json));
                values.put(DatabaseHelper.COLUMN_DATA, json);
                if (db.insert(DatabaseHelper.TABLE_LOG, null, values) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private static long timeOf(String json) {
        try {
            return Long.parseLong(new JSONObject(json).optString(Constants.LOCAL_TIMESTAMP));
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * 最早的count条日志
     */
    public synchronized List<String> queryLogs(int count) {
        return query(String.valueOf(count));
    }

    public synchronized List<String> getAllLogs() {
        return query(null);
    }

    private List<String> query(String limit) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDB().query(DatabaseHelper.TABLE_LOG, new String[]{DatabaseHelper.COLUMN_DATA},
                    null, null, null, null,
                    DatabaseHelper.COLUMN_TIME + " ASC, " + DatabaseHelper.COLUMN_ID + " ASC", limit);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除时间戳不晚于time的日志
     */
    public synchronized int delete(long time) {
        try {
            return getDB().delete(DatabaseHelper.TABLE_LOG, DatabaseHelper.COLUMN_TIME + " <= ?",
                    new String[]{String.valueOf(time)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public synchronized int deleteAll() {
        try {
            return getDB().delete(DatabaseHelper.TABLE_LOG, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
