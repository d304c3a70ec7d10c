/*
 * Caches notice receive records in TbLitClassNoticeReceiveInfo, keyed by the combination of cid,
 * actId and sid. Status and remind are copied into their own columns so they can be filtered in
 * SQL, and the whole object is kept as JSON. Single records are updated and looked up by all three
 * ids; lists are read or deleted by cid and actId. resetStatus sets status and remind to 1 on
 * every row of a notice, and replace then clears remind on rows whose status and remind are both
 * 1. Both rewrite rows one at a time inside a transaction.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.google.gson.Gson;

import java.util.List;

/**
 * talk/litclass相关的缓存管理
 */

public class LitClassNoticeReceiveInfoDao extends BaseDao {

    private static LitClassNoticeReceiveInfoDao instance;

    /**
     * actId, cid and sid together select one record; status and remind serve only as filter
     * columns.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "actId LONG, cid LONG, sid LONG, status INTEGER, remind INTEGER, data TEXT )";
    public static final String TABLE_NAME = "TbLitClassNoticeReceiveInfo";

    public static LitClassNoticeReceiveInfoDao Instance() {
        if (instance == null)
            instance = new LitClassNoticeReceiveInfoDao();
        return instance;
    }

    private LitClassNoticeReceiveInfoDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Tables from versions below 55 are dropped and recreated; later versions keep their rows.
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
        // Each id and flag defaults to 0 when null, matching the defaults update uses in its where
        // clause; any exception, such as a failed cast, is printed and leaves values partly
        // filled.
        try {
            NoticeReceiveInfo info = (NoticeReceiveInfo) obj;
            if(info.getActid() != null) {
                values.put("actId", info.getActid());
            }
            else {
                values.put("actId", 0);
            }
            if(info.getCid() != null) {
                values.put("cid", info.getCid());
            }
            else {
                values.put("cid", 0);
            }
            if(info.getSid() != null) {
                values.put("sid", info.getSid());
            }
            else {
                values.put("sid", 0);
            }
            if(info.getStatus() != null) {
                values.put("status", info.getStatus());
            }
            else {
                values.put("status", 0);
            }
            if(info.getRemind() != null) {
                values.put("remind", info.getRemind());
            }
            else {
                values.put("remind", 0);
            }
            Gson gson = GsonUtil.createGson();
            String data = gson.toJson(obj);
            values.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int update(NoticeReceiveInfo info) {
        long cid = 0;
        if(info.getCid() != null) {
            cid = info.getCid();
        }
        long actId = 0;
        if(info.getActid() != null) {
            actId = info.getActid();
        }
        long sid = 0;
        if(info.getSid() != null) {
            sid = info.getSid();
        }
        // A record with a null sid is matched as sid=0, so it updates only a row that was stored
        // with a null sid too.
        return update(TABLE_NAME, "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid, null, info);
    }

    public synchronized int insert(NoticeReceiveInfo info) {
        return insertObj(TABLE_NAME, info);
    }

    /**
     * Returns every record of one notice regardless of sid, status or remind.
     */
    public synchronized List<NoticeReceiveInfo> queryList(long cid, long actId) {
        return queryList(TABLE_NAME, "cid=" + cid + " AND actId=" + actId, null, null, null, NoticeReceiveInfo.class);
    }

    public synchronized NoticeReceiveInfo queryReceiveInfo(long cid, long actId, long sid) {
        return query(TABLE_NAME, "cid=" + cid + " AND actId=" + actId + " AND sid=" + sid, null, null, NoticeReceiveInfo.class);
    }

    public synchronized int insertList(List<NoticeReceiveInfo> infos) {
        return insertList(TABLE_NAME, infos);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized int delete(long cid, long actId) {
        return delete(TABLE_NAME, "cid=" + cid + " AND actId=" + actId, null);
    }

    /**
     * Always returns 0, whatever number of rows it rewrites.
     */
    public synchronized int replace(long cid, long actId) {
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
        // The candidate rows are read after beginTransaction, and only those with status 1 and
        // remind 1 are taken.
        List<NoticeReceiveInfo> list = queryList(cid, actId, 1, 1);
        try {
            String selection = "cid=" + cid + " AND actId=" + actId;
            if(list != null && !list.isEmpty()) {
                int count = list.size();
                for(int i=0; i<count; i++) {
                    NoticeReceiveInfo replaceInfo = list.get(i);
                    // Rows without a sid are skipped, because the per-row where clause needs sid
                    // to hit a single record.
                    if(replaceInfo != null && replaceInfo.getSid() != null) {
                        //重置提醒状态
                        replaceInfo.setRemind(0);
                        String itemSelection = selection + " AND sid=" + replaceInfo.getSid();
                        ContentValues values = new ContentValues();
                        // Rebuilding the values from the object rewrites every column and the
                        // JSON, so data stays in step with the remind column.
                        objectToContentValues(replaceInfo, values);
                        db.update(TABLE_NAME, values, itemSelection, null);
                    }
                }
            }
            // Reached only if no exception was thrown; otherwise endTransaction rolls back every
            // row updated so far.
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Marks every record of the notice with status 1 and remind 1, so a later replace call finds
     * all of them; like replace, it returns 0 in every path.
     */
    public synchronized int resetStatus(long cid, long actId) {
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
        List<NoticeReceiveInfo> list = queryList(cid, actId);
        try {
            String selection = "cid=" + cid + " AND actId=" + actId;
            if(list != null && !list.isEmpty()) {
                int count = list.size();
                for(int i=0; i<count; i++) {
                    NoticeReceiveInfo replaceInfo = list.get(i);
                    if(replaceInfo != null && replaceInfo.getSid() != null) {
                        replaceInfo.setStatus(1);
                        replaceInfo.setRemind(1);
                        String itemSelection = selection + " AND sid=" + replaceInfo.getSid();
                        ContentValues values = new ContentValues();
                        objectToContentValues(replaceInfo, values);
                        db.update(TABLE_NAME, values, itemSelection, null);
                    }
                }
            }
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Matches status and remind exactly; replace calls it with 1 and 1.
     */
    public synchronized List<NoticeReceiveInfo> queryList(long cid, long actId, int status, int remind) {
        return queryList(TABLE_NAME, "cid=" + cid + " AND actId=" + actId + " AND status=" + status + " AND remind=" + remind, null, null, null, NoticeReceiveInfo.class);
    }

}
