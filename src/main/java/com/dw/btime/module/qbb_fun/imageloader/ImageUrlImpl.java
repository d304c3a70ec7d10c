/*
 * Builds remote URLs and local thumbnail-cache paths for files served from a farm, picking a
 * resized variant from the farm's cache-size list. Each FileData entry point looks up the farm
 * through FarmMgr and reduces the request to one target size with computeFitSize and
 * pickCacheSize. It then hands off to buildUrls, which formats the path with getFileUrl and places
 * it under the thumbnail directory with getFileCacheFullPath. When the wanted variant is not on
 * disk, buildUrls probes the disk for a larger and then a smaller cached variant. One shared
 * instance is reached through getInstance.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.net.Uri;
import android.os.Build;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.file.PhotoCacheSize;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImageUrlImpl implements IImageUrl {
    /**
     * Longest side, in pixels, above which pickCacheSize falls back to the list's first non-square
     * size for images that are not long images.
     */
    public static final int MAX_SRC = 2000;
    private static ImageUrlImpl instance;

    /**
     * Creates the shared instance lazily; the second null check under the class lock stops two
     * racing threads from each creating one.
     */
    public static ImageUrlImpl getInstance() {
        if (instance == null) {
            synchronized (ImageUrlImpl.class) {
                if (instance == null) {
                    instance = new ImageUrlImpl();
                }
            }
        }

        return instance;
    }

    /**
     * Formats the path tail as "/fid_secret+ext" when size is 0, and otherwise prefixes it with
     * "/q{size}" when isQuality is set or "/s{size}" when it is not. For example, fid 123, secret
     * "ab", ext ".jpg", size 480 and isQuality false give "/s480/123_ab.jpg". The same string
     * serves as the remote path and, through getFileCacheFullPath, as the cache path.
     */
    @Override
    public String getFileUrl(long fid, String secret, FileType ft, int size, boolean isQuality, boolean isforceNormal) {
        String format;
        if (size == 0) {
            format = "/%d_%s%s";
        } else {
            format = isQuality ? "/q%d/%d_%s%s" : "/s%d/%d_%s%s";
        }

        String ext = "";
        if (ft != null) {
            int fileType = ft.getFileType() != null ? ft.getFileType() : 1000;
            boolean video = fileType >= 2000 && fileType < 3000;
            // Types 2000–2999 and type 1004 take the thumbnail extension whenever isforceNormal is
            // set, even at size 0. Other types take it only for a non-zero size with
            // isforceNormal; a null FileType leaves the extension empty.
            if (video || fileType == 1004) {
                if (isforceNormal) {
                    ext = ft.getThumbExt();
                } else {
                    ext = ft.getExt();
                }
            } else if (isforceNormal && size != 0) {
                ext = ft.getThumbExt();
            } else {
                ext = ft.getExt();
            }
        }

        return size == 0 ? String.format(format, fid, secret, ext)
                : String.format(format, size, fid, secret, ext);
    }

    /**
     * Returns {remote URL, cache path} at original size with the plain extension. It returns null
     * when the file, its type id, its farm or its FileType is missing.
     */
    @Override
    public String[] getFileUrl(FileData file) {
        if (file != null && file.getFileType() != null) {
            FarmData farm = FarmMgr.getInstance().getFarm(file);
            if (farm == null) {
                return null;
            }

            FileType ft = FarmMgr.getInstance().getFileType(file.getFileType());
            if (ft == null) {
                return null;
            }

            int fileType = ft.getFileType() == null ? 1000 : ft.getFileType();
            int status = file.getStatus() == null ? 1 : file.getStatus();
            String ext = ft.getExt();
            String localSuffix = String.format(Locale.getDefault(), "/%d_%s%s", file.getFid(), file.getSecret(), ext);
            boolean video = fileType >= 2000 && fileType < 3000;
            String[] resultUrls = new String[2];
            // A missing status counts as 1, so only an explicit status 12 on a video swaps the
            // remote URL for a fixed placeholder. The cache path is still built from the real
            // suffix.
            if (video && status == 12) {
                resultUrls[0] = "http://stlib.qbb6.com/cnt1/resources/invalid/invalid_video.mp4";
            } else {
                resultUrls[0] = farm.getUrl() + localSuffix;
            }

            resultUrls[1] = getFileCacheFullPath(farm, localSuffix);
            return resultUrls;
        } else {
            return null;
        }
    }

    /**
     * Reduces the requested box to one cache size and then delegates to buildUrls for the six-slot
     * result.
     */
    @Override
    public String[] getFitInImageUrl(FileData file, int maxWidth, int maxHeight, boolean isQuality, boolean isforceNormal) {
        if (file != null && file.getFileType() != null) {
            FarmData farm = FarmMgr.getInstance().getFarm(file);
            if (farm == null) {
                return null;
            }

            int srcWidth = file.getWidth() != null ? file.getWidth() : 0;
            int srcHeight = file.getHeight() != null ? file.getHeight() : 0;
            // With a 300x200 box and a 1000x500 source, the scale is min(1, max(200/500,
            // 300/1000)) = 0.4, so the box becomes 400x200. That is the source shrunk just enough
            // to cover the box. A zero anywhere leaves the box unchanged.
            int[] dim = computeFitSize(maxWidth, maxHeight, srcWidth, srcHeight);
            int cacheSize = 0;
            if (dim != null) {
                maxWidth = dim[0];
                maxHeight = dim[1];
            }
            // Only the longer side counts from here on, so 400x200 gives a target of 400. A target
            // of 0 skips pickCacheSize and keeps the original size.
            maxWidth = maxHeight > maxWidth ? maxHeight : maxWidth;
            if (maxWidth != 0) {
                cacheSize = pickCacheSize(farm, maxWidth, isforceNormal, FileDataUtils.isLongImage(file), Math.max(srcHeight, srcWidth));
            }

            // Without isforceNormal, a size whose square exceeds the source area reverts to the
            // original. For a 1000x500 source (area 500000), size 800 gives 640000, so 0 is used.
            // An unknown 0x0 source sends every non-forced request to the original.
            if (!(isforceNormal || cacheSize * cacheSize <= srcWidth * srcHeight)) {
                cacheSize = 0;
            }

            if (FileDataUtils.isGIF(file) && !isQuality) {
                cacheSize = 0;
            }

            int displayStatus = file.getStatus() == null ? 1 : file.getStatus();
            // isforceNormal fills buildUrls' quality slot and isQuality fills its webp slot. So
            // isforceNormal chooses the "/q" directory and isQuality chooses the thumbnail
            // extension in getFileUrl.
            return buildUrls(farm, file.getFid(), file.getSecret(), file.getFileType(), cacheSize, isforceNormal, isQuality, displayStatus);
        } else {
            return null;
        }
    }

    @Override
    public String[] getFitinImageUrl(FileData file, int maxWidth, int maxHeight, boolean isQuality) {
        return getFitInImageUrl(file, maxWidth, maxHeight, isQuality, false);
    }

    /**
     * Uses the largest size in the farm's list, square or not, with the "/s" directory and the
     * thumbnail-extension flag set. An empty or missing list gives size 0, the original file.
     */
    @Override
    public String[] getMaxCacheSizeImageUrl(FileData file) {
        if (file != null && file.getFileType() != null) {
            FarmData farm = FarmMgr.getInstance().getFarm(file);
            if (farm == null) {
                return null;
            }
            ArrayList<PhotoCacheSize> cacheSizes = farm.getCacheSizeList();
            int maxSize = 0;
            if (cacheSizes != null && !cacheSizes.isEmpty()) {
                for (PhotoCacheSize size : cacheSizes) {
                    if (size == null) {
                        continue;
                    }
                    int w = size.getSize() == null ? 0 : size.getSize();
                    if (w > maxSize) {
                        maxSize = w;
                    }
                }
            }
            int displayStatus = file.getStatus() == null ? 1 : file.getStatus();
            return buildUrls(farm, file.getFid(), file.getSecret(), file.getFileType(), maxSize, false, true, displayStatus);
        } else {
            return null;
        }
    }

    /**
     * Callers pass the requested box as the first pair and the source dimensions as the second
     * pair. The result is the source scaled by min(1, max(boxH/srcH, boxW/srcW)), so it is never
     * enlarged and never null.
     */
    private static int[] computeFitSize(float srcWidth, float srcHeight, int dstWidth, int dstHeight) {
        if (srcWidth != 0.0F && srcHeight != 0.0F && dstHeight != 0 && dstWidth != 0) {
            float scale = Math.min(1.0F, Math.max(srcHeight / (float) dstHeight, srcWidth / (float) dstWidth));
            return new int[]{(int) ((float) dstWidth * scale), (int) ((float) dstHeight * scale)};
        } else {
            return new int[]{(int) srcWidth, (int) srcHeight};
        }
    }

    /**
     * Result slots are: [0] remote URL, or a fixed placeholder for status 12; [1] cache path; [2]
     * "right", "larger" or "smaller"; [3] and [4] the fallback variant's remote URL and cache
     * path; [5] the requested size as text.
     */
    private String[] buildUrls(FarmData farm, Long fid, String secret, Integer fileTypeId, int size, boolean quality, boolean webp, int displayStatus) {
        if (fileTypeId != null && fid != null) {
            FileType ft = FarmMgr.getInstance().getFileType(fileTypeId);
            if (ft == null) {
                return null;
            }
            int fileType = ft.getFileType() != null ? ft.getFileType() : 1000;

            // Creates the size's directory ahead of any download into it. The quality flag chooses
            // "/q" or "/s" here exactly as it does in getFileUrl, so the two paths match.
            if (size != 0) {
                ensureCacheDir(farm, size, quality);
            }

            String fileUrl = getFileUrl(fid, secret, ft, size, quality, webp);
            String[] resultUrls = new String[6];
            // Status 12 replaces only slot 0; the cache path and the fallback search still use the
            // real file.
            if (displayStatus == 12) {
                boolean video = fileType >= 2000 && fileType < 3000;
                if (webp) {
                    if (video) {
                        resultUrls[0] = "https://stlib.qbb6.com/cnt1/resources/invalid/invalid_video_cover.jpg";
                    } else {
                        resultUrls[0] = "https://stlib.qbb6.com/cnt1/resources/invalid/invalid_img.jpg";
                    }
                } else if (video) {
                    resultUrls[0] = "http://stlib.qbb6.com/cnt1/resources/invalid/invalid_video.mp4";
                } else {
                    resultUrls[0] = "https://stlib.qbb6.com/cnt1/resources/invalid/invalid_img.jpg";
                }
            } else {
                resultUrls[0] = farm.getUrl() + fileUrl;
            }

            resultUrls[1] = getFileCacheFullPath(farm, fileUrl);
            resultUrls[2] = "right";
            resultUrls[5] = Integer.toString(size);
            if (FileUtils.isFileExist(resultUrls[1])) {
                return resultUrls;
            } else {
                // A larger cached variant wins over a smaller one. A result of 0 means the
                // original file is cached, and it yields the size-less path. If neither is found,
                // slot 2 stays "right" and slots 3 and 4 stay null.
                Integer cacheSize = size != 0 ? findLargerCachedSize(farm, fid, secret, ft, size, quality, webp) : null;
                if (cacheSize != null) {
                    String urlSuffix = getFileUrl(fid, secret, ft, cacheSize, quality, webp);
                    resultUrls[2] = "larger";
                    resultUrls[3] = farm.getUrl() + urlSuffix;
                    resultUrls[4] = getFileCacheFullPath(farm, urlSuffix);
                    return resultUrls;
                } else {
                    cacheSize = findSmallerCachedSize(farm, fid, secret, ft, size, quality, webp, displayStatus);
                    if (cacheSize != null) {
                        String urlSuffix = getFileUrl(fid, secret, ft, cacheSize, quality, webp);
                        resultUrls[2] = "smaller";
                        resultUrls[3] = farm.getUrl() + urlSuffix;
                        resultUrls[4] = getFileCacheFullPath(farm, urlSuffix);
                    }

                    return resultUrls;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Inserts the farm's file scope as a subdirectory when it is 1 or more. For example, scope 2
     * and "/s480/1_a.jpg" give dir + "/2/s480/1_a.jpg".
     */
    public static String getFileCacheFullPath(FarmData farm, String urlSuffix) {
        if (farm != null && farm.getFileScope() != null && farm.getFileScope() >= 1) {
            return FileConfig.getThumbnailCacheDir() + File.separator + farm.getFileScope() + urlSuffix;
        } else {
            return FileConfig.getThumbnailCacheDir() + urlSuffix;
        }
    }

    /**
     * Scans from the last entry to the first and returns the first size at least targetSize. It
     * considers only square sizes when isForceNormal is set and only non-square sizes otherwise.
     * For example, non-square sizes [240, 480, 960] with target 300 give 960. It returns 0 when
     * none fits.
     */
    private static int pickCacheSize(FarmData farm, int targetSize, boolean isForceNormal, boolean isLongImage, int imgSize) {
        ArrayList<PhotoCacheSize> cacheSizes = farm.getCacheSizeList();
        if (cacheSizes != null) {
            for (int i = cacheSizes.size() - 1; i >= 0; --i) {
                PhotoCacheSize size = cacheSizes.get(i);
                if (size != null && size.getSize() != null) {
                    if (isForceNormal) {
                        if (size.isSquare() && targetSize <= size.getSize()) {
                            return size.getSize();
                        }
                    } else {
                        if (!size.isSquare() && targetSize <= size.getSize()) {
                            return size.getSize();
                        }

                        // Only on the final step, at index 0, does a non-long image whose longer
                        // side exceeds MAX_SRC take the first entry instead of the original.
                        if (!isLongImage && imgSize > ImageUrlImpl.MAX_SRC && !size.isSquare() && i == 0) {
                            return size.getSize();
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Size 0 needs no directory, because getFileUrl puts original files straight under the cache
     * root.
     */
    private static void ensureCacheDir(FarmData farm, int size, boolean isforceNormal) {
        if (size != 0) {
            String path = isforceNormal ? "/q" + size : "/s" + size;
            path = getFileCacheFullPath(farm, path);
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

        }
    }

    /**
     * Scans from the end for the first size strictly larger than size whose cached file exists. It
     * checks square sizes with "/q" paths when isforceNormal is set and non-square sizes with "/s"
     * paths otherwise; isforceNormal2 only selects the extension.
     */
    private Integer findLargerCachedSize(FarmData farm, Long fid, String secret, FileType ft, int size, boolean isforceNormal, boolean isforceNormal2) {
        if (size == 0) {
            return null;
        } else {
            ArrayList<PhotoCacheSize> cacheSizes = farm.getCacheSizeList();
            if (cacheSizes != null) {
                for (int i = cacheSizes.size() - 1; i >= 0; --i) {
                    PhotoCacheSize cacheSize = cacheSizes.get(i);
                    if (cacheSize != null && cacheSize.getSize() != null) {
                        if (isforceNormal) {
                            if (cacheSize.isSquare() && size < cacheSize.getSize()) {
                                String path = getFileUrl(fid, secret, ft, cacheSize.getSize(), true, isforceNormal2);
                                path = getFileCacheFullPath(farm, path);
                                if (FileUtils.isFileExist(path)) {
                                    return cacheSize.getSize();
                                }
                            }
                        } else if (!cacheSize.isSquare() && size < cacheSize.getSize()) {
                            String path = getFileUrl(fid, secret, ft, cacheSize.getSize(), false, isforceNormal2);
                            path = getFileCacheFullPath(farm, path);
                            if (FileUtils.isFileExist(path)) {
                                return cacheSize.getSize();
                            }
                        }
                    }
                }
            }

            // In non-forced mode, a cached original counts as larger than any resized variant and
            // is reported as 0.
            if (!isforceNormal) {
                String path = getFileUrl(fid, secret, ft, 0, false, isforceNormal2);
                path = getFileCacheFullPath(farm, path);
                if (FileUtils.isFileExist(path)) {
                    return 0;
                }
            }

            return null;
        }
    }

    /**
     * Scans from the start for the first size strictly smaller than size, or any size when size is
     * 0, whose cached file exists. It uses the same square and path rules as findLargerCachedSize
     * and never returns the original.
     */
    private Integer findSmallerCachedSize(FarmData farm, Long fid, String secret, FileType ft, int size, boolean isforceNormal, boolean isforceNormal2, int displayStatus) {
        ArrayList<PhotoCacheSize> cacheSizes = farm.getCacheSizeList();
        if (cacheSizes != null) {
            for (int i = 0; i < cacheSizes.size(); ++i) {
                PhotoCacheSize cacheSize = cacheSizes.get(i);
                if (cacheSize != null && cacheSize.getSize() != null) {
                    if (isforceNormal) {
                        if (cacheSize.isSquare() && (size > cacheSize.getSize() || size == 0)) {
                            String path = getFileUrl(fid, secret, ft, cacheSize.getSize(), true, isforceNormal2);
                            path = getFileCacheFullPath(farm, path);
                            if (FileUtils.isFileExist(path)) {
                                return cacheSize.getSize();
                            }
                        }
                    } else if (!cacheSize.isSquare() && (size > cacheSize.getSize() || size == 0)) {
                        String url = getFileUrl(fid, secret, ft, cacheSize.getSize(), false, isforceNormal2);
                        url = getFileCacheFullPath(farm, url);
                        if (FileUtils.isFileExist(url)) {
                            return cacheSize.getSize();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns only the remote URL of a cached variant smaller than the fitted size, or a
     * placeholder for status 12. It returns null when nothing is cached or any step throws.
     */
    @Override
    public String findSmallerCachedUrl(FileData file, int maxWidth, int maxHeight) {
        if (file != null && file.getFileType() != null) {
            try {
                FarmData farm = FarmMgr.getInstance().getFarm(file);
                if (farm == null) {
                    return null;
                }
                int srcWidth = file.getWidth() != null ? file.getWidth() : 0;
                int srcHeight = file.getHeight() != null ? file.getHeight() : 0;
                int[] dim = computeFitSize(maxWidth, maxHeight, srcWidth, srcHeight);
                int cacheSize = 0;
                if (dim != null) {
                    maxWidth = dim[0];
                    maxHeight = dim[1];
                }
                cacheSize = Math.max(maxWidth, maxHeight);
                if (cacheSize != 0) {
                    cacheSize = pickCacheSize(farm, cacheSize, false,FileDataUtils.isLongImage(file), Math.max(srcHeight, srcWidth));
                }

                // Here the area check applies unconditionally, and a size reset to 0 lets
                // findSmallerCachedSize accept any cached non-square size.
                if (cacheSize * cacheSize > srcWidth * srcHeight) {
                    cacheSize = 0;
                }

                int typeId = file.getFileType() == null ? 0 : file.getFileType();
                int displayStatus = file.getStatus() == null ? 1 : file.getStatus();
                FileType ft = FarmMgr.getInstance().getFileType(typeId);
                if (ft == null) {
                    return null;
                }
                int fileType = ft.getFileType() != null ? ft.getFileType() : 1000;
                long fid = file.getFid() == null ? 0L : file.getFid();
                String secret = file.getSecret();
                if (cacheSize != 0) {
                    ensureCacheDir(farm, cacheSize, false);
                }

                if (displayStatus == 12) {
                    boolean video = fileType >= 2000 && fileType < 3000;
                    if (video) {
                        return "https://stlib.qbb6.com/cnt1/resources/invalid/invalid_video_cover.jpg";
                    } else {
                        return "https://stlib.qbb6.com/cnt1/resources/invalid/invalid_img.jpg";
                    }
                } else {
                    // Both the probe and the URL below pass true for the extension flag, so the
                    // URL matches the file that was found.
                    Integer smallerSize = findSmallerCachedSize(farm, fid, secret, ft, cacheSize, false, true,displayStatus);
                    String url = null;
                    if (smallerSize != null) {
                        url = getFileUrl(fid, secret, ft, smallerSize, false, true);
                        url = farm.getUrl() + url;
                    }

                    return url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * On Android Q and later, it returns a file Uri only if the file exists, and defaultUri
     * otherwise. On earlier versions it returns the Uri without checking existence, or null if
     * building it threw.
     */
    public static Uri getFileUri(String path,Uri defaultUri) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q){
            File file = new File(path);
            try {
                if (file.exists()) {
                    uri=Uri.fromFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri!=null){
                return uri;
            }else {
                return defaultUri;
            }
        }else{
            try {
                uri = Uri.fromFile(new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uri;
        }
    }
}
