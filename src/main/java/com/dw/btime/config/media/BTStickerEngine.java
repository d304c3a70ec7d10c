/*
 * Manages stickers for photo editing. It turns stored sticker records into StickerData kept in a
 * per-sid cache, downloads sticker image files on a small thread pool, and draws stickers onto
 * photos to make new image files. convertPasterInfoToStickerData and PasterDownloadTask both use
 * buildLocalPath, so a sticker's localPath is the file its download writes. In-flight downloads
 * are tracked by pid to skip duplicates; each task frees its slot and broadcasts the outcome when
 * it ends. generatePhotos runs generateStickerPhoto for each photo on a background executor, and
 * deleteAll resets every piece of shared state.
 */
package com.dw.btime.config.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.dao.StickerDao;
import com.dw.btime.config.utils.BroadcastUtils;
import com.dw.btime.dto.commons.PasterInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.sticker.StickerData;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.MD5FileNameGenerator;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One process-wide instance holds the cache, the download pool and the editing flags, so every
 * caller goes through getInstance.
 */
public class BTStickerEngine {
    private static BTStickerEngine instance;
    /**
     * Directory that buildLocalPath resolves sticker file names against; prepareStorage swaps it
     * for the app files dir only when mkdirs throws.
     */
    private static File stickerDir;

    /**
     * Created lazily by prepareStorage. deleteAll shuts it down and nulls it, so the next download
     * call builds a new pool.
     */
    private ThreadPoolExecutor executor;

    /**
     * outId and type start at -1, and deleteAll sets them back to -1; this class only initialises
     * and resets these public fields.
     */
    public long outId;
    public int type;
    public boolean hasDelete;
    /**
     * Starts true but deleteAll sets it to false. minIndex starts at 0 but deleteAll sets it to
     * Integer.MAX_VALUE.
     */
    public boolean autoAddSticker;
    public int minIndex;
    /**
     * Holds the caller's list by reference, so deleteStickerPhotoDataFromCache and deleteAll
     * change that same list object.
     */
    private ArrayList<StickerPhotoData> tempPhotoList = null;
    /**
     * Keyed by pid. An entry means a download for that pid is queued or running;
     * PasterDownloadTask.finish removes it.
     */
    private LongSparseArray<PasterDownloadTask> downloadTasks;
    /**
     * Keyed by sid and holding the original StickerData objects; getStickerData hands out copies
     * of these, while getOriginalStickerData returns them as is.
     */
    private LongSparseArray<StickerData> stickerCache;

    static {
        stickerDir = new File(FileConfig.getOtherCacheDir(), "stickers");
    }

    /**
     * Double-checked locking on the class object, so only the first call builds the instance.
     */
    public static BTStickerEngine getInstance() {
        if (instance == null) {
            synchronized (BTStickerEngine.class) {
                if (instance == null) {
                    instance = new BTStickerEngine();
                }
            }
        }
        return instance;
    }

    private BTStickerEngine() {
        outId = -1;
        type = -1;
        hasDelete = false;
        autoAddSticker = true;
        downloadTasks = new LongSparseArray<>();
        stickerCache = new LongSparseArray<>();
    }

    /**
     * Returns a new list so callers can add or remove items without touching the stored one; the
     * elements themselves are shared. Returns null when nothing has been saved.
     */
    public ArrayList<StickerPhotoData> getTempStickerPhotoDataList(){
        if(null != tempPhotoList){
            return new ArrayList<>(tempPhotoList);
        }
        return null;
    }

    /**
     * Removes only the first element whose getIndex matches and skips null elements. The break
     * right after remove stops the for-each from going on over a list it has just changed.
     */
    public void deleteStickerPhotoDataFromCache(int index){
        if(null != tempPhotoList){
            for(StickerPhotoData photoData : tempPhotoList){
                if(photoData != null && photoData.getIndex() == index){
                    tempPhotoList.remove(photoData);
                    break;
                }
            }
        }
    }
    public void saveTempStickerPhotoDataList(ArrayList<StickerPhotoData> tempStickerPhotoDataList){
        tempPhotoList = tempStickerPhotoDataList;
    }


    /**
     * True only when the DAO counts at least one record for this outId and type pair.
     */
    public boolean hasStickers(long outId, int type) {
        StickerDao stickerDao = StickerDao.Instance();
        long count = stickerDao.queryCountPasterInfo(outId, type);
        return count > 0;
    }

    /**
     * Each converted record is cached before it is added, and the list holds the cached originals,
     * not copies. A later record with the same sid replaces the earlier one in the cache. The
     * result is empty, never null, when the DAO returns null or nothing.
     */
    public List<StickerData> prepareStickers(long outId, int type) {
        StickerDao stickerDao = StickerDao.Instance();
        List<PasterInfo> list = stickerDao.queryPasterInfoList(outId, type);
        List<StickerData> stickerList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (PasterInfo info : list) {
                StickerData sticker = convertPasterInfoToStickerData(info);
                if (sticker != null) {
                    saveStickerData(sticker);
                    stickerList.add(sticker);
                }
            }
        }
        return stickerList;
    }

    /**
     * A sticker with a sid that is already cached replaces the old entry; null is ignored.
     */
    public void saveStickerData(StickerData sticker) {
        if (sticker != null) {
            stickerCache.put(sticker.getSid(), sticker);
        }
    }

    /**
     * On a cache miss it loads from the DAO and caches the result. It returns the cached object
     * itself, so changes made by the caller are seen by every later lookup. Returns null when the
     * DAO has no record.
     */
    public StickerData getOriginalStickerData(long sid) {
        if (stickerCache == null) {
            return null;
        }
        StickerData sticker = stickerCache.get(sid);
        if (sticker == null) {
            StickerDao dao = StickerDao.Instance();
            PasterInfo info = dao.queryPasterInfo(sid);
            if (info != null) {
                sticker = convertPasterInfoToStickerData(info);
                if (sticker != null) {
                    saveStickerData(sticker);
                }
            }
        }
        return sticker;
    }

    /**
     * Same lookup as getOriginalStickerData, but both a cache hit and a fresh load return a copy,
     * so edits by the caller leave the cached sticker unchanged.
     */
    public StickerData getStickerData(long sid) {
        if (stickerCache == null) {
            return null;
        }
        StickerData sticker = stickerCache.get(sid);
        if (sticker == null) {
            StickerDao dao = StickerDao.Instance();
            PasterInfo info = dao.queryPasterInfo(sid);
            if (info != null) {
                sticker = convertPasterInfoToStickerData(info);
                if (sticker != null) {
                    saveStickerData(sticker);
                    sticker = sticker.copy();
                }
            }
        } else {
            sticker = sticker.copy();
        }
        return sticker;
    }

    /**
     * Synchronized like the download methods, so no task can be queued on the executor while it is
     * being shut down. shutdownNow interrupts running tasks and drops queued ones. Tasks that
     * still reach finish only remove from a map that is already cleared.
     */
    public synchronized void deleteAll() {
        StickerDao dao = StickerDao.Instance();
        dao.deleteAll();
        if (stickerCache != null) {
            stickerCache.clear();
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (downloadTasks != null) {
            downloadTasks.clear();
        }
        outId = -1;
        type = -1;
        hasDelete = false;
        autoAddSticker = false;
        minIndex = Integer.MAX_VALUE;
        if(null != tempPhotoList){
            tempPhotoList.clear();
        }
    }

    /**
     * Called only from the synchronized download methods, right before they queue a task, so the
     * directory and executor exist by then.
     */
    private void prepareStorage() {
        if (!stickerDir.exists()) {
            try {
                // If mkdirs returns false instead of throwing, stickerDir stays the same.
                stickerDir.mkdirs();
            } catch (Exception e) {
                stickerDir = LifeApplication.instance.getFilesDir();
            }
        }
        if (executor == null) {
            // Two threads with an unbounded queue, so any further tasks wait in line.
            // allowCoreThreadTimeOut lets both threads end after 20 idle seconds.
            executor = new ThreadPoolExecutor(
                    2, 2, 20, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        }

    }

    /**
     * Skips records with a null pid. A pid already in downloadTasks is not queued again, and this
     * also covers the same pid appearing twice in one list. The task is built before that check
     * and is dropped if it is a duplicate.
     */
    public synchronized void downloadStickerList(List<PasterInfo> pasterInfos) {
        if (pasterInfos != null && !pasterInfos.isEmpty()) {
            prepareStorage();

            for (PasterInfo pasterInfo : pasterInfos) {
                if (pasterInfo.getPid() == null) {
                    continue;
                }
                PasterDownloadTask task = new PasterDownloadTask(pasterInfo);
                if (downloadTasks == null) {
                    downloadTasks = new LongSparseArray<>();
                }
                if (downloadTasks.get(pasterInfo.getPid()) == null) {
                    downloadTasks.put(task.getPid(), task);
                    executor.execute(task);
                }
            }
        }
    }

    /**
     * Uses the sticker's sid as the pid. The PasterInfo carries only pid and material URL, which
     * are the only fields run reads.
     */
    public synchronized void downloadSticker(StickerData stickerData) {
        if (stickerData != null) {
            prepareStorage();
            if (downloadTasks == null) {
                downloadTasks = new LongSparseArray<>();
            }
            if(downloadTasks.get(stickerData.getSid()) == null){
                PasterInfo pasterInfo = new PasterInfo();
                pasterInfo.setPid(stickerData.getSid());
                pasterInfo.setMaterial(stickerData.getUrl());
                //需要一个downloadTask
                PasterDownloadTask task = new PasterDownloadTask(pasterInfo);
                downloadTasks.put(task.getPid(), task);
                executor.execute(task);
            }
        }
    }

    /**
     * Called from pool threads through finish; the shared lock keeps it from interleaving with the
     * download methods.
     */
    public synchronized void removeDownloadTask(long pid) {
        if (downloadTasks != null) {
            downloadTasks.remove(pid);
        }
    }

    /**
     * The file name is the MD5 of the URL plus the URL's file type. The same URL therefore always
     * maps to the same path, which lets convertPasterInfoToStickerData predict where a download
     * will land. Without MD5 it falls back to the URL's file name, or else the current millis plus
     * the type; that last name changes on every call.
     */
    private static String buildLocalPath(String url) {
        String localPath;
        String fileTypeStr = FileUtils.getFileType(url);
        String fileName;
        try {
            MD5Digest md5Digest = new MD5Digest();
            fileName = md5Digest.md5crypt(url) + fileTypeStr;
        } catch (NoSuchAlgorithmException e) {
            fileName = FileUtils.getFileNameByPath(url);
            if (fileName == null) {
                fileName = String.valueOf(System.currentTimeMillis()) + fileTypeStr;
            }
        }
        File file = new File(stickerDir, fileName);
        localPath = file.getAbsolutePath();
        return localPath;
    }

    /**
     * Runnable queued on the engine's executor for one sticker. Every exit of run ends in finish,
     * which frees the pid slot.
     */
    static class PasterDownloadTask implements Runnable {
        private long pid;
        private PasterInfo pasterInfo;

        PasterDownloadTask(PasterInfo pasterInfo) {
            this.pasterInfo = pasterInfo;
            if (this.pasterInfo != null) {
                // A null pid becomes 0. downloadStickerList never queues such records, but
                // downloadSticker may pass a sid of 0.
                this.pid = this.pasterInfo.getPid() == null ? 0 : this.pasterInfo.getPid();
            }
        }

        public long getPid() {
            return pid;
        }

        @Override
        public void run() {
            // Without a material URL there is nothing to fetch, so the task reports failure at
            // once.
            if (pasterInfo == null || pasterInfo.getMaterial() == null) {
                finish(false, null);
                return;
            }
            String url = pasterInfo.getMaterial();
            String localPath = buildLocalPath(url);
            // Any file already at the derived path counts as downloaded and is reported as success
            // without a network call.
            if (FileUtils.isFileExist(localPath)) {
                finish(true, localPath);
                return;
            }
            // Only flag 0 counts as success. On error the error text goes out in the same argument
            // that carries the path on success, so receivers have to check the success flag first.
            DownloadItem downloadItem = new DownloadItem(url, localPath, false, new OnDownloadListener() {
                @Override
                public void onDownload(int flag, boolean update, Bitmap bmp, String path) {
                    finish(flag == 0, path);
                }

                @Override
                public void onProgress(String tag, int le, int total) {

                }

                @Override
                public void onError(String tag, String errorStr) {
                    finish(false, errorStr);
                }
            });
            downloadItem.setHttpConnectTimeOut(10000);
            downloadItem.setHttpReadTimeOut(10000);
            // Runs on the pool thread. The outcome comes back through the listener above, which
            // calls finish.
            DownloadUtils.downloadSync(downloadItem);
        }

        /** Frees this pid's slot, then reports the result. Every exit of run() goes through here. */
        private void finish(boolean success, String pathOrError) {
            BTStickerEngine.getInstance().removeDownloadTask(pid);
            BroadcastUtils.sendStickerDownloadFinish(pid, success, pathOrError);
        }
    }

    /**
     * Copies thumbnail, URL and tracking info, marks the sticker detached, and derives localPath
     * from the URL. A null pid gives sid 0. Location is a square in fractions of the photo's
     * shorter side, placed at the top-left. Example: scale 0.5 gives RectF(0,0,0.5,0.5); on a
     * 1000x800 photo that is a 400x400 sticker at (0,0). A missing scale defaults to 0.3.
     */
    public static StickerData convertPasterInfoToStickerData(PasterInfo pasterInfo) {
        if (pasterInfo == null) {
            return null;
        }
        StickerData stickerData = StickerData.buildSticker();
        stickerData.setThumb(pasterInfo.getThumbnail());
        stickerData.setUrl(pasterInfo.getMaterial());
        stickerData.setDetach(true);
        stickerData.setLogTrackInfo(pasterInfo.getLogTrackInfo());
        stickerData.setLocalPath(buildLocalPath(pasterInfo.getMaterial()));
        stickerData.setSid(pasterInfo.getPid() == null ? 0 : pasterInfo.getPid());
        float scale = pasterInfo.getScale() == null ? 0.3f : pasterInfo.getScale();
        RectF location = new RectF(0, 0, scale, scale);
        stickerData.setLocation(location);
        return stickerData;
    }

    /**
     * Maps a relative rect to pixels using the shorter of the two maximum sides. Example: destWin
     * (0.1,0.2,0.4,0.5) with 1000x800 gives l=800, width and height 240 (truncated to int), left
     * 80, top 160, so (80,160,320,400). A null rect or a zero dimension gives an empty rect.
     */
    public static RectF calculateRealRectF(RectF destWin, int maxWidth, int maxHeight) {
        if (destWin != null && maxWidth != 0 && maxHeight != 0) {
            RectF rectF = new RectF();
            int l = Math.min(maxWidth, maxHeight);
            int realWidth = (int) ((destWin.right - destWin.left) * l);
            int realHeight = (int) ((destWin.bottom - destWin.top) * l);
            rectF.left = destWin.left * l;
            rectF.right = rectF.left + realWidth;
            rectF.top = destWin.top * l;
            rectF.bottom = rectF.top + realHeight;
            return rectF;
        }
        return new RectF(0, 0, 0, 0);
    }

    /**
     * 返回生成图片的路径
     * 尺寸默认 相对比较大的边是1280
     * 这个方法耗时比较大，别放在前台执行
     */
    private static String generateStickerPhoto(StickerPhotoData photoData) {
        try {
            // An unchanged photo returns its earlier result without redrawing. A changed one has
            // its old result file deleted first. Exceptions here are ignored and regeneration goes
            // on.
            if (!photoData.isChanged()) {
                return photoData.getResultFile();
            } else {
                FileUtils.deleteFileOrFolder(photoData.getResultFile());
            }
        } catch (Exception e) {
            //do nothing 有异常未改变状态的保持原定
        }
        String path = photoData.getOriginalFile();
        Uri oriUri = photoData.getOriginalFileUri();
        File file = null;
        int bigSide = 1280;
        List<StickerData> stickers = photoData.getStickers();
        // Only runs with stickers present and a file path; it tries to swap the source for a copy
        // fitted within 1280 on the longer side.
        if (stickers != null && !photoData.getStickers().isEmpty() && !TextUtils.isEmpty(path)) {
            //后台 对于相册里外部的photo相机尝试做一次下载
            FileData fileData = FileDataUtils.createFileData(path);
            if (fileData != null) {
                int fitInWidth = bigSide;
                int fitInHeight = bigSide;
                // ratio is height over width. Example: 4000x3000 gives 0.75 and a fit box of
                // 1280x960; 3000x4000 gives 1.33 and a width of 960.
                if (fileData.getWidth() != null && fileData.getHeight() != null) {
                    float ratio = fileData.getHeight() / (fileData.getWidth() * 1.0f);
                    if (ratio < 1) {
                        fitInHeight = (int) (bigSide * ratio);
                    } else {
                        fitInWidth = (int) (bigSide / ratio);
                    }
                }
                // The code reads index 0 as the URL and index 2 as a local path. When index 2
                // equals "larger", index 4 is used as the path instead.
                String[] result = DWImageUrlUtil.getFitinImageUrl(fileData, fitInWidth, fitInHeight, FileDataUtils.isGIF(fileData));
                String url = null;
                String imagePath = null;
                if (result != null) {
                    url = result[0];
                    imagePath = result[2];
                    // An existing fitted file becomes the source. The earlier path is kept as
                    // originalBackFile, and originalFile is updated to the new one.
                    if (FileUtils.isFileExist(imagePath)) {
                        photoData.setOriginalBackFile(path);
                        path = imagePath;
                        photoData.setOriginalFile(path);
                    } else if ("larger".equals(result[2])) {
                        imagePath = result[4];
                        photoData.setOriginalBackFile(path);
                        path = imagePath;
                        photoData.setOriginalFile(imagePath);
                    }
                }
                // In the "larger" case path already points at imagePath, so the file fetched here
                // is what gets decoded below. Otherwise path keeps the earlier file and the
                // download only fills imagePath. The listener ignores the result, so a failed
                // fetch leaves path as it is.
                if (!TextUtils.isEmpty(url) && !FileUtils.isFileExist(imagePath)) {
                    DownloadItem downloadItem = new DownloadItem(url, imagePath, false, new OnDownloadListener() {

                        @Override
                        public void onProgress(String tag, int le, int total) {

                        }

                        @Override
                        public void onError(String tag, String errorstr) {

                        }

                        @Override
                        public void onDownload(int flag, boolean update, Bitmap bmp, String path) {

                        }
                    });
                    downloadItem.setHttpReadTimeOut(5000);
                    downloadItem.setHttpConnectTimeOut(5000);
                    DownloadUtils.downloadSync(downloadItem);
                }
            }
        }


        Bitmap bit = null;
        InputStream is = null;
        ContentResolver cr = null;
        Uri uri = null;
        Uri resultUri = null;
        try {
            // A file path wins over the content Uri. If opening fails, is stays null, nothing is
            // drawn and the result file is set to null.
            if (!TextUtils.isEmpty(path)) {
                File srcFile = new File(path);
                uri = Uri.fromFile(srcFile);
                is = new FileInputStream(srcFile);
            } else if (oriUri != null) {
                //针对 相册地址是content开头的地址
                uri = oriUri;
                cr = LifeApplication.instance.getContentResolver();
                is = cr.openInputStream(oriUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The stream is used only to read bounds; the bitmap itself is loaded separately by
            // loadFitInBitmap.
            if (is != null && photoData.getStickers() != null && !photoData.getStickers().isEmpty()) {
                int width = photoData.getWidth();
                int height = photoData.getHeight();
                boolean isPng = false;
                int imageFormat = 0;
                //根据文件后缀判断是否为png
                if (is != null && !TextUtils.isEmpty(path)) {
                    String name = FileUtils.getFileType(path);
                    isPng = name != null && name.equalsIgnoreCase(".png");
                } else if (oriUri != null) {
                    //如果不存在需要对oriUri做判断
                    try {
                        imageFormat = fundamental.getimagefomat(LifeApplication.instance,oriUri);
                        if(imageFormat == fundamental.T_PNG){
                            isPng = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When photoData has no size, only the bounds are decoded, so no pixels are
                // allocated.
                if (width == 0 || height == 0) {
                    BitmapFactory.Options options = DWBitmapUtils.createNativeAllocOptions(isPng);
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }

                int fitInWidth = bigSide;
                int fitInHeight = bigSide;

                // This ratio is width over height, the inverse of the one above. Example:
                // 4000x3000 gives 1.33, so the height is 960 and the box is 1280x960.
                float ratio = width / (height * 1.0f);
                if (ratio > 1) {
                    fitInHeight = (int) (bigSide / ratio);
                } else {
                    fitInWidth = (int) (bigSide * ratio);
                }

                if (!TextUtils.isEmpty(path)) {
                    bit = DWBitmapUtils.loadFitInBitmap(path, fitInWidth, fitInHeight);
                } else if (oriUri != null) {
                    bit = DWBitmapUtils.loadFitInBitmap(cr, oriUri, fitInWidth, fitInHeight);
                }


                if (bit != null) {
                    Bitmap bitmap = bit;
                    // Canvas needs a mutable bitmap, so an immutable one is copied as ARGB_8888
                    // first.
                    if (!bitmap.isMutable()) {
                        bitmap = bit.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // Sticker locations are fractions of this shorter side. Example: on 1280x960
                    // the side is 960, so location (0.1,0.2,0.4,0.5) becomes 288x288 at (96,192).
                    int scaleStickerSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    Canvas canvas = new Canvas(bitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);// 设置画笔的锯齿效果
                    p.setDither(true);
                    for (StickerData sticker : photoData.getStickers()) {
                        if (sticker == null) {
                            continue;
                        }
                        try {
                            String stickerPath = sticker.getLocalPath();
                            if (FileUtils.isFileExist(stickerPath)) {
                                //加载贴纸的bitmap处理平移，镜像,按照比例取出来
                                RectF drawableRect = sticker.getLocation();
                                // Casting to int drops any fractional degrees of rotation.
                                int rotate = (int) sticker.getRotation();
                                boolean verticalReverse = sticker.isVerticalFlip();
                                boolean horizontalReverse = sticker.isHorizontalFlip();
                                Bitmap stickerBit = null;
                                int stickerWidth = (int) (scaleStickerSide * drawableRect.width());
                                int stickerHeight = (int) (scaleStickerSide * drawableRect.height());

                                // left and top are truncated to whole pixels before being stored
                                // as float.
                                float left = (int) (scaleStickerSide * drawableRect.left);
                                float top = (int) (scaleStickerSide * drawableRect.top);
                                // A sticker whose image won't load is skipped; the other stickers
                                // are still drawn.
                                stickerBit = DWBitmapUtils.loadFitCenterBitmap(stickerPath, stickerWidth, stickerHeight);
                                if (stickerBit == null) {
                                    continue;
                                }
                                Bitmap dstBm = null;
                                // The vertical flip runs before the horizontal one. Each step
                                // recycles the old bitmap only when a different one comes back,
                                // and a null result skips the sticker.
                                if (verticalReverse) {
                                    dstBm = DWBitmapUtils.flip(stickerBit, BitmapUtils.Direction.VERTICAL);
                                    if (dstBm != null && stickerBit != dstBm) {
                                        stickerBit.recycle();
                                    }
                                    stickerBit = dstBm;
                                }

                                if (stickerBit == null) {
                                    continue;
                                }
                                if (horizontalReverse) {
                                    dstBm = DWBitmapUtils.flip(stickerBit, BitmapUtils.Direction.HORIZONTAL);
                                    if (dstBm != null && stickerBit != dstBm) {
                                        stickerBit.recycle();
                                    }
                                    stickerBit = dstBm;
                                }
                                if (stickerBit == null) {
                                    continue;
                                }

                                int newWidth = 0;
                                int newHeight = 0;
                                // Any multiple of 360 is skipped. Rotation enlarges the bitmap to
                                // its bounding box, so left and top shift by half the growth to
                                // keep the centre fixed. Example: 288x288 at 45 degrees grows to
                                // about 407x407, so each edge moves back about 59.5.
                                if (rotate != 0 && ((rotate % 360) != 0)) {
                                    int oldWidth = stickerBit.getWidth();
                                    int oldHeight = stickerBit.getHeight();
                                    dstBm = DWBitmapUtils.rotate(stickerBit, rotate, false);
                                    if (dstBm != null && stickerBit != dstBm) {
                                        stickerBit.recycle();
                                    }

                                    stickerBit = dstBm;
                                    if (dstBm != null) {
                                        newWidth = dstBm.getWidth();
                                        newHeight = dstBm.getHeight();
                                        left = left + (oldWidth - newWidth) / 2.0f;
                                        top = top + (oldHeight - newHeight) / 2.0f;
                                    }
                                }

                                if (stickerBit == null) {
                                    continue;
                                }

                                canvas.drawBitmap(stickerBit, left, top, p);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    canvas.save();
                    canvas.restore();
                    // Name is the MD5 of the source path or Uri, an underscore, the current millis
                    // and an extension. A Uri gets .bmp or .png from its format code and .jpg
                    // otherwise. The timestamp gives each generation its own file in the image
                    // cache.
                    String fileName;
                    if (!TextUtils.isEmpty(path)) {
                        String fileTypeStr = FileUtils.getFileType(path);//还是用之前的后缀
                        MD5FileNameGenerator md5FileNameGenerator = new MD5FileNameGenerator();
                        fileName = md5FileNameGenerator.generator(path) + "_" + System.currentTimeMillis() + fileTypeStr;
                    } else if (oriUri != null) {
                        String fileTypeStr = ".jpg";
                        if (imageFormat == fundamental.T_BMP) {
                            fileTypeStr = ".bmp";
                        } else if (imageFormat == fundamental.T_PNG) {
                            fileTypeStr = ".png";
                        }
                        MD5FileNameGenerator md5FileNameGenerator = new MD5FileNameGenerator();
                        fileName = md5FileNameGenerator.generator(oriUri.toString()) + "_" + System.currentTimeMillis() + fileTypeStr;
                    } else {
                        fileName = System.currentTimeMillis() + ".jpg";
                    }
                    file = new File(FileConfig.getImageCacheDir(), fileName);
                    FileUtils.saveBitmapToFile(bitmap, file.getAbsolutePath());
                    resultUri = Uri.fromFile(file);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        DWUtils.closeSilently(is);
        // The flag is cleared even when nothing was made. A later call then returns the stored
        // result, which may be null, without trying again until the flag is set.
        photoData.setChanged(false);
        // resultFile is set only when a file was written and its Uri differs from the source. When
        // nothing was written it becomes null.
        if (uri != null && resultUri != null) {
            //如果原图uri和结果uri都不为空 那么要判断是否一致
            if (!uri.equals(resultUri)) {
                photoData.setResultFile(file.getAbsolutePath());
            }
        } else if (resultUri != null) {
            //原图uri为空
            photoData.setResultFile(file.getAbsolutePath());
        } else {
            photoData.setResultFile(null);
        }
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Called once after every photo is processed: on the background thread, or on the caller's
     * thread when there is nothing to do.
     */
    public interface OnGeneratePhotosFinishListener {
        void onFinish();
    }

    /**
     * 在后台线程中逐个生成photos，完成后回调listener
     */
    public static void generatePhotos(final ArrayList<StickerPhotoData> photoDatas, final OnGeneratePhotosFinishListener listener) {
        // One background task processes the photos one after another in list order and skips
        // nulls; the listener runs on that same thread. A null or empty list calls the listener
        // straight away.
        if (photoDatas != null && !photoDatas.isEmpty()) {
            BTExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    for (StickerPhotoData data : photoDatas) {
                        if (data != null) {
                            generateStickerPhoto(data);
                        }
                    }
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFinish();
            }
        }

    }
}
