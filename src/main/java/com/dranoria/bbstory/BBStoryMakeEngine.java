/*
 * Fetches and prepares the files a story video is built from: a template's music file and zip
 * package, the user's photos resized to 640 px on the short side, and a baby's avatar image; it
 * also checks that a player's input files exist. Template files go through DownloadUtils with one
 * listener per missing file, and shared atomic counters decide when progress is reported and when
 * onComplete fires; the zip is then unpacked on BTExecutorService and onUnzipped follows. Photos
 * run as PhotoDownloadTask jobs on a single-thread executor, and each task fills its slot in
 * photoPaths by index before BatchListener.onComplete. Only one template download may be in flight
 * at a time, and cancelDownloads stops both kinds of work and drops every stored callback.
 */
package com.dranoria.bbstory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.dw.baby.dto.BabyData;
import com.dw.babystory.TPhotoInfo;
import com.dw.babystory.TTextInfo;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.dto.file.FaceInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.MD5FileNameGenerator;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btve.common.TRectF;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ZipUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.manager.ProviderManager;
import com.dranoria.bbstory.struct.FileClipWithUrl;
import com.dranoria.bbstory.struct.PlayerParam;
import com.dranoria.bbstory.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Used as a singleton, so every field below is shared by all callers: one template batch and one
 * photo batch are tracked at a time, and a new call overwrites the previous call's listener and
 * counters.
 */
public class BBStoryMakeEngine {
    private static final String TAG = BBStoryMakeEngine.class.getSimpleName();
    /**
     * Set lazily by getInstance under the class lock.
     */
    private static BBStoryMakeEngine  instance = null;
    /**
     * Target length of the shorter photo side. It is passed to the fit-in URL request and used by
     * PhotoDownloadTask to compute the copy size.
     */
    public  static final int PIC_WIDTH = 640;
    public  static final int PIC_HEIGHT = 640;

    /**
     * Non-null while that file's download is in flight. downloadTemplate refuses to start while
     * either item is set, and the listeners clear it when the download finishes or fails.
     */
    private DownloadItem musicDownload = null;
    private DownloadItem templateDownload = null;
    private TemplateCallback callback;
    /**
     * Local result paths passed to onComplete. They are set either from a file already in the
     * cache or by the download listener when its file arrives.
     */
    private String musicPath;
    private String templatePath;
    /**
     * Progress values passed to TemplateCallback.onProgress. When a download finishes, its value
     * is overwritten with the last size the download reported.
     */
    private long musicProgress;
    private long templateProgress;
    private AtomicInteger progressCount = new AtomicInteger(0);//已开始回调进度的下载数量
    private AtomicInteger pendingCount = new AtomicInteger(0);//总下载数量
    private AtomicInteger doneCount = new AtomicInteger(0);//完成的下载数量
    private AtomicLong downloadedBytes = new AtomicLong(0);//所有下载文件的总字节数

    /**
     * Rebuilt on each downloadPhotos call and handed to every PhotoDownloadTask. It is set to null
     * on error or cancel, but tasks that were already created keep their own reference.
     */
    private PhotoDownloadTask.PhotoTaskListener photoTaskListener;
    private BatchListener batchListener;
    /**
     * One entry per queued photo, in input order: either a ready output path or the placeholder
     * String.valueOf(index), which the task's success callback replaces.
     */
    private List<String> photoPaths;
    private ExecutorService photoExecutor;
    private int totalPhotos = 0;
    private int donePhotos = 0;
    /**
     * Guards donePhotos and photoPaths between the queuing loop and the worker thread's success
     * callbacks.
     */
    private final Object photoLock = new Object();

    private BBStoryMakeEngine(){
    }

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads from both creating one.
     */
    public static BBStoryMakeEngine getInstance(){
        if(instance == null){
            synchronized (BBStoryMakeEngine.class){
                if(instance == null){
                    instance = new BBStoryMakeEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when both the music file and the template zip exist in their cache folders
     * under the names from cacheFileName. A missing or empty URL gives false, and the unpacked
     * template folder is not checked.
     */
    public boolean checkTemplateIsDownloaded(TemplateInfo templateInfo) {
        String musicUrl = templateInfo.getMusicUrl();
        String template = templateInfo.getTemplateUrl();
        String musicName = cacheFileName(musicUrl);
        String templateName = cacheFileName(template);
        if (TextUtils.isEmpty(musicName) || TextUtils.isEmpty(templateName)) {
            return false;
        }
        File musicFile = new File(FileConfig.getBBStoryMusicCachePath(), musicName);
        File templatePath = new File(FileConfig.getBBStoryTemplateCachePath(), templateName);
        return musicFile.exists() && templatePath.exists();

    }

    /**
     * Checks only the template zip, so a template whose music has not been fetched still counts as
     * downloaded here.
     */
    public boolean checkOnlyTemplateIsDownloaded(TemplateInfo templateInfo){
        String template = templateInfo.getTemplateUrl();
        String templateName = cacheFileName(template);
        if (!TextUtils.isEmpty(templateName)){
            File templatePath = new File(FileConfig.getBBStoryTemplateCachePath(), templateName);
            return templatePath.exists();
        }
        return false;
    }

    /**
     * 下载模板资源
     */
    public int downloadTemplate(TemplateInfo templateInfo, TemplateCallback callback){
        // Unzips the template after download by default.
        return downloadTemplate(templateInfo, callback, true);
    }

    /**
     * 下载模板资源
     * @param templateInfo 模板的实体
     * @param callback 回调
     * @param isUnzip 是否需要解压
     * @return 需要下载的文件数；-1 表示已有下载在进行，-2 表示地址无效
     */
    public int downloadTemplate(TemplateInfo templateInfo, TemplateCallback callback, final boolean isUnzip){
        // Rejects a second request while either file from an earlier request is still downloading.
        // The fields are cleared only after the listeners have made their callbacks.
        if(musicDownload != null || templateDownload != null){
            return -1;
        }
        // Stored on the singleton because the listeners read this.callback when each event
        // arrives, not when the download starts. cancelDownloads relies on this to silence late
        // events.
        this.callback = callback;
        String musicUrl = templateInfo.getMusicUrl();
        String template = templateInfo.getTemplateUrl();
        String musicName = cacheFileName(musicUrl);
        String templateName = cacheFileName(template);
        // A null from cacheFileName means the URL was empty, so no cache file can be named.
        if (TextUtils.isEmpty(musicName) || TextUtils.isEmpty(templateName)) {
            if (Utils.DEBUG) {
                BTLog.w(TAG, "music or template url is invalid:\n" + musicUrl + "\n" + template);
            }
            return -2;
        }
        File musicFile = new File(FileConfig.getBBStoryMusicCachePath(), musicName);
        File templateFile = new File(FileConfig.getBBStoryTemplateCachePath(), templateName);
        // The counters are replaced with fresh objects rather than reset, so listeners from a new
        // batch never share counts with an earlier one.
        pendingCount = new AtomicInteger(0);
        progressCount = new AtomicInteger(0);
        doneCount = new AtomicInteger(0);
        musicProgress = 0;
        templateProgress = 0;
        downloadedBytes = new AtomicLong(0);
        // Counts the files not yet in the cache. For example, cached music with a missing zip
        // gives 1, and a fresh template gives 2; 0 means no download and an immediate onComplete.
        int retCode = 0;
        if(!musicFile.exists()){
            retCode ++;
        }
        if(!templateFile.exists()){
            retCode++;
        }
        if(retCode > 0){//有文件在本地不存在，需要下载

            if(!musicFile.exists()){
                Log.i(TAG, "downloadTemplate: " + musicFile.getAbsolutePath());
                // The music listener counts its completion and first progress into the shared
                // counters. Whichever of the two downloads finishes last makes the onComplete and
                // unzip calls.
                musicDownload = new DownloadItem(musicUrl, musicFile.getAbsolutePath(), false, new OnDownloadListener() {
                    // Per-download flags: firstProgress makes this file count once toward
                    // progressCount and downloadedBytes, and lastProgress remembers the latest
                    // size value.
                    private boolean firstProgress = true;
                    private long lastProgress = 0;
                    @Override
                    public void onDownload(int result, boolean isCache, Bitmap bitmap, String path) {
                        if (result == 0) {
                            // On success the progress value is set to the last reported size, so a
                            // finished file reports progress equal to its size.
                            musicProgress = lastProgress;
                            if (doneCount != null) {
                                doneCount.getAndIncrement();
                            }
                            musicPath = path;
                            // Fires only when every started download has finished. With two
                            // pending files, the first completion makes doneCount 1 against 2 and
                            // waits; the second makes 2 against 2 and calls onComplete.
                            if (doneCount != null && doneCount.get() == pendingCount.get()) {
                                if (BBStoryMakeEngine.this.callback != null) {
                                    BBStoryMakeEngine.this.callback.onComplete(musicPath, templatePath);
                                }

                                // Unzips using the templatePath field, which holds either the
                                // cached zip path or the path the template listener stored when
                                // its download finished.
                                if (isUnzip) {
                                    unzipTemplate(BBStoryMakeEngine.this.templatePath, BBStoryMakeEngine.this.callback);
                                }
                            }
                            // Cleared after the callbacks, so a new downloadTemplate call made
                            // from inside onComplete would still be rejected with -1.
                            musicDownload = null;
                            if (Utils.DEBUG) {
                                BTLog.i(TAG, "music download:" + path);
                            }
                        }
                    }

                    @Override
                    public void onProgress(String url, int progress, int size) {
                        lastProgress = size;
                        if (firstProgress) {
                            firstProgress = false;
                            if (progressCount != null) {
                                progressCount.getAndIncrement();
                            }
                            // Adds this file's reported size only once, on its first progress
                            // event, so the total is the sum of one size per pending download.
                            downloadedBytes.getAndAdd(size);
                        }
                        musicProgress = progress;
                        // Reporting waits until every pending file has sent progress, so
                        // totalBytes already includes each file's size. If only the zip is
                        // missing, pendingCount is 1 and its first event starts reporting.
                        if (progressCount != null && progressCount.get() == pendingCount.get()) { // 所有文件都已开始下载
                            if (BBStoryMakeEngine.this.callback != null) {
                                BBStoryMakeEngine.this.callback.onProgress(musicProgress, templateProgress, downloadedBytes.get());
                            }
                        }
                        if (Utils.DEBUG) {
                        }
                    }

                    @Override
                    public void onError(String url, String msg) {
                        // Clears only this item. The other download, if any, keeps running, and
                        // its later events still reach the callback.
                        musicDownload = null;
                        if (BBStoryMakeEngine.this.callback != null) {
                            BBStoryMakeEngine.this.callback.onError(msg);
                        }
                    }
                });
                // Counted before downloadAsync starts anything, so pendingCount already holds the
                // full number of downloads when the first listener event arrives.
                pendingCount.getAndIncrement();
            }else{
                // The music is already cached, so its path is recorded here and reported in
                // onComplete without being downloaded.
                musicPath = musicFile.getAbsolutePath();
            }

            if(!templateFile.exists()){
                Log.e(TAG, "downloadTemplate: " + templateFile.getAbsolutePath());
                // Mirrors the music listener but updates the template fields. Its completion path
                // also fires onComplete and the unzip once both counts match.
                templateDownload = new DownloadItem(template, templateFile.getAbsolutePath(), false, new OnDownloadListener() {
                    private boolean firstProgress = true;
                    private long lastProgress = 0;
                    @Override
                    public void onDownload(int result, boolean isCache, Bitmap bitmap, String path) {
                        if (result == 0) {
                            templateProgress = lastProgress;
                            if (doneCount != null) {
                                doneCount.getAndIncrement();
                            }
                            templatePath = path;
                            // The same completion rule as the music listener: done must equal
                            // pending, whichever download arrives last.
                            if (doneCount != null && doneCount.get() == pendingCount.get()) {
                                if (BBStoryMakeEngine.this.callback != null) {
                                    BBStoryMakeEngine.this.callback.onComplete(musicPath, templatePath);
                                }
                                if (isUnzip) {
                                    unzipTemplate(BBStoryMakeEngine.this.templatePath, BBStoryMakeEngine.this.callback);
                                }
                            }
                            templateDownload = null;
                            if (Utils.DEBUG) {
                                BTLog.i(TAG, "template download:" + path);
                            }
                        }
                    }

                    @Override
                    public void onProgress(String url, int progress, int size) {
                        lastProgress = size;
                        if (firstProgress) {
                            firstProgress = false;
                            if (progressCount != null) {
                                progressCount.getAndIncrement();
                            }
                            downloadedBytes.getAndAdd(size);
                        }
                        templateProgress = progress;
                        if (progressCount != null && progressCount.get() == pendingCount.get()) {
                            if (BBStoryMakeEngine.this.callback != null) {
                                BBStoryMakeEngine.this.callback.onProgress(musicProgress, templateProgress, downloadedBytes.get());
                            }
                        }
                        if (Utils.DEBUG) {
                        }
                    }

                    @Override
                    public void onError(String url, String msg) {
                        templateDownload = null;
                        if (BBStoryMakeEngine.this.callback != null) {
                            BBStoryMakeEngine.this.callback.onError(msg);
                        }
                    }
                });
                pendingCount.getAndIncrement();
            } else {
                templatePath = templateFile.getAbsolutePath();
            }
            // A failure to start a download is only printed. No onError is sent, and retCode is
            // still returned.
            try {
                if(musicDownload != null){
                    DownloadUtils.downloadAsync(musicDownload);
                }
                if(templateDownload != null){
                    DownloadUtils.downloadAsync(templateDownload);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Both files are cached, so onComplete runs synchronously on the caller's thread
            // before the method returns 0. Any unzip then follows on a worker thread.
            if(this.callback != null){
                this.callback.onComplete(musicFile.getAbsolutePath(), templateFile.getAbsolutePath());
            }
            //下载过，解压
            if (isUnzip) {
                unzipTemplate(templateFile.getAbsolutePath(), this.callback);
            }
        }
        return retCode;
    }

    /**
     * 根据url生成缓存文件名称
     */
    private String cacheFileName(String url) {
        // An empty URL yields null, which callers treat as an invalid address.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String ext = FileUtils.getFileType(url);
        String name = null;
        try {
            // The cache name is the MD5-based name plus the URL's file type. If the generator
            // throws or returns an empty name, the last path segment of the URL is used instead.
            name = new MD5FileNameGenerator().generator(url);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(name)) {
            name = FileUtils.getFileNameByPath(url);
        } else {
            name = name + ext;
        }
        return name;
    }

    /**
     * 只解压
     */
    public boolean onlyUnZipTemplate(TemplateInfo templateInfo, TemplateCallback callback){
        // Only a non-empty template URL is required. The music URL may be missing, and then no
        // onComplete is sent.
        if (templateInfo == null || TextUtils.isEmpty(templateInfo.getTemplateUrl())) {
            return false;
        }
        String music = templateInfo.getMusicUrl();
        String template = templateInfo.getTemplateUrl();
        String templateName = cacheFileName(template);
        if (templateName == null) {
            return false;
        }
        String musicName = cacheFileName(music);
        // Reports the music cache path without checking that the file exists, and passes null as
        // the template path. The zip location is reported through onUnzipped instead.
        if(musicName != null){
            File musicFile = new File(FileConfig.getBBStoryMusicCachePath(), musicName);
            if (callback != null) {
                callback.onComplete(musicFile.getAbsolutePath(), null);
            }
        }
        File templatePath = new File(FileConfig.getBBStoryTemplateCachePath(), templateName);
        // Returns true once the unzip is scheduled. Success or failure of the unzip itself arrives
        // later through the callback.
        unzipTemplate(templatePath.getAbsolutePath(), callback);
        return true;
    }

    /**
     * Unpacks the zip at toFile into a folder named after it inside the template cache, then
     * reports onUnzipped or onError from the worker thread.
     */
    private void unzipTemplate(final String toFile, final TemplateCallback callback) {
        // An empty path reports the localized unzip-failed message synchronously, without
        // scheduling any work.
        if (TextUtils.isEmpty(toFile)) {
            if (callback != null) {
                callback.onError(BBStoryModule.getInstance().getContext().getResources().getString(R.string.bbstory_unzip_failed));
            }
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The folder name is derived from the zip's file name. If no name can be
                    // derived, onError is sent with an empty message.
                    String name = FileUtils.getFileNameByPath(toFile);
                    String fileName = FileUtils.getTitleByFilename(name);
                    if (fileName == null) {
                        if (callback != null) {
                            callback.onError("");
                        }
                        return;
                    }
                    File foldPath = new File(FileConfig.getBBStoryTemplateCachePath(), fileName);
                    if (foldPath.exists()) {
                        // Old contents are removed first so files from an earlier unpack are not
                        // mixed with the new ones. If the delete fails, the mkdirs below returns
                        // false because the folder still exists, and the error path runs.
                        if (!FileUtils.deleteFileOrFolder(foldPath)) {
                            BTLog.w(TAG, "can't delete Folder");
                        }
                    }
                    // File.mkdirs is true only when it actually creates the folder, so a folder
                    // that already exists ends in "create Dir failed".
                    if (foldPath.mkdirs()) {
                        ZipUtils.unZipFolder(new File(toFile), foldPath.getAbsolutePath());
                        File[] files = foldPath.listFiles();
                        if (files != null && files.length != 0) {
                            // Only top-level entries are checked, so a matching folder nested
                            // deeper stays in place.
                            for (File file : files) {
                                if (file.getName().startsWith("__MACOSX")) {//删除macOS压缩时附带的__MACOSX目录
                                    com.dw.core.utils.FileUtils.deleteFileOrFolder(file);
                                }
                            }
                        }
                        // Called on the BTExecutorService thread, so a receiver that touches views
                        // must switch threads itself.
                        if (callback != null) {
                            callback.onUnzipped(toFile, foldPath.getAbsolutePath());
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("create Dir failed");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deleting the zip after a failed unzip means later existence checks treat the
                    // template as not downloaded, so the next downloadTemplate fetches it again.
                    File file = new File(toFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                    if (Utils.DEBUG) {
                        // The debug toast is posted through LifeApplication.mHandler instead of
                        // being shown from the worker thread.
                        LifeApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = BBStoryModule.getInstance().getContext();
                                DWCommonUtils.showError(context, context.getResources().getString(R.string.bbstory_unzip_failed));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 图片下载
     * @param paths 需要下载图片路径的集合
     * @param listener 下载监听器
     */
    void downloadPhotos(final ArrayList<String> paths, BatchListener listener){
        // A null or empty list returns without calling the listener at all.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        batchListener = listener;
        photoTaskListener = null;
        // Any earlier photo batch is stopped first, and its queued tasks are discarded by
        // shutdownNow before a new single-thread executor is made. Downloads therefore run one at
        // a time, in queue order.
        if (photoExecutor != null && !photoExecutor.isShutdown()){
            photoExecutor.shutdownNow();
            photoExecutor = null;
        }
        photoExecutor = Executors.newSingleThreadExecutor();
        // The list is reused and cleared, so a reference from an earlier onComplete sees its
        // contents change when a new batch starts.
        if (photoPaths == null){
            photoPaths = new ArrayList<>();
        }else{
            photoPaths.clear();
        }
        totalPhotos = paths.size();
        // The lock is held for the whole queuing loop. A worker's onSuccess waits on the same
        // lock, so every placeholder slot exists before any task can fill one by index.
        synchronized (photoLock) {
        donePhotos = 0;
        photoTaskListener = new PhotoDownloadTask.PhotoTaskListener() {
            @Override
            public void onSuccess(String s, int index) {
                synchronized (photoLock) {
                // Counts the finished photo before storing its path, so an index outside the list
                // still advances the count and the batch can still complete.
                donePhotos++;
                try {
                    if (photoPaths != null){
                        photoPaths.set(index, s);
                    }
                } catch (IndexOutOfBoundsException e) {

                }
                if (batchListener != null){
                    if (photoPaths == null){
                        photoPaths = new ArrayList<>();
                    }
                    // The total reported is the number of slots in photoPaths, not totalPhotos.
                    batchListener.onProgress(index, photoPaths.size());
                }
                // Completion is checked both here and in the queuing loop: the loop covers batches
                // where every photo was cached, and this covers the last downloaded one. Example:
                // with three paths, where the first and third are cached, the loop ends at 2 of 3,
                // and the second task's success brings the count to 3, which fires onComplete.
                if (totalPhotos == donePhotos && batchListener != null){
                    batchListener.onComplete(photoPaths);
                }
                }
            }

            @Override
            public void onError(Exception e, int index) {
                // Maps the task index back to the caller's input path. The listener then receives
                // the path it passed in, not a cache path.
                if (batchListener != null) {
                    try {
                        String filePath = paths.get(index);
                        batchListener.onError(e, filePath);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // One failed photo ends the whole batch: queued tasks are dropped, and the
                // listener is cleared so the next downloadPhotos starts fresh.
                if (photoExecutor != null) {
                    photoExecutor.shutdownNow();
                }
                photoExecutor = null;
                photoTaskListener = null;
            }
        };

        for(int i=0;i<paths.size();i++){
            String path = paths.get(i);
            FileData fileData = FileDataUtils.createFileData(path);
            if(fileData != null){
                //获取fitin图片url和本地地址
                String[] pathArray = DWImageUrlUtil.getFitinImageUrl(fileData, PIC_WIDTH, PIC_HEIGHT, true);
                if(pathArray != null && pathArray.length > 0){
                    String url = pathArray[0];
                    String filePath = pathArray[1];
                    // The resized copy goes into the story cache directory under the same file
                    // name as the fit-in cache file.
                    String outPath = FileConfig.getBBStoryCacheDir() + File.separator + FileUtils.getFileNameByPath(filePath);
                    File file = new File(outPath);
                    // A non-empty copy from an earlier run is reused as is, and counts as done
                    // immediately.
                    if(file.exists() && file.length() > 0){
                        if (Utils.DEBUG) {
                            BTLog.i(TAG, "pic exist! " + i);
                        }
                        photoPaths.add(outPath);
                        donePhotos++;
                    }else{
                        if (Utils.DEBUG) {
                            BTLog.i(TAG, "pic need download! " + i);
                        }
                        // The placeholder keeps this photo's slot at index i until the task's
                        // onSuccess replaces it with the real path.
                        photoPaths.add(String.valueOf(i));
                        // Null dimensions become 0, and the task then leaves its target size at 0.
                        PhotoDownloadTask task = new PhotoDownloadTask(url, fileData.getWidth() == null ? 0 : fileData.getWidth(),
                                fileData.getHeight() == null ? 0 : fileData.getHeight(), filePath, outPath, i, photoTaskListener);
                        try {
                            if (photoExecutor != null) {
                                photoExecutor.execute(task);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            if (batchListener != null){
                                batchListener.onError(e, path);
                            }
                        }
                    }
                    // This check is reached only for entries that produced fit-in URLs. When every
                    // photo is cached, it fires on the last index.
                    if(donePhotos == totalPhotos && batchListener != null){
                        batchListener.onComplete(photoPaths);
                    }
                }else {
                    if (batchListener != null) {
                        batchListener.onError(new Exception("paths is null"), path);
                    }
                }
            } else {
                if (batchListener != null) {
                    // The file path is null here because no FileData could be built from the
                    // input.
                    batchListener.onError(new Exception("fileData is null"), null);
                }
            }
        }
        }
    }

    /**
     * 取消所有下载并清空回调
     */
    void cancelDownloads(){
        // Cancels both template downloads and clears the fields, so a new downloadTemplate is
        // accepted immediately.
        if(musicDownload != null){
            musicDownload.cancel();
            musicDownload = null;
        }
        if(templateDownload != null){
            templateDownload.cancel();
            templateDownload = null;
        }
        if (photoExecutor != null && !photoExecutor.isShutdown()){
            photoExecutor.shutdownNow();
            photoExecutor = null;
        }
        // With the listeners set to null, events from work already running find no receiver: the
        // template listeners read callback on each event, and photo onSuccess checks
        // batchListener.
        photoTaskListener = null;
        batchListener = null;
        callback = null;
    }

    /**
     * 校验播放参数
     */
    int checkPlayerParam(PlayerParam playerParam) {
        // Returns -1 if any photo path names a missing file, or -2 if any text path names a
        // missing file. Photos are checked first. A null parameter, null lists and empty paths all
        // pass, giving 1.
        if (playerParam != null) {
            List<TPhotoInfo> photoInfos = playerParam.photoInfos;
            if (photoInfos != null) {
                for (TPhotoInfo photoInfo : photoInfos) {
                    if (photoInfo != null && !TextUtils.isEmpty(photoInfo.imgPath)) {
                        File fItem = new File(photoInfo.imgPath);
                        if (!fItem.exists()) {
                            return -1;
                        }
                    }
                }
            }
            List<TTextInfo> textInfos = playerParam.textInfos;
            if (textInfos != null) {
                for (TTextInfo textInfo : textInfos) {
                    if (textInfo != null) {
                        if (textInfo.texts != null) {
                            for (String path : textInfo.texts) {
                                if (!TextUtils.isEmpty(path)) {
                                    File fItem = new File(path);
                                    if (!fItem.exists()) {
                                        return -2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Builds the avatar clip for baby bid, downloading or creating the image file. Returns null
     * for a non-positive bid, a null or too-new version, a null type, any type other than 1, or
     * when no baby data is found.
     */
    BabyAvatarResult buildBabyAvatarClips(Context context, Integer version, Integer type, long bid) {
        if (bid <= 0) {
            return null;
        }
        // Versions above the one the module reports as supported are rejected.
        if (version == null || version.intValue() > BBStoryModule.getInstance().getBBStroyVersion()) {
            return null;
        }
        if (type == null) {
            return null;
        }
        if (type == 1) {
            BabyAvatarResult result = new BabyAvatarResult();
            result.paths = new ArrayList<String>(1);
            result.clips = new ArrayList<FileClip>(1);
            boolean useDefaultImg = true;
            // Type 1 uses one clip and one path: the baby's avatar, the default avatar URL, or a
            // generated default image.
            BabyData babyData = ProviderManager.getBabyData(context, bid);
            if (babyData != null) {
                String url = babyData.getAvatar();
                // Falls back to the baby's default avatar URL when no custom avatar is set.
                if (TextUtils.isEmpty(url)) {
                    url = babyData.getDefAvatar();
                }
                if (!TextUtils.isEmpty(url)) {
                    FileData avatarData = FileDataUtils.createFileData(url);
                    if (avatarData != null) {
                        // From here the bundled default image is skipped. If the fit-in URL lookup
                        // then fails, a null path is added and the clip still holds the URL.
                        useDefaultImg = false;
                        FileClip fileClip = new FileClip();
                        fileClip.setBid(bid);
                        fileClip.setFile(url);
                        result.clips.add(fileClip);
                        // The fit-in request uses the timeline avatar dimensions, not PIC_WIDTH
                        // and PIC_HEIGHT.
                        String[] paths = DWImageUrlUtil.getFitinImageUrl(avatarData, BBStoryModule.getInstance()
                                .getContext().getResources().getDimensionPixelOffset(R.dimen.time_line_head_avatar_width),
                                BBStoryModule.getInstance().getContext().getResources().getDimensionPixelOffset(
                                        R.dimen.time_line_head_avatar_height), true);
                        if (paths != null) {
                            String imgUrl = paths[0];
                            String filePath = paths[1];
                            result.paths.add(filePath);
                            // The path is added before the download and even if it fails, since
                            // the listener ignores every result.
                            if (!FileUtils.isFileExist(filePath)) {
                                DownloadItem item = new DownloadItem(imgUrl, filePath, false, false, new OnDownloadListener() {
                                    @Override
                                    public void onDownload(int result, boolean isDelayed, Bitmap bitmap, String path) {

                                    }

                                    @Override
                                    public void onProgress(String url, int progress, int size) {

                                    }

                                    @Override
                                    public void onError(String url, String path) {

                                    }
                                });
                                // Runs the download synchronously, so the caller waits while the
                                // avatar is fetched.
                                DownloadUtils.downloadSync(item);
                            }
                        } else {
                            result.paths.add(null);
                        }
                    }
                }
                // Used when there is no usable URL, or when the URL does not parse into FileData.
                if (useDefaultImg) {
                    // The bundled drawable is saved once per bid as a JPEG at quality 85. Later
                    // calls reuse the existing file.
                    File destFile = new File(FileConfig.getBBStoryCacheDir(), bid + "_default.jpg");
                    try {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mv_ic_default_avatar);
                        if (!destFile.exists()) {
                            DWBitmapUtils.saveBitmap(destFile.getAbsolutePath(),
                                    bitmap, Bitmap.CompressFormat.JPEG, 85, false, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileClip fileClip = new FileClip();
                    fileClip.setBid(bid);
                    fileClip.setFile(destFile.getAbsolutePath());
                    result.clips.add(fileClip);
                    // The path is added even if decoding or saving threw, so the file may not
                    // exist.
                    result.paths.add(destFile.getAbsolutePath());
                }
                return result;
            }
        } else if (type == 2) {

        }
        // Type 2 and any other type reach this and return null.
        return null;
    }

    /**
     * Copies the face rectangles stored in the clip's FileData into tPhotoInfo.faces. It returns
     * without changes when the clip, its image URL or the face list is missing or empty.
     */
    void fillFaces(TPhotoInfo tPhotoInfo, FileClipWithUrl fileClipWithUrl) {
        if (fileClipWithUrl == null || fileClipWithUrl.fileClip == null
                || TextUtils.isEmpty(fileClipWithUrl.imgUrl)) {
            return;
        }
        FileData fileData = FileDataUtils.createFileData(fileClipWithUrl.fileClip.getFile());
        if (fileData == null || fileData.getExtInfo() == null || fileData.getExtInfo().getDetectInfo() == null
                || fileData.getExtInfo().getDetectInfo().getFaces() == null
                || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos() == null
                || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos().isEmpty()) {
            return;
        }

        List<FaceInfo> faceList = fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos();
        if (faceList != null && !faceList.isEmpty()) {
            // Replaces any earlier face list. If every face has a null coordinate, the list is
            // left empty but not null.
            tPhotoInfo.faces = new ArrayList<>();
            for (FaceInfo f : faceList) {
                // Faces with any missing edge are skipped instead of defaulting to zero.
                if (!(f == null || f.getLeft() == null || f.getTop() == null || f.getRight() == null || f.getBottom() == null)) {
                    TRectF tRectF = new TRectF(f.getLeft().floatValue(), f.getTop().floatValue(), f.getRight().floatValue(), f.getBottom().floatValue());
                    tPhotoInfo.faces.add(tRectF);
                }
            }
        }
    }

    /**
     * Result of buildBabyAvatarClips. Type 1 fills paths and clips with one entry each, and the
     * extra lists are not filled here.
     */
    static class BabyAvatarResult {
        List<String> paths;
        List<FileClip> clips;
        List<String> extraPaths;
        List<FileClip> extraClips;
    }

    /**
     * Fetches one photo to filePath if it is not already there, then copies it to outPath at the
     * target size and reports the path that was produced. It runs on the batch's single-thread
     * executor.
     */
    static class PhotoDownloadTask implements Runnable{
        String url;
        String filePath;
        String outPath;
        int targetWidth, targetHeight;
        int index;
        PhotoTaskListener listener;
        PhotoDownloadTask(String url, int pWidth, int pHeight, String filePath, String outPath, int index, PhotoTaskListener listener){
            this.url = url;
            this.filePath = filePath;
            this.outPath = outPath;
            this.index = index;
            this.listener = listener;
            // Scales so the shorter side becomes 640 and the other keeps the aspect ratio. For
            // example, 1000x2000 gives 640x1280, 3000x2000 gives 960x640, and a square gives
            // 640x640; a zero dimension leaves both at 0.
            if (pWidth != 0 && pHeight != 0) {
                if (pWidth < pHeight) {
                    targetWidth = PIC_WIDTH;
                    targetHeight = (int)(pHeight * ((float)PIC_WIDTH / (float)pWidth));
                } else {
                    targetHeight = PIC_HEIGHT;
                    targetWidth = (int)(pWidth * ((float)PIC_HEIGHT / (float)pHeight));
                }
            }
        }
        @Override
        public void run() {
            // With an empty path or URL, neither listener method is called, so the batch cannot
            // reach onComplete through this task.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(url)){
                File file = new File(filePath);
                if (!file.exists()){
                    URL urlHandle = null;
                    HttpURLConnection connection = null;
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        urlHandle = new URL(url);
                        connection = (HttpURLConnection) urlHandle.openConnection();
                        // A ten-second limit applies to both connecting and each read.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setDoInput(true);
                        connection.setRequestMethod("GET");
                        connection.connect();
                        inputStream = connection.getInputStream();
                        if (null != inputStream) {
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            if (file.exists()) {
                                file.delete();
                            } else {
                                file.createNewFile();
                            }
                            fileOutputStream = new FileOutputStream(file);
                            int bytes = 0;
                            // A 1 MB buffer. Reading stops when read returns 0 or -1.
                            byte[] buffer = new byte[1024 * 1024];
                            while ((bytes = inputStream.read(buffer)) > 0) {
                                fileOutputStream.write(buffer, 0, bytes);
                            }
                            fileOutputStream.flush();
                            boolean isCopy = false;
                            try {
                                 // Makes the resized copy at JPEG quality 85. An
                                 // OutOfMemoryException only leaves isCopy false.
                                 isCopy = DWBitmapUtils.copyPhoto(BBStoryModule.getInstance().getContext(),
                                        file.getAbsolutePath(), outPath, targetWidth, targetHeight,
                                        85, false, 0,
                                        0, null, null);
                            } catch (OutOfMemoryException e) {
                                e.printStackTrace();
                            }
                            // If the copy failed, the unresized download is reported instead, so
                            // the batch still completes with a usable file.
                            if (this.listener != null){
                                if (isCopy){
                                    this.listener.onSuccess(outPath,index);
                                }else{
                                    this.listener.onSuccess(filePath,index);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is removed so that the next run does not treat it as a
                        // finished download and skip the fetch.
                        try{
                            if (file != null && file.exists()){
                                file.delete();
                            }
                        }catch (Exception e1){

                        }
                        if (this.listener != null){
                            this.listener.onError(e, index);
                        }
                    } finally {
                        // Closing happens on both paths, and each close error is only printed so
                        // the others still run.
                        if (null != connection) {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            connection = null;
                        }
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            inputStream = null;
                        }
                        if (null != fileOutputStream) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            fileOutputStream = null;
                        }
                    }
                }else{
                    // The raw file was fetched earlier, so only the resize copy is redone.
                    boolean isCopy = false;
                    try {
                        isCopy = DWBitmapUtils.copyPhoto(BBStoryModule.getInstance().getContext(), file.getAbsolutePath(),
                                outPath, targetWidth, targetHeight, 85,
                                false, 0, 0,
                                null, null);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                    if (this.listener != null){
                        if (isCopy){
                            this.listener.onSuccess(outPath,index);
                        }else{
                            this.listener.onSuccess(filePath,index);
                        }
                    }
                }
            }
        }

        /**
         * Index is the photo's position in the downloadPhotos input, used to fill the matching
         * slot of photoPaths.
         */
        interface PhotoTaskListener{
            public void onSuccess(String path, int index);
            public void onError(Exception e, int index);
        }
    }


    /**
     * onError may receive a null path when no FileData could be built. onComplete receives the
     * shared photoPaths list, in input order.
     */
    interface BatchListener{
        void onProgress(int index, int total);
        void onError(Exception e, String filePath);
        void onComplete(List<String> paths);
    }


    /**
     * onComplete comes before unzipping starts, and onUnzipped or onError follows from a worker
     * thread. Download events arrive from DownloadUtils listener threads, and onComplete is
     * synchronous only when both files were cached.
     */
    interface TemplateCallback{
        /**
         * 下载完成
         */
        void onComplete(String musicPath, String templatePath);

        /**
         * 解压完成
         * @param templatePath zip包路径
         * @param destPath 解压后文件夹路径
         */
        void onUnzipped(String templatePath, String destPath);

        /**
         * 下载过程中的进度
         * @param musicProgress 音乐下载进度
         * @param templateProgress 模板下载进度
         * @param totalBytes 所有下载文件的总字节数
         */
        void onProgress(long musicProgress, long templateProgress, long totalBytes);

        /**
         * 下载或解压错误回调
         */
        void onError(String error);
    }
}
