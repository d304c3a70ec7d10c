/*
 * Keeps the in-memory state for a short news feed and the user's favorites, backed by LitNewsDao
 * for the feed and by HTTPS calls through mRPCClient. One lazily created instance holds two lists,
 * litNewsList and favoriteList, which the request callbacks replace or extend when a response
 * succeeds (event 0). Fetching the feed with refresh set also rewrites the DAO contents and stamps
 * lastUpdateTime, which checkLastUpdateTime compares against a five-minute window. Liking or
 * unliking an item updates favoriteList, then reloads the item from the DAO, sets its liked flag
 * and pushes it into both lists and the DAO through updateLitNew.
 */
package com.dw.btime.treasury;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.news.LibArticleRes;
import com.dw.btime.dto.news.LibItemRes;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.treasury.dao.LitNewsDao;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LitNewsMgr extends BaseMgr {
    private static LitNewsMgr instance;
    /**
     * Time in milliseconds of the last refresh that rewrote the DAO; 0 means never or reset, which
     * makes checkLastUpdateTime report that a refresh is due.
     */
    private long lastUpdateTime = 0L;
    private List<NewsData> favoriteList = null;
    private List<NewsData> litNewsList = null;
    /**
     * Row limit passed to the DAO when the feed is loaded from storage; it is sent as the string
     * "20".
     */
    public static final int MAX_NEWS_COUNT = 20;

    private LitNewsMgr() {
        super("RPC-LitNewsMgr");
        init(LifeApplication.instance);
    }

    //singleton mode
    public static LitNewsMgr getInstance() {
        // Created on the first call and reused afterwards; the constructor also runs init with the
        // application instance.
        if (instance == null) {
            instance = new LitNewsMgr();
        }
        return instance;
    }

    /**
     * Maps an image URL to a .jpg path in the thumbnail cache dir, named by the URL's MD5 digest
     * so that equal URLs share one file; an empty or null URL returns an empty string.
     */
    public static String getLocalCacheFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String cacheFileName = url;
        // If MD5 is unavailable, the raw URL itself becomes the file name, so the path can then
        // contain the URL's own separators.
        try {
            cacheFileName = new MD5Digest().md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
            // keep the raw url as file name
        }
        return FileConfig.getThumbnailCacheDir() + File.separator + cacheFileName + ".jpg";
    }

    /**
     * True only when at least five minutes (5 * 60 * 1000 = 300000 ms) have passed since
     * lastUpdateTime; with lastUpdateTime 1000 and now 301000 the gap is exactly 300000, so it
     * returns true, while a clock at or before lastUpdateTime returns false.
     */
    public boolean checkLastUpdateTime() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > lastUpdateTime) {
            if ((currentTime - lastUpdateTime) >= (5 * 60 * 1000)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Linear scan that returns the first non-null entry whose id matches, or null when the list is
     * null or has no match.
     */
    private NewsData findNewsById(List<NewsData> list, int id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                NewsData news = list.get(i);
                if (news != null && V.ti(news.getId()) == id) {
                    return news;
                }
            }
        }

        return null;
    }

    /**
     * Adds only items already present in the feed, never duplicates an existing favorite, and puts
     * new ones at the front; the favorites list is created on demand.
     */
    private void addFavoriteLocal(int newsId) {
        NewsData news = findNewsById(favoriteList, newsId);
        if (news != null) {
            return;
        }
        news = findNewsById(litNewsList, newsId);
        if (news != null) {
            if (favoriteList == null) {
                favoriteList = new ArrayList<>();
            }
            favoriteList.add(0, news);
        }
    }

    /**
     * Removes only the first entry with a matching id and stops there, so the index shift caused
     * by remove never affects the loop.
     */
    private void removeFavoriteLocal(int newsId) {
        if (favoriteList != null) {
            for (int i = 0; i < favoriteList.size(); i++) {
                NewsData news = favoriteList.get(i);
                if (news != null && V.ti(news.getId()) == newsId) {
                    favoriteList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Feed entries take precedence over favorites when both hold the same id.
     */
    public NewsData getLitNew(int itemId) {
        NewsData litNews = findNewsById(litNewsList, itemId);
        if (litNews == null) {
            litNews = findNewsById(favoriteList, itemId);
        }

        return litNews;
    }

    /**
     * Replaces the first entry with the same id in each list by the given object, so both lists
     * then share this instance, and writes it to the DAO; an item absent from both lists is still
     * written.
     */
    public void updateLitNew(NewsData news) {
        if (news != null) {
            int itemId = V.ti(news.getId());
            if (litNewsList != null) {
                for (int i = 0; i < litNewsList.size(); i++) {
                    NewsData newsData = litNewsList.get(i);
                    if (newsData != null && V.ti(newsData.getId()) == itemId) {
                        litNewsList.set(i, news);
                        break;
                    }
                }
            }

            if (favoriteList != null) {
                for (int i = 0; i < favoriteList.size(); i++) {
                    NewsData newsData = favoriteList.get(i);
                    if (newsData != null && V.ti(newsData.getId()) == itemId) {
                        favoriteList.set(i, news);
                        break;
                    }
                }
            }
            LitNewsDao.Instance().updateNew(news);
        }
    }

    /**
     * Falls back to the DAO whenever the in-memory feed is missing or empty, passing
     * MAX_NEWS_COUNT and caching what it returns.
     */
    public List<NewsData> getLitNewsList() {
        if (litNewsList == null || litNewsList.isEmpty()) {
            litNewsList = LitNewsDao.Instance().queryNewsList(Integer.toString(MAX_NEWS_COUNT));
        }

        return litNewsList;
    }

    /**
     * Clears only the in-memory lists and resets the refresh time so the next checkLastUpdateTime
     * returns true; stored rows stay until deleteDB runs.
     */
    public void deleteAll() {
        if (favoriteList != null) {
            favoriteList.clear();
        }

        if (litNewsList != null) {
            litNewsList.clear();
        }

        resetLitNewsRefreshTime();
    }

    public void deleteDB() {
        LitNewsDao.Instance().deleteAll();
    }

    public void resetLitNewsRefreshTime() {
        lastUpdateTime = 0;
    }

    /**
     * Fetches a page of the feed; start and count are sent only when positive, so passing 0 omits
     * them. With refresh set, a success replaces both the stored rows and the in-memory list;
     * without it, the page is appended to the list and storage is left untouched.
     */
    public int refreshLitNewsList(int count, long starTime, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        if (starTime > 0) {
            params.put("start", starTime);
        }
        if (count > 0) {
            params.put("count", count);
        }
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int dataType, int event, Object res) {
                if (event == 0 && refresh) {
                    LibNewsDataListRes newsDatas = (LibNewsDataListRes) res;
                    List<NewsData> list = newsDatas.getList();
                    // Deleting before inserting makes storage hold exactly the list just fetched;
                    // lastUpdateTime moves only on this path.
                    LitNewsDao.Instance().deleteAll();
                    LitNewsDao.Instance().insert(list);
                    lastUpdateTime = System.currentTimeMillis();
                }
            }

            @Override
            public void afterResponse(int dataType, int event, Object res, Bundle requestInfo) {
                // count is put into requestInfo on success and failure alike.
                requestInfo.putInt("count", count);
                if (event == 0) {
                    LibNewsDataListRes newsDatas = (LibNewsDataListRes) res;
                    List<NewsData> list = newsDatas.getList();
                    if (refresh) {
                        // A refresh takes the server list as it is, even null, whereas paging
                        // appends only a non-null list.
                        litNewsList = list;
                    } else if (list != null) {
                        if (litNewsList == null) {
                            litNewsList = new ArrayList<>();
                        }
                        litNewsList.addAll(list);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/news/get",
                params, LibNewsDataListRes.class, callback, null);

    }

    /**
     * Returns the live field itself; it stays null until a favorites request succeeds or an item
     * is added locally.
     */
    public List<NewsData> getFavoriteList() {
        return favoriteList;
    }

    /**
     * Unlike the feed request, count is always sent and startType is fixed to "id"; results update
     * only favoriteList, and nothing is written to the DAO. refresh and count go into requestInfo
     * whatever the outcome.
     */
    public int requestFavoriteNews(int count, long starTime, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        if (starTime > 0) {
            params.put("start", starTime);
        }
        params.put("count", count);
        params.put("startType", "id");
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int dataType, int event, Object res) {
            }

            @Override
            public void afterResponse(int dataType, int event, Object res, Bundle requestInfo) {
                if (event == 0) {
                    LibNewsDataListRes newsDatas = (LibNewsDataListRes) res;
                    List<NewsData> list = newsDatas.getList();
                    if (refresh) {
                        favoriteList = list;
                    } else if (list != null) {
                        if (favoriteList == null) {
                            favoriteList = new ArrayList<>();
                        }
                        favoriteList.addAll(list);
                    }
                }
                requestInfo.putBoolean("refresh", refresh);
                requestInfo.putInt("count", count);
            }
        };
        return mRPCClient.runGetHttps("/news/favorite/get",
                params, LibNewsDataListRes.class, callback, null);
    }

    /**
     * Sends a like for itemId with type 0. On success the item joins favorites (only if it is in
     * the feed), and its stored copy gets liked = true and is spread to both lists and the DAO
     * through updateLitNew. If the DAO has no row, only the favorites step happens.
     */
    public int requestAddFavorite(final int itemId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", itemId);
        params.put("type", 0);
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int dataType, int event, Object res) {
            }

            @Override
            public void afterResponse(int dataType, int event, Object res, Bundle requestInfo) {
                if (event == 0) {
                    addFavoriteLocal(itemId);
                    NewsData news = LitNewsDao.Instance().queryNew(itemId);
                    if (news != null) {
                        news.setLiked(true);
                        updateLitNew(news);
                    }
                }
                requestInfo.putInt("item_id", itemId);
                requestInfo.putInt("type", 0);
            }
        };
        return mRPCClient.runPostHttps("/lib/item/like", params,
                null, LibItemRes.class, callback);
    }

    /**
     * Mirrors requestAddFavorite: on success the favorite is dropped from the list and the stored
     * copy is marked not liked. item_id and type go into requestInfo either way.
     */
    public int requestRemoveFavorite(final int itemId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", itemId);
        params.put("type", 0);
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int dataType, int event, Object res) {
            }

            @Override
            public void afterResponse(int dataType, int event, Object res, Bundle requestInfo) {
                if (event == 0) {
                    removeFavoriteLocal(itemId);
                    NewsData news = LitNewsDao.Instance().queryNew(itemId);
                    if (news != null) {
                        news.setLiked(false);
                        updateLitNew(news);
                    }
                }
                requestInfo.putInt("item_id", itemId);
                requestInfo.putInt("type", 0);
            }
        };
        return mRPCClient.runPostHttps("/lib/item/unlike", params,
                null, CommonRes.class, callback);
    }

    /**
     * Fetches one article by id with its secret, adding src and dnInfo only when they are
     * non-empty; the callback is empty, so nothing is cached or stored here.
     */
    public int requestNewById(int newId, String secret, String aSrc, String aDnInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", newId);
        params.put("secret", secret);
        if (!TextUtils.isEmpty(aSrc)) {
            params.put("src", aSrc);
        }
        if (!TextUtils.isEmpty(aDnInfo)) {
            params.put("dnInfo", aDnInfo);
        }
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int dataType, int event, Object data) {
            }

            @Override
            public void afterResponse(int dataType, int event, Object data, Bundle requestInfo) {
            }
        };
        return mRPCClient.runGetHttps("/lib/article/get/by/id", params,
                LibArticleRes.class, callback, null);
    }
}
