/*
 * Manages video-editing resources. It fetches music, filter and sticker lists from the server,
 * stores them per tid through the three DAOs, and serves them from per-tid in-memory caches. On
 * each successful request, onResponse replaces the tid's database rows and afterResponse puts the
 * same list into the cache. The get methods read the cache first and fall back to the database.
 * Sticker refreshes also save paging cursors in VESpMgr. The singleton owns the CloudCommand and
 * the database helper that the DAOs reach through getInstance(), and it can hand password encoding
 * to an IPWDMaker.
 */
package com.dranoria.videoedit.mgr;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import androidx.collection.LongSparseArray;

import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.engine.CloudCommand;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dranoria.videoedit.VideoEditModule;
import com.dranoria.videoedit.dao.MusicItemDao;
import com.dranoria.videoedit.dao.VideoFilterDao;
import com.dranoria.videoedit.dao.VideoStickerDao;
import com.dranoria.videoedit.dto.authoring.IAuthoring;
import com.dranoria.videoedit.dto.authoring.api.AuthoringFilterListRes;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusic;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusicListRes;
import com.dranoria.videoedit.dto.authoring.api.AuthoringSticker;
import com.dranoria.videoedit.dto.authoring.api.AuthoringStickerFeedsRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VEMgr {

    private Context context;

    /**
     * Runs every request built below. cancelRequest cancels one request and destroy cancels all.
     */
    private CloudCommand cloudCommand;

    public static final String FILTER_DOWNLOAD_ACTION = "filter_download_action";

    public static final String EXTRA_DOWNLOAD_FILTER_ID = "extra_download_filter_id";

    public static final String EXTRA_DOWNLOAD_FILTER_FILE_PATH = "extra_download_filter_file_path";

    public static final String EXTRA_DOWNLOAD_FILTER_PIC_PATH = "extra_download_filter_pic_path";

    private static VEMgr instance;

    /**
     * Optional. While it is null, encode and decode return their input unchanged.
     */
    private IPWDMaker pwdMaker;

    public interface OnDownloadProgress {
        void onProgress(long bytesWritten, int process);
    }

    /**数据库管理*/
    private VEDatabaseHelper databaseHelper;

    /**
     * destroy interrupts this thread and drops the reference.
     */
    private Thread downloadThread;

    private OnDownloadProgress downloadProgressListener;

    /**
     * The first call without a context makes the constructor use its fallback contexts. The DAOs
     * call this form from getDB.
     */
    public static VEMgr getInstance() {
        if (instance == null) {
            synchronized (VEMgr.class) {
                if (instance == null) {
                    instance = new VEMgr(null);
                }
            }
        }
        return instance;
    }

    /**
     * Whichever getInstance runs first fixes the context. Once an instance exists, the argument
     * here is ignored.
     */
    public static VEMgr getInstance(Context content) {
        if (instance == null) {
            synchronized (VEMgr.class) {
                if (instance == null) {
                    instance = new VEMgr(content);
                }
            }
        }
        return instance;
    }

    private VEMgr(Context context) {


        // The argument is tried first, then the module context, then the image loader's
        // application context. If all are null, the getApplicationContext call below throws.
        if (context == null) {
            context = VideoEditModule.getContext();
        }
        if (context == null) {
            context = SimpleImageLoader.getApplicationContext();
        }
        this.context = context;

        cloudCommand = new CloudCommand("VEMgr");
        cloudCommand.init(context.getApplicationContext());

        // SQLiteOpenHelper opens the database only on the first getWritableDatabase call, which is
        // when VEDatabaseHelper creates or upgrades the tables.
        databaseHelper = new VEDatabaseHelper(context.getApplicationContext());
    }

    public void setIpwdMaker(IPWDMaker PwdMaker) {
        pwdMaker = PwdMaker;
    }

    /**
     * Null or empty input gives null; without a pwdMaker the input comes back as is. For example,
     * encode("abc") returns "abc" until setIpwdMaker is called.
     */
    public String encode(String pwd) {
        if (pwd == null || pwd.length() <= 0) {
            return null;
        }
        if (pwdMaker == null) {
            return pwd;
        }
        return pwdMaker.encode(pwd);
    }

    /**
     * Same rules as encode: null or empty gives null, and with no pwdMaker the text is returned
     * unchanged.
     */
    public String decode(String pwd) {
        if (pwd == null || pwd.length() <= 0) {
            return null;
        }
        if (pwdMaker == null) {
            return pwd;
        }
        return pwdMaker.decode(pwd);
    }


    /**
     * Cancels requests, interrupts the download thread and drops the listener. It does not clear
     * the per-tid caches or close the database helper.
     */
    public void destroy() {
        if (filterList != null) {
            filterList.clear();
        }
        try {
            // A failure while cancelling is swallowed so the remaining cleanup still runs.
            cloudCommand.cancelAll();
        } catch (Exception ignored) {
        }

        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }

        if (countDownLatch != null) {
            countDownLatch = null;
        }

        downloadProgressListener = null;
    }

    /**
     * Each DAO's getDB uses this helper to open a writable database.
     */
    public SQLiteOpenHelper getDatabaseHelper(){
        return databaseHelper;
    }

    public void cancelRequest(int reqId) {
        if (cloudCommand != null) {
            cloudCommand.cancel(reqId);
        }
    }

    /**
     * Only the in-memory caches are dropped; database rows stay. The next get call for a tid reads
     * that tid back from its DAO.
     */
    public void deleteVideoEditData(){
        if (musicListCache != null) {
            musicListCache.clear();
            musicListCache = null;
        }
        if (filterListCache != null) {
            filterListCache.clear();
            filterListCache = null;
        }

        if (stickerListCache != null) {
            stickerListCache.clear();
            stickerListCache = null;
        }
    }

    /**
     * Caches keyed by tid, created on first use and set back to null by deleteVideoEditData. They
     * hold the same list objects handed to callers and written by afterResponse.
     */
    private LongSparseArray<List<AuthoringMusic>> musicListCache;
    private LongSparseArray<List<AuthoringFilter>> filterListCache;
    private LongSparseArray<List<AuthoringSticker>> stickerListCache;

    /**
     * Looks in the cache first and queries the DAO only on a miss. A null result is not cached, so
     * the next call queries again; an empty list is cached.
     */
    public List<AuthoringSticker> getVideoStickerList(long tid) {
        if (stickerListCache == null) {
            stickerListCache = new LongSparseArray<>();
        }
        List<AuthoringSticker> stickers = stickerListCache.get(tid);
        if  (stickers == null){
            stickers = VideoStickerDao.Instance().queryList(tid);
            if (stickers != null){
                stickerListCache.put(tid, stickers);
            }
        }
        return stickers;
    }
    /**
     * Same cache-then-database lookup as for stickers, using MusicItemDao.
     */
    public List<AuthoringMusic> getAuthoringMusicList(long tid) {
        if (musicListCache == null) {
            musicListCache = new LongSparseArray<>();
        }
        List<AuthoringMusic> musics = musicListCache.get(tid);
        if (musics == null) {
            musics = MusicItemDao.Instance().queryList(tid);
            if (musics != null){
                musicListCache.put(tid, musics);
            }
        }
        return musics;
    }


    /**
     * Same cache-then-database lookup, using VideoFilterDao.queryFilterList.
     */
    public List<AuthoringFilter> getVideoFilterList(long tid) {
        if (filterListCache == null) {
            filterListCache = new LongSparseArray<>();
        }

        List<AuthoringFilter> filters = filterListCache.get(tid);
        if (filters == null) {
            filters = VideoFilterDao.Instance().queryFilterList(tid);
            if (filters != null){
                filterListCache.put(tid, filters);
            }
        }
        return filters;
    }

    /**
     * Requests the music list for tid and returns the int that runGetHttps gives back.
     */
    public int requestVideoMusicList(final long tid) {

        HashMap<String, Object> param = new HashMap<String, Object>();
        // A tid of 0 or less is left out of the request. The result is still saved and cached
        // under that tid, for example under key 0.
        if (tid > 0) {
            param.put("tid", tid);
        }
        param.put("version", 1);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errCode, Object results) {
                // Only a successful, non-null list replaces the tid's rows: old rows are deleted,
                // then the new list is inserted. Errors leave the database as it was.
                if (errCode == 0) {
                    AuthoringMusicListRes res = (AuthoringMusicListRes) results;
                    if (res != null && res.getList() != null) {
                        MusicItemDao.Instance().delete(tid);
                        MusicItemDao.Instance().insertList(res.getList(), tid);
                    }
                }
            }
            @Override
            public void afterResponse(int id, int errCode, Object results, Bundle responseData) {
                // Caches the same list object for tid, so the next getAuthoringMusicList call does
                // not touch the database.
                if (errCode == 0) {
                    AuthoringMusicListRes res = (AuthoringMusicListRes) results;
                    if (res != null && res.getList() != null) {
                        if (musicListCache == null) {
                            musicListCache = new LongSparseArray<>();
                        }
                        musicListCache.put(tid, res.getList());
                    }
                }
            }
        };
        return cloudCommand.runGetHttps(IAuthoring.APIPATH_AUTHORING_MUSIC_LIST_GET, param,
                AuthoringMusicListRes.class, listener, null);
    }


    /**
     * Requests the filter list with version 1 and purpose 1, adding tid only when it is positive.
     */
    public int requestVideoFilterList(final long tid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("version", 1);
        param.put("purpose", 1);
        if (tid > 0) {
            param.put("tid", tid);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errCode, Object results) {
                if (errCode == 0) {
                    AuthoringFilterListRes res = (AuthoringFilterListRes) results;
                    if (res != null && res.getFilters() != null) {
                        VideoFilterDao.Instance().delete(tid);
                        // If the list is empty, the delete has already run and insertFilterList
                        // writes nothing. An empty response therefore leaves no rows for tid.
                        VideoFilterDao.Instance().insertFilterList(res.getFilters(), tid);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errCode, Object results, Bundle responseData) {
                if (errCode == 0) {
                    AuthoringFilterListRes res = (AuthoringFilterListRes) results;
                    if (res != null && res.getFilters() != null) {
                        if (filterListCache == null) {
                            filterListCache = new LongSparseArray<>();
                        }
                        // The empty list is cached as well, so getVideoFilterList returns it
                        // without querying the database.
                        filterListCache.put(tid, res.getFilters());
                    }
                }
            }
        };
        return cloudCommand.runGetHttps(IAuthoring.APIPATH_AUTHORING_FILTER_LIST_GET, param,
                AuthoringFilterListRes.class, listener, null);
    }

    private List<AuthoringFilter> filterList = new ArrayList<>();
    private long lastTid = Long.MIN_VALUE;
    private boolean loading = false;

    private String pendingPath = null;
    private int pendingCount = 0;
    private CountDownLatch countDownLatch;


    /**
     * Requests one sticker page. The three paging values are passed through as given, even when
     * null. Only a refresh request updates the database, the cache and the saved paging state.
     */
    public int requestVideoStickerList(final long tid, final Integer startIndex,
                                       final Long startId, final Long listId, final boolean refresh) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        if (tid > 0) {
            param.put("tid", tid);
        }
        param.put("version", 1);
        param.put("startIndex", startIndex);
        param.put("startId", startId);
        param.put("listId", listId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errCode, Object results) {
                // Responses to non-refresh requests are not stored here, so the database holds
                // only the latest refresh.
                if (errCode == 0 && refresh) {
                    AuthoringStickerFeedsRes res = (AuthoringStickerFeedsRes) results;
                    if (res != null && res.getStickers() != null) {
                        VideoStickerDao.Instance().delete(tid);
                        VideoStickerDao.Instance().insertStickers(res.getStickers(), tid);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errCode, Object results, Bundle responseData) {
                if (errCode == 0 && refresh) {
                    AuthoringStickerFeedsRes res = (AuthoringStickerFeedsRes) results;
                    if (res != null) {
                        if (res.getStickers() != null) {
                            if (stickerListCache == null) {
                                stickerListCache = new LongSparseArray<>();
                            }
                            stickerListCache.put(tid, res.getStickers());
                        }
                        // Paging values missing from the response are saved as 0 or false. The
                        // VESpMgr getters return them later per tid.
                        VESpMgr.getInstance().setVideoStickerStartIndex(tid,
                                (res.getStartIndex() == null) ? 0 : res.getStartIndex());
                        VESpMgr.getInstance().setVideoStickerStartId(tid,
                                (res.getStartId() == null) ? 0 : res.getStartId());
                        VESpMgr.getInstance().setVideoStickerListId(tid,
                                (res.getListId() == null) ? 0 : res.getListId());
                        VESpMgr.getInstance().setVideoStickerLoadMore(tid,
                                (res.getLoadMore() == null) ? false : res.getLoadMore());
                    }
                }
                // Set on every response, whether or not it failed, so code reading responseData
                // can tell whether this was a refresh.
                responseData.putBoolean("key_refresh", refresh);
            }

        };
        return cloudCommand.runGetHttps(IAuthoring.APIPATH_AUTHORING_STICKER_LIST_GET,
                param, AuthoringStickerFeedsRes.class, listener, null);
    }

}
