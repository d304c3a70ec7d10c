/*
 * Persists CloudFileMapDTO objects as JSON in one table, with hashId and pHashId copied into their
 * own columns so rows can be found without parsing. queryList(path) selects rows by pHashId, using
 * the hash that CloudFileMapDTO.getPathHash gives for the path. update rewrites the rows whose
 * hashId matches. Data methods are synchronized on the one shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.engine.CloudFileMapDTO;

import java.util.List;

public class CloudFileMapDao extends BaseDao {
    public static final String TABLE_NAME = "TbCloudFileMap";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, hashId LONG, pHashId LONG, data TEXT)";

    private static CloudFileMapDao instance = null;

    public static CloudFileMapDao Instance() {
        if (null == instance) {
            instance = new CloudFileMapDao();
        }

        return instance;
    }

    private CloudFileMapDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        // Old versions 78 and up keep the table. Anything lower, such as 77, has the table dropped
        // and recreated empty.
        if (oldVersion >= 78) {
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
            CloudFileMapDTO tagData = (CloudFileMapDTO) obj;

            values.put("hashId", tagData.hashId);
            values.put("pHashId", tagData.privateFileHash);
            // The whole DTO is stored as JSON in data, next to the two lookup columns.
            values.put("data", GsonUtil.createGson().toJson(tagData));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(CloudFileMapDTO tag) {
        return insertObj(TABLE_NAME, tag);
    }

    public synchronized List<CloudFileMapDTO> queryList(String path) {
        return (List<CloudFileMapDTO>) queryList(TABLE_NAME, "pHashId = " + CloudFileMapDTO.getPathHash(path), null, null, null, CloudFileMapDTO.class);
    }

    public synchronized List<CloudFileMapDTO> queryList() {
        return (List<CloudFileMapDTO>) queryList(TABLE_NAME, null, null, null, null, CloudFileMapDTO.class);
    }

    public synchronized int update(CloudFileMapDTO map) {
        // hashId is the key for updates; if several rows share it, all of them are rewritten with
        // this map.
        return update(TABLE_NAME, "hashId = " + map.hashId, null, map);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
