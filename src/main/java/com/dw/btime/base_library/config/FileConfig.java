/*
 * Resolves the app's storage layout and hands it out as static path strings. init(context) picks a
 * files root and a cache root, using the external app directories when external storage is
 * emulated and they are non-null and internal storage otherwise. It then derives every
 * subdirectory path from those roots, and throws ExternalFileInitFailedException if a root is
 * null. initCache then creates the directories and their .nomedia markers, so it needs init first,
 * while checkUpgrade clears older folders and moves the legacy ad_screen folder into the ad
 * directory. The make*OutputPath methods name new media files inside the derived folders, and
 * getFileInfo builds a throttled diagnostic string about both roots.
 */
package com.dw.btime.base_library.config;

import android.content.Context;
import android.os.Environment;

import com.dw.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileConfig {
    /**
     * Derived directory paths, all null until init assigns them; init is their only writer and the
     * getters return them unchanged.
     */
    private static String captureDir;
    private static String uploadDir;
    private static String adDir;
    private static String overlayDir;
    private static String crashDir;
    private static String logDir;
    private static String coverageDir;
    private static String exoplayerDir;
    private static String imageCacheDir;
    private static String logoutDeleteDir;
    private static String otherDir;
    private static String uploadActDirPath;
    private static String uploadLitDirPath;
    private static String uploadHomeWorkDirPath;
    private static String uploadEventDirPath;
    private static String uploadPregnantDirPath;
    private static String uploadCommunityDirPath;
    private static String uploadImDirPath;
    private static String fontPath;
    private static String deleteDirPath;
    private static String bbMusicDirPath;
    private static String pptDirPath;
    private static String shareDirPath;

    private static String thumbnailDir;
    private static String photoEditDir;
    private static String videoEditDir;
    private static String photoPropDir;
    private static String tmpFileDir;
    private static String bbStoryDir;
    private static String certificateDirPath;
    private static String qbbApkDirPath;
    private static String lyricsDirPath;
    private static String mommyBuyDirPath;
    private static String videoDir;
    private static String videoTmpDirPath;
    private static String imageDir;
    private static String audioDirPath;
    private static String bbStoryMusicDirPath;
    private static String bbStoryTemplateDirPath;
    private static String bbStoryTextDirPath;

    /**
     * The two roots every derived path hangs from; checkUpgrade, initCache and getFileInfo also
     * read them directly.
     */
    private static File externalFilesDir;
    private static File externalCacheDir;
    /**
     * These finals are set once by the static block below, from the shared storage root and DCIM,
     * so they are usable without calling init.
     */
    private static final String sdcardPath;
    public static final String CAMERA_DIR;
    /*旧版本的目录设置*/
    private static final String dotBtDir;
    private static final String appFilesDir;
    private static final String adScreenDir;
    private static final String saveDir;

    static {
        // Legacy layout: .bt/files/ad_screen under the shared storage root, which checkUpgrade
        // reads, plus a save folder under DCIM.
        CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dotBtDir = new File(sdcardPath, ".bt").getPath();
        appFilesDir = new File(dotBtDir, "files").getPath();
        adScreenDir = new File(appFilesDir, "ad_screen").getPath();
        saveDir = new File(CAMERA_DIR, "qinbaobao").getPath();
    }

    /**
     * Must run before the getters, initCache or the make*OutputPath methods. Calling it again
     * recomputes every path from the roots it resolves on that call.
     */
    public static void init(Context context) throws ExternalFileInitFailedException {
        boolean isStoragePathEmulated = false;
        try {
            //出现异常时，按照不是模拟的情况走
            isStoragePathEmulated = android.os.Environment.isExternalStorageEmulated();
        } catch (Exception e) {
        }
        if (isStoragePathEmulated) {
            // Example: on emulated storage where getExternalFilesDir returns null, getFilesDir is
            // used instead, so only a null from getFilesDir reaches the exception.
            externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getFilesDir();
            }
        } else {
            externalFilesDir = context.getFilesDir();
        }
        //路径为空时直接抛出异常
        if (externalFilesDir != null) {
            // Parents are assigned before their children: videoDir, imageDir and audioDirPath are
            // built from captureDir, the font through ppt paths from otherDir, and the upload
            // subpaths from uploadDir. Reordering these lines would build children from a null or
            // stale parent.
            captureDir = new File(externalFilesDir, "capture").getAbsolutePath();
            uploadDir = new File(externalFilesDir, "upload").getAbsolutePath();
            adDir = new File(externalFilesDir, "advertisement").getAbsolutePath();
            overlayDir = new File(externalFilesDir, "overlay").getAbsolutePath();
            crashDir = new File(externalFilesDir, "crash").getAbsolutePath();
            logDir = new File(externalFilesDir, "log").getAbsolutePath();
            coverageDir = new File(externalFilesDir, "coverage").getAbsolutePath();
            logoutDeleteDir = new File(externalFilesDir, "logoutDelete").getAbsolutePath();
            otherDir = new File(externalFilesDir, "other").getAbsolutePath();

            videoDir = new File(captureDir, "video").getAbsolutePath();
            imageDir = new File(captureDir, "image").getAbsolutePath();
            audioDirPath = new File(captureDir, "audio").getAbsolutePath();
            fontPath = new File(otherDir, "font").getAbsolutePath();
            certificateDirPath = new File(otherDir, "certificate").getAbsolutePath();
            qbbApkDirPath = new File(otherDir, "qbbApk").getAbsolutePath();
            deleteDirPath = new File(otherDir, "delete").getAbsolutePath();
            bbMusicDirPath = new File(otherDir, "bbmusic").getAbsolutePath();
            pptDirPath = new File(otherDir, "ppt").getAbsolutePath();

            uploadActDirPath = new File(uploadDir, "activity").getAbsolutePath();
            uploadLitDirPath = new File(uploadDir, "litclass").getAbsolutePath();
            uploadHomeWorkDirPath = new File(uploadDir, "homeWork").getAbsolutePath();
            uploadEventDirPath = new File(uploadDir, "event").getAbsolutePath();
            uploadPregnantDirPath = new File(uploadDir, "pregnant").getAbsolutePath();
            uploadCommunityDirPath = new File(uploadDir, "community").getAbsolutePath();
            uploadImDirPath = new File(uploadDir, "im").getAbsolutePath();
            videoTmpDirPath = new File(videoDir, "tmp").getAbsolutePath();
        } else {
            // Thrown before the cache root is looked at, so the cache paths keep their previous
            // values, which are null on a first call.
            throw new ExternalFileInitFailedException("externalFilesDir init failed");
        }

        // The cache root follows the same emulated-or-fallback rule as the files root and reuses
        // the same flag.
        if (isStoragePathEmulated) {
            externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir == null) {
                externalCacheDir = context.getCacheDir();
            }
        } else {
            externalCacheDir = context.getCacheDir();
        }
        //路径为空时直接抛出异常
        if (externalCacheDir != null) {
            exoplayerDir = new File(externalCacheDir, "exoplayer").getAbsolutePath();
            imageCacheDir = new File(externalCacheDir, "ImageCache").getAbsolutePath();
            thumbnailDir = new File(externalCacheDir, "thumbnail").getAbsolutePath();
            bbStoryDir = new File(externalCacheDir, "bbstory").getAbsolutePath();
            photoEditDir = new File(externalCacheDir, "photoEdit").getAbsolutePath();
            videoEditDir = new File(externalCacheDir, "videoEdit").getAbsolutePath();
            photoPropDir = new File(externalCacheDir, "photoProp").getAbsolutePath();
            tmpFileDir = new File(externalCacheDir, "tmpFile").getAbsolutePath(); //临时文件缓存目录
            // tmpFileDir and bbStoryDir have to be set before the lyrics, mommyBuy, share and
            // bbStory sub paths that are built from them.
            lyricsDirPath = new File(tmpFileDir, "lyrics").getAbsolutePath();
            mommyBuyDirPath = new File(tmpFileDir, "mommyBuy").getAbsolutePath();
            shareDirPath = new File(tmpFileDir, "share").getAbsolutePath();
            bbStoryTextDirPath = new File(bbStoryDir, "text").getAbsolutePath();
            bbStoryTemplateDirPath = new File(bbStoryDir, "template").getAbsolutePath();
            bbStoryMusicDirPath = new File(bbStoryDir, "music").getAbsolutePath();
        } else {
            throw new ExternalFileInitFailedException("externalCacheDir init failed");
        }

    }

    /**
     * Independent of initCache, and reads externalFilesDir, so init should come first. All steps
     * share one try, so an exception prints its trace and skips the rest. The feeds_video and
     * ImageCache folders removed here sit under the files root, not the current imageCacheDir
     * under the cache root.
     */
    public static void checkUpgrade() {
        try {
            //清除视频缓存目录
            File videoCache = new File(externalFilesDir, "feeds_video/");
            if (videoCache.exists()) {
                FileUtils.deleteFileOrFolder(videoCache);
            }
            //清除图片缓存目录
            File imageCache = new File(externalFilesDir, "ImageCache");
            if (imageCache.exists()) {
                FileUtils.deleteFileOrFolder(imageCache);
            }

            // A true result means the folder was listed and every file in it, subfolders
            // included, was copied.
            boolean copyFolder = copyFolder(adScreenDir, adDir);
            //删除旧数据
            File file = new File(adScreenDir);
            // The whole .bt tree is removed when the copy fully succeeded or when there was no
            // ad_screen folder to copy. Example: an ad_screen folder that exists but is empty
            // makes copyFolder return false while the folder still exists, so .bt is kept.
            if (copyFolder || !file.exists()) {
                FileUtils.deleteFileOrFolder(dotBtDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统外部文件目录
     *
     * @return 系统外部文件目录
     */
    public static File getExternalFilesDir() {
        return externalFilesDir;
    }

    /**
     * 获取系统外部app缓存目录
     *
     * @return 系统外部app缓存目录
     */
    public static File getExternalCacheDir() {
        return externalCacheDir;
    }

    /**
     * 播放器缓存路径
     */
    public static String getExoplayerCacheDir() {
        return exoplayerDir;
    }

    /**
     * This getter and the ones below return the paths set by init, or null before it; none of them
     * checks that the directory exists.
     */
    public static String getImageCacheCacheDir() {
        return imageCacheDir;
    }

    public static String getCaptureCacheDir() {
        return captureDir;
    }

    public static String getUploadCacheDir() {
        return uploadDir;
    }

    public static String getThumbnailCacheDir() {
        return thumbnailDir;
    }

    public static String getAdCacheDir() {
        return adDir;
    }

    public static String getOverlayCacheDir() {
        return overlayDir;
    }

    public static String getBBStoryCacheDir() {
        return bbStoryDir;
    }

    public static String getPhotoEditCacheDir() {
        return photoEditDir;
    }

    public static String getVideoEditCacheDir() {
        return videoEditDir;
    }

    public static String getPhotoPropCacheDir() {
        return photoPropDir;
    }

    public static String getCrashCacheDir() {
        return crashDir;
    }

    public static String getLogCacheDir() {
        return logDir;
    }

    public static String getCoverageCacheDir() {
        return coverageDir;
    }

    public static String getTmpCacheDir() {
        return tmpFileDir;
    }

    public static String getLogoutDeleteDir() {
        return logoutDeleteDir;
    }

    public static String getOtherCacheDir() {
        return otherDir;
    }

    public static String getMommyBuyCacheDir() {
        return mommyBuyDirPath;
    }

    public static String getLyricsCacheDir() {
        return lyricsDirPath;
    }

    public static String getUploadActPath() {
        return uploadActDirPath;
    }

    public static String getUploadLitPath() {
        return uploadLitDirPath;
    }

    public static String getUploadHomeWorkPath() {
        return uploadHomeWorkDirPath;
    }

    public static String getUploadEventPath() {
        return uploadEventDirPath;
    }

    public static String getUploadPregnantPath() {
        return uploadPregnantDirPath;
    }

    public static String getUploadCommunityPath() {
        return uploadCommunityDirPath;
    }

    public static String getUploadImPath() {
        return uploadImDirPath;
    }

    public static String getFontPath() {
        return fontPath;
    }

    public static String getDeleteFilePath() {
        return deleteDirPath;
    }

    public static String getBBStoryMusicCachePath() {
        return bbStoryMusicDirPath;
    }

    public static String getBBStoryTemplateCachePath() {
        return bbStoryTemplateDirPath;
    }

    public static String getBBStoryTextCachePath() {
        return bbStoryTextDirPath;
    }

    public static String getVideoCacheDir() {
        return videoDir;
    }

    public static String getVideoTmpDir() {
        return videoTmpDirPath;
    }

    /**
     * The capture image folder under captureDir, distinct from the ImageCache folder under the
     * cache root that getImageCacheCacheDir returns.
     */
    public static String getImageCacheDir() {
        return imageDir;
    }

    public static String getAudioCacheDir() {
        return audioDirPath;
    }

    public static String getCertificateCacheDir() {
        return certificateDirPath;
    }

    public static String getQbbApkCacheDir() {
        return qbbApkDirPath;
    }

    public static String getBBmusicFileDir() {
        return bbMusicDirPath;
    }

    public static String getPPTFileDir() {
        return pptDirPath;
    }

    public static String getShareFileDir() {
        return shareDirPath;
    }

    /**
     * saveDir and sdcardPath come from the static block, so these two return values even before
     * init.
     */
    public static String getSaveCacheDir() {
        return saveDir;
    }

    public static String getSdcardDir() {
        return sdcardPath;
    }

    /**
     * Call this after init, because the roots and derived paths are dereferenced here. Before init
     * the first check throws, the catch prints the trace, and nothing is created. Any exception
     * stops the remaining steps. A mkdirs that returns false is ignored, and the next directory is
     * still tried.
     */
    public static void initCache() {
        try {
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }
            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdirs();
            } else {
                //externalCacheDir存在但是个文件时，要手动删除后重建
                try {
                    // Example: if a regular file sits where the cache directory should be, it is
                    // deleted and a directory is made in its place; an existing directory is left
                    // as is.
                    if (externalCacheDir.isFile()) {
                        externalCacheDir.delete();
                        externalCacheDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The .nomedia markers are added only after the roots were made, since createNewFile
            // needs the parent directory to exist.
            createNoMediaFile(externalFilesDir);
            createNoMediaFile(externalCacheDir);

            File file = new File(captureDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(adDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Plain mkdir creates only the last level. It succeeds here because its parent,
            // externalFilesDir, was made above.
            file = new File(overlayDir);
            if (!file.exists()) {
                file.mkdir();
            }

            file = new File(crashDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(logDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(coverageDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(logoutDeleteDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(otherDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            // From here on come the cache-root subfolders. mkdirs also creates missing parents, so
            // the order within this list is not needed for the directories to appear.
            file = new File(exoplayerDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(imageCacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(thumbnailDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(bbStoryDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(photoEditDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(videoEditDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(photoPropDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(tmpFileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(videoDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(audioDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(fontPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(certificateDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(qbbApkDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(deleteDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(bbMusicDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(pptDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadActDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadLitDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadHomeWorkDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadEventDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadPregnantDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadCommunityDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(uploadImDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(lyricsDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(mommyBuyDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(shareDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(bbStoryTextDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(bbStoryTemplateDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(bbStoryMusicDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(videoTmpDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when this call creates the marker; an existing marker or an IOException
     * gives false.
     */
    public static boolean createNoMediaFile(String path) {
        File noMediaFile = new File(path + "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                return noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same as the String overload, with the marker placed inside the given directory.
     */
    public static boolean createNoMediaFile(File path) {
        File noMediaFile = new File(path, "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                return noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Recursively copies the contents of srcFolderPath into newFolderPath, creating the target
     * before listing the source. Returns false when the source is missing, unlistable or empty,
     * when a file copy fails, or on any exception.
     */
    private static boolean copyFolder(String srcFolderPath, String newFolderPath) {
        try {
            File folder = new File(srcFolderPath);
            File newPath = new File(newFolderPath);
            if (!folder.exists()) {
                return false;
            }
            if (!newPath.exists()) {
                newPath.mkdirs();
            }
            // list returns null when the path cannot be listed as a directory. That case and an
            // empty folder both return false, even though the target was already created.
            String[] files = folder.list();
            if (files == null || files.length == 0) {
                return false;
            }
            //遍历源文件夹下所有子文件
            for (int i = 0; i < files.length; i++) {
                File srcFile = new File(folder, files[i]);
                File targetFile = new File(newPath, files[i]);
                // Entries that are neither a directory nor a regular file are passed over without
                // affecting the result.
                if (srcFile.isDirectory()) {
                    //如果是文件夹递归
                    if (!copyFolder(srcFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                        // A failed subfolder copy is tolerated only when that subfolder lists zero
                        // entries; a null listing or any content returns false. Example: a source
                        // holding an empty folder a and a file b.jpg. copyFolder(a) creates the
                        // target a and returns false, a lists zero entries so the loop goes on,
                        // b.jpg is copied, and the call returns true.
                        String[] subFiles = srcFile.list();
                        if (subFiles == null || subFiles.length > 0) {
                            return false;
                        }
                    }
                } else if (srcFile.isFile()) {
                    //如果是文件直接复制
                    if (!FileUtils.copyFile(srcFile, targetFile)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The name is a prefix, the hash of a fresh Object and a millisecond timestamp in the default
     * locale, shaped like VID_<hash>_<yyyyMMdd_HHmmssSSS>.mp4. Only a path is returned: no file is
     * created, and the folder exists only if initCache has run.
     */
    public static String makeVideoOutputPath() {
        String mediaStorageDir = videoDir;

        Object obj = new Object();
        Date date = new Date();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        String mediaFileName = "VID_" + obj.hashCode() + "_" + sdf.format(date) + ".mp4";
        File file = new File(mediaStorageDir, mediaFileName);
        return file.getAbsolutePath();
    }

    /**
     * Same naming scheme as makeVideoOutputPath, placed in the tmp folder under videoDir.
     */
    public static String makeTmpVideoOutputPath() {
        String mediaStorageDir = videoTmpDirPath;

        Object obj = new Object();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        String mediaFileName = "VID_" + obj.hashCode() + "_" + sdf.format(date) + ".mp4";
        File file = new File(mediaStorageDir, mediaFileName);
        return file.getAbsolutePath();
    }

    /**
     * Same naming scheme, with the IMG_ prefix and .jpg extension, placed in the capture image
     * folder.
     */
    public static String makeImageOutputPath() {
        String mediaStorageDir = imageDir;

        Object obj = new Object();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        String mediaFileName = "IMG_" + obj.hashCode() + "_" + sdf.format(date) + ".jpg";
        File file = new File(mediaStorageDir, mediaFileName);
        return file.getAbsolutePath();
    }

    /**
     * Same naming scheme, with the AUD_ prefix and .aac extension, placed in the capture audio
     * folder.
     */
    public static String makeAudioOutputPath() {
        String mediaStorageDir = audioDirPath;

        Object obj = new Object();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        String mediaFileName = "AUD_" + obj.hashCode() + "_" + sdf.format(date) + ".aac";
        File file = new File(mediaStorageDir, mediaFileName);
        return file.getAbsolutePath();
    }
    /**
     * Counts getFileInfo calls across all callers of this static method.
     */
    private static int callCount = 0;
    /**
     * Builds a diagnostic string with fields separated by "##", describing both roots and listing
     * the cache root's entries. It returns null unless callCount is a multiple of 20. callCount
     * advances by one on every call.
     */
    public static String getFileInfo() {
        String info = null;
        // The post-increment tests the old value. The 1st, 21st and 41st calls (counts 0, 20 and
        // 40) build a string, and the 19 calls between each of them return null.
        if ((callCount++ % 20) == 0) {
            StringBuilder sb = new StringBuilder();
            if (externalFilesDir == null) {
                sb.append("externalFilesDir = null");
            }
            // The separator is appended even when nothing came before it. A null files root
            // therefore reads externalFilesDir = null##, and a present one starts with ##.
            sb.append("##");

            if (externalFilesDir != null) {
                sb.append("externalFilesDir isDirectory = ");
                sb.append(externalFilesDir.isDirectory());
                sb.append("##");

                sb.append("externalFilesDir exists = ");
                sb.append(externalFilesDir.exists());
                sb.append("##");
            }

            // With a null cache root the string ends with this note. Otherwise an extra ## comes
            // before the cache fields, leaving an empty field.
            if (externalCacheDir == null) {
                sb.append("externalCacheDir = null");
                info = sb.toString();
            } else {
                sb.append("##");

                sb.append("externalCacheDir isDirectory = ");
                sb.append(externalCacheDir.isDirectory());
                sb.append("##");

                boolean exists = externalCacheDir.exists();
                sb.append("externalCacheDir exists = ");
                sb.append(exists);
                sb.append("##");
                // Entries are listed only when the cache root is a directory, and null array slots
                // are skipped.
                if (externalCacheDir.isDirectory()) {
                    File[] files = externalCacheDir.listFiles();
                    if (files == null || files.length == 0) {
                        sb.append("externalCacheDir files == null || files.length == 0");
                        sb.append("##");
                    } else {
                        sb.append("externalCacheDir files");
                        sb.append("##");
                        File file;
                        for (int i = 0; i < files.length; i++) {
                            file = files[i];
                            if (file != null) {
                                sb.append(file.getName());
                                sb.append("##");
                            }
                        }
                    }
                }

                info = sb.toString();
            }
        }
        return info;
    }
}
