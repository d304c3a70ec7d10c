/*
 * Keeps the client-side state for the library screens (articles, recipes, foods, audio albums and
 * playlists, nutrient plans, comments and search) and issues their network requests. Each request
 * method builds a parameter map, hands it with a response class and a listener to mRPCClient, and
 * returns the request id. Listeners write results to the DAOs in onResponse and update in-memory
 * caches or the extra Bundle in afterResponse. Getters read HashMap caches keyed by category and
 * type, fall back to a DAO query and keep the result. Two MMKV stores persist settings: a global
 * "treasury_config" opened in init and a per-user store opened lazily.
 */
package com.dw.btime.treasury;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.dw.ad.dao.AdBannerDao;
import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.common.interfaces.FileUploadListener;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.audio.CategoryAlbum;
import com.dw.btime.dto.audio.CategoryListRes;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAlbumListRes;
import com.dw.btime.dto.audio.LibAlbumRes;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibAudioHomeItems;
import com.dw.btime.dto.audio.LibAudioListRes;
import com.dw.btime.dto.audio.LibAudioLrcRes;
import com.dw.btime.dto.audio.LibAudioRes;
import com.dw.btime.dto.audio.LibAudioUrlRes;
import com.dw.btime.dto.audio.LibFMRes;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.btime.dto.audio.LibPlaylistListRes;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.libary.LibraryCommentContentFeedsListRes;
import com.dw.btime.dto.libary.LibraryCommentFeedsListRes;
import com.dw.btime.dto.library.BaseCategoryListRes;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibCategory;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibArticleListRes;
import com.dw.btime.dto.news.LibItemRes;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryCommentListRes;
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.dto.news.LibraryReplyListRes;
import com.dw.btime.dto.parenting.PTLibSearchItemListRes;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.parenting.SearchGroupListRes;
import com.dw.btime.dto.recipe.CategoryRecipe;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibFoodListRes;
import com.dw.btime.dto.recipe.LibFoodRes;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeGroup;
import com.dw.btime.dto.recipe.LibRecipeGroupListRes;
import com.dw.btime.dto.recipe.LibRecipeHomepageRes;
import com.dw.btime.dto.recipe.LibRecipeListRes;
import com.dw.btime.dto.recipe.LibRecipeMaterialRes;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlanListRes;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlanRes;
import com.dw.btime.dto.recipe.LibRecipeRes;
import com.dw.btime.dto.recipe.RecipeCategoryListRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.parent.dao.ParentingDailyNewsDao;
import com.dw.btime.treasury.dao.RecipeGroupDao;
import com.dw.btime.treasury.dao.TreasuryAudioDao;
import com.dw.btime.treasury.dao.TreasuryCategoryDao;
import com.dw.btime.treasury.dao.TreasuryDao;
import com.dw.btime.treasury.dao.TreasuryFavAudioDao;
import com.dw.btime.treasury.item.TreasuryAudioItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A process-wide singleton built on BaseMgr, whose mRPCClient carries every call here: runGetHttps
 * takes path, params, response class, listener and a trailing null, and runPostHttps takes path,
 * params, a body object, response class and listener. Shared mutable fields (caches, favorite
 * lists, paging cursors) are read and written by both the getters and the listeners, so any new
 * request that loads a list should update the same cache key that the matching getter reads.
 */
public class TreasuryMgr extends BaseMgr {

    /**
     * Owner id under which ParentingDailyNewsDao stores the parenting news list;
     * requestParentingArticle writes with it and getParentingDailyNewsItemList reads with it, so
     * both sides must keep using this one value.
     */
    public static final int PARENTING_ARTICLE_PUID = -10000;

    public static final int REFRESH_TIME = 1;
    /**
     * Page size sent as "count" by most list requests and echoed into the result Bundle. In
     * requestFavAudios a page shorter than this counts as the last page and triggers a reload of
     * the favorite audios from the database: with 20 a page of 7 reloads, a page of 20 does not.
     */
    public static final int MAX_REQUEST_COUNT = 20;
    /**
     * Page size for the album, top list, playlist and search requests; it is also put into the
     * Bundle so the receiver can compare it with the returned list size.
     */
    public static final int REQUEST_MSG_COUNT = 20;
    /**
     * Page size for the parenting news list request.
     */
    public static final int PARENTING_ARTICLE_COUNT = 20;
    /**
     * Default comment page size, used by requestCommentList whenever the caller passes a count of
     * zero or less.
     */
    public final static int COMMENT_COUNT = 20;
    /**
     * Fixed page size for reply lists; requestReplyList always sends this value.
     */
    public final static int REPLY_COUNT = 100;
    public static final int MAX_LATE = 20;

    /**
     * Last successful load time in milliseconds per type and category, keyed by refreshKey
     * ("type_categoryId"). Created on first write; getRefreshTime reports 0 for a missing key, and
     * clearCache empties it so every list looks never loaded.
     */
    private HashMap<String, Long> refreshTimes = null;
    /**
     * Paging cursor for "load more" album requests, keyed by category id; written only by
     * requestAlbumsByCid when a response carries both startIndex and listId.
     */
    private SparseArrayCompat<AlbumMoreStartParam> albumMoreStartParams;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TreasuryMgr instance = null;
    private Context context;
    /**
     * Current category ids set in refreshCategories' afterResponse for types 2, 0 and 5 and read
     * back through getCurrentCategory; each stays 0 until its first successful category load.
     */
    private int recipeCategory;
    private int articleCategory;
    private int albumCategory;
    /**
     * Memory caches keyed by formatCacheKey(categoryId, type). Because the getters test
     * containsKey, a key stored with a null list counts as cached and is returned as null without
     * a database query.
     */
    private HashMap<String, List<LibPlaylist>> playListsCache;
    private HashMap<String, List<LibAlbum>> albumsCache;
    /**
     * Ad flows for album lists, keyed by category id directly rather than by a formatted key.
     */
    private HashMap<Integer, List<AdFlow>> albumAdFlows;
    private HashMap<String, List<LibRecipe>> recipesCache;
    private HashMap<String, List<LibArticle>> articlesCache;
    private HashMap<String, List<LibFood>> foodsCache;
    /**
     * Audio home blocks keyed by formatCacheKey(categoryId, 5); filled by handleAlbumCategories
     * and read by getAudioHomeItems.
     */
    private HashMap<String, LibAudioHomeItems> audioHomeItems;
    /**
     * Category lists per type for every type except 8, whose list lives in foodCategories; both
     * are filled from the server response or lazily from TreasuryCategoryDao.
     */
    private SparseArrayCompat<List<LibCategory>> categoriesByType;
    private List<LibCategory> foodCategories;
    /**
     * Favorite lists held only in memory, except favAudios, which is loaded from
     * TreasuryFavAudioDao. They stay null until the first load and deleteAll sets them back to
     * null so the next access reloads.
     */
    private List<LibAudio> favAudios;
    private List<LibArticle> favArticles;
    private List<LibFood> favFoods;
    private List<LibAlbum> favAlbums;
    /**
     * Parenting news list, loaded from ParentingDailyNewsDao on first access or replaced by a
     * refreshing requestParentingArticle.
     */
    private List<ParentingDailyNewsItem> parentingDailyNewsItems;
    /**
     * Parsed recipe homepage; set by requestRecipeHomeData or parsed lazily from the JSON saved in
     * treasuryConfig.
     */
    private LibRecipeHomepageRes recipeHomepage;
    /**
     * Memory copy of the "search_hot_keys" JSON in treasuryConfig; an empty list makes
     * getSearchHotKeys read the store again.
     */
    private List<LibSearchKey> searchHotKeys = null;

    /**
     * Next-page cursors returned by the top list and playlist requests; each is set to -1 when a
     * successful response has no start value.
     */
    private int topListStart = 0;
    private int playlistStart = 0;

    /**
     * Negative type codes used only on the client, as the type part of cache keys and DAO rows for
     * recommended content, so these rows never share keys with the server types such as 5 or 2.
     */
    public static class TreasuryExtraType {
        public static final int TYPE_RECOMM_RECIPE = -1000;
        public static final int TYPE_RECOMM_ALBUM = -1001;
        public static final int TYPE_RECOMM_PLAYLIST = -1002;
    }

    /**
     * Cursor pair saved per category from an album page response and handed back by
     * getAlbumMoreStartParamByCid to build the next requestAlbumsByCid call.
     */
    public static class AlbumMoreStartParam {
        public int startIndex;
        public long listId;

        public AlbumMoreStartParam(int startIndex, long listId) {
            this.startIndex = startIndex;
            this.listId = listId;
        }
    }

    private TreasuryAudioItem currentAudio = null;
    /**
     * Per-user store named after the uid, opened lazily by ensureUserPreferences.
     * setUserPreferenceNull drops the reference so the next access opens the store of whichever
     * uid is current then.
     */
    private MMKV userPreferences;
    /**
     * Global store "treasury_config" opened in init; holds recent searches, hot keys, the recipe
     * homepage JSON, the daily baby id and the recipe group refresh time.
     */
    private MMKV treasuryConfig;

    /**
     * Last recipe and nutrient plan parsed from a successful requestAddFavorite response for types
     * 2 and 16; public so the caller can read the liked item once the request has finished.
     */
    public LibRecipe mCurrentFavRecipe = null;
    public LibRecipeNutrientPlan mCurrentFavPlan = null;

    /**
     * Creates the manager on first call; the constructor runs init with the application instance,
     * so treasuryConfig is open before any method of the returned object is used.
     */
    public static TreasuryMgr getInstance() {
        if (instance == null) {
            instance = new TreasuryMgr();
        }
        return instance;
    }

    private TreasuryMgr() {
        super("RPC-TreasuryMgr");
        init(LifeApplication.instance);
    }

    /**
     * Opens the global store. When MMKV reports no key list, the old SharedPreferences file of the
     * same name is copied on a background executor, so reads made before that task ends see an
     * empty store.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        treasuryConfig = MMKV.mmkvWithID("treasury_config");
        if (treasuryConfig.allKeys() == null) {
            // migrate the old SharedPreferences into MMKV
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = context.getSharedPreferences(
                            "treasury_config", Context.MODE_PRIVATE);
                    treasuryConfig.importFromSharedPreferences(sp);
                    // Clearing the old file after the copy leaves MMKV as the only holder of these
                    // values.
                    sp.edit().clear().apply();
                }
            });
        }
    }

    /**
     * Reads the recent-search list stored under "<type>_recent", e.g. "3_recent" for type 3, as a
     * JSON array of strings, newest first because addRecentData inserts at index 0. Returns null
     * when the key is absent or the JSON cannot be parsed.
     */
    public List<String> getRecentData(int type) {
        List<String> data = null;
        String json = treasuryConfig.getString(type + "_recent", null);
        if (json != null) {
            try {
                Gson gson = GsonUtil.createGson();
                Type otype = new TypeToken<ArrayList<String>>() {
                }.getType();
                data = gson.fromJson(json, otype);
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Moves or adds a search term to the front of the recent list for this type and writes it
     * back. Example: stored ["a","b"], adding "b" gives ["b","a"]; adding "c" gives ["c","a","b"].
     */
    public void addRecentData(int type, CharSequence key) {
        List<String> titles = new ArrayList<>();
        String json = treasuryConfig.getString(type + "_recent", null);
        SharedPreferences.Editor editor = treasuryConfig.edit();
        if (json != null) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type1 = new TypeToken<ArrayList<String>>() {
                }.getType();
                // On a parse exception titles stays the empty list, so the write below replaces
                // unreadable JSON with a one-item list.
                titles = gson.fromJson(json, type1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the list at 20 entries: when it already holds exactly 20 the oldest, last
            // entry is dropped before the new one goes to the front.
            if (titles.size() == 20) {
                titles.remove(titles.size() - 1);
            }
        }
        // Removes only the first equal entry, compared by the string form of the key, so a term
        // that was already present moves to the front instead of appearing twice.
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            if (key.toString().equals(title)) {
                titles.remove(i);
                break;
            }
        }
        titles.add(0, key.toString());
        // Serialization errors are swallowed and the stored list is left unchanged.
        try {
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(titles);
            editor.putString(type + "_recent", json);
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Same read as addRecentData, then removes the first entry equal to key and writes the list
     * back; the write happens even when nothing matched, and a missing or unreadable list is
     * stored as "[]".
     */
    public void deleteRecentDataItem(int type, CharSequence key) {
        List<String> titles = new ArrayList<>();
        String json = treasuryConfig.getString(type + "_recent", null);
        SharedPreferences.Editor editor = treasuryConfig.edit();
        if (json != null) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type1 = new TypeToken<ArrayList<String>>() {
                }.getType();
                titles = gson.fromJson(json, type1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            if (key.toString().equals(title)) {
                titles.remove(i);
                break;
            }
        }
        try {
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(titles);
            editor.putString(type + "_recent", json);
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the whole recent list for this type, after which getRecentData returns null.
     */
    public void deleteRecentData(int type) {
        treasuryConfig.edit().remove(type + "_recent").apply();
    }

    @Override
    public void uninit() {
        super.uninit();
    }


    /**
     * Wipes every key of the global store: recent searches, hot keys, the recipe homepage JSON,
     * the daily baby id and the recipe group refresh time. Per-user values and memory caches are
     * untouched.
     */
    public void clearTempSp() {
        if (treasuryConfig != null)
            treasuryConfig.edit().clear().apply();
    }

    /**
     * Opens "<uid>_treasury_config" for the current user on first use. When that store has no key
     * list, every row of TreasuryFavAudioDao is deleted, so locally saved favorite audios do not
     * stay around without this user's stored update time.
     */
    private void ensureUserPreferences() {
        if (userPreferences == null) {
            userPreferences = MMKV.mmkvWithID(UserDataMgr.getInstance().getUID() + "_treasury_config");
            if (userPreferences.allKeys() == null) {
                TreasuryFavAudioDao.Instance().deleteAll();
            }
        }
    }

    public void setUserPreferenceNull() {
        userPreferences = null;
    }

    /**
     * Saved with commit, so the value is written before the call returns; requestFavAudios stores
     * the server update time here and resets it to 0 on a refresh.
     */
    public void setFavAudiosUpdateTime(long time) {
        ensureUserPreferences();
        userPreferences.edit().
                putLong("fav_audios_update_time_new", time).commit();
    }

    /**
     * Returns 0 when nothing has been saved for this user, including just after the favorite audio
     * table was wiped in ensureUserPreferences.
     */
    public long getFavAudiosUpdateTime() {
        ensureUserPreferences();
        return userPreferences.getLong("fav_audios_update_time_new",
                0);
    }

    /**
     * Title strings for the audio home, written by handleAudioHome in refreshCategories from the
     * server response; each getter returns "" until one has been saved.
     */
    public void setTodayRecommendTitle(String title) {
        ensureUserPreferences();
        userPreferences.edit().
                putString("today_recommend_title", title).commit();
    }

    public String getTodayRecommendTitle() {
        ensureUserPreferences();
        return userPreferences.getString("today_recommend_title", "");
    }

    public void setWellChosenTitle(String title) {
        ensureUserPreferences();
        userPreferences.edit().
                putString("well_chosen_title", title).commit();
    }

    public String getWellChosenTitle() {
        ensureUserPreferences();
        return userPreferences.getString("well_chosen_title", "");
    }

    public void setWellChosenSubTitle(String title) {
        ensureUserPreferences();
        userPreferences.edit().
                putString("well_chosen_sub_title", title).commit();
    }

    public String getWellChosenSubTitle() {
        ensureUserPreferences();
        return userPreferences.getString("well_chosen_sub_title", "");
    }

    /**
     * Appends a page of liked articles to favArticles, skipping null entries, entries without an
     * id and ids already present; the list is created only when there is something to add, and
     * server order is kept.
     */
    private void addFavArticles(List<LibArticle> articles) {
        if (articles != null && !articles.isEmpty()) {
            for (int i = 0; i < articles.size(); i++) {
                LibArticle article = articles.get(i);
                if (article != null && article.getId() != null &&
                        !containsArticle(favArticles, article.getId())) {
                    if (favArticles == null) {
                        favArticles = new ArrayList<>();
                    }
                    favArticles.add(article);
                }
            }
        }
    }

    /**
     * Maps a lyrics URL to a file in the lyrics cache dir named by the URL's MD5 plus ".lrc", so
     * the same URL always finds the same file. If MD5 is unavailable the raw URL is used as the
     * name; an empty URL gives "".
     */
    public String getLrcLocalPath(String url) {
    	if (TextUtils.isEmpty(url)) return "";
        String md5 = url;
        try {
            md5 = new MD5Digest().md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
            
        }

        return FileConfig.getLyricsCacheDir() + File.separator + md5 + ".lrc";
    }

    /**
     * Linear search by id; the Integer id is unboxed against the int argument, so values are
     * compared, not references.
     */
    private boolean containsArticle(List<LibArticle> sources, int itemId) {
        if (sources != null) {
            for (int i = 0; i < sources.size(); i++) {
                LibArticle article = sources.get(i);
                if (article != null && article.getId() != null && article.getId() == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first article with this id from the memory list; nothing is written to a DAO.
     */
    private void removeFavArticle(int itemId) {
        if (favArticles != null) {
            for (int i = 0; i < favArticles.size(); i++) {
                LibArticle article = favArticles.get(i);
                if (article != null && article.getId() != null && article.getId() == itemId) {
                    favArticles.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; it is null until a favorite article page has arrived or
     * after deleteAll.
     */
    public List<LibArticle> getFavArticles() {
        return favArticles;
    }

    /**
     * Same rules as addFavArticles for foods: nulls, missing ids and duplicates by id are skipped
     * and server order is kept.
     */
    private void addFavFoods(List<LibFood> foods) {
        if (foods != null && !foods.isEmpty()) {
            for (int i = 0; i < foods.size(); i++) {
                LibFood food = foods.get(i);
                if (food != null && food.getId() != null
                        && !containsFood(favFoods, food.getId())) {
                    if (favFoods == null) {
                        favFoods = new ArrayList<>();
                    }
                    favFoods.add(food);
                }
            }
        }
    }

    private boolean containsFood(List<LibFood> sources, int itemId) {
        if (sources != null) {
            for (int i = 0; i < sources.size(); i++) {
                LibFood food = sources.get(i);
                if (food != null && food.getId() != null && food.getId() == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first food with this id from the memory list only.
     */
    private void removeFavFood(int itemId) {
        if (favFoods != null) {
            for (int i = 0; i < favFoods.size(); i++) {
                LibFood food = favFoods.get(i);
                if (food != null && food.getId() != null && food.getId() == itemId) {
                    favFoods.remove(i);
                    return;
                }
            }
        }
    }

    public List<LibFood> getFavFoods() {
        return favFoods;
    }

    /**
     * Same rules as addFavArticles for albums, used by requestTreasuryFavAlbums.
     */
    private void addFavAlbums(List<LibAlbum> albums) {
        if (albums != null && !albums.isEmpty()) {
            for (int i = 0; i < albums.size(); i++) {
                LibAlbum album = albums.get(i);
                if (album != null && album.getId() != null &&
                        !containsAlbum(favAlbums, album.getId())) {
                    if (favAlbums == null) {
                        favAlbums = new ArrayList<>();
                    }
                    favAlbums.add(album);
                }
            }
        }
    }

    private boolean containsAlbum(List<LibAlbum> sources, int itemId) {
        if (sources != null) {
            for (int i = 0; i < sources.size(); i++) {
                LibAlbum album = sources.get(i);
                if (album != null && album.getId() != null && album.getId() == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the album with the same id or appends it, so a freshly liked album object takes the
     * place of an older copy. Both ids are Integer here, so intValue is needed to compare values
     * rather than object identity.
     */
    private void updateFavAlbum(LibAlbum album) {
        if (album != null && album.getId() != null) {
            if (favAlbums == null) {
                favAlbums = new ArrayList<>();
            }
            boolean contains = false;
            for (int i = 0; i < favAlbums.size(); i++) {
                LibAlbum album1 = favAlbums.get(i);
                if (album1 != null && album1.getId() != null
                        && album1.getId().intValue() == album.getId().intValue()) {
                    contains = true;
                    favAlbums.set(i, album);
                    break;
                }
            }
            if (!contains) {
                favAlbums.add(album);
            }
        }
    }

    public List<LibAlbum> getFavAlbums() {
        return favAlbums;
    }

    /**
     * Removes the first album with this id from the memory list only.
     */
    private void removeFavAlbum(int itemId) {
        if (favAlbums != null) {
            for (int i = 0; i < favAlbums.size(); i++) {
                LibAlbum album = favAlbums.get(i);
                if (album != null && album.getId() != null && album.getId() == itemId) {
                    favAlbums.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Looks up a favorite album by id in memory; getAlbum consults this before the database, so a
     * liked album's in-memory object is preferred.
     */
    public LibAlbum getFavAlbum(int itemId) {
        if (favAlbums != null) {
            for (int i = 0; i < favAlbums.size(); i++) {
                LibAlbum album = favAlbums.get(i);
                if (album != null && album.getId() != null && album.getId() == itemId) {
                    return album;
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored time, or 0 if this type and category were never loaded or the map was
     * cleared.
     */
    public long getRefreshTime(int type, int categoryId) {
        long time = 0;
        String key = refreshKey(type, categoryId);
        if (refreshTimes != null && refreshTimes.containsKey(key)) {
            time = refreshTimes.get(key);
        }
        return time;
    }

    /**
     * Refresh-time key, type first: type 5 and category 12 give "5_12". The order is the reverse
     * of formatCacheKey, so the two keys are not interchangeable.
     */
    private String refreshKey(int type, int categoryId) {
        return type + "_" + categoryId;
    }

    /**
     * Replaces any previous time for the same type and category.
     */
    public void setRefreshTime(int type, int categoryId, long refreshTime) {
        if (refreshTimes == null) {
            refreshTimes = new HashMap<>();
        }
        String key = refreshKey(type, categoryId);
        if (refreshTimes.containsKey(key)) {
            refreshTimes.remove(key);
        }
        refreshTimes.put(key, refreshTime);
    }

    /**
     * Returns null until requestAlbumsByCid has seen a response for this category carrying both
     * startIndex and listId.
     */
    public AlbumMoreStartParam getAlbumMoreStartParamByCid(int categoryId) {
        if (albumMoreStartParams != null) {
            return albumMoreStartParams.get(categoryId);
        }
        return null;
    }

    /**
     * Builds a thumbnail path from the URL's String.hashCode plus ".jpg"; the hash may be
     * negative, giving names such as "-123456.jpg". An empty URL gives "".
     */
    public static String getLocalCacheFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String localUrl = FileConfig.getThumbnailCacheDir()
                + File.separator + url.hashCode() + ".jpg";
        return localUrl;
    }

    /**
     * Cache key with category first: category 12 and type 5 give "12-5", and type -1001 gives
     * "12--1001".
     */
    private static String formatCacheKey(int categoryId, int type) {
        return String.format("%d-%d", categoryId, type);
    }

    /**
     * First banner stored for this ad type and category, or null when the DAO returns nothing.
     */
    public AdBanner getBanner(int adType, int categoryId) {
        List<AdBanner> adBanners = AdBannerDao.Instance().queryBanners(adType, categoryId);
        if (adBanners != null && !adBanners.isEmpty()) {
            return adBanners.get(0);
        }
        return null;
    }

    public List<AdBanner> getBanners(int adType, int categoryId) {
        return AdBannerDao.Instance().queryBanners(adType, categoryId);
    }

    /**
     * Type 0 returns the article category, 2 the recipe category and 5 the album category; any
     * other type returns 0.
     */
    public int getCurrentCategory(int type) {
        if (type == 0) {
            return articleCategory;
        } else if (type == 2) {
            return recipeCategory;
        } else if (type == 5) {
            return albumCategory;
        }
        return 0;
    }

    /**
     * Only type 5 is served; the map is created here if missing. Returns null when
     * handleAlbumCategories has not stored an entry for this category.
     */
    public LibAudioHomeItems getAudioHomeItems(int type, int categoryId) {
        LibAudioHomeItems items = null;
        if (type == 5) {
            String key = formatCacheKey(categoryId, type);
            if (audioHomeItems == null) {
                audioHomeItems = new HashMap<>();
            }
            if (audioHomeItems.containsKey(key)) {
                items = audioHomeItems.get(key);
            }
        }
        return items;
    }

    /**
     * Memory first, then TreasuryCategoryDao. Type 8 is kept in foodCategories and all other types
     * in categoriesByType. A null result from the DAO is stored as null, so the next call queries
     * the DAO again.
     */
    public List<LibCategory> getCategories(int type) {
        List<LibCategory> categories = null;
        if (type == 8 && foodCategories != null) {
            categories = foodCategories;
        } else if (categoriesByType != null) {
            categories = categoriesByType.get(type);
        }
        if (categories == null) {
            categories = TreasuryCategoryDao.Instance().queryCategoies(type);
            if (type == 8) {
                foodCategories = categories;
            } else {
                if (categoriesByType == null) {
                    categoriesByType = new SparseArrayCompat<>();
                }
                categoriesByType.put(type, categories);
            }
        }
        return categories;
    }

    /**
     * Returns the child categories of the top-level category with this id, or null when either the
     * parent list or the match is missing.
     */
    public List<Category> getCategories(int type, int categoryId) {
        List<Category> categories = null;
        List<LibCategory> parents = getCategories(type);
        if (parents != null) {
            categories = findCategoryItems(parents, categoryId);
        }
        return categories;
    }

    /**
     * Returns the child list of the first category whose id equals categoryId.
     */
    private List<Category> findCategoryItems(List<LibCategory> libCategories, int categoryId) {
        List<Category> categoryList = null;
        if (libCategories != null) {
            for (int i = 0; i < libCategories.size(); i++) {
                LibCategory libCategory = libCategories.get(i);
                if (libCategory != null && libCategory.getId() != null &&
                        libCategory.getId() == categoryId) {
                    categoryList = libCategory.getList();
                    break;
                }
            }
        }
        return categoryList;
    }

    /**
     * Memory first, else TreasuryDao; whatever the DAO returns, null included, is cached under
     * "categoryId-0", so later calls skip the database until clearCache or deleteAll.
     */
    public List<LibArticle> getArticles(int categoryId) {
        String key = formatCacheKey(categoryId, 0);
        if (articlesCache != null && articlesCache.containsKey(key)) {
            return articlesCache.get(key);
        }
        List<LibArticle> articles = TreasuryDao.Instance().queryArticles(categoryId);
        if (articlesCache == null) {
            articlesCache = new HashMap<>();
        }
        articlesCache.put(key, articles);
        return articles;
    }

    /**
     * Same cache-then-DAO path as getArticles; for type TYPE_RECOMM_RECIPE the entries are usually
     * put in place by handleRecipeCategories.
     */
    public List<LibRecipe> getRecipes(int type, int categoryId) {
        String key = formatCacheKey(categoryId, type);
        if (recipesCache != null && recipesCache.containsKey(key)) {
            return recipesCache.get(key);
        }
        List<LibRecipe> recipes = TreasuryDao.Instance().queryRecipes(type, categoryId);
        if (recipesCache == null) {
            recipesCache = new HashMap<>();
        }
        recipesCache.put(key, recipes);
        return recipes;
    }

    /**
     * Cache-then-DAO lookup for playlists; type 13 lists come from requestPlayLists and
     * TYPE_RECOMM_PLAYLIST lists from handleAlbumCategories.
     */
    public List<LibPlaylist> getPlayLists(int type, int categoryId) {
        String key = formatCacheKey(categoryId, type);
        if (playListsCache != null && playListsCache.containsKey(key)) {
            return playListsCache.get(key);
        }
        List<LibPlaylist> playlists = TreasuryDao.Instance().queryPlayLists(type, categoryId);
        if (playListsCache == null) {
            playListsCache = new HashMap<>();
        }
        playListsCache.put(key, playlists);
        return playlists;
    }

    /**
     * Cache-then-DAO lookup for albums; type 5 is shared by requestAlbumsByCid,
     * requestRecommAlbumsByCid and requestWellChosenAlbums, type 14 is the top list, and
     * TYPE_RECOMM_ALBUM holds recommended albums.
     */
    public List<LibAlbum> getAlbums(int type, int categoryId) {
        String key = formatCacheKey(categoryId, type);
        if (albumsCache != null && albumsCache.containsKey(key)) {
            return albumsCache.get(key);
        }
        List<LibAlbum> albums = TreasuryDao.Instance().queryAlbums(type, categoryId);
        if (albumsCache == null) {
            albumsCache = new HashMap<>();
        }
        albumsCache.put(key, albums);
        return albums;
    }

    /**
     * Returns a new empty list, never null, when no ad flows are stored for the category.
     */
    public List<AdFlow> getAlbumsAdFlow(int categoryId) {
        if (albumAdFlows != null && albumAdFlows.containsKey(categoryId)) {
            return albumAdFlows.get(categoryId);
        }
        return new ArrayList<>();
    }

    /**
     * Cache-then-DAO lookup for foods, filled by requestFoodsByCid for type 8.
     */
    public List<LibFood> getFoods(int type, int categoryId) {
        String key = formatCacheKey(categoryId, type);
        if (foodsCache != null && foodsCache.containsKey(key)) {
            return foodsCache.get(key);
        }
        List<LibFood> foods = TreasuryDao.Instance().queryFoods(type, categoryId);
        if (foodsCache == null) {
            foodsCache = new HashMap<>();
        }
        foodsCache.put(key, foods);
        return foods;
    }

    /**
     * Prefers the in-memory favorite album, then falls back to the database row of the given type.
     */
    public LibAlbum getAlbum(int type, int albumId) {
        LibAlbum album = null;
        album = getFavAlbum(albumId);
        if (album == null) {
            album = TreasuryDao.Instance().queryAlbum(type, albumId);
        }
        return album;
    }

    /**
     * Read straight from TreasuryAudioDao on every call; there is no memory cache for these lists.
     */
    public List<LibAudio> getAudios(int type) {
        List<LibAudio> audios = null;
        audios = TreasuryAudioDao.Instance().queryAudios(type);
        return audios;
    }

    /**
     * Loads the current user's favorite audios from the database on first call and sorts them
     * newest-liked first. The uid is read only at load time, and the same list is returned until
     * something sets favAudios back to null.
     */
    public List<LibAudio> getFavAudios() {
        if (favAudios == null) {
            long favUid = UserDataMgr.getInstance().getUID();
            favAudios = TreasuryFavAudioDao.Instance().queryFavAudios(favUid);
            sortFavAudios(favAudios);
        }
        return favAudios;
    }

    /**
     * clear() also empties the list that getCategories(8) handed out earlier, since it is the same
     * object.
     */
    public void clearFoodCatCache() {
        if (foodCategories != null) {
            foodCategories.clear();
            foodCategories = null;
        }
    }

    /**
     * Empties most memory caches but keeps the map objects. foodsCache, audioHomeItems, the
     * favorite lists, userCache and recipeHomepage are left as they are; foodsCache has its own
     * clearFoodCache.
     */
    public void clearCache() {
        if (categoriesByType != null) {
            categoriesByType.clear();
        }
        if (articlesCache != null) {
            articlesCache.clear();
        }
        if (recipesCache != null) {
            recipesCache.clear();
        }
        if (albumsCache != null) {
            albumsCache.clear();
        }
        if (albumAdFlows != null) {
            albumAdFlows.clear();
        }
        clearFoodCatCache();
        if (foodCategories != null) {
            foodCategories.clear();
        }
        if (categoriesByType != null) {
            categoriesByType.clear();
        }
        if (refreshTimes != null) {
            refreshTimes.clear();
        }
        // Clearing instead of nulling means getParentingDailyNewsItemList keeps returning this
        // now-empty list and does not go back to the DAO until a refreshing
        // requestParentingArticle replaces it.
        if (parentingDailyNewsItems != null) {
            parentingDailyNewsItems.clear();
        }
        if (playListsCache != null) {
            playListsCache.clear();
        }
    }

    public void clearFoodCache() {
        if (foodsCache != null) {
            foodsCache.clear();
        }
    }

    /**
     * Deletes every row in the four treasury tables; memory caches keep their content, so callers
     * pair this with deleteAll or clearCache.
     */
    public void deleteDB() {
        TreasuryDao.Instance().deleteAll();
        TreasuryAudioDao.Instance().deleteAll();
        TreasuryCategoryDao.Instance().deleteAll();
        TreasuryFavAudioDao.Instance().deleteAll();
    }

    /**
     * Drops favorites and caches by clearing and nulling them, so each getter reloads from its DAO
     * on next use. searchHotKeys is only emptied, which makes getSearchHotKeys read the stored
     * JSON again.
     */
    public void deleteAll() {
        if (favAlbums != null) {
            favAlbums.clear();
            favAlbums = null;
        }
        if (favAudios != null) {
            favAudios.clear();
            favAudios = null;
        }
        if (favArticles != null) {
            favArticles.clear();
            favArticles = null;
        }
        if (favFoods != null) {
            favFoods.clear();
            favFoods = null;
        }
        if (categoriesByType != null) {
            categoriesByType.clear();
            categoriesByType = null;
        }
        if (articlesCache != null) {
            articlesCache.clear();
            articlesCache = null;
        }
        if (recipesCache != null) {
            recipesCache.clear();
            recipesCache = null;
        }
        if (albumsCache != null) {
            albumsCache.clear();
            albumsCache = null;
        }
        if (albumAdFlows != null) {
            albumAdFlows.clear();
            albumAdFlows = null;
        }
        clearFoodCatCache();
        if (userCache != null) {
            userCache.clear();
            userCache = null;
        }
        if (searchHotKeys != null) {
            searchHotKeys.clear();
        }
    }

    /**
     * Requests a page of liked articles; "start" is sent only when positive, so 0 asks for the
     * first page. The result lives only in favArticles, not in a DAO.
     */
    public int requestTreasuryFavArticles(long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibArticleListRes res = (LibArticleListRes) data;
                    if (res != null) {
                        // On a refreshing success the old list is emptied first, so the new page
                        // replaces it instead of being merged by id.
                        if (refresh && favArticles != null) {
                            favArticles.clear();
                        }
                        addFavArticles(res.getList());
                    }
                }
                // Count and refresh go to the Bundle on every outcome, errors included, so the
                // receiver can tell a first page from a "load more".
                extra.putInt("count", MAX_REQUEST_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/liked/article/item/get", params,
                LibArticleListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Same paging as the article request, but liked recipes are kept in TreasuryDao: a refresh
     * deletes all favorite recipe rows before inserting the new page.
     */
    public int requestTreasuryFavRecipes(long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibRecipeListRes res = (LibRecipeListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().removeFavRecipes();
                        }
                        List<LibRecipe> recipes = res.getList();
                        if (recipes != null && !recipes.isEmpty()) {
                            TreasuryDao.Instance().insertFavRecipes(recipes);
                        }
                    }
                }
                extra.putInt("count", MAX_REQUEST_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/liked/recipe/item/get", params,
                LibRecipeListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Asks for the newest favorite audios with no update time and marks the call as a refresh,
     * which resets the stored update time to 0 and reloads favAudios.
     */
    public int requestLatestFavAudio() {
        return requestFavAudios("DESC", 0, true);
    }

    public int requestFavAudios(String sort, long start) {
        return requestFavAudios(sort, start, false);
    }

    /**
     * Syncs liked audios. sort defaults to "ASC" and start goes out as "updateTime" when positive.
     * Each returned audio is upserted into TreasuryAudioDao and, by its liked flag, added to or
     * removed from the current user's favorite table.
     */
    public int requestFavAudios(String sort, long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (TextUtils.isEmpty(sort)) {
            params.put("sort", "ASC");
        } else {
            params.put("sort", sort);
        }
        if (start > 0) {
            params.put("updateTime", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                long favUid = UserDataMgr.getInstance().getUID();
                if (errCode == 0) {
                    LibAudioListRes res = (LibAudioListRes) data;
                    long time = 0;
                    // A non-refreshing page stores the server update time and tags every favorite
                    // row written below with it; a refresh keeps time at 0 and saves 0.
                    if (!refresh) {
                        if (res.getUpdateTime() != null) {
                            time = res.getUpdateTime();
                            setFavAudiosUpdateTime(time);
                        }
                    } else {
                        setFavAudiosUpdateTime(0);
                    }
                    if (res.getList() != null) {
                        List<LibAudio> favSources = res.getList();
                        for (LibAudio r : favSources) {
                            if (r != null) {
                                // Audios without an album get album id -200, so both tables
                                // receive a non-null album id for their album-and-item key.
                                if (r.getAlbumId() == null) {
                                    r.setAlbumId(-200);
                                }

                                // Upsert: an existing row is updated in place, otherwise a new row
                                // is inserted for this album.
                                if (r.getId() != null) {
                                    LibAudio old = TreasuryAudioDao.Instance().
                                            queryAudio(r.getAlbumId(), r.getId());
                                    if (old != null) {
                                        TreasuryAudioDao.Instance().
                                                updateAudio(r, r.getAlbumId(), r.getId());
                                    } else {
                                        TreasuryAudioDao.Instance().
                                                insertAudio(r, r.getAlbumId());
                                    }
                                    if (r.getStatus() == null) {
                                        r.setStatus(0);
                                    }
                                    if (r.getLiked() != null && r.getLiked()) {
                                        LibAudio fav = TreasuryFavAudioDao.Instance().
                                                queryFavAudio(favUid, r.getAlbumId(), r.getId());
                                        if (fav == null) {
                                            TreasuryFavAudioDao.Instance().insertAudio(favUid, r, time);
                                        } else {
                                            TreasuryFavAudioDao.Instance().updateAudio(favUid,
                                                    r, r.getId(), time);
                                        }
                                    }
                                    // An audio whose liked flag is null or false is removed from
                                    // the favorite table, so unliked items returned by the server
                                    // drop out locally.
                                    if (r.getLiked() == null || !r.getLiked()) {
                                        TreasuryFavAudioDao.Instance().removeAudio(favUid, r.getAlbumId(), r.getId());
                                    }
                                }

                            }
                        }
                        // Nulling favAudios before getFavAudios forces a fresh, sorted load from
                        // the favorite table; this happens on a refresh, on a page shorter than
                        // MAX_REQUEST_COUNT, or when the response has no list.
                        if (refresh) {
                            favAudios = null;
                            favAudios = getFavAudios();
                        }
                        if (res.getList().size() < MAX_REQUEST_COUNT) {
                            favAudios = null;
                            favAudios = getFavAudios();
                        }
                    } else {
                        favAudios = null;
                        favAudios = getFavAudios();
                    }
                }
            }

            @Override
            public void afterResponse(int i, int errCode, Object data, Bundle extra) {
                extra.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/liked/audio/item/get", params,
                LibAudioListRes.class, responseListener, null);
        return requestType;
    }

    public int requestTreasuryFavAlbums(long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        if (refresh && favAlbums != null) {
                            favAlbums.clear();
                        }
                        addFavAlbums(res.getList());
                    }
                }
                extra.putInt("count", MAX_REQUEST_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/liked/album/item/get", params,
                LibAlbumListRes.class, responseListener, null);
        return requestType;
    }

    public int requestTreasuryFavFoods(long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibFoodListRes res = (LibFoodListRes) data;
                    if (res != null) {
                        if (refresh && favFoods != null) {
                            favFoods.clear();
                        }
                        addFavFoods(res.getList());
                    }
                }
                extra.putInt("count", MAX_REQUEST_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/liked/food/item/get", params,
                LibFoodListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Likes one audio (type 1). Error code 12001 is handled like success. The audio row is marked
     * liked in TreasuryAudioDao and the object is put at the front of favAudios unless that album
     * and item pair is already there.
     */
    public int requestAddFavoriteAudio(final int categoryId, final int itemId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", 1);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0 || errCode == 12001) {
                    // Loads favAudios here when needed, because the loop below reads it directly
                    // and does not go through getFavAudios.
                    if (favAudios == null) {
                        favAudios = TreasuryFavAudioDao.Instance().queryFavAudios(
                                UserDataMgr.getInstance().getUID());
                        sortFavAudios(favAudios);
                    }
                    LibAudio real = null;
                    boolean contain = false;
                    for (int i = 0; i < favAudios.size(); i++) {
                        LibAudio audio = favAudios.get(i);
                        if (audio != null && audio.getAlbumId() != null && audio.getId() != null
                                && audio.getAlbumId() == categoryId && audio.getId() == itemId) {
                            contain = true;
                            break;
                        }
                    }
                    // The audio row is taken from TreasuryAudioDao; if missing, it is copied from
                    // the user's favorite table into TreasuryAudioDao so the update below has a
                    // row to write to.
                    real = TreasuryAudioDao.Instance().queryAudio(categoryId, itemId);
                    if (real == null) {
                        real = TreasuryFavAudioDao.Instance().queryFavAudio(UserDataMgr.getInstance().getUID(),
                                categoryId, itemId);
                        if (real != null) {
                            TreasuryAudioDao.Instance().insertAudio(real, categoryId);
                        }
                    }
                    if (real != null) {
                        real.setLiked(true);
                        TreasuryAudioDao.Instance().updateAudio(real, categoryId, itemId);
                        if (!contain) {
                            favAudios.add(0, real);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                // Album id, item id and type 1 are put into the Bundle on every outcome so the
                // receiver can find the audio that was liked.
                extra.putInt("album_id", categoryId);
                extra.putInt("item_id", itemId);
                extra.putInt("type", 1);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/item/like", params, null,
                LibItemRes.class, responseListener);
        return requestType;
    }

    /**
     * Unlikes one audio; 12002 is handled like success. The memory list is matched by item id
     * only, while both DAOs are matched by album and item id, and the favorite row is deleted for
     * the current uid.
     */
    public int requestRemoveFavoriteAudio(final int categoryId, final int itemId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", 1);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0 || errCode == 12002) {
                    if (favAudios != null) {
                        for (int i = 0; i < favAudios.size(); i++) {
                            LibAudio audio = favAudios.get(i);
                            if (audio != null && audio.getId() != null && audio.getId() == itemId) {
                                // Setting liked to false before removal also updates any other
                                // holder of the same object.
                                audio.setLiked(false);
                                favAudios.remove(i);
                                break;
                            }
                        }
                    }
                    LibAudio real = TreasuryAudioDao.Instance().queryAudio(categoryId, itemId);
                    if (real != null) {
                        real.setLiked(false);
                        TreasuryAudioDao.Instance().updateAudio(real, categoryId, itemId);
                    }
                    TreasuryFavAudioDao.Instance().removeAudio(UserDataMgr.getInstance().getUID(), categoryId, itemId);
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                extra.putInt("item_id", itemId);
                extra.putInt("type", 1);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/item/unlike", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Likes an item of the given type; 12001 counts as success. Every stored copy of the item in
     * TreasuryDao has its liked flag updated, albums are refreshed in favAlbums, and recipes (2)
     * and nutrient plans (16) are parsed from the response data and saved as favorites when
     * absent.
     */
    public int requestAddFavorite(final int itemId, final int type) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int t, int errCode, Object data) {
                if (errCode == 0 || errCode == 12001) {
                    // Category -1 is passed to fetch the item's rows across categories, which
                    // updateLikeState then changes one by one.
                    List<TreasuryDao.LibObject> objects = TreasuryDao.Instance().queryObjects(-1, itemId);
                    updateLikeState(objects, itemId, true);
                    if (type == 5 ||
                            type == TreasuryExtraType.TYPE_RECOMM_ALBUM) {
                        // Looks in type 5 first and then in the recommended album rows, so an
                        // album seen only in a recommendation block still reaches favAlbums.
                        LibAlbum album = getAlbum(5, itemId);
                        if (album == null) {
                            album = getAlbum(TreasuryExtraType.TYPE_RECOMM_ALBUM, itemId);
                        }
                        if (album != null) {
                            album.setLiked(true);
                            updateFavAlbum(album);
                        }
                    }
                    // Null data resets mCurrentFavRecipe to null; a parse exception leaves its
                    // previous value. A favorite row is inserted only when none exists for that
                    // id.
                    if (type == 2) {
                        LibItemRes res = (LibItemRes) data;
                        if (res.getData() != null) {
                            try {
                                Gson gson = GsonUtil.createGson();
                                mCurrentFavRecipe = gson.fromJson(res.getData(),
                                        LibRecipe.class);
                            } catch (Exception e) {
                            }
                        } else {
                            mCurrentFavRecipe = null;
                        }
                        if (mCurrentFavRecipe != null && mCurrentFavRecipe.getId() != null) {
                            LibRecipe r = TreasuryDao.Instance().queryFavRecipe(mCurrentFavRecipe.getId());
                            if (r == null) {
                                TreasuryDao.Instance().insertFavRecipe(mCurrentFavRecipe);
                            }
                        }
                    }
                    // For plans a parse exception sets mCurrentFavPlan to null, while null data
                    // leaves the previous value; the favorite row is keyed by pid.
                    if (type == 16) {
                        LibItemRes res = (LibItemRes) data;
                        if (res.getData() != null) {
                            try {
                                Gson gson = GsonUtil.createGson();
                                mCurrentFavPlan = gson.fromJson(res.getData(),
                                        LibRecipeNutrientPlan.class);
                            } catch (Exception e) {
                                mCurrentFavPlan = null;
                            }
                        }
                        if (mCurrentFavPlan != null && mCurrentFavPlan.getPid() != null) {
                            LibRecipeNutrientPlan p = TreasuryDao.Instance().queryFavPlan(mCurrentFavPlan.getPid());
                            if (p == null) {
                                TreasuryDao.Instance().insertFavPlan(mCurrentFavPlan);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int t, int errCode, Object data, Bundle extra) {
                extra.putInt("item_id", itemId);
                extra.putInt("type", type);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/item/like", params, null,
                LibItemRes.class, responseListener);
        return requestType;
    }

    /**
     * Unlikes an item; only error code 0 is handled here. Articles, albums and foods leave their
     * memory favorite lists, recipes and plans leave their DAO favorite tables, and all stored
     * copies get liked set to false.
     */
    public int requestRemoveFavorite(final int itemId, final int type) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int t, int errCode, Object data) {
                if (errCode == 0) {
                    if (type == 0) {
                        removeFavArticle(itemId);
                    } else if (type == 2) {
                        TreasuryDao.Instance().removeFavRecipe(itemId);
                    } else if (type == 5) {
                        removeFavAlbum(itemId);
                    } else if (type == 8) {
                        removeFavFood(itemId);
                    } else if (type == 16) {
                        TreasuryDao.Instance().removeFavPlan(itemId);
                    }

                    List<TreasuryDao.LibObject> objects = TreasuryDao.Instance().queryObjects(-1, itemId);
                    updateLikeState(objects, itemId, false);
                }
            }

            @Override
            public void afterResponse(int t, int errCode, Object data, Bundle extra) {
                extra.putInt("item_id", itemId);
                extra.putInt("type", type);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/item/unlike", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Writes the new liked value into each stored object, dispatching on the row's own type: 0
     * articles, 8 foods, 5 or TYPE_RECOMM_ALBUM albums, 16 plans. An object whose liked flag is
     * null or already equal is skipped, and rows of other types pass unchanged.
     */
    private void updateLikeState(List<TreasuryDao.LibObject> objects, int itemId, boolean isLike) {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                TreasuryDao.LibObject lo = objects.get(i);
                if (lo != null) {
                    int type = lo.type;
                    int categoryId = lo.tagId;
                    long localId = lo.bid;
                    if (type == 0) {
                        LibArticle obj = (LibArticle) lo.obj;
                        if (obj != null && obj.getLiked() != null &&
                                obj.getLiked() != isLike) {
                            obj.setLiked(isLike);
                            TreasuryDao.Instance().updateArticle(categoryId, itemId, obj);
                        }
                    } else if (type == 8) {
                        LibFood obj = (LibFood) lo.obj;
                        if (obj != null && obj.getLiked() != null &&
                                obj.getLiked() != isLike) {
                            obj.setLiked(isLike);
                            TreasuryDao.Instance().updateFood(8, categoryId, itemId, obj);
                        }
                    } else if (ArrayUtils.isAny(type, 5,
                            TreasuryExtraType.TYPE_RECOMM_ALBUM)) {
                        LibAlbum obj = (LibAlbum) lo.obj;
                        if (obj != null && obj.getLiked() != null &&
                                obj.getLiked() != isLike) {
                            obj.setLiked(isLike);
                            TreasuryDao.Instance().updateAlbum(type, itemId, categoryId, obj);
                        }
                    } else if (type == 16) {
                        LibRecipeNutrientPlan obj = (LibRecipeNutrientPlan) lo.obj;
                        if (obj != null && obj.getLike() != null &&
                                obj.getLike() != isLike) {
                            obj.setLike(isLike);
                            TreasuryDao.Instance().updatePlan(type, itemId, obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the audio list of an album. Rows are written only on refresh: the album's rows are
     * deleted, each audio missing a picture, album id or album name gets the caller's value, the
     * list is inserted and a last-request stamp for this album is saved.
     */
    public int requestTreasuryAudios(final int albumId, final String picture,
                                     final String albumName,
                                     final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", albumId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAudioListRes res = (LibAudioListRes) data;
                    if (res != null) {
                        List<LibAudio> favSources = res.getList();
                        if (refresh) {
                            // The delete runs before the null check, so a refreshing response with
                            // no list leaves the album with no local audios.
                            TreasuryAudioDao.Instance().deteleByAlbumId(albumId);
                            if (favSources != null) {
                                for (int i = 0; i < favSources.size(); i++) {
                                    LibAudio r = favSources.get(i);
                                    if (r != null) {
                                        if (TextUtils.isEmpty(r.getPicture())) {
                                            r.setPicture(picture);
                                        }
                                        if (r.getAlbumId() == null) {
                                            r.setAlbumId(albumId);
                                        }
                                        if (TextUtils.isEmpty(r.getAlbumName())) {
                                            r.setAlbumName(albumName);
                                        }
                                    }
                                }
                            }
                            TreasuryAudioDao.Instance().insertAudios(favSources, albumId);
                            DWApiCacheConfig.saveLastRequestStamp("/lib/audio/get", albumId);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                extra.putInt("album_id", albumId);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/audio/get", params,
                LibAudioListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Group search; the key is URI-encoded, "type" is sent only when zero or more and "start" only
     * when positive. afterResponse logs the time since the call in milliseconds.
     */
    public int search(String key, int type, int start, final boolean refresh) {
        final long startTime = System.currentTimeMillis();
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", CloudCommandUtils.paramURIEncode(key));
        params.put("count", REQUEST_MSG_COUNT);
        if (type >= 0) {
            params.put("type", type);
        }
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                long cost = System.currentTimeMillis() - startTime;
                BTLog.d("Time", "cost : " + cost + "ms");
                extra.putInt("count", REQUEST_MSG_COUNT);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/items/group/search", params,
                SearchGroupListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Reports playback of an item to the server: item length, seconds played and a play status;
     * nothing is stored locally.
     */
    public int updatePlayNum(int itemId, int type, int audioLen, int playDur, final int status) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        params.put("duration", audioLen);
        params.put("playedSecs", playDur);
        params.put("playStatus", status);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runPostHttps("/lib/item/play", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Reports that an item was opened; nothing is stored locally.
     */
    public int updateReadNum(int itemId, int type) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("type", type);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runPostHttps("/lib/item/visited", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Reloads the category tree for a type; categoryId and from are sent only when zero or more.
     * The response class depends on type so the instanceof checks in the handlers below match.
     * onResponse rewrites DAO rows, afterResponse updates memory state.
     */
    public int refreshCategories(final int type, final long categoryId, final int from) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (categoryId >= 0) {
            params.put("categoryId", categoryId);
        }
        if (from >= 0) {
            params.put("from", from);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int t, int errCode, Object data) {
                if (errCode == 0) {
                    BaseCategoryListRes res = (BaseCategoryListRes) data;
                    if (res != null) {
                        List<LibCategory> categories = res.getList();
                        if (categories != null) {
                            // Category rows for the type are replaced only when the response has a
                            // list; ad banners are then replaced per category using the ad type
                            // from getAdType.
                            TreasuryCategoryDao.Instance().deleteAll(type);
                            TreasuryCategoryDao.Instance().insertList(categories);
                            for (LibCategory category : categories) {
                                if (category != null && category.getId() != null) {
                                    int adType = getAdType(type);
                                    AdBannerDao.Instance().
                                            deleteAll(adType, category.getId());
                                    if (category.getAdList() != null) {
                                        AdBannerDao.Instance().
                                                insertList(category.getAdList(), category.getId());
                                    }
                                }
                            }
                        }
                        if (type == 5) {
                            handleAudioHome(res, categories);
                        }
                    }
                }
            }

            // Database side of the audio home. Recommended album rows are replaced per category;
            // when the response has an audio home block its titles are saved, a missing category
            // id becomes 1000000, and the matching category is flagged recommended and the
            // category rows rewritten so the flag is stored.
            private void handleAudioHome(BaseCategoryListRes res, List<LibCategory> categories) {
                if (res instanceof CategoryListRes) {
                    CategoryListRes listRes = (CategoryListRes) res;
                    TreasuryDao.Instance().deleteByType(TreasuryExtraType.TYPE_RECOMM_ALBUM, -1, 0);
                    List<CategoryAlbum> albumMap = listRes.getAlbumMap();
                    if (albumMap != null) {
                        for (CategoryAlbum map : albumMap) {
                            if (map != null && map.getCategoryId() != null &&
                                    map.getAlbums() != null) {
                                TreasuryDao.Instance().insertAlbums(map.getAlbums(),
                                        map.getCategoryId(), TreasuryExtraType.TYPE_RECOMM_ALBUM);
                            }
                        }
                    }
                    LibAudioHomeItems items = listRes.getAudioHome();
                    if (items != null) {
                        setTodayRecommendTitle(items.getPlaylistTitle());
                        setWellChosenTitle(items.getRecAlbumTitle());
                        setWellChosenSubTitle(items.getRecAlbumSubTitle());
                        if (items.getCategoryId() == null) {
                            items.setCategoryId(1000000);
                        }
                        int categoryId = items.getCategoryId();
                        if (categories == null) {
                            categories = new ArrayList<>();
                        }
                        for (LibCategory libCategory : categories) {
                            if (libCategory.getId() != null && libCategory.getId().equals(items.getCategoryId())) {
                                libCategory.setRecommend(true);
                            }
                        }
                        TreasuryCategoryDao.Instance().deleteAll(type);
                        TreasuryCategoryDao.Instance().insertList(categories);
                        if (ArrayUtils.isNotEmpty(items.getAlbumList())) {
                            TreasuryDao.Instance().insertAlbums(items.getAlbumList(),
                                    categoryId, TreasuryExtraType.TYPE_RECOMM_ALBUM);
                        }
                        if (ArrayUtils.isNotEmpty(items.getPlaylistList())) {
                            TreasuryDao.Instance().insertPlayLists(items.getPlaylistList(),
                                    categoryId, TreasuryExtraType.TYPE_RECOMM_PLAYLIST);
                        }

                        // Banners of ad types 1204 and 1205 for the home category are deleted
                        // first, so an empty list in the response leaves none stored.
                        AdBannerDao.Instance().
                                deleteAll(1204, categoryId);
                        if (ArrayUtils.isNotEmpty(items.getAdBannerList())) {
                            AdBannerDao.Instance().
                                    insertList(items.getAdBannerList(), categoryId);
                        }
                        AdBannerDao.Instance().
                                deleteAll(1205, categoryId);
                        if (ArrayUtils.isNotEmpty(items.getAdStreamList())) {
                            AdBannerDao.Instance().
                                    insertList(items.getAdStreamList(), categoryId);
                        }

                    }
                }
            }

            // Memory side, run after onResponse: sets the current category for types 2, 0 and 5,
            // stores the category list (type 8 in foodCategories), fills recommended recipe or
            // album caches and saves the last-request stamp, all only on success.
            @Override
            public void afterResponse(int t, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    BaseCategoryListRes res = (BaseCategoryListRes) data;
                    if (res != null) {
                        if (type == 2) {
                            recipeCategory = V.toInt(res.getCurrentCategory());
                        } else if (type == 0) {
                            articleCategory = V.toInt(res.getCurrentCategory());
                        } else if (type == 5) {
                            albumCategory = V.toInt(res.getCurrentCategory());
                        }
                        if (type == 8) {
                            foodCategories = res.getList();
                        } else {
                            if (categoriesByType == null) {
                                categoriesByType = new SparseArrayCompat<>();
                            }
                            categoriesByType.put(type, res.getList());
                        }
                        if (type == 2) {
                            handleRecipeCategories(res);
                        } else if (type == 5) {
                            handleAlbumCategories(res);
                        }
                    }
                    DWApiCacheConfig.saveLastRequestStamp("/lib/catagery/items/get", type);
                }
            }

            // Puts each category's recommended recipes under formatCacheKey(categoryId,
            // TYPE_RECOMM_RECIPE), replacing any earlier entry; entries whose category id or
            // recipe list is null are skipped.
            private void handleRecipeCategories(BaseCategoryListRes res) {
                if (res instanceof RecipeCategoryListRes) {
                    if (recipesCache == null) {
                        recipesCache = new HashMap<>();
                    }
                    RecipeCategoryListRes listRes = (RecipeCategoryListRes) res;
                    List<CategoryRecipe> recipeMap = listRes.getRecipeMap();
                    if (recipeMap != null) {
                        for (int i = 0; i < recipeMap.size(); i++) {
                            CategoryRecipe map = recipeMap.get(i);
                            if (map != null && map.getCategoryId() != null
                                    && map.getRecipes() != null) {
                                String key = formatCacheKey(map.getCategoryId(),
                                        TreasuryExtraType.TYPE_RECOMM_RECIPE);
                                recipesCache.remove(key);
                                recipesCache.put(key, map.getRecipes());
                            }
                        }
                    }
                }
            }

            // Puts recommended albums per category under the TYPE_RECOMM_ALBUM key. When an audio
            // home block is present, its items, albums and playlists are cached under its category
            // id, or -1 if it has none, and albumCategory is forced to -1.
            private void handleAlbumCategories(BaseCategoryListRes res) {
                if (res instanceof CategoryListRes) {
                    if (albumsCache == null) {
                        albumsCache = new HashMap<>();
                    }
                    CategoryListRes listRes = (CategoryListRes) res;
                    List<CategoryAlbum> albumMap = listRes.getAlbumMap();
                    if (albumMap != null) {
                        for (CategoryAlbum map : albumMap) {
                            if (map != null && map.getCategoryId() != null &&
                                    map.getAlbums() != null) {
                                String key = formatCacheKey(map.getCategoryId(),
                                        TreasuryExtraType.TYPE_RECOMM_ALBUM);
                                albumsCache.remove(key);
                                albumsCache.put(key, map.getAlbums());
                            }
                        }
                    }
                    if (listRes.getAudioHome() != null) {
                        if (listRes.getAudioHome().getCategoryId() == null) {
                            listRes.getAudioHome().setCategoryId(-1);
                        }
                        // This runs after afterResponse set albumCategory from the response, so
                        // whenever an audio home block exists getCurrentCategory(5) returns -1.
                        albumCategory = -1;
                        if (TreasuryMgr.this.audioHomeItems == null) {
                            TreasuryMgr.this.audioHomeItems = new HashMap<>(2);
                        }
                        int categoryId = listRes.getAudioHome().getCategoryId();
                        String key = formatCacheKey(categoryId,
                                5);
                        TreasuryMgr.this.audioHomeItems.put(key,
                                listRes.getAudioHome());
                        if (listRes.getAudioHome().getAlbumList() != null) {
                            String albumKey = formatCacheKey(categoryId,
                                    TreasuryExtraType.TYPE_RECOMM_ALBUM);
                            albumsCache.remove(albumKey);
                            albumsCache.put(albumKey,
                                    listRes.getAudioHome().getAlbumList());
                        }
                        if (TreasuryMgr.this.playListsCache == null) {
                            TreasuryMgr.this.playListsCache = new HashMap<>(2);
                        }
                        if (listRes.getAudioHome().getPlaylistList() != null) {
                            String playlistKey = formatCacheKey(categoryId,
                                    TreasuryExtraType.TYPE_RECOMM_PLAYLIST);
                            playListsCache.remove(playlistKey);
                            playListsCache.put(playlistKey,
                                    listRes.getAudioHome().getPlaylistList());
                        }
                    }
                }
            }

        };
        if (type == 2) {
            requestType = mRPCClient.runGetHttps("/lib/catagery/items/get", params,
                    RecipeCategoryListRes.class, responseListener, null);
        } else if (type == 5) {
            requestType = mRPCClient.runGetHttps("/lib/catagery/items/get", params,
                    CategoryListRes.class, responseListener, null);
        } else {
            requestType = mRPCClient.runGetHttps("/lib/catagery/items/get", params,
                    BaseCategoryListRes.class, responseListener, null);
        }
        return requestType;
    }

    /**
     * Loads a page of articles for a category. A refresh replaces both the DAO rows and the cache
     * entry; a later page is appended to the cached list, so a cached 20 plus a page of 20 gives
     * 40. Refresh time is set on every success.
     */
    public int requestArticlesByCid(final int categoryId, long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", categoryId);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibArticleListRes res = (LibArticleListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(0, categoryId, 0);
                            TreasuryDao.Instance().insertArticles(res.getList(), categoryId);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    setRefreshTime(0, categoryId, System.currentTimeMillis());
                    LibArticleListRes res = (LibArticleListRes) data;
                    if (res != null) {
                        List<LibArticle> articles = res.getList();
                        String key = formatCacheKey(categoryId, 0);
                        if (refresh) {
                            if (articlesCache == null) {
                                articlesCache = new HashMap<>();
                            }
                            articlesCache.remove(key);
                            articlesCache.put(key, articles);
                        } else {
                            if (articles != null) {
                                if (articlesCache == null) {
                                    articlesCache = new HashMap<>();
                                }
                                List<LibArticle> libArticles = articlesCache.get(key);
                                if (libArticles == null) {
                                    libArticles = new ArrayList<>();
                                }
                                // Appends into the same list object the cache already held, so a
                                // list returned earlier by getArticles grows as well.
                                libArticles.addAll(articles);
                                articlesCache.remove(key);
                                articlesCache.put(key, libArticles);
                            }
                        }
                    }
                }
                extra.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/articles/get/by/catagery", params,
                LibArticleListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Same replace-or-append flow for recommended albums, stored under type 5, the same key and
     * rows used by requestAlbumsByCid for that category. Unlike most requests, "start" is sent
     * when zero as well.
     */
    public int requestRecommAlbumsByCid(final int categoryId, long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", categoryId);
        if (start >= 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(5, categoryId, 0);
                            TreasuryDao.Instance().insertAlbums(res.getList(), categoryId, 5);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    setRefreshTime(5, categoryId, System.currentTimeMillis());
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        List<LibAlbum> albums = res.getList();
                        String key = formatCacheKey(categoryId, 5);
                        if (refresh) {
                            if (albumsCache == null) {
                                albumsCache = new HashMap<>();
                            }
                            albumsCache.remove(key);
                            albumsCache.put(key, albums);
                        } else {
                            if (albums != null) {
                                if (albumsCache == null) {
                                    albumsCache = new HashMap<>();
                                }
                                List<LibAlbum> libAlbums = albumsCache.get(key);
                                if (libAlbums == null) {
                                    libAlbums = new ArrayList<>();
                                }
                                libAlbums.addAll(albums);
                                albumsCache.remove(key);
                                albumsCache.put(key, libAlbums);
                            }
                        }
                    }
                }
                extra.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recommend/albums/get/by/catagery", params,
                LibAlbumListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Loads chosen albums for the current uid into the type 5 rows of the given category. Refresh
     * time is set only on refresh, and a refresh with a null list removes the cache key, so
     * getAlbums then goes back to the DAO.
     */
    public int requestWellChosenAlbums(final int categoryId, int start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserDataMgr.getInstance().getUID());
        params.put("count", REQUEST_MSG_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(5, categoryId, 0);
                            if (res.getList() != null) {
                                TreasuryDao.Instance().insertAlbums(res.getList(), categoryId, 5);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        List<LibAlbum> albums = res.getList();
                        String key = formatCacheKey(categoryId, 5);
                        if (refresh) {
                            setRefreshTime(5, categoryId, System.currentTimeMillis());
                            if (albumsCache == null) {
                                albumsCache = new HashMap<>();
                            }
                            albumsCache.remove(key);
                            if (albums != null) {
                                albumsCache.put(key, albums);
                            }
                        } else {
                            if (albums != null) {
                                if (albumsCache == null) {
                                    albumsCache = new HashMap<>();
                                }
                                List<LibAlbum> libAlbums = albumsCache.get(key);
                                if (libAlbums == null) {
                                    libAlbums = new ArrayList<>();
                                }
                                libAlbums.addAll(albums);
                                albumsCache.remove(key);
                                albumsCache.put(key, libAlbums);
                            }
                        }
                    }
                }
                extra.putInt("count", REQUEST_MSG_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/album/recommend/list/get", params,
                LibAlbumListRes.class, responseListener, null);
        return requestType;
    }

    public int getTopListStart() {
        return topListStart;
    }

    public void setTopListStart(int topListStart) {
        this.topListStart = topListStart;
    }

    /**
     * Loads the album top list, stored as type 14. The cursor from the response is saved in
     * topListStart (-1 when absent); on refresh with a list, DAO rows and the cache entry are
     * replaced, and later pages are appended in memory.
     */
    public int requestTopList(final int categoryId, int start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserDataMgr.getInstance().getUID());
        params.put("count", REQUEST_MSG_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        if (res.getStart() != null) {
                            setTopListStart(res.getStart());
                        } else {
                            setTopListStart(-1);
                        }
                        if (refresh) {
                            if (res.getList() != null) {
                                TreasuryDao.Instance().deleteByType(14, categoryId, 0);
                                TreasuryDao.Instance().insertAlbums(res.getList(), categoryId, 14);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        List<LibAlbum> albums = res.getList();
                        String key = formatCacheKey(categoryId, 14);
                        if (refresh) {
                            setRefreshTime(14, categoryId, System.currentTimeMillis());
                            if (albumsCache == null) {
                                albumsCache = new HashMap<>();
                            }
                            albumsCache.remove(key);
                            albumsCache.put(key, albums);
                        } else {
                            if (albums != null) {
                                if (albumsCache == null) {
                                    albumsCache = new HashMap<>();
                                }
                                List<LibAlbum> libAlbums = albumsCache.get(key);
                                if (libAlbums == null) {
                                    libAlbums = new ArrayList<>();
                                }
                                libAlbums.addAll(albums);
                                albumsCache.remove(key);
                                albumsCache.put(key, libAlbums);
                            }
                        }
                    }
                }
                extra.putInt("count", REQUEST_MSG_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/album/toplist/get", params,
                LibAlbumListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Fetches one audio and upserts it into TreasuryAudioDao. Its liked flag is first set from the
     * local favorites, the album picture fills a missing picture, and a missing album id becomes
     * -200.
     */
    public int requestAudioById(long id, String secret, String src) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAudioRes res = (LibAudioRes) data;
                    LibAudio audio = res.getAudio();
                    LibAlbum album = res.getAlbum();
                    if (audio != null) {
                        checkIsFaved(audio);
                        if (album != null && audio.getPicture() == null) {
                            audio.setPicture(album.getPicture());
                        }
                        if (audio.getAlbumId() == null) {
                            audio.setAlbumId(-200);
                        }
                        if (audio.getAlbumId() != null) {
                            if (audio.getAlbumId() != null && audio.getId() != null) {
                                LibAudio old = TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId());
                                if (old == null) {
                                    TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                } else {
                                    TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/audio/get/by/id", params,
                LibAudioRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Fetches a list of audios; each gets its liked flag from local favorites and a -200 album id
     * if it had none, then is upserted into TreasuryAudioDao. checkIsFaved accepts null, so
     * calling it before the null check is harmless.
     */
    public int requestFMById(long id, String secret) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibFMRes res = (LibFMRes) data;
                    if (res.getData() != null && res.getData().getAudioList() != null) {
                        List<LibAudio> audios = res.getData().getAudioList();
                        for (LibAudio audio : audios) {
                            checkIsFaved(audio);
                            if (audio != null) {
                                if (audio.getAlbumId() == null) {
                                    audio.setAlbumId(-200);
                                }
                                if (audio.getAlbumId() != null && audio.getId() != null) {
                                    LibAudio old = TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId());
                                    if (old == null) {
                                        TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                    } else {
                                        TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/fm/get/by/id", params,
                LibFMRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Fetches the next audios for the list id; "mode" is sent only for values 0 to 2. Each
     * returned audio is marked and upserted exactly as in requestFMById.
     */
    public int requestFMNext(int fmId, int fmMode) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("fmId", fmId);
        if (fmMode >= 0 && fmMode <= 2) {
            params.put("mode", fmMode);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAudioListRes res = (LibAudioListRes) data;
                    List<LibAudio> audios = res.getList();
                    LibAudio audio;
                    if (audios != null && !audios.isEmpty()) {
                        for (int i = 0; i < audios.size(); i++) {
                            audio = audios.get(i);
                            checkIsFaved(audio);
                            if (audio != null) {
                                if (audio.getAlbumId() == null) {
                                    audio.setAlbumId(-200);
                                }
                                if (audio.getAlbumId() != null && audio.getId() != null) {
                                    LibAudio old = TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId());
                                    if (old == null) {
                                        TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                    } else {
                                        TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/audio/next/get", params,
                LibAudioListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Sets liked to true when the audio's album and item ids match an entry in the favorite list;
     * otherwise copies the liked value from its TreasuryAudioDao row if one exists, and leaves it
     * unchanged when no row is found.
     */
    public void checkIsFaved(LibAudio audio) {
        if (audio != null) {
            boolean faved = false;
            List<LibAudio> favAudios = getFavAudios();
            for (LibAudio a : favAudios) {
                if (a.getId() != null && audio.getId() != null &&
                        a.getAlbumId() != null && audio.getAlbumId() != null &&
                        a.getId().equals(audio.getId()) && a.getAlbumId().equals(audio.getAlbumId())) {
                    faved = true;
                    break;
                }
            }
            if (!faved) {
                if (audio.getAlbumId() != null && audio.getId() != null) {
                    LibAudio real = TreasuryAudioDao.Instance().
                            queryAudio(audio.getAlbumId(), audio.getId());
                    if (real != null && real.getLiked() != null) {
                        audio.setLiked(real.getLiked());
                    }
                }
            } else {
                audio.setLiked(true);
            }
        }
    }

    /**
     * Returns whether an audio counts as liked: true on a favorite list match, else the stored
     * row's liked value, and false when either id is null or nothing is found.
     */
    public boolean checkIsFaved(Integer itemId, Integer albumId) {
        boolean isLiked = false;
        if (itemId != null && albumId != null) {
            List<LibAudio> favAudios = getFavAudios();
            for (LibAudio a : favAudios) {
                if (a.getId() != null && a.getAlbumId() != null &&
                        a.getId().equals(itemId) && a.getAlbumId().equals(albumId)) {
                    isLiked = true;
                    break;
                }
            }
            if (!isLiked) {
                LibAudio an = TreasuryAudioDao.Instance().
                        queryAudio(albumId, itemId);
                if (an != null && an.getLiked() != null) {
                    isLiked = an.getLiked();
                }
            }
        }
        return isLiked;
    }

    public int getPlaylistStart() {
        return playlistStart;
    }

    public void setPlaylistStart(int playlistStart) {
        this.playlistStart = playlistStart;
    }

    /**
     * Loads playlists for the current uid, stored as type 13; "src" is sent only when zero or
     * more. The cursor goes to playlistStart (-1 when absent); refresh replaces DAO rows and
     * cache, later pages append in memory.
     */
    public int requestPlayLists(final int categoryId, int start, final boolean refresh,
                                final int src) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserDataMgr.getInstance().getUID());
        params.put("count", REQUEST_MSG_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        if (src >= 0) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibPlaylistListRes res = (LibPlaylistListRes) data;
                    if (res != null) {
                        if (res.getStart() != null) {
                            setPlaylistStart(res.getStart());
                        } else {
                            setPlaylistStart(-1);
                        }
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(13, categoryId, 0);
                            TreasuryDao.Instance().insertPlayLists(res.getLibPlaylistList(), categoryId, 13);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibPlaylistListRes res = (LibPlaylistListRes) data;
                    if (res != null) {
                        List<LibPlaylist> playlists = res.getLibPlaylistList();
                        String key = formatCacheKey(categoryId, 13);
                        if (refresh) {
                            setRefreshTime(13, categoryId, System.currentTimeMillis());
                            if (playListsCache == null) {
                                playListsCache = new HashMap<>();
                            }
                            playListsCache.remove(key);
                            playListsCache.put(key, playlists);
                        } else {
                            if (playlists != null) {
                                if (playListsCache == null) {
                                    playListsCache = new HashMap<>();
                                }
                                List<LibPlaylist> libPlaylists = playListsCache.get(key);
                                if (libPlaylists == null) {
                                    libPlaylists = new ArrayList<>();
                                }
                                libPlaylists.addAll(playlists);
                                playListsCache.remove(key);
                                playListsCache.put(key, libPlaylists);
                            }
                        }
                    }
                }
                extra.putInt("count", REQUEST_MSG_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/playlists/get", params,
                LibPlaylistListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Loads a page of albums for a category. startIndex, listId and start are each sent only when
     * positive. The response's cursor pair is saved per category, and albums and ad flows are
     * replaced on refresh or appended on later pages.
     */
    public int requestAlbumsByCid(final int categoryId, int startIndex,
                                  long listId, final boolean refresh, int start) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", REQUEST_MSG_COUNT);
        params.put("categoryId", categoryId);
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(5, categoryId, 0);
                            TreasuryDao.Instance().insertAlbums(res.getList(), categoryId, 5);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    DWApiCacheConfig.saveLastRequestStamp("/lib/albums/get/by/catagery", categoryId);
                    if (albumMoreStartParams == null) {
                        albumMoreStartParams = new SparseArrayCompat<>();
                    }
                    LibAlbumListRes res = (LibAlbumListRes) data;
                    if (res != null) {
                        // The cursor is replaced only when both values are present; otherwise the
                        // previous pair for this category stays in place.
                        if (res.getStartIndex() != null && res.getListId() != null) {
                            if (albumMoreStartParams.get(categoryId) != null) {
                                albumMoreStartParams.remove(categoryId);
                            }
                            AlbumMoreStartParam param = new AlbumMoreStartParam(res.getStartIndex(),
                                    res.getListId());
                            albumMoreStartParams.put(categoryId, param);
                        }

                        List<LibAlbum> albums = res.getList();
                        List<AdFlow> adFlows = res.getAdFlowList();
                        String key = formatCacheKey(categoryId, 5);
                        if (refresh) {
                            setRefreshTime(5, categoryId, System.currentTimeMillis());
                            if (albumsCache == null) {
                                albumsCache = new HashMap<>();
                            }
                            // On refresh the album list is put without a null check, so a null
                            // list is cached and getAlbums returns null for this key without the
                            // DAO; ad flows are replaced only when the response has some.
                            albumsCache.put(key, albums);
                            if (albumAdFlows == null) {
                                albumAdFlows = new HashMap<>();
                            }
                            if (adFlows != null) {
                                albumAdFlows.put(categoryId, adFlows);
                            }
                        } else {
                            if (albums != null) {
                                if (albumsCache == null) {
                                    albumsCache = new HashMap<>();
                                }
                                List<LibAlbum> libAlbums = albumsCache.get(key);
                                if (libAlbums == null) {
                                    libAlbums = new ArrayList<>();
                                }
                                libAlbums.addAll(albums);
                                albumsCache.remove(key);
                                albumsCache.put(key, libAlbums);
                            }
                            if (adFlows != null) {
                                if (albumAdFlows == null) {
                                    albumAdFlows = new HashMap<>();
                                }
                                List<AdFlow> flows = albumAdFlows.get(categoryId);
                                if (flows == null) {
                                    flows = new ArrayList<>();
                                }
                                flows.addAll(adFlows);
                                albumAdFlows.put(categoryId, flows);
                            }
                        }
                    }
                }
                extra.putInt("count", REQUEST_MSG_COUNT);
                extra.putBoolean("refresh", refresh);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/albums/get/by/catagery", params,
                LibAlbumListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Single baby id kept in the global store; getDailyBabyId returns 0 when none was saved.
     */
    public void saveDailyBabyId(long bid) {
        treasuryConfig.edit().
                putLong("daily_baby_id", bid).apply();
    }

    public long getDailyBabyId() {
        return treasuryConfig.getLong("daily_baby_id", 0);
    }

    public void saveRecipeHome(String data) {
        treasuryConfig.edit().putString("recipe_main_data", data).apply();
    }

    public String getRecipeHome() {
        return treasuryConfig.getString("recipe_main_data", null);
    }

    public void removeRecipeHome() {
        treasuryConfig.edit().remove("recipe_main_data").apply();
    }

    /**
     * Parses the saved homepage JSON once and keeps the result. Returns null when nothing is
     * saved; after a parse failure it also returns null and parses again on the next call.
     */
    public LibRecipeHomepageRes getRecipeHomeFromCache() {
        if (recipeHomepage == null) {
            String data = getRecipeHome();
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                Gson gson = GsonUtil.createGson();
                recipeHomepage = gson.fromJson(data, LibRecipeHomepageRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recipeHomepage;
    }

    /**
     * Loads the recipe homepage; the response object always becomes recipeHomepage. Its JSON is
     * saved when the homepage part is present, and the saved copy is removed when it is absent.
     */
    public int requestRecipeHomeData() {
        int requestType = 0;
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    if (data instanceof LibRecipeHomepageRes) {
                        DWApiCacheConfig.saveLastRequestStamp("/lib/recipe/homepage/get", null);
                        LibRecipeHomepageRes res = (LibRecipeHomepageRes) data;
                        recipeHomepage = res;
                        String json = null;
                        if (recipeHomepage.getHomepage() != null) {
                            try {
                                Gson gson = GsonUtil.createGson();
                                json = gson.toJson(res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(json)) {
                                saveRecipeHome(json);
                            }
                        } else {
                            removeRecipeHome();
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recipe/homepage/get", null,
                LibRecipeHomepageRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Requests recommended recipes; only "startIndex" is sent, and only when zero or more. Nothing
     * is cached here.
     */
    public int requestRecommendRecipe(int startIndex, long start, long listId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recommend/recipe/get", params,
                LibRecipeListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Set by requestRecipeGroups on every successful response of the expected type, even one with
     * an empty list.
     */
    public void setRecipeGroupRefreshTime(long time) {
        treasuryConfig.edit().
                putLong("recipe_group_refresh_time", time).apply();
    }

    public long getRecipeGroupRefreshTime() {
        return treasuryConfig.getLong("recipe_group_refresh_time", 0);
    }

    /**
     * Replaces all stored recipe groups only when the response list is non-empty, so an empty
     * answer keeps the previous groups.
     */
    public int requestRecipeGroups() {
        int requestType = 0;
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    if (data instanceof LibRecipeGroupListRes) {
                        setRecipeGroupRefreshTime(System.currentTimeMillis());
                        LibRecipeGroupListRes res = (LibRecipeGroupListRes) data;
                        List<LibRecipeGroup> groups = res.getList();
                        if (groups != null && !groups.isEmpty()) {
                            RecipeGroupDao.Instance().deleteAll();
                            RecipeGroupDao.Instance().insertRecipeGroups(groups);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recipe/group/get", null,
                LibRecipeGroupListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Requests recipes of a group; startId, startIndex, listId and src are sent only when set.
     * Nothing is cached here.
     */
    public int requestRecipesByGid(int id, String secret, long startId,
                                   int startIndex, long listId, String src) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recipe/get/by/gid", params,
                LibRecipeListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Returns 0 and sends nothing when secret is empty.
     */
    public int requestMaterialByMid(int id, String secret, String src) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(secret)) {
            return 0;
        }
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recommend/recipe/material/get/by/id", params,
                LibRecipeMaterialRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Returns 0 and sends nothing when secret is empty.
     */
    public int requestNutritionPlanByPid(int id, String secret, String src) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(secret)) {
            return 0;
        }
        params.put("id", id);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recommend/recipe/plan/get/by/id", params,
                LibRecipeNutrientPlanRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Pages liked nutrient plans into TreasuryDao; a refreshing success deletes all stored
     * favorite plans before inserting the new page.
     */
    public int requestFavNutritionPlans(long startId, int startIndex, long listId, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibRecipeNutrientPlanListRes res = (LibRecipeNutrientPlanListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().removeFavPlans();
                        }
                        List<LibRecipeNutrientPlan> plans = res.getList();
                        if (plans != null && !plans.isEmpty()) {
                            TreasuryDao.Instance().insertFavPlans(plans);
                        }
                    }
                }

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recipe/plan/liked/get", params,
                LibRecipeNutrientPlanListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Recipes per category, stored as type 2, with the same refresh-replaces, later-pages-append
     * flow as requestArticlesByCid.
     */
    public int requestRecipesByCid(final int categoryId, long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", categoryId);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibRecipeListRes res = (LibRecipeListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(2, categoryId, 0);
                            TreasuryDao.Instance().insertRecipes(res.getList(), categoryId, 2);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    setRefreshTime(2, categoryId, System.currentTimeMillis());
                    LibRecipeListRes res = (LibRecipeListRes) data;
                    if (res != null) {
                        List<LibRecipe> recipes = res.getList();
                        String key = formatCacheKey(categoryId, 2);
                        if (refresh) {
                            if (recipesCache == null) {
                                recipesCache = new HashMap<>();
                            }
                            recipesCache.remove(key);
                            recipesCache.put(key, recipes);
                        } else {
                            if (recipes != null) {
                                if (recipesCache == null) {
                                    recipesCache = new HashMap<>();
                                }
                                List<LibRecipe> libRecipes = recipesCache.get(key);
                                if (libRecipes == null) {
                                    libRecipes = new ArrayList<>();
                                }
                                libRecipes.addAll(recipes);
                                recipesCache.remove(key);
                                recipesCache.put(key, libRecipes);
                            }
                        }
                    }
                }
                extra.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recipes/get/by/catagery", params,
                LibRecipeListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Foods per category, stored as type 8, with the same flow as requestRecipesByCid; nothing is
     * put into the Bundle.
     */
    public int requestFoodsByCid(final int categoryId, long start, final boolean refresh) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        params.put("categoryId", categoryId);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibFoodListRes res = (LibFoodListRes) data;
                    if (res != null) {
                        if (refresh) {
                            TreasuryDao.Instance().deleteByType(8, categoryId, 0);
                            TreasuryDao.Instance().insertFoods(res.getList(), categoryId, 8);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    setRefreshTime(8, categoryId, System.currentTimeMillis());
                    LibFoodListRes res = (LibFoodListRes) data;
                    if (res != null) {
                        List<LibFood> foods = res.getList();
                        String key = formatCacheKey(categoryId, 8);
                        if (refresh) {
                            if (foodsCache == null) {
                                foodsCache = new HashMap<>();
                            }
                            foodsCache.remove(key);
                            foodsCache.put(key, foods);
                        } else {
                            if (foods != null) {
                                if (foodsCache == null) {
                                    foodsCache = new HashMap<>();
                                }
                                List<LibFood> libFoods = foodsCache.get(key);
                                if (libFoods == null) {
                                    libFoods = new ArrayList<>();
                                }
                                libFoods.addAll(foods);
                                foodsCache.remove(key);
                                foodsCache.put(key, libFoods);
                            }
                        }
                    }
                }
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/food/get/by/category", params,
                LibFoodListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Requests one recipe; src is sent only when non-empty. Nothing is stored here.
     */
    public int requestRecipeById(int bid, String secret, String src) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", bid);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/recipe/get/by/id", params,
                LibRecipeRes.class, responseListener, null);
        return requestType;
    }

    public int requestFoodById(int bid, String secret, String src) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", bid);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(src)) {
            params.put("src", src);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/food/get/by/id", params,
                LibFoodRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Requests an album with its audios; "bid" carries version when positive. A non-empty audio
     * list replaces the album's rows after each audio missing a picture, album id or album name is
     * filled from the album.
     */
    public int requestAlbumById(final int id, String secret, int src, long version) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        if (src >= 0) {
            params.put("src", src);
        }
        if (version > 0) {
            params.put("bid", version);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {
                if (errCode == 0) {
                    LibAlbumRes res = (LibAlbumRes) data;
                    if (res != null) {
                        LibAlbum album = res.getData();
                        String picture = null;
                        String albumName = null;
                        if (album != null) {
                            picture = album.getPicture();
                            albumName = album.getTitle();
                        }
                        List<LibAudio> favSources = res.getAudios();
                        if (favSources != null && !favSources.isEmpty()) {
                            TreasuryAudioDao.Instance().deteleByAlbumId(id);
                            for (int i = 0; i < favSources.size(); i++) {
                                LibAudio r = favSources.get(i);
                                if (r != null) {
                                    if (TextUtils.isEmpty(r.getPicture())) {
                                        r.setPicture(picture);
                                    }
                                    if (r.getAlbumId() == null) {
                                        r.setAlbumId(id);
                                    }
                                    if (TextUtils.isEmpty(r.getAlbumName())) {
                                        r.setAlbumName(albumName);
                                    }
                                }
                            }
                            TreasuryAudioDao.Instance().insertAudios(favSources, id);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/album/get/by/id", params,
                LibAlbumRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Reports an audio file that could not be loaded. On success the album's audios are fetched
     * again with refresh set, so its local track list is rebuilt from the server.
     */
    public int reportFileNotExit(int type, long itemId, String url, int errorMsg,
                                 final int albumId, final String albumPicture, final String albumTitle) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("itemId", itemId);
        params.put("url", url);
        params.put("errorMsg", errorMsg);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    requestTreasuryAudios(albumId, albumPicture, albumTitle, true);
                }
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/item/report/file/notexit", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Users seen in comment and reply responses, keyed by uid; a later response replaces an
     * earlier entry for the same uid.
     */
    private LongSparseArray<UserData> userCache = null;

    /**
     * Entries without a uid are skipped; the array is created only when there is a user to add.
     */
    private void cacheUserData(List<UserData> users) {
        if (users == null) {
            return;
        }
        for (UserData user : users) {
            if (user != null && user.getUID() != null) {
                long uid = user.getUID();
                if (userCache == null) {
                    userCache = new LongSparseArray<>();
                }
                userCache.put(uid, user);
            }
        }
    }

    /**
     * Looks in the comment user cache first, then falls back to the signed-in user when the uid
     * matches; null otherwise.
     */
    public UserData getUserInCache(long uid) {
        if (userCache != null) {
            UserData user = userCache.get(uid);
            if (user != null) {
                return user;
            }
        }
        if (uid == UserDataMgr.getInstance().getUID()) {
            return UserDataMgr.getInstance().getUser();
        }
        return null;
    }

    /**
     * The comment object is sent as the body with no query params; users returned with it are
     * cached.
     */
    public int requestAddComment(LibraryComment comment) {
        int requestType = 0;
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reType, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryCommentRes res = (LibraryCommentRes) data;
                    if (res != null) {
                        cacheUserData(res.getUserDataList());
                    }
                }
            }
        };
        requestType = mRPCClient.runPostHttps("/library/comment/add", null, comment,
                LibraryCommentRes.class, responseListener);
        return requestType;
    }

    /**
     * withRecentList is the inverse of fromDetail; fromDetail and commentId go into the Bundle so
     * the receiver knows which screen and comment the reply belongs to.
     */
    public int requestAddReply(LibraryReply reply, final long commentId, final boolean fromDetail) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("withRecentList", !fromDetail);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryReplyListRes res = (LibraryReplyListRes) data;
                    if (res != null) {
                        if (res.getUserDataList() != null) {
                            cacheUserData(res.getUserDataList());
                        }
                    }
                }
                extra.putBoolean("from_treasury_comment_detail", fromDetail);
                extra.putLong("community_comment_id", commentId);
            }
        };
        requestType = mRPCClient.runPostHttps("/library/reply/add", params, reply,
                LibraryReplyListRes.class, responseListener);
        return requestType;
    }

    /**
     * Caches users from both the hot and the full comment lists of an item.
     */
    public int requestContentList(long itemId, long itemType) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("itemType", itemType);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryCommentContentFeedsListRes res = (LibraryCommentContentFeedsListRes) data;
                    if (res != null) {
                        if (res.getHotCommentFeedsList() != null) {
                            if (res.getHotCommentFeedsList().getUserList() != null) {
                                cacheUserData(res.getHotCommentFeedsList().getUserList());
                            }
                        }
                        if (res.getAllCommentFeedsList() != null) {
                            if (res.getAllCommentFeedsList().getUserList() != null) {
                                cacheUserData(res.getAllCommentFeedsList().getUserList());
                            }
                        }
                    }
                }
            }
        };
        requestType = mRPCClient.runGetHttps("/library/comment/content/get/v2", params,
                LibraryCommentContentFeedsListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Passes -1, which the full overload turns into COMMENT_COUNT.
     */
    public int requestCommentList(long itemId, long itemType, Long startId, Integer startIndex) {
        return requestCommentList(itemId, itemType, startId, startIndex, -1);
    }

    /**
     * startId and startIndex are sent only when non-null; a count of zero or less falls back to
     * COMMENT_COUNT.
     */
    public int requestCommentList(long itemId, long itemType, Long startId, Integer startIndex, int count) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("itemType", itemType);
        if (startId != null) {
            params.put("startId", startId);
        }
        if (startIndex != null) {
            params.put("startIndex", startIndex);
        }
        if (count <= 0) {
            params.put("count", COMMENT_COUNT);
        } else {
            params.put("count", count);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryCommentFeedsListRes res = (LibraryCommentFeedsListRes) data;
                    if (res != null) {
                        if (res.getCommentFeedsList() != null) {
                            if (res.getCommentFeedsList().getUserList() != null) {
                                cacheUserData(res.getCommentFeedsList().getUserList());
                            }
                        }
                    }
                }
            }
        };
        requestType = mRPCClient.runGetHttps("/library/comment/list/get/v2", params,
                LibraryCommentFeedsListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * The comment id goes into the Bundle on every outcome so the receiver can remove the matching
     * row.
     */
    public int requestDeleteComment(final long commentId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                extra.putLong("community_comment_id", commentId);
            }
        };
        requestType = mRPCClient.runPostHttps("/library/comment/delete", params, null,
                LibraryCommentRes.class, responseListener);
        return requestType;
    }

    @Deprecated
    public int requestReportComment(final long commentId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runPostHttps("/library/comment/complain", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Files a complaint against a user; the reporter is the signed-in uid and the complaint object
     * is the body.
     */
    public int requestComplainUser(long uid, int source) {
        int requestType = 0;
        Complain complain = new Complain();
        complain.setUid(uid);
        complain.setReporter(UserDataMgr.getInstance().getUID());
        complain.setSource(source);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runPostHttps("/audit/complain/add", null, complain,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Likes or unlikes a comment; the comment id and new like state go into the Bundle.
     */
    public int requestCommentLike(int type, int itemId, final long commentId, final boolean like) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemType", type);
        params.put("itemId", itemId);
        params.put("commentId", commentId);
        params.put("like", like);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle extra) {
                extra.putLong("community_comment_id", commentId);
                extra.putBoolean("community_comment_like", like);
            }
        };
        requestType = mRPCClient.runPostHttps("/library/comment/like", params, null,
                LibraryCommentRes.class, responseListener);
        return requestType;
    }

    /**
     * Deletes a reply; both ids go into the Bundle so the receiver can find the reply under its
     * comment.
     */
    public int requestDeleteReply(final long commentId, final long replyId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("replyId", replyId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle extra) {
                extra.putLong("community_comment_id", commentId);
                extra.putLong("community_reply_id", replyId);
            }
        };
        requestType = mRPCClient.runPostHttps("/library/reply/delete", params, null,
                LibraryReplyListRes.class, responseListener);
        return requestType;
    }

    public int requestCommentDetail(final long commentId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryCommentRes res = (LibraryCommentRes) data;
                    if (res != null) {
                        cacheUserData(res.getUserDataList());
                    }
                }
                extra.putLong("community_comment_id", commentId);
            }
        };
        requestType = mRPCClient.runGetHttps("/library/comment/get/by/id", params,
                LibraryCommentRes.class, responseListener, null);
        return requestType;
    }

    /**
     * replyStartId is clamped at 0, so -5 is sent as 0; the page size is always REPLY_COUNT.
     */
    public int requestReplyList(final long commentId, long replyStartId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("replyStartId", Math.max(0, replyStartId));
        params.put("count", REPLY_COUNT);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryReplyListRes res = (LibraryReplyListRes) data;
                    if (res != null) {
                        cacheUserData(res.getUserDataList());
                    }
                }
                extra.putLong("community_comment_id", commentId);
            }
        };
        requestType = mRPCClient.runGetHttps("/library/reply/list/get", params,
                LibraryReplyListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Requests a hot comment page; startId is sent only when positive and users in the response
     * are cached.
     */
    public int requestHotCommentList(int type, int itemId, long startId, final boolean hot) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemType", type);
        params.put("itemId", itemId);
        params.put("count", MAX_REQUEST_COUNT);
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryCommentListRes res = (LibraryCommentListRes) data;
                    if (res != null) {
                        cacheUserData(res.getUserDataList());
                    }
                }
            }
        };
        requestType = mRPCClient.runGetHttps("/library/hot/comment/list/get", params,
                LibraryCommentListRes.class, responseListener, null);
        return requestType;
    }

    /**
     * Requests the lyrics for an audio; nothing is stored here.
     */
    public int checkLrcUrl(int id, String secret) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("secret", secret);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runGetHttps("/lib/audio/lrc/get/by/id", params,
                LibAudioLrcRes.class, responseListener, null);
        return requestType;
    }

    /**
     * The black flag is passed through as sent; the comment id goes into the Bundle on every
     * outcome.
     */
    public int requestOptCommentDelete(final long commentId, boolean black) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", commentId);
        params.put("black", black);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int type, int errCode, Object data, Bundle extra) {
                extra.putLong("community_comment_id", commentId);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/opt/library/comment/delete", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    public int requestOptCommentComplainIngore(long commentId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", commentId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runPostHttps("/lib/opt/library/comment/complain/ignore", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Requests a comment list filtered by statusType; startId is sent only when positive, and
     * users in the response are cached.
     */
    public int requestOperCommentList(int type, int itemId, int statusType, long startId, final boolean hot) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MAX_REQUEST_COUNT);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("statusType", statusType);
        params.put("itemType", type);
        params.put("itemId", itemId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                if (errCode == 0) {
                    LibraryCommentListRes res = (LibraryCommentListRes) data;
                    if (res != null) {
                        cacheUserData(res.getUserDataList());
                    }
                }
            }
        };
        requestType = mRPCClient.runGetHttps("/lib/opt/library/comment/list/get", params,
                LibraryCommentListRes.class, responseListener, null);
        return requestType;
    }

    public int requestBlackUser(long uid) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestType = mRPCClient.runPostHttps("/lib/opt/black/user/add", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }

    /**
     * Same Bundle keys as requestDeleteReply, so one receiver can handle both.
     */
    public int requestOptReplyDelete(final long commentId, final long replyId, boolean black) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", replyId);
        params.put("black", black);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle extra) {
                extra.putLong("community_comment_id", commentId);
                extra.putLong("community_reply_id", replyId);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/opt/library/reply/delete", params, null,
                LibraryReplyListRes.class, responseListener);
        return requestType;
    }

    /**
     * The hot flag is put under the "community_comment_like" key, the same key requestCommentLike
     * uses for its like state.
     */
    public int requestOptCommentLike(int type, int itemId, final long commentId, final boolean hot) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemType", type);
        params.put("itemId", itemId);
        params.put("id", commentId);
        params.put("hot", hot);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle extra) {
                extra.putLong("community_comment_id", commentId);
                extra.putBoolean("community_comment_like", hot);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/opt/library/comment/set/hot", params, null,
                LibraryCommentRes.class, responseListener);
        return requestType;
    }

    /**
     * Creates an empty temp file named with prefix "forum" and the file's type as suffix (Java
     * uses ".tmp" when the suffix is null) and passes it to IDeaMgr for the upload. If the file
     * cannot be created, the listener gets code 100 and 0 is returned.
     */
    public int uploadImg(String filePath, FileUploadListener listener) {
        String postfix = null;
        String fileType = FileUtils.getFileType(filePath);
        if (fileType != null) {
            postfix = fileType;
        }
        File f = null;
        try {
            f = File.createTempFile("forum", postfix);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (f == null) {
            if (listener != null) {
                listener.onFileUpload(100,
                        0, filePath, null);
            }
            return 0;
        }
        return IDeaMgr.getInstance().ideaUploadFile(filePath, listener, f);
    }

    /**
     * Loaded from the DAO only while the field is null; once set, the same list is returned.
     */
    public List<ParentingDailyNewsItem> getParentingDailyNewsItemList() {
        if (parentingDailyNewsItems == null) {
            parentingDailyNewsItems = ParentingDailyNewsDao.Instance().queryList(PARENTING_ARTICLE_PUID);
        }
        return parentingDailyNewsItems;
    }

    /**
     * Loads parenting news; listId, startId, startIndex and "bid" (requestId) are sent only when
     * positive. On a refreshing success the memory list is replaced, but the DAO copy is replaced
     * only when requestId is zero or less.
     */
    public int requestParentingArticle(final boolean refresh, long listId, long startId, int startIndex, long requestId) {
        int reqId;
        HashMap<String, Object> params = new HashMap<>();
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (requestId > 0) {
            params.put("bid", requestId);
        }
        params.put("count", PARENTING_ARTICLE_COUNT);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestType, int errCode, Object data) {
                if (errCode == 0 && refresh) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) data;
                    if (res != null) {
                        if (res.getList() != null && requestId <= 0) {
                            ParentingDailyNewsDao.Instance().deleteAll(PARENTING_ARTICLE_PUID);
                            ParentingDailyNewsDao.Instance().insert(PARENTING_ARTICLE_PUID, res.getList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestType, int errCode, Object data, Bundle extra) {
                if (errCode == 0 && refresh) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) data;
                    if (res != null) {
                        if (res.getList() != null) {
                            parentingDailyNewsItems = res.getList();
                        }
                    }
                }
                extra.putBoolean("refresh", refresh);
            }
        };

        reqId = mRPCClient.runGetHttps("/parenting/news/list/get", params,
                ParentingDailyNewsListRes.class, responseListener, null);
        return reqId;
    }

    /**
     * Sorts in place, larger likeTime first: like times 5 and 9 put 9 first. Equal times keep their
     * order, and an audio with no like time counts as the oldest.
     */
    private void sortFavAudios(List<LibAudio> favAudios) {
        if (favAudios != null && !favAudios.isEmpty()) {
            // newest liked first
            Collections.sort(favAudios, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareByLikeTime((LibAudio) o, (LibAudio) o2);
                }

                public int compareByLikeTime(LibAudio one, LibAudio two) {
                    long oneTime = one != null && one.getLikeTime() != null ? one.getLikeTime() : 0;
                    long twoTime = two != null && two.getLikeTime() != null ? two.getLikeTime() : 0;
                    return Long.compare(twoTime, oneTime);
                }
            });
        }
    }

    /**
     * Requests search hot keys for a type; appVer goes out as "bid" when positive. Only type 0
     * results are kept, through setSearchHotKeys; the type goes into the Bundle on every outcome.
     */
    public int requestSearchHotKey(final int type, long appVer) {
        int requestId = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (appVer > 0) {
            params.put("bid", appVer);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestType, int errCode, Object data) {
                if (errCode == 0) {
                    LibSearchKeyListRes res = (LibSearchKeyListRes) data;
                    if (res != null) {
                        if (type == 0) {
                            setSearchHotKeys(res.getList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle extra) {
                extra.putInt("type", type);
            }
        };
        requestId = mRPCClient.runGetHttps("/lib/search/hot/keys/v2", params,
                LibSearchKeyListRes.class, responseListener, null);
        return requestId;
    }

    /**
     * Key and bid travel in the SearchKey body; the params map stays empty.
     */
    public int requestSearchGroupResult(CharSequence keys, long appVer) {
        int requestId = 0;
        HashMap<String, Object> params = new HashMap<>();
        SearchKey searchKey = new SearchKey();
        if (!TextUtils.isEmpty(keys)) {
            searchKey.setKey(keys.toString());
        }
        if (appVer > 0) {
            searchKey.setBid(appVer);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestType, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };

        requestId = mRPCClient.runPostHttps("/lib/items/group/search/v3", params, searchKey,
                SearchGroupListRes.class, responseListener);

        return requestId;
    }

    /**
     * "start" is always sent, as 0 for any value of zero or less; key and bid go in the body.
     */
    public int requestSearchItemResult(CharSequence keys, final int type,
                                       int start, long appVer, final boolean refresh) {
        int requestId = 0;
        HashMap<String, Object> params = new HashMap<>();
        SearchKey searchKey = new SearchKey();
        if (!TextUtils.isEmpty(keys)) {
            searchKey.setKey(keys.toString());
        }
        if (appVer > 0) {
            searchKey.setBid(appVer);
        }
        if (type >= 0) {
            params.put("type", type);
        }
        params.put("count", REQUEST_MSG_COUNT);
        if (start > 0) {
            params.put("start", start);
        } else {
            params.put("start", 0);
        }

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle extra) {
                extra.putBoolean("refresh", refresh);
            }
        };

        requestId = mRPCClient.runPostHttps("/lib/items/search/v3", params, searchKey,
                PTLibSearchItemListRes.class, responseListener);

        return requestId;
    }

    /**
     * Memory first; an empty or missing list is read again from the stored JSON. Returns null when
     * nothing is stored; after a parse failure the previous, possibly empty, list is returned.
     */
    public List<LibSearchKey> getSearchHotKeys() {
        if (searchHotKeys == null || searchHotKeys.isEmpty()) {
            String keyStr = treasuryConfig.getString("search_hot_keys", "");
            if (keyStr.length() <= 0) {
                return null;
            }
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<LibSearchKey>>() {
            }.getType();
            try {
                searchHotKeys = gson.fromJson(keyStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return searchHotKeys;
    }

    /**
     * Keeps the list in memory and persists it as JSON. A null list removes the stored key, while
     * an empty list is saved as "[]" because that string is not empty.
     */
    public void setSearchHotKeys(List<LibSearchKey> hotKeys) {
        this.searchHotKeys = hotKeys;
        String hotKeyStr = "";
        if (hotKeys != null) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                hotKeyStr = gson.toJson(hotKeys, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = treasuryConfig.edit();
        if (!TextUtils.isEmpty(hotKeyStr)) {
            editor.putString("search_hot_keys", hotKeyStr);
        } else {
            editor.remove("search_hot_keys");
        }
        editor.apply();
    }

    /**
     * Returns 0 and sends nothing when audioId is zero or less.
     */
    public int requestAudioUrlById(long audioId, String secret) {
        int requestId = 0;
        HashMap<String, Object> params = new HashMap<>();
        if (audioId <= 0) return 0;
        params.put("id", audioId);
        params.put("secret", secret);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestType, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        requestId = mRPCClient.runGetHttps("/lib/audio/url/get/by/id", params,
                LibAudioUrlRes.class, responseListener, null);
        return requestId;
    }

    /**
     * The comment id goes into the Bundle on every outcome.
     */
    public int requestCommentSensitive(final long commentId) {
        int requestType = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", commentId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reType, int errCode, Object data) {

            }

            @Override
            public void afterResponse(int reType, int errCode, Object data, Bundle extra) {
                extra.putLong("community_comment_id", commentId);
            }
        };
        requestType = mRPCClient.runPostHttps("/lib/opt/comment/sensitive", params, null,
                CommonRes.class, responseListener);
        return requestType;
    }


    /**
     * True exactly for status 3, 4 or 5.
     */
    public static boolean isMsgDelete(int status) {
        return status == 4
                || status == 5 ||
                status == 3;
    }

    /**
     * Maps a library type to the ad type used when storing category banners: 0 gives 1201, 2 gives
     * 1202, 5 gives 1203, and any other type, such as 8, gives 0.
     */
    public int getAdType(final int type) {
        int adType = 0;
        if (type == 0) {
            adType = 1201;
        } else if (type == 5) {
            adType = 1203;
        } else if (type == 2) {
            adType = 1202;
        }
        return adType;
    }
}
