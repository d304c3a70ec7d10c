package com.dw.btime.module.qbb_fun.farm;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.file.FileType;
import com.dw.core.utils.GsonUtil;
import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The file types (extension, type number, thumbnail extension), as JSON in data, with the type
 * number and extension copied out so the Flutter side can look them up.
 */
public class FileTypeDao extends BaseDao {
    public static final String TABLE_NAME = "TbFileType";
    private static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, fileType INTEGER, ext TEXT, data TEXT )";

    private static FileTypeDao instance;

    public static synchronized FileTypeDao Instance() {
        if (instance == null) {
            instance = new FileTypeDao();
        }
        return instance;
    }

    private FileTypeDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version increase drops the table and makes it again, empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        return FarmMgr.getInstance().getWritableDatabase();
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        FileType type = (FileType) obj;
        values.put("fileType", type.getFileType() == null ? 0 : type.getFileType());
        values.put("ext", type.getExt());
        values.put("data", GsonUtil.createGson().toJson(type));
    }

    public synchronized int insertList(List<FileType> types) {
        return insertList(TABLE_NAME, types);
    }

    public synchronized ArrayList<FileType> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, FileType.class);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
