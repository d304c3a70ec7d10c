/*
 * Manages the data behind the filter and sticker features. It fetches filter lists, recommended
 * stickers and sticker-store lists over HTTPS through CloudCommand, writes each response to SQLite
 * through the DAO singletons, and keeps in-memory copies for the getters to serve. Each getter
 * reads its cache first and queries a DAO when that cache is null or empty. Each request listener
 * rewrites database rows in onResponse, then replaces or extends the matching caches in
 * afterResponse from fields it stored earlier. Filter and sticker files download to paths built
 * from an MD5 hash of their URL, one job per channel at a time, and report completion by local
 * broadcast or a caller listener.
 */
package com.dw.btime.module.baopai.mgr;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringFilterListRes;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategoryListRes;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategoryListRes;
import com.dw.btime.dto.authoring.api.AuthoringStickerListRes;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeriesListRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.base.LoadMoreInfo;
import com.dw.btime.module.baopai.dao.FilterDao;
import com.dw.btime.module.baopai.dao.StickerCategoryDao;
import com.dw.btime.module.baopai.dao.StickerItemDao;
import com.dw.btime.module.baopai.dao.StickerRecommendCategoryDao;
import com.dw.btime.module.baopai.dao.StickerRecommendItemDao;
import com.dw.btime.module.baopai.dao.StickerSeriesDao;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * All caches, download flags and threads are fields of one shared instance, so every caller of
 * getInstance reads and changes the same state; the request listeners assume onResponse runs
 * before afterResponse, since afterResponse reads the fields onResponse filled.
 */
public class BPMgr {
    /**
     * Extra keys and action of the local broadcast sent when a filter download finishes;
     * EXTRA_DOWNLOAD_SUCCESS is shared with the sticker broadcast.
     */
    public static final String EXTRA_DOWNLOAD_FILTER_ID = "extra_download_filter_id";
    public static final String EXTRA_DOWNLOAD_SUCCESS = "extra_download_success";
    public static final String EXTRA_DOWNLOAD_FILTER_FILE_PATH = "extra_download_filter_file_path";
    public static final String EXTRA_DOWNLOAD_FILTER_PIC_PATH = "extra_download_filter_pic_path";
    public static final String FILTER_DOWNLOAD_ACTION = "filter_download_action";

    /**
     * Extra keys and action of the local broadcast sent by downloadSticker when its picture
     * download ends.
     */
    public static final String EXTRA_DOWNLOAD_STICKER_ID = "extra_download_sticker_id";
    public static final String EXTRA_DOWNLOAD_STICKER_FILE_PATH = "extra_download_sticker_file_path";
    public static final String STICKER_DOWNLOAD_ACTION = "sticker_download_action";
    /**
     * Sent as the "count" parameter of every requestStickersWithScid call, so each page asks for
     * up to 10 series.
     */
    public static final int MAX_SERIES_REQUEST_COUNT = 10;

    private Context context;
    private CloudCommand cloudCommand;
    private BPDatabaseHelper databaseHelper;
    /**
     * Optional codec for encode and decode; while it is null both methods return their input
     * unchanged.
     */
    private IPWDMaker pwdMaker;
    /**
     * Filter cache filled lazily from FilterDao by getFilterList and refilled in place by
     * requestFilters.
     */
    private List<AuthoringFilter> filters = new ArrayList<AuthoringFilter>();
    /**
     * Id of the filter being downloaded, or Long.MIN_VALUE when none is; isFilterDownloading
     * compares against it.
     */
    private long filterDownloadId = Long.MIN_VALUE;
    /**
     * Outcome of the preview-picture part of a filter download; starts true when no picture has to
     * be fetched.
     */
    private boolean filterDownloadSuccess = false;
    private String filterPicPath = null;
    private Thread filterDownloadThread;
    /**
     * Counts the parts of a filter download still pending: 2 when the picture must be fetched too,
     * otherwise 1.
     */
    private CountDownLatch downloadLatch;
    /**
     * Last whole percent reported for the filter download; reset to 0 when it ends so the next job
     * starts clean.
     */
    private int filterDownloadProgress = 0;
    private OnDownloadProgress filterProgressListener;
    /**
     * Stickers keyed by sid, filled by getSticker and by every request that returns stickers, so
     * getSticker rarely needs the database.
     */
    private LongSparseArray<AuthoringSticker> stickerCache = new LongSparseArray<AuthoringSticker>();

    /**
     * Sid of the sticker fetched by downloadSticker; set to Long.MIN_VALUE once its thread's
     * download returns.
     */
    private long stickerDownloadId;

    private int stickerDownloadProgress = 0;
    private Thread stickerDownloadThread;
    private OnDownloadProgress stickerProgressListener;
    /**
     * Recommended stickers keyed by recommend category id (recScid).
     */
    private LongSparseArray<List<AuthoringSticker>> recommendStickers;
    private List<AuthoringRecommendStickerCategory> recommendCategories;

    /**
     * Paging cursor per store category id, taken from the last successful response and removed
     * when a series request fails.
     */
    private LongSparseArray<LoadMoreInfo> loadMoreInfos = new LongSparseArray<LoadMoreInfo>();
    private List<AuthoringStickerCategory> stickerCategories = new ArrayList<AuthoringStickerCategory>();
    /**
     * Series of the first store category from requestStickerStoreCategories and of category 10000
     * from requestStickersWithScid.
     */
    private List<AuthoringStickerSeries> categoryAllSeries = new ArrayList<AuthoringStickerSeries>();
    /**
     * Store series keyed by category id; paged requests append to these lists unless refresh is
     * set.
     */
    private LongSparseArray<List<AuthoringStickerSeries>> seriesByCategory
            = new LongSparseArray<List<AuthoringStickerSeries>>();
    /**
     * Stickers keyed by series id (ssid).
     */
    private LongSparseArray<List<AuthoringSticker>> stickersBySeries
            = new LongSparseArray<List<AuthoringSticker>>();
    /**
     * Every sticker seen in a store response, keyed by sid.
     */
    private LongSparseArray<AuthoringSticker> categoryStickers = new LongSparseArray<AuthoringSticker>();

    /**
     * True until requestStickerStoreCategories first succeeds.
     */
    private boolean needRequestStore = true;
    /**
     * Category ids whose series request has succeeded at least once; read by needRequestSeries.
     */
    private LongSparseArray<Boolean> seriesRequested = new LongSparseArray<Boolean>();
    /**
     * State of the second sticker download channel, which reports to a caller listener and can be
     * cancelled; the item is kept so cancelDownloadSticker2 can detach its listener.
     */
    private long stickerDownloadId2;
    private Thread stickerDownloadThread2;
    private DownloadItem stickerDownloadItem2;

    private static BPMgr instance;

    /**
     * Passes a null context, so the constructor resolves one from BaoPaiModule or
     * SimpleImageLoader.
     */
    public static BPMgr getInstance() {
        if (instance == null) {
            synchronized (BPMgr.class) {
                if (instance == null) {
                    instance = new BPMgr(null);
                }
            }
        }
        return instance;
    }

    /**
     * The context only matters on the call that builds the instance; later calls return the
     * existing one and ignore it.
     */
    public static BPMgr getInstance(Context context) {
        if (instance == null) {
            synchronized (BPMgr.class) {
                if (instance == null) {
                    instance = new BPMgr(context);
                }
            }
        }
        return instance;
    }

    /**
     * Resolves the context in order: the argument, BaoPaiModule.getContext(), then
     * SimpleImageLoader's application context. CloudCommand and the database helper get the
     * application context; the field keeps the resolved one for sending broadcasts.
     */
    private BPMgr(Context context) {
        Context moduleContext = BaoPaiModule.getContext();
        if (context == null) {
            context = moduleContext;
        }
        if (context == null) {
            context = SimpleImageLoader.getApplicationContext();
        }
        this.context = context;
        cloudCommand = new CloudCommand(BPMgr.class.getSimpleName());
        cloudCommand.init(context.getApplicationContext());
        databaseHelper = new BPDatabaseHelper(context.getApplicationContext());
    }

    public void setIpwdMaker(IPWDMaker pwdMaker) {
        this.pwdMaker = pwdMaker;
    }

    /**
     * Null or empty input gives null, so encode("") returns null rather than ""; otherwise the
     * text goes through pwdMaker when one is set.
     */
    public String encode(String srcStr) {
        String dstStr = null;
        if (srcStr != null && srcStr.length() > 0) {
            if (pwdMaker == null) {
                dstStr = srcStr;
            } else {
                dstStr = pwdMaker.encode(srcStr);
            }
        }
        return dstStr;
    }

    /**
     * Same rules as encode: null or empty input gives null, and without pwdMaker the input comes
     * back unchanged.
     */
    public String decode(String srcStr) {
        String dstStr = null;
        if (srcStr != null && srcStr.length() > 0) {
            if (pwdMaker == null) {
                dstStr = srcStr;
            } else {
                dstStr = pwdMaker.decode(srcStr);
            }
        }
        return dstStr;
    }

    /**
     * Resets the recommend and filter state: cached lists are emptied, so later getters reload
     * them from the database. Store caches and both sticker download threads are left as they are.
     */
    public void destroy() {
        if (recommendStickers != null) {
            recommendStickers.clear();
        }
        if (recommendCategories != null) {
            recommendCategories.clear();
        }
        if (filters != null) {
            filters.clear();
        }
        // Exceptions from cancelAll are swallowed so the remaining cleanup still runs.
        try {
            cloudCommand.cancelAll();
        } catch (Exception e) {
        }
        // Dropping the thread reference lets downloadFilter start a new job at once instead of
        // returning 0.
        if (filterDownloadThread != null) {
            filterDownloadThread.interrupt();
            filterDownloadThread = null;
        }
        if (downloadLatch != null) {
            downloadLatch = null;
        }
        filterProgressListener = null;
    }

    public SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public void cancelRequest(final int requestId) {
        if (cloudCommand != null) {
            cloudCommand.cancel(requestId);
        }
    }

    /**
     * Makes sure the cache is loaded, then scans it by ftId. On a miss it queries the single
     * filter from FilterDao and appends it to the cache, so the next lookup of that id hits
     * memory.
     */
    public AuthoringFilter getFilter(long filterId) {
        getFilterList();
        AuthoringFilter filter = null;
        if (filters != null) {
            for (AuthoringFilter filterTmp : filters) {
                // The null check comes before the comparison because getFtId() returns a boxed
                // Long, which is unboxed for == with the long argument and would throw on null.
                if (filterTmp != null && filterTmp.getFtId() != null
                        && filterTmp.getFtId() == filterId) {
                    filter = filterTmp;
                    break;
                }
            }
        }
        if (filter == null) {
            filter = FilterDao.Instance().queryFilter(filterId);
            if (filter != null) {
                // getFilterList can leave filters null when the DAO returns null, so the list is
                // rebuilt here before the append.
                if (filters == null) {
                    filters = new ArrayList<AuthoringFilter>();
                }
                filters.add(filter);
            }
        }
        return filter;
    }

    /**
     * Returns the live cache list, so callers holding it see requestFilters refill it in place; a
     * null or empty cache triggers a full reload from FilterDao.
     */
    public List<AuthoringFilter> getFilterList() {
        if (filters == null || filters.isEmpty()) {
            filters = FilterDao.Instance().queryFilterList();
        }
        return filters;
    }

    /**
     * Returns the local path only when the file built from the URL hash exists, otherwise null;
     * the same URL always maps to the same path.
     */
    public String isFilterDownloaded(String fileUrl) {
        String filePath = getFilterPath(fileUrl);
        if (filePath == null) {
            return null;
        }
        return FileUtils.isFileExist(filePath) ? filePath : null;
    }

    public boolean isFilterDownloading(long filterId) {
        return filterDownloadId == filterId;
    }

    /**
     * Sends version 2. On success the filter table is wiped and refilled, then afterResponse
     * copies the same list into the in-memory cache. Returns the CloudCommand request id, which
     * cancelRequest accepts.
     */
    public int requestFilters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 2);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringFilter> filterList;
            @Override
            public void onResponse(int requestId, int responseCode, Object response) {
                // Cleared first so a failed response leaves nothing for afterResponse to apply.
                filterList = null;
                if (responseCode == 0) {
                    AuthoringFilterListRes listRes = (AuthoringFilterListRes) response;
                    filterList = listRes.getFilters();
                    // The table is wiped even when the list is null or empty, so an empty server
                    // list clears the stored filters.
                    FilterDao.Instance().deleteAll();
                    if (filterList != null && !filterList.isEmpty()) {
                        FilterDao.Instance().insertFilterList(filterList);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int responseCode, Object response, Bundle responseData) {
                if (responseCode == 0) {
                    // Refilled in place to keep references returned by getFilterList valid; when
                    // the cache is null it is not rebuilt here, and the next getFilterList reloads
                    // it from the database.
                    if (filters != null) {
                        filters.clear();
                        if (filterList != null) {
                            filters.addAll(filterList);
                        }
                    }
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/filter/list/get", params,
                AuthoringFilterListRes.class, listener, null);
    }

    /**
     * Returns -1 for a filter without id or property file, 0 while another filter download holds
     * the thread, and 1 once started. The property file is fetched synchronously on a new thread;
     * an optional preview picture is fetched asynchronously, and downloadLatch makes the broadcast
     * wait for both.
     */
    public int downloadFilter(AuthoringFilter filter, FileItem picItem) {
        if (filter == null || filter.getFtId() == null
                || TextUtils.isEmpty(filter.getPropertyFile())) {
            return -1;
        }
        // One filter download at a time: the thread reference is cleared only in the property
        // file's completion callback or by destroy.
        if (filterDownloadThread != null) {
            return 0;
        }
        final String propertyFile = filter.getPropertyFile();
        final String propertyFilePath = getFilterPath(propertyFile);
        if (propertyFilePath == null) {
            return -1;
        }
        filterDownloadId = filter.getFtId();
        String picUrl = filter.getSpecialEffectPicture();
        String picPath = null;
        // Three cases set the latch and picture state. A picItem whose file already exists gives
        // count 1, success true and that path. A picItem not yet on disk gives count 2, success
        // false and no path until its download ends. No picItem gives count 1, success true and a
        // null path.
        if (picItem != null) {
            picUrl = picItem.url;
            picPath = getFilterPath(picUrl);
            if (FileUtils.isFileExist(picPath)) {
                downloadLatch = new CountDownLatch(1);
                filterDownloadSuccess = true;
                filterPicPath = picPath;
            } else {
                downloadLatch = new CountDownLatch(2);
                filterDownloadSuccess = false;
                filterPicPath = null;
            }
        } else {
            downloadLatch = new CountDownLatch(1);
            filterDownloadSuccess = true;
            filterPicPath = null;
        }
        // Only the count-2 case starts the picture download; the other cases already have their
        // picture result.
        if (downloadLatch.getCount() == 2) {
            DownloadItem item = new DownloadItem(picUrl, picPath, false, new OnDownloadListener() {
                @Override
                public void onError(String url, String filePath) {
                }

                @Override
                public void onDownload(int itemIndex, boolean fromUrl, Bitmap bmp, String filePath) {
                    // itemIndex 0 is taken as success here, the same test the property callback
                    // uses.
                    filterDownloadSuccess = itemIndex == 0;
                    filterPicPath = filePath;
                    if (downloadLatch != null) {
                        downloadLatch.countDown();
                    }
                }

                @Override
                public void onProgress(String url, int progress, int max) {
                }
            });
            DownloadUtils.downloadAsync(item);
        }
        // The property file downloads synchronously on this dedicated thread, so its callback can
        // block on the latch without holding up the caller.
        filterDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadItem item = new DownloadItem(propertyFile, propertyFilePath, false, new OnDownloadListener() {
                    @Override
                    public void onError(String url, String filePath) {
                    }

                    @Override
                    public void onDownload(int itemIndex, boolean fromUrl, Bitmap bmp, String filePath) {
                        // countDown marks the property file done; await then blocks until the
                        // picture callback counts down when the count began at 2, and returns at
                        // once when it began at 1.
                        if (downloadLatch != null) {
                            downloadLatch.countDown();
                            try {
                                downloadLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Cleared so a late picture callback, which checks for null, does not
                            // count down a latch belonging to another job.
                            downloadLatch = null;
                        }
                        filterDownloadProgress = 0;
                        Intent intent = new Intent();
                        intent.setAction(FILTER_DOWNLOAD_ACTION);
                        // Success needs both parts: property file itemIndex 0 and
                        // filterDownloadSuccess, e.g. a property file that succeeds while its
                        // fetched picture does not gives false.
                        intent.putExtra(EXTRA_DOWNLOAD_SUCCESS, itemIndex == 0 && filterDownloadSuccess);
                        intent.putExtra(EXTRA_DOWNLOAD_FILTER_ID, filterDownloadId);
                        intent.putExtra(EXTRA_DOWNLOAD_FILTER_FILE_PATH, filePath);
                        intent.putExtra(EXTRA_DOWNLOAD_FILTER_PIC_PATH, filterPicPath);
                        // Id and thread are cleared before the broadcast, so a receiver can start
                        // another filter download straight away.
                        filterDownloadId = Long.MIN_VALUE;
                        filterDownloadThread = null;
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    @Override
                    public void onProgress(String url, int progress, int max) {
                        // Multiplies in long to avoid int overflow on large byte counts: progress
                        // 50,000,000 of max 100,000,000 gives 5,000,000,000 / 100,000,000 = 50. A
                        // max of 0 or less reports 0.
                        int percent = max > 0 ? (int) (((long) progress * 100) / max) : 0;
                        // Reports only when the whole percent changes, so one download gives at
                        // most about 101 callbacks.
                        if (percent != filterDownloadProgress) {
                            filterDownloadProgress = percent;
                            if (filterProgressListener != null) {
                                filterProgressListener.onProgress(filterDownloadId, filterDownloadProgress);
                            }
                        }
                    }
                });
                DownloadUtils.downloadSync(item);
            }
        });
        filterDownloadThread.start();
        return 1;
    }

    public int getFilterDownloadProgress() {
        return filterDownloadProgress;
    }

    public void setDownloadFilterProgressListener(OnDownloadProgress listener) {
        this.filterProgressListener = listener;
    }

    /**
     * Receives the id of the downloading filter or sticker and its whole percent, 0 to 100.
     */
    public interface OnDownloadProgress {
        void onProgress(long fileId, int progress);
    }

    /**
     * Names the file from the MD5 hash of the URL plus the type from FileUtils.getFileType, under
     * BPConfig.FILTER_DIR; an empty URL gives null, which callers treat as "cannot download".
     */
    private String getFilterPath(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        String fileType = FileUtils.getFileType(fileUrl);
        String fileName = null;
        try {
            fileName = new MD5Digest().md5crypt(fileUrl);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        fileName += fileType;
        File file = new File(BPConfig.FILTER_DIR, fileName);
        return file.getAbsolutePath();
    }

    /**
     * Looks in the cache, then the recommend table, then the store table. The result is cached
     * even when null; LongSparseArray.get returns null for that entry as for a missing key, so the
     * lookup repeats next time.
     */
    public AuthoringSticker getSticker(long stickerId) {
        if (stickerCache == null) {
            stickerCache = new LongSparseArray<AuthoringSticker>();
        }
        AuthoringSticker item = stickerCache.get(stickerId);
        if (item == null) {
            item = StickerRecommendItemDao.Instance().querySticker(stickerId);
            if (item == null) {
                item = StickerItemDao.Instance().querySticker(stickerId);
            }
        }
        stickerCache.put(stickerId, item);
        return item;
    }

    /**
     * Same existence check as isFilterDownloaded, but under the sticker directory.
     */
    public String isStickerDownloaded(String fileUrl) {
        String filePath = getStickerPath(fileUrl);
        if (filePath == null) {
            return null;
        }
        return FileUtils.isFileExist(filePath) ? filePath : null;
    }

    public boolean isStickerDownloading(long stickerId) {
        return stickerDownloadId == stickerId;
    }

    /**
     * Same return codes as downloadFilter: -1 for missing sid or picture, 0 while a sticker
     * download runs, 1 once started. Completion goes out as a STICKER_DOWNLOAD_ACTION broadcast;
     * the id and thread are reset only after downloadSync returns.
     */
    public int downloadSticker(AuthoringSticker sticker) {
        if (sticker == null || TextUtils.isEmpty(sticker.getPicture())
                || sticker.getSid() == null) {
            return -1;
        }
        if (stickerDownloadThread != null) {
            return 0;
        }
        final String picUrl = sticker.getPicture();
        final String filePath = getStickerPath(picUrl);
        if (filePath == null) {
            return -1;
        }
        stickerDownloadId = sticker.getSid();
        stickerDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadItem item = new DownloadItem(picUrl, filePath, false, new OnDownloadListener() {
                    @Override
                    public void onError(String url, String filePath) {
                    }

                    @Override
                    public void onDownload(int itemIndex, boolean fromUrl, Bitmap bmp, String filePath) {
                        stickerDownloadProgress = 0;
                        Intent intent = new Intent();
                        intent.setAction(STICKER_DOWNLOAD_ACTION);
                        // itemIndex 0 is treated as success, matching the filter download
                        // callbacks.
                        intent.putExtra(EXTRA_DOWNLOAD_SUCCESS, itemIndex == 0);
                        intent.putExtra(EXTRA_DOWNLOAD_STICKER_ID, stickerDownloadId);
                        intent.putExtra(EXTRA_DOWNLOAD_STICKER_FILE_PATH, filePath);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    @Override
                    public void onProgress(String url, int progress, int max) {
                        // Same overflow-safe whole percent as the filter download, e.g. 3 of 4
                        // gives 300 / 4 = 75.
                        int percent = max > 0 ? (int) (((long) progress * 100) / max) : 0;
                        if (percent != stickerDownloadProgress) {
                            stickerDownloadProgress = percent;
                            if (stickerProgressListener != null) {
                                stickerProgressListener.onProgress(stickerDownloadId, stickerDownloadProgress);
                            }
                        }
                    }
                });
                DownloadUtils.downloadSync(item);
                stickerDownloadId = Long.MIN_VALUE;
                stickerDownloadThread = null;
            }
        });
        stickerDownloadThread.start();
        return 1;
    }

    public int getStickerDownloadProgress() {
        return stickerDownloadProgress;
    }

    public void setDownloadStickerProgressListener(OnDownloadProgress listener) {
        this.stickerProgressListener = listener;
    }

    /**
     * Same naming rule as getFilterPath but under BPConfig.STICKER_DIR, so one URL maps to the
     * same file name in both directories.
     */
    private String getStickerPath(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        String fileType = FileUtils.getFileType(fileUrl);
        String fileName = null;
        try {
            fileName = new MD5Digest().md5crypt(fileUrl);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        fileName += fileType;
        File file = new File(BPConfig.STICKER_DIR, fileName);
        return file.getAbsolutePath();
    }

    /**
     * A non-null DAO result is cached, but an empty cached list is reread from the database on
     * every call because of the isEmpty test.
     */
    public List<AuthoringSticker> getRecommendStickers(long recScid) {
        if (recommendStickers == null) {
            recommendStickers = new LongSparseArray<List<AuthoringSticker>>();
        }
        List<AuthoringSticker> list = recommendStickers.get(recScid);
        if (list == null || list.isEmpty()) {
            list = StickerRecommendItemDao.Instance().queryStickersWithRecScid(recScid);
            if (list != null) {
                recommendStickers.put(recScid, list);
            }
        }
        return list;
    }

    /**
     * Returns the live list and fills it from the database only while it is empty, so
     * requestRecommendStickers can refresh it in place.
     */
    public List<AuthoringRecommendStickerCategory> getStickerRecommendCategories() {
        if (recommendCategories == null) {
            recommendCategories = new ArrayList<AuthoringRecommendStickerCategory>();
        }
        if (recommendCategories.isEmpty()) {
            List<AuthoringRecommendStickerCategory> list = StickerRecommendCategoryDao
                    .Instance().queryRecommendCategoryList();
            if (list != null) {
                recommendCategories.addAll(list);
            }
        }
        return recommendCategories;
    }

    /**
     * Sends bid only when babyId is positive, otherwise no parameters at all. On success the whole
     * recommend category table is replaced, but stickers are stored only for the first category,
     * the one whose stickers come embedded; other categories are fetched with
     * requestRecommendStickersWithCategory.
     */
    public int requestRecommendStickers(long babyId) {
        HashMap<String, Object> params = null;
        if (babyId > 0) {
            params = new HashMap<String, Object>(1);
            params.put("bid", babyId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringRecommendStickerCategory> categoryList;
            private List<AuthoringSticker> stickerList;
            private long categoryId;
            @Override
            public void onResponse(int requestId, int responseCode, Object response) {
                if (responseCode == 0) {
                    // Reset only on success; afterResponse checks responseCode itself, so a
                    // failure applies nothing either way.
                    categoryList = null;
                    AuthoringRecommendStickerCategoryListRes listRes
                            = (AuthoringRecommendStickerCategoryListRes) response;
                    StickerRecommendCategoryDao.Instance().deleteAll();
                    List<AuthoringRecommendStickerCategory> categories = listRes.getCategories();
                    categoryList = categories;
                    if (categories != null) {
                        StickerRecommendCategoryDao.Instance().insertRecommendCategoryList(categories);
                        if (!categories.isEmpty()) {
                            AuthoringRecommendStickerCategory category = categories.get(0);
                            if (category != null && category.getRecoScId() != null) {
                                categoryId = category.getRecoScId();
                                // That category's old stickers are deleted before the new ones are
                                // inserted, so the table matches the response.
                                StickerRecommendItemDao.Instance().deleteStickersWithCid(category.getRecoScId());
                                stickerList = category.getStickers();
                                if (stickerList != null && !stickerList.isEmpty()) {
                                    StickerRecommendItemDao.Instance().insertStickers(stickerList);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int responseCode, Object response, Bundle responseData) {
                if (responseCode == 0) {
                    if (recommendCategories == null) {
                        recommendCategories = new ArrayList<AuthoringRecommendStickerCategory>();
                    } else {
                        recommendCategories.clear();
                    }
                    if (categoryList != null) {
                        recommendCategories.addAll(categoryList);
                    }
                    // The first category's cached list is dropped and replaced; other categories'
                    // cached stickers stay as they were.
                    if (recommendStickers == null) {
                        recommendStickers = new LongSparseArray<List<AuthoringSticker>>();
                    } else {
                        recommendStickers.remove(categoryId);
                    }
                    if (stickerList != null) {
                        recommendStickers.put(categoryId, stickerList);
                        if (stickerCache == null) {
                            stickerCache = new LongSparseArray<AuthoringSticker>();
                        }
                        // Stickers go into stickerCache too, so getSticker finds them without a
                        // database query.
                        for (AuthoringSticker item : stickerList) {
                            if (item != null && item.getSid() != null) {
                                stickerCache.put(item.getSid(), item);
                            }
                        }
                    }
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/recommend/sticker/category/list/get",
                params, AuthoringRecommendStickerCategoryListRes.class, listener, null);
    }

    /**
     * recoScId is always sent, bid only when positive. On success that category's stored and
     * cached stickers are replaced by the response.
     */
    public int requestRecommendStickersWithCategory(long babyId, long recScid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (babyId > 0) {
            params.put("bid", babyId);
        }
        params.put("recoScId", recScid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringSticker> stickerList;
            @Override
            public void onResponse(int requestId, int responseCode, Object response) {
                if (responseCode == 0) {
                    stickerList = null;
                    AuthoringStickerListRes listRes
                            = (AuthoringStickerListRes) response;
                    // Deleted even when the response holds no stickers, which leaves that category
                    // empty.
                    StickerRecommendItemDao.Instance().deleteStickersWithCid(recScid);
                    stickerList = listRes.getStickers();
                    if (stickerList != null) {
                        StickerRecommendItemDao.Instance().insertStickers(stickerList);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int responseCode, Object response, Bundle responseData) {
                if (responseCode == 0) {
                    if (recommendStickers == null) {
                        recommendStickers = new LongSparseArray<List<AuthoringSticker>>();
                    } else {
                        recommendStickers.remove(recScid);
                    }
                    if (stickerList != null) {
                        recommendStickers.put(recScid, stickerList);
                        if (stickerCache == null) {
                            stickerCache = new LongSparseArray<AuthoringSticker>();
                        }
                        for (AuthoringSticker item : stickerList) {
                            if (item != null && item.getSid() != null) {
                                stickerCache.put(item.getSid(), item);
                            }
                        }
                    }
                    // Adds the category id to the response bundle, only on success.
                    responseData.putLong("extra_recscid", recScid);
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/recommend/sticker/list/get/by/category",
                params, AuthoringStickerListRes.class, listener, null);
    }

    /**
     * Same checks and return codes as downloadSticker, but the caller's listener gets the
     * callbacks directly and no broadcast is sent.
     */
    public int downloadSticker2(AuthoringSticker sticker, OnDownloadListener listener) {
        if (sticker == null || TextUtils.isEmpty(sticker.getPicture())
                || sticker.getSid() == null) {
            return -1;
        }
        if (stickerDownloadThread2 != null) {
            return 0;
        }
        final String picUrl = sticker.getPicture();
        final String filePath = getStickerPath(picUrl);
        if (filePath == null) {
            return -1;
        }
        stickerDownloadId2 = sticker.getSid();
        final DownloadItem item = new DownloadItem(picUrl, filePath, false, listener);
        // Kept so cancelDownloadSticker2 can detach the listener from the item the running thread
        // still holds.
        stickerDownloadItem2 = item;
        stickerDownloadThread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.downloadSync(item);
                // Clears the state only if this thread is still the registered one. After a cancel
                // and a new start, the old thread finishing must not wipe the new job's id and
                // thread.
                if (stickerDownloadThread2 == Thread.currentThread()) {
                    stickerDownloadId2 = Long.MIN_VALUE;
                    stickerDownloadThread2 = null;
                }
            }
        });
        stickerDownloadThread2.start();
        return 1;
    }

    /**
     * Clears the running download's listener, id and thread so a new downloadSticker2 call can
     * start at once.
     */
    public void cancelDownloadSticker2() {
        if (stickerDownloadItem2 != null) {
            // Detaches the caller's listener from the item the old thread is still downloading.
            stickerDownloadItem2.mListener = null;
        }
        if (stickerDownloadThread2 != null) {
            // Dropping the reference right away lets a new downloadSticker2 pass its running check
            // while the old thread finishes in the background.
            stickerDownloadThread2.interrupt();
            stickerDownloadThread2 = null;
        }
        stickerDownloadId2 = Long.MIN_VALUE;
    }

    //--------------------------------------------Sticker Store-----------------------------------------------------//

    public boolean isNeedRequestStore() {
        // Turns false after the first successful requestStickerStoreCategories and is never set
        // back to true in this class.
        return needRequestStore;
    }

    /**
     * True for a category until requestStickersWithScid has succeeded for it once.
     */
    public boolean needRequestSeries(long categoryId) {
        if (seriesRequested == null) {
            seriesRequested = new LongSparseArray<Boolean>();
        }
        Boolean requested = seriesRequested.get(categoryId);
        return requested == null || !requested.booleanValue();
    }

    /**
     * Returns the paging cursor of the last successful page for a category, or null when there is
     * none.
     */
    public LoadMoreInfo getLoadMoreInfo(long categoryId) {
        if (loadMoreInfos != null) {
            return loadMoreInfos.get(categoryId);
        }
        return null;
    }
    
    /**
     * Returns the live list, filled from the database only while empty;
     * requestStickerStoreCategories refills it in place.
     */
    public List<AuthoringStickerCategory> getStickerCategories() {
        if (stickerCategories == null) {
            stickerCategories = new ArrayList<AuthoringStickerCategory>();
        }
        if (stickerCategories.isEmpty()) {
            List<AuthoringStickerCategory> categories = StickerCategoryDao
                    .Instance().queryCategories();
            if (categories != null) {
                stickerCategories.addAll(categories);
            }
        }
        return stickerCategories;
    }

    /**
     * Category 10000 is passed to the DAO with the flag true, as in the request methods. The DAO
     * result is cached even if null or empty, and either is reread on the next call.
     */
    public List<AuthoringStickerSeries> getStickerSeries(long scid) {
        if (seriesByCategory == null) {
            seriesByCategory = new LongSparseArray<List<AuthoringStickerSeries>>();
        }
        List<AuthoringStickerSeries> serieses = seriesByCategory.get(scid);
        if (serieses == null || serieses.isEmpty()) {
            serieses = StickerSeriesDao.Instance().querySeriesListWithScid(scid, scid == 10000);
            seriesByCategory.put(scid, serieses);
        }
        return serieses;
    }

    /**
     * Unlike the other getters, this one replaces the field with the DAO's list instead of filling
     * it, so a list returned earlier does not see the reload.
     */
    public List<AuthoringStickerSeries> getCategoryAllSeries() {
        if (categoryAllSeries == null) {
            categoryAllSeries = new ArrayList<AuthoringStickerSeries>();
        }
        if (categoryAllSeries.isEmpty()) {
            categoryAllSeries = StickerSeriesDao.Instance().queryAllCategorySeries();
        }
        return categoryAllSeries;
    }

    /**
     * Reads from the series cache, falling back to the sticker table by ssid when the entry is
     * null or empty.
     */
    public List<AuthoringSticker> getStickerWithSsid(long ssid) {
        if (stickersBySeries == null) {
            stickersBySeries = new LongSparseArray<List<AuthoringSticker>>();
        }
        List<AuthoringSticker> stickers = stickersBySeries.get(ssid);
        if (stickers == null || stickers.isEmpty()) {
            stickers = StickerItemDao.Instance().queryStickersWithSsid(ssid);
            stickersBySeries.put(ssid, stickers);
        }
        return stickers;
    }

    /**
     * Requests with no parameters. On success the category table is replaced; only the first
     * category carries series and stickers, which are written to the database and to the caches.
     * Its paging cursor is stored under that category's id.
     */
    public int requestStickerStoreCategories() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            private List<AuthoringStickerCategory> categoryList;
            @Override
            public void onResponse(int requestId, int responseCode, Object response) {
                categoryList = null;
                if (responseCode == 0) {
                    // Cleared on any successful response, even one with no categories.
                    needRequestStore = false;
                    AuthoringStickerCategoryListRes listRes
                            = (AuthoringStickerCategoryListRes) response;
                    categoryList = listRes.getCategories();
                    StickerCategoryDao.Instance().deleteAll();
                    if (categoryList != null && !categoryList.isEmpty()) {
                        StickerCategoryDao.Instance().insertCategories(categoryList);
                        AuthoringStickerCategory category = categoryList.get(0);
                        if (category != null && category.getScId() != null) {
                            if (loadMoreInfos == null) {
                                loadMoreInfos = new LongSparseArray<LoadMoreInfo>();
                            }
                            // The response's top-level cursor is filed under the first category,
                            // the one whose series came embedded.
                            loadMoreInfos.put(category.getScId(), new LoadMoreInfo(
                                    listRes.getStartId(), listRes.getStartIndex(), listRes.getListId()));
                            // The whole category-series table is replaced, with the series
                            // inserted using the flag true.
                            StickerSeriesDao.Instance().deleteAllCategorySeries();
                            List<AuthoringStickerSeries> seriesList = category.getSerieses();
                            if (seriesList != null && !seriesList.isEmpty()) {
                                StickerSeriesDao.Instance().insertSeriesList(seriesList, true);
                                for (AuthoringStickerSeries item : seriesList) {
                                    if (item != null && item.getSsId() != null) {
                                        // Each series' old stickers are deleted before its new
                                        // ones are inserted, so the sticker table matches the
                                        // response series by series.
                                        StickerItemDao.Instance().deleteStickersWithSsid(item.getSsId());
                                        if (item.getStickers() != null) {
                                            StickerItemDao.Instance().insertStickers(item.getStickers());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int responseCode, Object response, Bundle responseData) {
                if (responseCode == 0) {
                    if (stickerCategories == null) {
                        stickerCategories = new ArrayList<AuthoringStickerCategory>();
                    } else {
                        stickerCategories.clear();
                    }
                    // The category list is cleared first, so an empty response leaves it empty
                    // while the series and sticker caches keep their old contents.
                    if (categoryList == null || categoryList.isEmpty()) {
                        return;
                    }
                    stickerCategories.addAll(categoryList);
                    AuthoringStickerCategory category = categoryList.get(0);
                    if (category == null || category.getScId() == null) {
                        return;
                    }
                    if (seriesByCategory == null) {
                        seriesByCategory = new LongSparseArray<List<AuthoringStickerSeries>>();
                    }
                    if (categoryAllSeries == null) {
                        categoryAllSeries = new ArrayList<AuthoringStickerSeries>();
                    } else {
                        categoryAllSeries.clear();
                    }
                    List<AuthoringStickerSeries> serieses = category.getSerieses();
                    // Stored even when null or empty, so getStickerSeries treats that entry as
                    // missing and queries the database.
                    seriesByCategory.put(category.getScId(), serieses);
                    if (serieses == null || serieses.isEmpty()) {
                        return;
                    }
                    categoryAllSeries.addAll(serieses);
                    if (stickersBySeries == null) {
                        stickersBySeries = new LongSparseArray<List<AuthoringSticker>>();
                    }
                    // Each series' stickers are cached by ssid and indexed by sid in
                    // categoryStickers and stickerCache.
                    for (AuthoringStickerSeries series : serieses) {
                        if (series != null && series.getSsId() != null) {
                            List<AuthoringSticker> items = series.getStickers();
                            stickersBySeries.put(series.getSsId(), items);
                            if (categoryStickers == null) {
                                categoryStickers = new LongSparseArray<AuthoringSticker>();
                            }
                            if (stickerCache == null) {
                                stickerCache = new LongSparseArray<AuthoringSticker>();
                            }
                            if (items == null) continue;
                            for (AuthoringSticker item : items) {
                                if (item != null && item.getSid() != null) {
                                    categoryStickers.put(item.getSid(), item);
                                    stickerCache.put(item.getSid(), item);
                                }
                            }
                        }
                    }
                }
            }
        };
        return cloudCommand.runGetHttps("/authoring/sticker/category/list/get",
                null, AuthoringStickerCategoryListRes.class, listener, null);
    }

    /**
     * Fetches one page of series for a category. Paging values are sent only when positive, e.g. a
     * first page with zeros sends just scId and count. The next call passes the stored cursor from
     * getLoadMoreInfo with refresh false, and its series are appended to the cached list. With
     * refresh true, the category's stored rows and cached list are replaced instead.
     */
    public int requestStickersWithScid(final long scid, long startId, int startIndex,
                                       long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scId", scid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", MAX_SERIES_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int responseCode, Object response) {
                if (responseCode == 0) {
                    if (seriesRequested == null) {
                        seriesRequested = new LongSparseArray<Boolean>();
                    }
                    // Marked even when the response holds no series, so needRequestSeries turns
                    // false after any success.
                    seriesRequested.put(scid, true);
                    AuthoringStickerSeriesListRes listRes
                            = (AuthoringStickerSeriesListRes) response;
                    if (loadMoreInfos == null) {
                        loadMoreInfos = new LongSparseArray<LoadMoreInfo>();
                    }
                    // The cursor from this response replaces the previous one, so the next page
                    // starts where this one ended.
                    loadMoreInfos.put(scid, new LoadMoreInfo(
                            listRes.getStartId(), listRes.getStartIndex(), listRes.getListId()));
                    List<AuthoringStickerSeries> serieses = listRes.getSerieses();
                    if (serieses != null) {
                        if (refresh) {
                            // Old rows are deleted only when a series list arrived, so a refresh
                            // that returns null keeps the old data.
                            StickerSeriesDao.Instance().deleteWithScid(scid, scid == 10000);
                            StickerItemDao.Instance().deleteStickersWithScid(scid);
                        }
                        StickerSeriesDao.Instance().insertSeriesList(serieses, scid == 10000);
                        for (AuthoringStickerSeries item : serieses) {
                            if (item != null && item.getSsId() != null) {
                                // Each series' stickers are deleted then reinserted, so repeated
                                // pages do not duplicate them.
                                StickerItemDao.Instance().deleteStickersWithSsid(item.getSsId());
                                List<AuthoringSticker> stickerList = item.getStickers();
                                if (stickerList != null) {
                                    StickerItemDao.Instance().insertStickers(stickerList);
                                }
                            }
                        }
                    }
                } else {
                    // Removing the cursor on failure makes getLoadMoreInfo return null for this
                    // category.
                    if (loadMoreInfos != null) {
                        loadMoreInfos.remove(scid);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int responseCode, Object response, Bundle responseData) {
                if (responseCode == 0) {
                    AuthoringStickerSeriesListRes listRes
                            = (AuthoringStickerSeriesListRes) response;
                    List<AuthoringStickerSeries> serieses = listRes.getSerieses();
                    if (seriesByCategory == null) {
                        seriesByCategory = new LongSparseArray<List<AuthoringStickerSeries>>();
                    }
                    if (serieses != null) {
                        if (refresh) {
                            // On refresh the old list is dropped, so the put below starts fresh
                            // with this page.
                            seriesByCategory.remove(scid);
                        }
                        List<AuthoringStickerSeries> seriesList = seriesByCategory.get(scid);
                        if (seriesList == null) {
                            seriesByCategory.put(scid, serieses);
                        } else {
                            // Appends to the cached list in place, so lists already handed out by
                            // getStickerSeries grow too.
                            seriesList.addAll(serieses);
                            seriesByCategory.put(scid, seriesList);
                        }

                        // Category 10000's pages are mirrored into categoryAllSeries, cleared
                        // first when refreshing.
                        if (scid == 10000) {
                            if (refresh) {
                                categoryAllSeries.clear();
                            }
                            categoryAllSeries.addAll(serieses);
                        }

                        if (stickersBySeries == null) {
                            stickersBySeries = new LongSparseArray<List<AuthoringSticker>>();
                        }
                        for (AuthoringStickerSeries item : serieses) {
                            if (item != null && item.getSsId() != null) {
                                List<AuthoringSticker> stickerList = item.getStickers();
                                // The entry is stored even when null; getStickerWithSsid then
                                // falls back to the database.
                                stickersBySeries.put(item.getSsId(), item.getStickers());
                                if (stickerList != null) {
                                    if (categoryStickers == null) {
                                        categoryStickers = new LongSparseArray<AuthoringSticker>();
                                    }
                                    if (stickerCache == null) {
                                        stickerCache = new LongSparseArray<AuthoringSticker>();
                                    }
                                    for (AuthoringSticker sticker : stickerList) {
                                        if (sticker != null && sticker.getSid() != null) {
                                            categoryStickers.put(sticker.getSid(), sticker);
                                            stickerCache.put(sticker.getSid(), sticker);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Category id and refresh flag go into the response bundle whatever the response
                // code.
                responseData.putLong("extra_scid", scid);
                responseData.putBoolean("extra_refresh", refresh);
            }
        };
        return cloudCommand.runGetHttps("/authoring/sticker/series/list/get/by/category",
                params, AuthoringStickerSeriesListRes.class, listener, null);
    }
}
