/*
 * Stores recipe groups in TbRecipe as Gson JSON plus gid and pid columns, so one group can be
 * fetched by its gid and the children of a parent by pid. Each row also records in createTime the
 * moment its values were built. Any change of database version, upward or downward, drops and
 * recreates the table and discards the cached groups.
 */
package com.dw.btime.treasury.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.recipe.LibRecipeGroup;
import com.google.gson.Gson;

import java.util.List;

public class RecipeGroupDao extends BaseDao {
    private static RecipeGroupDao instance;
    public static final String TABLE_NAME = "TbRecipe";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,gid INTEGER, pid INTEGER,createTime LONG, data TEXT )";

    public static RecipeGroupDao Instance() {
        if (instance == null) {
            instance = new RecipeGroupDao();
        }
        return instance;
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

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String strValue = gson.toJson(obj);
            values.put("data", strValue);

            // A missing gid or parent id is stored as 0, so queryGroupChildren(0) returns the
            // groups with no parent together with any whose parent id really is 0.
            LibRecipeGroup group = (LibRecipeGroup) obj;
            if (group.getGid() != null) {
                values.put("gid", group.getGid());
            } else {
                values.put("gid", 0);
            }
            if (group.getParentId() != null) {
                values.put("pid", group.getParentId());
            } else {
                values.put("pid", 0);
            }
            // The timestamp comes from the clock, not from the group, so each write stamps the
            // current time.
            values.put("createTime", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized int insertRecipeGroup(LibRecipeGroup group) {
        return insertObj(TABLE_NAME, group);
    }

    public synchronized int insertRecipeGroups(List<LibRecipeGroup> group) {
        return insertList(TABLE_NAME, group);
    }

    public synchronized LibRecipeGroup queryGroup(int gid) {
        StringBuilder selection = new StringBuilder();
        // Builds the selection from the number, for example gid 12 gives "gid=12".
        selection.append("gid=").append(gid);
        return query(TABLE_NAME, selection.toString(), null, null, LibRecipeGroup.class);
    }

    /**
     * Returns every group whose pid equals the argument; no orderBy is passed, so SQLite gives no
     * guaranteed order.
     */
    public synchronized List<LibRecipeGroup> queryGroupChildren(int pid) {
        StringBuilder selection = new StringBuilder();
        selection.append("pid=").append(pid);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibRecipeGroup.class);
    }

    /**
     * 删除
     */
    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
