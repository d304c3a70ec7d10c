/*
 * Holds several kinds of library content in the single table TbTreasury: articles, recipes, foods,
 * nutrient plans, albums and playlists. Each item is serialised by Gson into data and keyed by
 * itemid, type, tag and bid, where type picks the kind and tag the list a row belongs to.
 * Favourite recipes use type 2 with tag 4095, and favourite plans use type 16 with tag 4094. Every
 * write method first sets the shared type, tag and bid fields, and objectToContentValues copies
 * them into the row, so they must match the object being written. Reads select on these columns
 * and decode data into the class for that kind, and queryObjects returns mixed kinds wrapped in
 * LibObject.
 */
package com.dw.btime.treasury.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TreasuryDao extends BaseDao {
    /**
     * Row values for the next write: each insert and update method sets type, tag and bid before
     * delegating, and objectToContentValues reads them.
     */
    private int type;
    private int tag;
    /**
     * Every write method here sets bid to 0; deleteByType filters on bid only when given a
     * positive value.
     */
    private long bid;
    private static TreasuryDao instance;
    public static final String TABLE_NAME = "TbTreasury";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, itemid INTEGER, bid LONG, tag INTEGER, type INTEGER, data TEXT )";

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static TreasuryDao Instance() {
        if (instance == null) {
            instance = new TreasuryDao();
        }
        return instance;
    }

    private TreasuryDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, not only an upgrade, drops the table and recreates it empty.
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
            // Foods and plans are recognised by their class when filling itemid. Otherwise type
            // decides the class obj is cast to. 0 means article, 2 or -1000 recipe, 5 or -1001
            // album, -1002 playlist. For any other type itemid is not put.
            if (obj instanceof LibFood) {
                LibFood food = (LibFood) obj;
                if (food.getId() != null) {
                    values.put("itemid", food.getId());
                } else {
                    values.put("itemid", -1);
                }
            } else if (obj instanceof LibRecipeNutrientPlan) {
                LibRecipeNutrientPlan plan = (LibRecipeNutrientPlan) obj;
                if (plan.getPid() != null) {
                    values.put("itemid", plan.getPid());
                } else {
                    values.put("itemid", -1);
                }
            } else if (type == 0) {
                LibArticle article = (LibArticle) obj;
                if (article.getId() != null) {
                    values.put("itemid", article.getId());
                } else {
                    values.put("itemid", -1);
                }
            }else if (type == 2 || type == -1000) {
                LibRecipe recipe = (LibRecipe) obj;
                if (recipe.getId() != null) {
                    values.put("itemid", recipe.getId());
                } else {
                    values.put("itemid", -1);
                }
            }else if (type == 5 || type == -1001) {
                LibAlbum album = (LibAlbum) obj;
                if (album.getId() != null) {
                    values.put("itemid", album.getId());
                } else {
                    values.put("itemid", -1);
                }
            }else if (type == -1002) {
                // This branch checks the class before casting, so an object that is not a playlist
                // written with type -1002 gets no itemid instead of throwing.
                if (obj instanceof LibPlaylist){
                    LibPlaylist playlist = (LibPlaylist) obj;
                    if (playlist.getId() != null) {
                        values.put("itemid", playlist.getId());
                    } else {
                        values.put("itemid", -1);
                    }
                }

            }
            // These puts run only if the cast above succeeded; a ClassCastException skips to the
            // catch and leaves the values without data, tag, type and bid.
            values.put("data", strValue);
            values.put("tag", tag);
            values.put("type", type);
            values.put("bid", bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public synchronized void deleteAll() {
        this.deleteAll(TABLE_NAME);
    }

    /**
     * Articles always use type 0 and bid 0, while tag groups them, and queryArticles(tag) reads
     * them back with the same two conditions.
     */
    public synchronized int insertArticles(List<LibArticle> articles, int tag) {
        this.tag = tag;
        this.bid = 0;
        this.type = 0;
        return insertList(TABLE_NAME, articles);
    }

    public synchronized List<LibArticle> queryArticles(int tag) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(0)
                .append(" AND ")
                .append("tag=").append(tag);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibArticle.class);
    }

    /**
     * Finds every row with the given itemid across all kinds; a negative type drops the type
     * condition. For example, type -1 with id 7 gives "itemid=7" and type 2 gives "type=2 AND
     * itemid=7", and passing -1000, -1001 or -1002 also drops the filter because they are
     * negative.
     */
    public synchronized ArrayList<LibObject> queryObjects(int type, int id) {
        Cursor c = null;
        SQLiteDatabase db = getDB();
        StringBuilder selection = new StringBuilder();
        if (type >= 0) {
            selection.append("type=").append(type);
            selection.append(" AND ");
        }
        selection.append("itemid=").append(id);
        ArrayList<LibObject> list = new ArrayList<LibObject>();
        try {
            c = db.query(TABLE_NAME, null, selection.toString(), null, null, null, null);
            // moveToFirst is false on an empty result, so the list is returned empty.
            if (c != null && c.moveToFirst()) {
                do {
                    LibObject obj = new LibObject();
                    obj.type = c.getInt(c.getColumnIndex("type"));
                    obj.tagId = c.getInt(c.getColumnIndex("tag"));
                    obj.bid = c.getLong(c.getColumnIndex("bid"));
                    Gson gson = GsonUtil.createGson();
                    String json = c.getString(c.getColumnIndex("data"));
                    // The stored type picks the class to decode into, with type 8 read as LibFood.
                    // For any type not listed, such as the plans' 16, obj stays null but the row
                    // is still added.
                    if (obj.type == 0) {
                        obj.obj = gson.fromJson(json, LibArticle.class);
                    } else if (obj.type == 2 || obj.type == -1000) {
                        obj.obj = gson.fromJson(json, LibRecipe.class);
                    } else if (obj.type == 5 || obj.type == -1001) {
                        obj.obj = gson.fromJson(json, LibAlbum.class);
                    } else if (obj.type == 8) {
                        obj.obj = gson.fromJson(json, LibFood.class);
                    } else if (obj.type == -1002) {
                        obj.obj = gson.fromJson(json, LibPlaylist.class);
                    }

                    list.add(obj);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // An exception ends the scan early, and the rows read before it stay in the returned
            // list.
            e.printStackTrace();
        } finally {
            if (c != null) {
                // The cursor is closed in finally whether the scan finished or failed.
                c.close();
            }
        }
        return list;
    }

    public synchronized int updateArticle(int tag, int id, LibArticle article) {
        // The fields are set before the update so that the rewritten row keeps type 0, this tag
        // and bid 0.
        this.tag = tag;
        this.bid = 0;
        this.type = 0;
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        selection.append(" AND ");
        selection.append("itemid=").append(id);
        selection.append(" AND ");
        selection.append("tag=").append(tag);
        return update(TABLE_NAME, selection.toString(), null, article);
    }

    /**
     * Foods take their type from the caller; objectToContentValues fills itemid from the LibFood
     * class check whatever the type.
     */
    public synchronized int insertFoods(List<LibFood> foods, int tag, int type) {
        this.tag = tag;
        this.bid = 0;
        this.type = type;
        return insertList(TABLE_NAME, foods);
    }

    /**
     * Reads every food of one type and tag; queryObjects decodes food rows only when their type is
     * 8.
     */
    public synchronized List<LibFood> queryFoods(int type, int tag) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type)
                .append(" AND ")
                .append("tag=").append(tag);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibFood.class);
    }

    public synchronized int updateFood(int type, int tag, int id, LibFood food) {
        this.tag = tag;
        this.bid = 0;
        // Same order as the other updates: set the shared fields, then rewrite the row matching
        // type, itemid and tag.
        this.type = type;
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        selection.append(" AND ");
        selection.append("itemid=").append(id);
        selection.append(" AND ");
        selection.append("tag=").append(tag);
        return update(TABLE_NAME, selection.toString(), null, food);
    }

    /**
     * objectToContentValues fills itemid for recipes only when type is 2 or -1000.
     */
    public synchronized int insertRecipes(List<LibRecipe> recipes, int tag, int type) {
        this.tag = tag;
        this.bid = 0;
        this.type = type;
        return insertList(TABLE_NAME, recipes);
    }

    public synchronized int insertFavRecipe(LibRecipe recipe) {
        // The fixed type 2 and tag 4095 here are the same values that queryFavRecipe,
        // removeFavRecipe(s) and queryFavRecipes select on.
        this.tag = 4095;
        this.bid = 0;
        this.type = 2;
        return insertObj(TABLE_NAME, recipe);
    }

    public synchronized int insertFavRecipes(List<LibRecipe> recipes) {
        this.tag = 4095;
        this.bid = 0;
        this.type = 2;
        return insertList(TABLE_NAME, recipes);
    }

    /**
     * Looks up a favourite by recipe id, for example id 42 gives "type=2 AND itemid=42 AND
     * tag=4095".
     */
    public synchronized LibRecipe queryFavRecipe(int id) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(2)
                .append(" AND ")
                .append("itemid=").append(id)
                .append(" AND ")
                .append("tag=").append(4095);
        return query(TABLE_NAME, selection.toString(), null, null, LibRecipe.class);
    }

    public synchronized int removeFavRecipe(int id) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(2)
                .append(" AND ")
                .append("itemid=").append(id)
                .append(" AND ")
                .append("tag=").append(4095);
        return delete(TABLE_NAME, selection.toString(), null);
    }

    /**
     * Removes every favourite recipe but keeps the type 2 rows stored under other tags.
     */
    public synchronized int removeFavRecipes() {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(2)
                .append(" AND ")
                .append("tag=").append(4095);
        return delete(TABLE_NAME, selection.toString(), null);
    }

    public synchronized List<LibRecipe> queryFavRecipes() {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(2)
                .append(" AND ")
                .append("tag=").append(4095);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibRecipe.class);
    }

    /**
     * A generic recipe list read by type and tag, which also covers favourites when called with
     * (2, 4095).
     */
    public synchronized List<LibRecipe> queryRecipes(int type, int tag) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type)
                .append(" AND ")
                .append("tag=").append(tag);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibRecipe.class);
    }

    /**
     * Rewrites a single recipe row; the shared fields are set first so its type and tag columns
     * stay the same.
     */
    public synchronized int updateRecipe(int type, int tag, int id, LibRecipe recipe) {
        this.tag = tag;
        this.bid = 0;
        this.type = type;
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        selection.append(" AND ");
        selection.append("itemid=").append(id);
        selection.append(" AND ");
        selection.append("tag=").append(tag);
        return update(TABLE_NAME, selection.toString(), null, recipe);
    }

    public synchronized int insertFavPlan(LibRecipeNutrientPlan plan) {
        // Plans use type 16 and tag 4094, matched by queryFavPlan, removeFavPlan(s) and
        // queryFavPlans. objectToContentValues fills itemid for plans by their class.
        this.tag = 4094;
        this.bid = 0;
        this.type = 16;
        return insertObj(TABLE_NAME, plan);
    }

    public synchronized int insertFavPlans(List<LibRecipeNutrientPlan> plans) {
        this.tag = 4094;
        this.bid = 0;
        this.type = 16;
        return insertList(TABLE_NAME, plans);
    }

    public synchronized LibRecipeNutrientPlan queryFavPlan(int id) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(16)
                .append(" AND ")
                .append("itemid=").append(id)
                .append(" AND ")
                .append("tag=").append(4094);
        return query(TABLE_NAME, selection.toString(), null, null, LibRecipeNutrientPlan.class);
    }

    public synchronized int removeFavPlan(int id) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(16)
                .append(" AND ")
                .append("itemid=").append(id)
                .append(" AND ")
                .append("tag=").append(4094);
        return delete(TABLE_NAME, selection.toString(), null);
    }

    public synchronized int removeFavPlans() {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(16)
                .append(" AND ")
                .append("tag=").append(4094);
        return delete(TABLE_NAME, selection.toString(), null);
    }

    public synchronized List<LibRecipeNutrientPlan> queryFavPlans() {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(16)
                .append(" AND ")
                .append("tag=").append(4094);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibRecipeNutrientPlan.class);
    }

    /**
     * Keeps tag 4094 but takes the type from the caller, so a plan saved by insertFavPlan is
     * matched only when type is 16.
     */
    public synchronized int updatePlan(int type, int id, LibRecipeNutrientPlan plan) {
        this.tag = 4094;
        this.bid = 0;
        this.type = type;
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        selection.append(" AND ");
        selection.append("itemid=").append(id);
        selection.append(" AND ");
        selection.append("tag=").append(4094);
        return update(TABLE_NAME, selection.toString(), null, plan);
    }

    /**
     * objectToContentValues fills itemid for albums only when type is 5 or -1001.
     */
    public synchronized int insertAlbums(List<LibAlbum> albums, int tag, int type) {
        this.tag = tag;
        this.bid = 0;
        this.type = type;
        return insertList(TABLE_NAME, albums);
    }

    public synchronized List<LibAlbum> queryAlbums(int type, int tag) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type)
                .append(" AND ")
                .append("tag=").append(tag);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibAlbum.class);
    }

    /**
     * Matches type and itemid only and ignores tag.
     */
    public synchronized LibAlbum queryAlbum(int type, int id) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type)
                .append(" AND ")
                .append("itemid=").append(id);
        return query(TABLE_NAME, selection.toString(), null, null, LibAlbum.class);
    }

    public synchronized int updateAlbum(int type, int id, int tag, LibAlbum album) {
        this.tag = tag;
        this.bid = 0;
        this.type = type;
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        selection.append(" AND ");
        selection.append("itemid=").append(id);
        selection.append(" AND ");
        selection.append("tag=").append(tag);
        return update(TABLE_NAME, selection.toString(), null, album);
    }

    /**
     * objectToContentValues fills itemid for playlists only when type is -1002.
     */
    public synchronized int insertPlayLists(List<LibPlaylist> playLists, int tag, int type) {
        this.tag = tag;
        this.bid = 0;
        this.type = type;
        return insertList(TABLE_NAME, playLists);
    }

    public synchronized List<LibPlaylist> queryPlayLists(int type, int tag) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type)
                .append(" AND ")
                .append("tag=").append(tag);
        return queryList(TABLE_NAME, selection.toString(), null, null, null, LibPlaylist.class);
    }

    /**
     * Like queryAlbum, this matches type and itemid without tag.
     */
    public synchronized LibPlaylist queryPlayList(int type, int id) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type)
                .append(" AND ")
                .append("itemid=").append(id);
        return query(TABLE_NAME, selection.toString(), null, null, LibPlaylist.class);
    }

    public synchronized int updatePlayList(int type, int id, int tag, LibPlaylist playLists) {
        this.tag = tag;
        this.bid = 0;
        this.type = type;
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        selection.append(" AND ");
        selection.append("itemid=").append(id);
        selection.append(" AND ");
        selection.append("tag=").append(tag);
        return update(TABLE_NAME, selection.toString(), null, playLists);
    }

    /**
     * Deletes by type, adding tag only when it is 0 or more and bid only when it is positive. For
     * example, (5, -1, 0) gives "type=5" and (5, 3, 10) gives "type=5 AND tag=3 AND bid=10".
     */
    public synchronized void deleteByType(int type, int tag, long bid) {
        StringBuilder selection = new StringBuilder();
        selection.append("type=").append(type);
        if (tag >= 0) {
            selection.append(" AND ");
            selection.append("tag=").append(tag);
        }
        if (bid > 0) {
            selection.append(" AND ");
            selection.append("bid=").append(bid);
        }
        delete(TABLE_NAME, selection.toString(), null);
    }


    /**
     * Result row for queryObjects; the defaults -100, -100, -1 and null hold only until a row is
     * read into them, and obj stays null for the types it does not decode. As an inner class, it
     * needs an enclosing TreasuryDao to be created.
     */
    public class LibObject {
        public int type = -100;
        public int tagId = -100;
        public long bid = -1;
        public Object obj = null;

        LibObject() {
        }
    }
}
