/*
 * Base for SQLite data-access classes that store objects as rows, optionally with the whole object
 * as Gson JSON in the "data" column. Subclasses supply the open database through getDB and map an
 * object to column values in objectToContentValues; inserts and updates go through that mapping,
 * while queryList and query rebuild objects only from the data column, so rows with no data value
 * are skipped on reading. The hooks afterDataFromCursor and afterInsertObj do nothing here; they
 * are called with each parsed object and its cursor row, and with each inserted object and its new
 * row id. The database methods are synchronized on the DAO instance and catch their exceptions,
 * returning 0, null or an empty list.
 */
package com.dw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {

    /**
     * Column holding the object's JSON; the read helpers look it up by this name on every row.
     */
    protected static final String DATA_COLUMN = "data";

    /**
     * 通过表名和定义创建一张完整的表，方便创建表使用
     *
     * @param db             创建表到哪个已open的DB
     * @param tableName      表名
     * @param tableStructure 表的完整结构，例如"(ID INTEGER PRIMARY KEY AUTOINCREMENT, iTEST INTEGER...)
     */
    protected void createTable(SQLiteDatabase db, String tableName, String tableStructure) {
        // The table name and structure are placed into the SQL text as given, without quoting; the
        // statement fails if the table already exists, since there is no IF NOT EXISTS.
        db.execSQL("CREATE TABLE " + tableName + " " + tableStructure);
    }

    /**
     * 如果此表存在，则删除他
     */
    protected void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * 创建索引到指定表指定字段
     *
     * @param db           数据库
     * @param tableName    表名
     * @param indexName    索引的名字
     * @param columnsAsKey 指定的字段，空字段会被忽略
     */
    protected void createIndex(SQLiteDatabase db, String tableName, String indexName, String[] columnsAsKey) {
        if (columnsAsKey == null || columnsAsKey.length <= 0) {
            return;
        }

        StringBuilder array = null;
        // Blank names are skipped and the kept names are joined by ", ", e.g. {"a", "", "b"} gives
        // "a, b".
        for (int i = 0; i < columnsAsKey.length; i++) {
            String key = columnsAsKey[i];
            if (!TextUtils.isEmpty(key)) {
                if (array == null) {
                    array = new StringBuilder();
                } else {
                    array.append(", ");
                }
                array.append(key);
            }
        }

        // array is still null when every name was blank, e.g. {"", null}; then no index is
        // created.
        if (array == null || TextUtils.isEmpty(array)) {
            return;
        }

        String sql = "CREATE INDEX IF NOT EXISTS " + indexName
                + " ON " + tableName + "(" + array.toString() + ")";
        db.execSQL(sql);
    }

    /**
     * 删除指定Index
     */
    protected void dropIndex(SQLiteDatabase db, String indexName) {
        String sql = "DROP INDEX IF EXISTS " + indexName;
        db.execSQL(sql);
    }

    protected <T> ArrayList<T> covertListResult(Cursor cursor, Class<T> cls) {
        ArrayList<T> result = new ArrayList<T>();
        Gson gson = GsonUtil.getGson();
        // moveToFirst is false for an empty cursor, which gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String json = cursor.getString(cursor.getColumnIndex(DATA_COLUMN));
                // Rows whose data is NULL are skipped, and a row whose JSON fails to parse is
                // logged and skipped while later rows are still read.
                if (json != null) {
                    try {
                        T event = gson.fromJson(json, cls);
                        result.add(event);
                        // Called while the cursor still points at the row the object came from, so
                        // an override can read that row's other columns.
                        afterDataFromCursor(cursor, event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    protected <T> T covertResult(Cursor cursor, Class<T> cls) {
        Gson gson = GsonUtil.getGson();
        T result = null;
        // Only the first row is used even when the query matched several.
        if (cursor != null && cursor.moveToFirst()) {
            String json = cursor.getString(cursor.getColumnIndex(DATA_COLUMN));
            if (json != null) {
                try {
                    result = gson.fromJson(json, cls);
                    afterDataFromCursor(cursor, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public abstract SQLiteDatabase getDB();

    /**
     * 将Object转换成ContentValues，用于子类实现，空的也可以不必处理
     *
     * @param obj      所有已知类型的Object
     * @param toValues 按照规定放置的值
     */
    protected abstract void objectToContentValues(Object obj, ContentValues toValues);

    /**
     * 从Cursor中解析出对象后被调用
     */
    protected void afterDataFromCursor(Cursor cursor, Object data) {
        // do nothing
    }

    /**
     * 在obj插入数据库中时，如果插入返回成功后被调用
     */
    protected void afterInsertObj(Object obj, long id) {
        // do nothing
    }

    /**
     * 插入Object到表中
     *
     * @param tableName 表名字
     * @param obj       需要插入的对象
     * @return 插入成功返回1，否则返回0
     */
    protected synchronized int insertObj(String tableName, Object obj) {
        // Leaves the data column to whatever objectToContentValues put there.
        return insertObj(tableName, obj, false);
    }

    /**
     * 插入Object到表中
     *
     * @param tableName 表名字
     * @param obj       需要插入的对象
     * @param saveData  是否将整个对象的json字符串存入{@link BaseDao#DATA_COLUMN}字段
     * @return 插入成功返回1，否则返回0
     */
    protected synchronized int insertObj(String tableName, Object obj, boolean saveData) {
        Gson gson = null;

        if (obj == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        objectToContentValues(obj, values);

        // JSON is added only when the subclass didn't set data itself; if serialization throws,
        // the row is still inserted without it.
        if (saveData && values.get(DATA_COLUMN) == null) {
            gson = GsonUtil.getGson();
            try {
                String json = gson.toJson(obj);
                values.put(DATA_COLUMN, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int re = 0;
        SQLiteDatabase db = getDB();
        try {
            // insert returns the new row id or -1 on error, so num > 0 means success and that id
            // is handed to afterInsertObj.
            long num = db.insert(tableName, null, values);
            if (num > 0) {
                afterInsertObj(obj, num);
                re = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    protected synchronized <T> int insertList(String tableName, List<T> objList) {
        return insertList(tableName, objList, false);
    }

    protected synchronized <T> int insertList(String tableName, List<T> objList, boolean saveData) {
        if (objList == null) {
            return 0;
        }

        final int count = objList.size();
        Gson gson = GsonUtil.getGson();

        // Values are built before the transaction starts; a null element leaves its slot null,
        // which aborts the whole batch below.
        ContentValues[] contents = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            T obj = objList.get(i);
            if (obj == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            objectToContentValues(obj, values);
            if (saveData && values.get(DATA_COLUMN) == null) {
                try {
                    values.put(DATA_COLUMN, gson.toJson(obj));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            contents[i] = values;
        }

        int num = 0;
        SQLiteDatabase db = getDB();
        try {
            // If the transaction can't be started nothing is written and 0 is returned.
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            for (int i = 0; i < count; i++) {
                // 列表中有空对象或插入失败时整体放弃
                if (contents[i] == null || db.insert(tableName, null, contents[i]) < 0) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back rows already inserted; e.g. for [a, null, c], a is inserted, the
                    // null slot hits this return, and the table ends unchanged with 0 returned.
                    return 0;
                }
                num++;
            }
            // Marks the batch for commit only after every row succeeded; an empty list commits an
            // empty transaction and also returns 0.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the batch resets the count to 0 and the rollback undoes every
            // row of it.
            num = 0;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 删除指定的表中的数据行
     *
     * @param table         表名
     * @param whereClause   where条件的字段，不留空，否则全部delete掉
     * @param whereArgs     与where条件字段对应的数据，可以使用'?'占位符
     * @return 是否这次删除的数量大于0
     */
    protected synchronized int delete(String table, String whereClause, String[] whereArgs) {
        int re = 0;
        SQLiteDatabase db = getDB();
        try {
            // Gives 1 if any row was removed, not the row count; a null whereClause removes every
            // row.
            long del = db.delete(table, whereClause, whereArgs);
            if (del > 0) {
                re = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * 删除指定表名中全部数据行
     */
    protected synchronized int deleteAll(String table) {
        SQLiteDatabase db = getDB();
        try {
            // Unlike delete, returns the number of removed rows.
            return db.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 快速获取指定表数据
     *
     * @param table         表名，不为空
     * @param selection     where条件字段，可以使用占位符'?'。不输入表示全部
     * @param selectionArgs where条件的字段对应的数据，有一一对应关系
     * @param orderBy       排序字段
     * @param limit         条数限制，填写的值是个字符串，例如"5 OFFSET 5"
     * @param cls           返回的对象类型
     * @return 返回的对象集合。一定不为null
     */
    protected synchronized <T> ArrayList<T> queryList(String table, String selection,
                                                      String[] selectionArgs, String orderBy, String limit, Class<T> cls) {
        // Stays empty when the query or parsing throws, so the result is never null.
        ArrayList<T> list = new ArrayList<T>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            // A null column list selects all columns so the data column is present; limit goes
            // after LIMIT as given, e.g. "5 OFFSET 5" skips five rows and returns the next five.
            cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy, limit);
            list = covertListResult(cursor, cls);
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
     * 快速获取指定表数据
     *
     * @param table         表名，不为空。
     * @param selection     where条件字段，可以使用占位符'?'。不输入表示全部
     * @param selectionArgs where条件的字段对应的数据，有一一对应关系
     * @param orderBy       排序字段
     * @param cls           要返回的对象类型
     * @return 返回的对象。如果查询不到数据或者解析失败，会返回null
     */
    protected synchronized <T> T query(String table, String selection, String[] selectionArgs,
                                       String orderBy, Class<T> cls) {
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        T result = null;
        try {
            // No limit is set, so every matching row is fetched though only the first is parsed.
            cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy);
            result = covertResult(cursor, cls);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 快速更新数据
     *
     * @param table         表名字
     * @param whereClause   and设置条件
     * @param whereArgs     设置条件的值，与前面的占位符一一对应
     * @param obj           需要更新的对象
     * @return 影响的行数
     */
    protected synchronized int update(String table, String whereClause, String[] whereArgs, Object obj) {
        if (obj == null) return 0;
        ContentValues values = new ContentValues();
        // Only the columns the subclass fills are updated; the data JSON isn't regenerated here,
        // so query keeps returning the old object unless objectToContentValues writes data itself.
        objectToContentValues(obj, values);
        SQLiteDatabase db = getDB();
        int result = 0;
        try {
            // Returns the number of matched rows, or 0 when none matched or an exception was
            // logged.
            result = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
