/*
 * Stores PasterInfo records grouped by an owner id (outId) and a type, with TYPE_EVENT and
 * TYPE_POST_TAG as the two named types. Each row keeps the object's Gson JSON in data, plus pid,
 * outId and type columns for lookups. The insert methods first store outId and type in instance
 * fields and then call the BaseDao inserts, whose objectToContentValues reads those fields. Both
 * steps run under the same instance lock, so another insert on this DAO cannot change the fields
 * in between.
 */
package com.dw.btime.config.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.commons.PasterInfo;

import java.util.List;

public class StickerDao  extends BaseDao{
    private static StickerDao instance;
    public static StickerDao Instance() {
        if(instance == null) {
            instance = new StickerDao();
        }
        return instance;
    }

    private StickerDao() {
    }

    public static final String TABLE_NAME = "TbSticker";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, pid LONG, " +
            "outId LONG, type INTEGER, data TEXT )";

    public static final int TYPE_EVENT = 0;
    public static final int TYPE_POST_TAG = 1;

    public void onCreate(SQLiteDatabase db){
        createTable(db, TABLE_NAME,TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        // Any version change drops the table and recreates it, discarding all stored rows.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values){
        try{
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            PasterInfo info = (PasterInfo) obj;
            // A null pid is stored as 0.
            values.put("pid", info.getPid() == null ? 0 : info.getPid().longValue());
            // outId and type come from the fields set by insertPaster or insertPasterList, not
            // from the object.
            values.put("outId", outId);
            values.put("type", type);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public synchronized int insertPaster(PasterInfo info, long outId, int type) {
        this.outId = outId;
        this.type = type;
        return insertObj(TABLE_NAME, info);
    }

    private long outId;
    private int type;
    public synchronized int insertPasterList(List<PasterInfo> infos, long outId, int type) {
        this.outId = outId;
        this.type = type;
        return insertList(TABLE_NAME, infos);
    }

    /**
     * Returns the first row whose pid matches, or null.
     */
    public PasterInfo queryPasterInfo(long pid) {
        PasterInfo pasterInfo = null;
        pasterInfo = query(TABLE_NAME, "pid=" + pid, null, null, PasterInfo.class);
        return pasterInfo;
    }

    /**
     * Counts by loading and decoding every matching row, so rows whose data fails to decode are
     * not counted.
     */
    public long queryCountPasterInfo(long outId, int type) {
        long count = 0;
        List<PasterInfo> infoList = null;
        infoList = queryPasterInfoList(outId, type);
        if (infoList == null) {
            return 0;
        }
        count = infoList.size();
        return count;
    }

    public List<PasterInfo> queryPasterInfoList(long outId, int type) {
        List<PasterInfo> infos = null;
        infos = queryList(TABLE_NAME, "outId=" + outId + " and type=" + type, null, null, null, PasterInfo.class);
        return infos;
    }

    /**
     * Goes through BaseDao.delete, so it returns 1 if any row matched, not the number removed.
     */
    public synchronized int deletePasterList(long outId, int type) {
        int ret = 0;
        ret = delete(TABLE_NAME, "outId=" + outId + " and type=" + type, null);
        return ret;
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
