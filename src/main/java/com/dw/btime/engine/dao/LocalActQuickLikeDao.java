/*
 * Keeps a local SQLite table of activity quick likes. Each row stores a QuickLikeEx as JSON in
 * data, with kid, actid and owner copied into columns for matching. Instance() hands out one
 * shared object, and onCreate and onUpgrade manage the table by schema version. Inserts and
 * updates pass through objectToContentValues, and reads rebuild QuickLikeEx from data and can
 * unwrap it to QuickLike. The queries here pass no ordering, unlike the comment table, so rows
 * come back in whatever order SQLite returns them.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.view.QuickLikeEx;

import java.util.ArrayList;
import java.util.List;

public class LocalActQuickLikeDao extends BaseDao{

    public static final String TABLE_NAME = "TbLocalQuickLike";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, "+
            "kid Long, actid Long, owner Long, data TEXT )";

    private static LocalActQuickLikeDao instance = null;

    public static LocalActQuickLikeDao Instance() {
        if (instance == null) {
            instance = new LocalActQuickLikeDao();
        }
        return instance;
    }

    private LocalActQuickLikeDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables from version 28 on are kept; older ones are rebuilt
        if (oldVersion >= 28) {
            // A version of 28 or above becomes 82 and returns early, so existing likes survive;
            // anything older is dropped and recreated empty.
            oldVersion = 82;
        }
        if (oldVersion == 82) {
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            QuickLikeEx qe = (QuickLikeEx)obj;
            QuickLike quick = qe.getQuickLike();
            // A null kid, actid or owner is written as 0, so a like with no owner later matches
            // only owner=0. Exceptions, such as a null QuickLike, are printed and swallowed.
            if(quick.getId() != null){
                values.put("kid", quick.getId());
            }else{
                values.put("kid", 0);
            }
            if(quick.getActid() != null){
                values.put("actid", quick.getActid());
            }else{
                values.put("actid", 0);
            }
            if(quick.getOwner() != null){
                values.put("owner", quick.getOwner());
            }else{
                values.put("owner", 0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public synchronized int insertQuick(QuickLikeEx q){
       return insertObj(TABLE_NAME, q);
    }

    /**
     * Rows are matched by activity and owner, not by kid, so every row of that owner on that
     * activity is overwritten with q's data and columns.
     */
    public synchronized int updateQuick(QuickLikeEx q){
        String condition = "";
        if (q != null && q.getQuickLike() != null) {
            QuickLike ql = q.getQuickLike();
            condition = "actid=" + ql.getActid() + " AND owner=" + ql.getOwner();
        }
        return update(TABLE_NAME, condition, null, q);
    }

    public synchronized int insertQuickLikes(List<QuickLikeEx> qs){
        return insertList(TABLE_NAME, qs);
    }

    /**
     * Returns null rather than an empty list when no row for the activity holds a QuickLike.
     */
    public synchronized List<QuickLike> queryQuicks(long actId){
        List<QuickLikeEx> list = queryList(TABLE_NAME, "actid=" + actId, null,
                null, null, QuickLikeEx.class);
        List<QuickLike> ret = null;
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                QuickLikeEx qe = list.get(i);
                if(qe != null){
                    QuickLike quick = qe.getQuickLike();
                    if(quick != null){
                        if(ret == null){
                            ret = new ArrayList<QuickLike>();
                        }
                        ret.add(quick);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Looks up a row by activity and owner. It returns null when no row matches or when the stored
     * wrapper has no QuickLike.
     */
    public synchronized QuickLike queryQuick(long actId, long owner){
        QuickLikeEx qe = query(TABLE_NAME, "actid=" + actId + " AND owner=" + owner, null, null, QuickLikeEx.class);
        if(qe != null){
            QuickLike quick = qe.getQuickLike();
            if(quick != null){
                return quick;
            }
        }
        return null;
    }
    public synchronized List<QuickLikeEx> queryQuickLikeExs(long actId){
        List<QuickLikeEx> list = queryList(TABLE_NAME, "actid=" + actId, null,
                null, null, QuickLikeEx.class);
        return list;
    }

    public synchronized List<QuickLikeEx> queryAllQuickLikes(){
        List<QuickLikeEx> list = queryList(TABLE_NAME, null, null,
                null, null, QuickLikeEx.class);
        return list;
    }

    public synchronized int deleteQuickLike (long actId, long kId){
        return delete(TABLE_NAME, "actid=" + actId + " AND kid=" + kId, null);
    }

    public synchronized int deleteQuickLike (long actId){
        return delete(TABLE_NAME, "actid=" + actId, null);
    }

    /**
     * This is the narrowest of the three deletes: activity, kid and owner must all match. The
     * overloads above drop the owner, or both kid and owner, from the filter.
     */
    public synchronized int deleteQuickLike (long actId, long kId, long owner){
        return delete(TABLE_NAME, "actid=" + actId + " AND kid=" + kId
                + " AND owner=" + owner, null);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    /**
     * Unwraps rows the same way as queryQuicks(long), but over the whole table; it returns null
     * when the table yields nothing.
     */
    public synchronized List<QuickLike> queryQuicks(){
        List<QuickLikeEx> list = queryList(TABLE_NAME, null, null,
                null, null, QuickLikeEx.class);
        List<QuickLike> ret = null;
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                QuickLikeEx qe = list.get(i);
                if(qe != null){
                    QuickLike quick = qe.getQuickLike();
                    if(quick != null){
                        if(ret == null){
                            ret = new ArrayList<QuickLike>();
                        }
                        ret.add(quick);
                    }
                }
            }
        }
        return ret;
    }
}
