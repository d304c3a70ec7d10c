/*
 * Caches recommended mall items in one SQLite table. Each row holds the item as Gson JSON, plus
 * its numIId and a did group value, so items can be read or deleted per did, or looked up by
 * numIId within a did. The did is not part of the item, so insertRecommItems records it in a field
 * before inserting, and the row conversion reads it from there. Both steps run under the lock of
 * the single shared instance.
 */
package com.dw.btime.mall.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.google.gson.Gson;

import java.util.List;

public class MallRecommItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallRecommItem";

    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, num_id LONG, did LONG, data TEXT )";

    private final static String _DATA = "data";
    private final static String _NUM_ID = "num_id";
    private final static String _DID = "did";

    private static MallRecommItemDao instance;

    public static MallRecommItemDao Instance() {
        if (instance == null) {
            instance = new MallRecommItemDao();
        }
        return instance;
    }

    private MallRecommItemDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Group value stamped onto each row converted; it is set only by insertRecommItems and read by
     * objectToContentValues.
     */
    private long did;

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            values.put(_DATA, json);
            values.put(_DID, did);
            MallItemRecommend item = (MallItemRecommend) obj;
            // A null numIId is saved as 0, so such rows are found by queryRecommItem(0, did).
            if (item.getNumIId() != null)
                values.put(_NUM_ID, item.getNumIId());
            else
                values.put(_NUM_ID, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * did must be stored before insertList runs, because each row conversion during the insert
     * takes its did from this field.
     */
    public synchronized int insertRecommItems(long did, List<MallItemRecommend> goodsList) {
        this.did = did;
        return insertList(TABLE_NAME, goodsList);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteByDid(long did) {
        String selection = _DID + "=" + did;
        delete(TABLE_NAME, selection, null);
    }

    public synchronized List<MallItemRecommend> queryRecommItems(long did) {
        String selection = _DID + "=" + did;
        List<MallItemRecommend> topgoodsList = queryList(TABLE_NAME, selection, null, null, null, MallItemRecommend.class);
        return topgoodsList;
    }

    public synchronized MallItemRecommend queryRecommItem(long numId, long did) {
        String selection = _NUM_ID + "=" + numId + " AND " + _DID + "=" + did;
        MallItemRecommend recommItems = query(TABLE_NAME, selection, null, null, MallItemRecommend.class);
        return recommItems;
    }

}
