/*
 * Stores history entries as rows of type, key, write time and the Gson JSON of a HistoryObj, and
 * reads them back newest first. The currentType field carries the type from each public write
 * method into objectToContentValues and the HistoryObj builders, so every writer sets it before
 * calling the base insert or update. All the writers that set it are synchronized on the single
 * lazily made instance. Queries return either whole HistoryObj records or only their non-empty
 * keys. Upgrading from a schema below 9 drops and rebuilds the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao extends BaseDao {
    public static final String TABLE_NAME = "TbHistory";

    public static final String TABLE_SCHEMA =
            "(" +
                    "id INTEGER primary key autoincrement, type INTEGER, time Long, key TEXT, data TEXT " +
                    ")";

    private static HistoryDao instance;
    /**
     * Set by each write method just before use; read only in objectToContentValues and the
     * HistoryObj builders.
     */
    private int currentType;

    public static HistoryDao Instance() {
        if (instance == null) {
            instance = new HistoryDao();
        }
        return instance;
    }

    private HistoryDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * For example, an old version of 5 stays 5 and rebuilds the table, while 9 or more maps to 82
     * and keeps it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 9) {
            oldVersion = 82;
        }
        if (oldVersion != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);

        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // A null obj still produces values, with an empty key.
        HistoryObj historyObj = (HistoryObj) obj;
        String key = historyObj != null ? historyObj.key : "";
        String data = GsonUtil.createGson().toJson(obj);
        values.put("data", data);
        values.put("key", key);
        values.put("type", currentType);
        // The time is taken at every write, so update also refreshes it and moves the entry to the
        // front of the "time desc" queries.
        values.put("time", System.currentTimeMillis());
    }

    public synchronized int insert(String key, int type) {
        return insert(key, type, null);
    }

    public synchronized int insert(String key, int type, List<AdTrackApi> adTrackApiList) {
        currentType = type;
        return insertObj(TABLE_NAME, createHistoryObjWithTracks(key, adTrackApiList));
    }

    /**
     * Matches on type and key. The row's JSON is replaced by a HistoryObj with highlight 0, no url
     * and a null track list, so tracks saved by insert are not carried over.
     */
    public synchronized int update(String key, int type) {
        currentType = type;
        String whereClause = "type=" + type + " AND key='" + escapeKey(key) + "'";
        return update(TABLE_NAME, whereClause, null, createHistoryObj(key));
    }

    public synchronized int updateWithoutKey(String key, int type) {
        return updateWithoutKey(key, type, null);
    }

    /**
     * Matches every row of the type whatever its key, so all of those rows take the new key, data
     * and time.
     */
    public synchronized int updateWithoutKey(String key, int type, List<AdTrackApi> adTrackApiList) {
        currentType = type;
        String whereClause = "type=" + type;
        return update(TABLE_NAME, whereClause, null, createHistoryObjWithTracks(key, adTrackApiList));
    }

    /**
     * size becomes the LIMIT text, so size 10 asks for the 10 newest rows of that type before
     * empty keys are filtered out.
     */
    public synchronized List<String> queryList(int size, int type) {
        String selection = "type=" + type;
        List<HistoryObj> historyObjs = queryList(TABLE_NAME, selection, null, "time desc", String.valueOf(size), HistoryObj.class);
        return extractKeys(historyObjs);
    }

    public synchronized List<String> queryAllList(int type) {
        String selection = "type=" + type;
        List<HistoryObj> historyObjs = queryList(TABLE_NAME, selection, null, "time desc", null, HistoryObj.class);
        return extractKeys(historyObjs);
    }

    /**
     * Unlike the two methods above, returns the full HistoryObj records of the type, newest first.
     */
    public synchronized List<HistoryObj> queryList(int type) {
        String selection = "type=" + type;
        return  queryList(TABLE_NAME, selection, null, "time desc", null, HistoryObj.class);
    }

    /**
     * Every key in the batch gets the same type. Null or empty keys are skipped, and a null list
     * hands an empty list to the base insertList.
     */
    public synchronized int insertList(List<String> keys, int type) {
        currentType = type;
        return insertList(TABLE_NAME, createHistoryObjs(keys));
    }

    public synchronized int delete(int type) {
        String whereClause = "type=" + type;
        return delete(TABLE_NAME, whereClause, null);
    }

    public synchronized int delete(int type, String key) {
        String whereClause = "type=" + type + " AND key='" + escapeKey(key) + "'";
        return delete(TABLE_NAME, whereClause, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Asks for rows of the type ordered newest first and returns a single HistoryObj from the base
     * query.
     */
    public synchronized HistoryObj query(int type) {
        String whereClause = "type=" + type;
        return query(TABLE_NAME, whereClause, null, "time desc", HistoryObj.class);
    }

    // Doubles single quotes so the key can be embedded in a quoted SQL literal
    private static String escapeKey(String key) {
        // A null key stays null, and string joining then writes the clause as key='null', which
        // matches only the literal text null.
        return key != null ? key.replace("'", "''") : null;
    }

    private HistoryObj createHistoryObj(String key) {
        return new HistoryObj(key, currentType, 0, null);
    }

    private HistoryObj createHistoryObjWithTracks(String key, List<AdTrackApi> adTrackApiList) {
        return new HistoryObj(key, currentType, 0, null, adTrackApiList);
    }

    private List<HistoryObj> createHistoryObjs(List<String> keys) {
        List<HistoryObj> lists = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                lists.add(createHistoryObj(key));
            }
        }
        return lists;
    }

    /**
     * Skips null records and records with a null or empty key, so the result never holds empty
     * strings.
     */
    private List<String> extractKeys(List<HistoryObj> historyObjs) {
        List<String> keys = new ArrayList<>();
        if (historyObjs != null) {
            for (HistoryObj historyObj : historyObjs) {
                if (historyObj == null || TextUtils.isEmpty(getKey(historyObj))) {
                    continue;
                }
                keys.add(getKey(historyObj));
            }
        }
        return keys;
    }

    private String getKey(HistoryObj historyObjs) {
        if (historyObjs != null) {
            return historyObjs.key;
        }
        return null;
    }

    /**
     * Serialized whole into the data column by objectToContentValues and passed as the result
     * class to the base queries.
     */
    public static class HistoryObj {
        public String key;
        public int type;
        public int highlight;
        public String url;
        public List<AdTrackApi> adTrackApiList;

        public HistoryObj(String key, int type, int highlight, String url) {
            this(key, type, highlight, url, null);
        }

        public HistoryObj(String key, int type, int highlight, String url, List<AdTrackApi> adTrackApiList) {
            this.key = key;
            this.type = type;
            this.highlight = highlight;
            this.url = url;
            this.adTrackApiList = adTrackApiList;
        }
    }
}
