/*
 * Caches lists of ParentingCourse objects in SQLite, grouped by an integer course type, with
 * course id, secret and full JSON in each row. Whole lists are written with insertList and read
 * back or removed by type, and deleteAll clears every type. The type is not a member of
 * ParentingCourse, so it is carried from insertList to objectToContentValues through the shared
 * courseType field.
 */
package com.dw.btime.course.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.parenting.ParentingCourse;

import java.util.List;

public class ParentingCourseDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingCourse";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "courseId LONG, " +
            "type INTEGER, " +
            "secret TEXT, " +
            "data TEXT " +
            ")";

    private static ParentingCourseDao ourInstance = null;
    /**
     * Set by insertList and read by objectToContentValues for the type column. It keeps its last
     * value after the insert finishes.
     */
    private int courseType;
    public static ParentingCourseDao Instance() {
        if (ourInstance == null) {
            ourInstance = new ParentingCourseDao();
        }
        return ourInstance;
    }
    private ParentingCourseDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int oldVer = oldVersion >= 62 ? 82 : oldVersion;
        if (oldVer != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // A null entry adds no columns.
        if (null != obj) {
            ParentingCourse item = (ParentingCourse) obj;
            values.put("courseId", item.getCourseId() != null ? item.getCourseId() : 0);
            values.put("secret", item.getSecret());
            values.put("data", GsonUtil.createGson().toJson(obj));
            values.put("type", courseType);
        }
    }

    public synchronized int insertList(int courseType, List<ParentingCourse> list) {
        // Assigned before the base-class insert so the rows of this list get this type.
        this.courseType = courseType;
        return insertList(TABLE_NAME, list);
    }

    public synchronized List<ParentingCourse> queryList(int courseType) {
        return queryList(TABLE_NAME, "type="+courseType, null, null, null, ParentingCourse.class);
    }

    public synchronized int delete(int courseType) {
        return delete(TABLE_NAME, "type="+courseType, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
