/*
 * Caches quick likes on class activities, each wrapped in a LitQuickLikeEx, in
 * TbLitActQuickLikeEx. objectToContentValues puts the wrapper's Gson JSON in data and copies the
 * like's id, activity id and owner into kid, actid and owner. Queries, the update and the deletes
 * all build their where clauses from those columns. The pair actid plus owner picks one user's
 * like on an activity for reading or replacing, while kid only narrows deletes. Every public
 * method is synchronized on the shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.litclass.ex.LitQuickLikeEx;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LitActQuickLikeExDao extends BaseDao {
    private static LitActQuickLikeExDao instance;

    public static LitActQuickLikeExDao Instance() {
        if (instance == null) {
            instance = new LitActQuickLikeExDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "TbLitActQuickLikeEx";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, kid Long, actid Long, owner Long, data TEXT )";

    private LitActQuickLikeExDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        createTable(DB, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        // The cut-off is 55, as in the comment table: from 55 up the table is kept, and below that
        // it is dropped and rebuilt.
        if (oldVersion >= 55)
            oldVersion = 82;
        switch (oldVersion) {
            case 82: {
                break;
            }
            default: {
                dropTable(DB, TABLE_NAME);
                onCreate(DB);
                break;
            }
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues ret) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            // data goes in first, so a cast failure or a wrapper with no QuickLike leaves ret
            // holding only the JSON after the catch.
            ret.put("data", json);

            LitQuickLikeEx quickLikeEx = (LitQuickLikeEx) object;
            QuickLike quickLike = quickLikeEx.getQuickLike();
            // Each null id, actid or owner becomes 0, which the where clauses then match as an
            // ordinary value.
            if (quickLike.getId() != null) {
                ret.put("kid", quickLike.getId());
            } else {
                ret.put("kid", 0);
            }

            if (quickLike.getActid() != null) {
                ret.put("actid", quickLike.getActid());
            } else {
                ret.put("actid", 0);
            }

            if (quickLike.getOwner() != null) {
                ret.put("owner", quickLike.getOwner());
            } else {
                ret.put("owner", 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertQuick(LitQuickLikeEx comment) {
        return insertObj(TABLE_NAME, comment);
    }

    public synchronized int updateQuick(LitQuickLikeEx comment) {
        // The clause starts empty and gains actid and owner only when both the wrapper and its
        // QuickLike are present; otherwise it reaches update as an empty string.
        String where = "";
        if (comment != null) {
            QuickLike quickLike = comment.getQuickLike();
            if (quickLike != null) {
                where = "actid=" + quickLike.getActid();
                where += " AND owner=" + quickLike.getOwner();
            }
        }
        return update(TABLE_NAME, where, null, comment);
    }

    public synchronized int insertQuickLikes(List<LitQuickLikeEx> quickLikeExList) {
        return insertList(TABLE_NAME, quickLikeExList);
    }

    public synchronized List<QuickLike> queryQuicks(long actid) {
        String where = "actid=" + actid;
        List<LitQuickLikeEx> msgs = queryList(TABLE_NAME, where, null, null, null, LitQuickLikeEx.class);
        // As in the comment table, null is returned instead of an empty list when no row carries a
        // QuickLike.
        List<QuickLike> dataList = null;
        if (msgs != null) {
            for (int i = 0; i < msgs.size(); i++) {
                LitQuickLikeEx msg = msgs.get(i);
                if (msg != null && msg.getQuickLike() != null) {
                    if (dataList == null) {
                        dataList = new ArrayList<QuickLike>();
                    }
                    dataList.add(msg.getQuickLike());
                }
            }
        }
        return dataList;
    }

    public synchronized QuickLike queryQuick(long actid, long owner) {
        String where = "actid=" + actid;
        where += " AND owner=" + owner;
        // Reads one row for the activity and owner; a row without a QuickLike yields null, the
        // same as no row.
        LitQuickLikeEx quickLikeEx = query(TABLE_NAME, where, null, null, LitQuickLikeEx.class);
        if (quickLikeEx != null && quickLikeEx.getQuickLike() != null)
            return quickLikeEx.getQuickLike();
        return null;
    }

    public synchronized List<LitQuickLikeEx> queryQuickLikeExs(long actid) {
        String where = "actid=" + actid;
        return queryList(TABLE_NAME, where, null, null, null, LitQuickLikeEx.class);
    }

    public synchronized List<LitQuickLikeEx> queryAllQuickLikes() {
        return queryList(TABLE_NAME, null, null, null, null, LitQuickLikeEx.class);
    }

    public synchronized int deleteQuickLike(long actid, long kid) {
        String where = "actid=" + actid;
        where += " AND kid=" + kid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int deleteQuickLike(long actid) {
        String where = "actid=" + actid;
        return delete(TABLE_NAME, where, null);
    }

    /**
     * This is the strictest delete: activity, like id and owner must all match, whereas the
     * two-key form ignores owner and the one-key form drops every like on the activity.
     */
    public synchronized int deleteQuickLike(long actid, long kid, long owner) {
        String where = "actid=" + actid;
        where += " AND kid=" + kid;
        where += " AND owner=" + owner;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
