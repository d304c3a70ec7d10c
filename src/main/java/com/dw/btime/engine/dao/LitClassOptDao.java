/*
 * Caches teacher option lists in TbLitClassOpt, where class types, teaching jobs and teaching
 * subjects share one table and are told apart by the type column. The optType field carries the
 * category from the insert methods into objectToContentValues, so each insert sets it before any
 * row is built. Rows can also be filtered by createBy, filled from the option's getServerDefinate
 * value. They can be filtered too by the exact content text, which is escaped and then quoted into
 * the where clause.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.litclass.LitClassUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * 教师选项管理
 */

public class LitClassOptDao extends BaseDao {

    private static LitClassOptDao instance;

    /**
     * Holds the category of the rows being written; it keeps its last value between calls.
     */
    private int optType;

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "type INTEGER, content TEXT, createBy INTEGER, data TEXT )";
    public static final String TABLE_NAME = "TbLitClassOpt";

    public static LitClassOptDao Instance() {
        if (instance == null)
            instance = new LitClassOptDao();
        return instance;
    }

    private LitClassOptDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Below 55 the table is dropped and recreated; 55 and later keep it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion >= 55) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            // The cast comes before anything is put, so a wrong object type leaves values empty;
            // the exception is printed and not rethrown.
            LitClassOptionData optionData = (LitClassOptionData) obj;
            Gson gson = GsonUtil.createGson();
            String data = gson.toJson(obj);
            values.put("data", data);
            values.put("type", optType);
            values.put("content", optionData.getContent());
            // A null server-defined value is stored as createBy 0.
            values.put("createBy", optionData.getServerDefinate() != null ? optionData.getServerDefinate().intValue() : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 转义单引号，避免内容破坏SQL语句
    private static String escapeSql(String value) {
        // Doubling each quote keeps the text inside one SQL string literal: it's becomes it''s,
        // which SQLite reads back as it's. A null value passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public synchronized int insert(LitClassOptionData optionData, int type) {
        optType = type;
        return insertObj(TABLE_NAME, optionData);
    }

    /**
     * Each typed list is written under its own category constant, which the matching query method
     * uses to read it back.
     */
    public synchronized int insertClassTypeList(List<LitClassType> data) {
        optType = LitClassUtils.ISelect.CLASS_TYPE;
        return insertList(TABLE_NAME, data);
    }

    public synchronized int insertTeachJobList(List<TeacherJob> data) {
        optType = LitClassUtils.ISelect.TEACH_JOB;
        return insertList(TABLE_NAME, data);
    }

    public synchronized int insertTeachSubList(List<TeacherSubject> data) {
        optType = LitClassUtils.ISelect.TEACH_SUB;
        return insertList(TABLE_NAME, data);
    }

    /**
     * createBy here is compared with the stored value, 0 or the server-defined one.
     */
    public synchronized List<LitClassOptionData> queryList(int createBy, int type) {
        return queryList(TABLE_NAME, "createBy=" + createBy + " AND type=" + type, null, null, null, LitClassOptionData.class);
    }

    public synchronized List<LitClassOptionData> queryList(int type) {
        return queryList(TABLE_NAME, "type=" + type, null, null, null, LitClassOptionData.class);
    }

    public synchronized List<LitClassType> queryClassTypeList() {
        return queryList(TABLE_NAME, "type=" + LitClassUtils.ISelect.CLASS_TYPE, null, null, null, LitClassType.class);
    }

    public synchronized List<TeacherJob> queryTeachJobList() {
        return queryList(TABLE_NAME, "type=" + LitClassUtils.ISelect.TEACH_JOB, null, null, null, TeacherJob.class);
    }

    public synchronized List<TeacherSubject> queryTeachSubList() {
        return queryList(TABLE_NAME, "type=" + LitClassUtils.ISelect.TEACH_SUB, null, null, null, TeacherSubject.class);
    }

    /**
     * Matches the content text exactly, after escaping, within one type.
     */
    public synchronized LitClassOptionData query(int type, String content) {
        return query(TABLE_NAME, "type=" + type + " AND content='" + escapeSql(content) + "' ", null, null, LitClassOptionData.class);
    }

    public synchronized int delete(int createBy, int type) {
        return delete(TABLE_NAME, "createBy=" + createBy + " AND type=" + type, null);
    }

    public synchronized int delete(int type, String content) {
        return delete(TABLE_NAME, "type=" + type + " AND content='" + escapeSql(content) + "' ", null);
    }

    /**
     * Removes only rows that match all three: type, createBy and exact content.
     */
    public synchronized int delete(int type, int createBy, String content) {
        return delete(TABLE_NAME, "type=" + type + " AND createBy=" + createBy + " AND content='" + escapeSql(content) + "' ", null);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

}
