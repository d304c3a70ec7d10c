/*
 * Caches templates in a SQLite table as Gson JSON plus four columns copied out of each
 * TemplateInfo, so queries can filter without reading the JSON. Lookups filter by tmpId, by a
 * maximum version, or by a maximum version together with a file count that must fall between
 * minFileCount and maxFileCount. The singleton and getDB follow the same pattern as the story data
 * table, and any change of database version drops and recreates the table.
 */
package com.dranoria.bbstory.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.database.BaseDao;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.bbstory.helper.DatabaseHelper;

import java.util.List;

public class BBStoryTemplateDao extends BaseDao {
    private static BBStoryTemplateDao instance;

    public static BBStoryTemplateDao Instance() {
        if (instance == null) {
            instance = new BBStoryTemplateDao();
        }
        return instance;
    }

    private BBStoryTemplateDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        // Returns null if opening the database fails; the exceptions are only printed.
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public static final String TABLE_NAME = "TbBBStoryTemplate";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, tmpId LONG,  data TEXT, minFileCount INTEGER, maxFileCount INTEGER, version INTEGER)";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any differing version drops the table, so every cached template must be inserted again.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            values.put("data", GsonUtil.createGson().toJson(obj));
            // The cast expects a TemplateInfo; any other object throws here, after data has
            // already been put, and the catch only prints it, so the four filter columns stay
            // unset.
            TemplateInfo templateInfo = (TemplateInfo) obj;
            values.put("tmpId", templateInfo.getTmpId() == null ? 0L : templateInfo.getTmpId());
            // Null counts become min 1 and max 0, which no file count n can satisfy (1<=n and
            // 0>=n), so such a row never matches the count query.
            values.put("minFileCount", templateInfo.getMinFileCount() == null ? 1 : templateInfo.getMinFileCount());
            values.put("maxFileCount", templateInfo.getMaxFileCount() == null ? 0 : templateInfo.getMaxFileCount());
            // A null version is stored as Integer.MAX_VALUE, so that row passes version<=max only
            // when max is Integer.MAX_VALUE.
            values.put("version", templateInfo.getVersion() == null ? Integer.MAX_VALUE : templateInfo.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertTemplateInfo(TemplateInfo templateInfo) {
        return insertObj(TABLE_NAME, templateInfo);
    }

    public synchronized int insertTemplateInfoList(List<TemplateInfo> templateInfoList) {
        return insertList(TABLE_NAME, templateInfoList);
    }

    public synchronized int updateTemplateInfo(TemplateInfo templateInfo) {
        // Returns -1 without touching the table when tmpId is null; otherwise the clause matches
        // every row with that tmpId, since tmpId is not unique.
        if (templateInfo.getTmpId() != null) {
            String where = "tmpId=" + templateInfo.getTmpId();
            return update(TABLE_NAME, where, null, templateInfo);
        }
        return -1;
    }

    public synchronized TemplateInfo queryTemplateInfo(long tmpId) {
        return query(TABLE_NAME, "tmpId=" + tmpId, null, null, TemplateInfo.class);
    }

    public synchronized List<TemplateInfo> queryTemplateInfoList(int maxVersion) {
        // Example: maxVersion 5 matches rows with version 5 or lower, and skips rows saved with a
        // null version.
        String where = "version<=" + maxVersion;
        return queryList(TABLE_NAME,  where, null,null, null, TemplateInfo.class);
    }

    public  synchronized List<TemplateInfo> queryTemplateInfoList(int maxVersion, int fileCount) {
        // Example: maxVersion 3 and fileCount 6 give version<=3 and minFileCount<=6 and
        // maxFileCount>=6, so a template taking 4 to 9 files with version 2 matches.
        String where = "version<=" + maxVersion + " and minFileCount<=" + fileCount + " and maxFileCount>=" + fileCount;
        return queryList(TABLE_NAME,  where, null,null, null, TemplateInfo.class);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
