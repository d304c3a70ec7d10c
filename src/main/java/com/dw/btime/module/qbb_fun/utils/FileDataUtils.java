/*
 * Helpers that parse FileData and LocalFileData JSON with Gson and classify files from the result:
 * video, GIF, BMP, HEIF and long images, plus photo size and ratio checks and display sizing for
 * FileItem views. Most checks first turn a JSON string into FileData through createFileData, which
 * returns null on empty or unparsable input, so callers get false or -1 instead of an exception.
 * The FileItem overloads parse gsonData lazily and store the result in item.fileData, choosing
 * LocalFileData or FileData by item.local, so later calls reuse it. The two adjust methods fill
 * displayWidth and displayHeight, which adjustViewSizeWithFileItem then writes into a view's
 * layout params.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTUriUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.dranoria.image.fundamental;

import java.io.File;

public class FileDataUtils {

    /**
     * An image counts as long only when its long side over its short side exceeds this value; this
     * is used together with LONG_IMAGE_SIDE.
     */
    public final static float LONG_IMAGE_RADIUS = 2.5f;
    /**
     * The long side must exceed this many pixels before the ratio is checked at all.
     */
    public final static int LONG_IMAGE_SIDE = 1000;

    public static FileItem createFileItemWithUrl(String url) {
        // An empty url gives null, so callers never receive an item without data.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        FileItem item = new FileItem(0, 2);
        item.setData(url);
        return item;
    }

    public static FileData createFileData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        try {
            return gson.fromJson(jsonStr, FileData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same parse as createFileData, but a Gson failure is rethrown wrapped in a checked Exception;
     * empty input still returns null.
     */
    public static FileData createFileDataThrowEx(String jsonStr) throws Exception {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        try {
            return gson.fromJson(jsonStr, FileData.class);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static LocalFileData createLocalFileData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        try {
            return gson.fromJson(jsonStr, LocalFileData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the string parses to a non-null FileData; any Gson failure counts as false.
     */
    public static boolean isFileData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        FileData fileData = createFileData(jsonStr);
        return fileData != null;
    }

    /**
     * Returns -1 when the JSON is empty or unparsable, or when it has no fid.
     */
    public static long getFileId(String jsonStr) {
        FileData fileData = createFileData(jsonStr);
        if (fileData != null && fileData.getFid() != null) {
            return fileData.getFid();
        }
        return -1;
    }

    public static boolean isVideo(String jsonStr) {
        FileData data = createFileData(jsonStr);
        return isVideo(data);
    }

    public static boolean isVideo(FileData data) {
        if (data == null) return false;
        // A null file type is treated as 0, which lies outside the video range and so yields
        // false.
        return isVideo(data.getFileType() != null ? data.getFileType().intValue() : 0);
    }

    public static boolean isVideo(LocalFileData data) {
        if (data == null) return false;
        return isVideo(data.getFileType() != null ? data.getFileType().intValue() : 0);
    }

    /**
     * Measures the file at localPath; getAspectRatio then turns that size into a ratio and returns
     * 0 for a null size.
     */
    public static boolean isLongImage(String localPath) {
        if (TextUtils.isEmpty(localPath)) return false;
        int[] sizes = BitmapUtils.getImageSize(localPath, false);
        float ratio = getAspectRatio(sizes);
        return ratio > LONG_IMAGE_RADIUS;
    }

    public static boolean isLongSide(int[] sizes) {
        if (sizes == null) {
            return false;
        }
        return Math.max(sizes[0], sizes[1]) > LONG_IMAGE_SIDE;
    }

    /**
     * Returns 0 unless the long side exceeds LONG_IMAGE_SIDE, so small images are never long.
     * Example: 1080x3000 gives 3000/1080 ≈ 2.78, above 2.5, so it is long; 300x900 returns 0
     * because 900 is not over 1000.
     */
    private static float getAspectRatio(int[] sizes) {
        if (sizes == null || !isLongSide(sizes)) {
            return 0;
        }
        try {
            float lSize = Math.max(sizes[0], sizes[1]);
            float sSize = Math.min(sizes[0], sizes[1]);
            // Float division: a zero short side gives an infinite ratio, which counts as long.
            return lSize / sSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isLongImage(FileData data) {
        if (data == null) return false;
        int[] sizes = new int[]{
                V.ti(data.getWidth()),
                V.ti(data.getHeight())
        };
        float ratio = getAspectRatio(sizes);
        return ratio > LONG_IMAGE_RADIUS;
    }

    public static boolean isLongImage(LocalFileData data) {
        if (data == null) return false;
        int[] sizes = new int[]{
                V.ti(data.getWidth()),
                V.ti(data.getHeight())
        };
        float ratio = getAspectRatio(sizes);
        return ratio > LONG_IMAGE_RADIUS;
    }

    /**
     * Parses gsonData once and caches it in item.fileData. The cast assumes the cached object
     * matches item.local; a mismatch throws, is caught, and gives false.
     */
    public static boolean isLongImage(FileItem item) {
        if (item == null) return false;
        if (TextUtils.isEmpty(item.gsonData)) return false;
        boolean isLong = false;
        if (item.local) {
            try {
                if (item.fileData == null) {
                    item.fileData = createLocalFileData(item.gsonData);
                }
                isLong = isLongImage((LocalFileData) item.fileData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (item.fileData == null) {
                    item.fileData = createFileData(item.gsonData);
                }
                isLong = isLongImage((FileData) item.fileData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isLong;
    }

    /**
     * Unlike the FileItem overload, nothing is cached here, and isLocal alone selects which JSON
     * type to parse.
     */
    public static boolean isLongImage(String gsonData, boolean isLocal) {
        if (TextUtils.isEmpty(gsonData)) return false;
        boolean isLong = false;
        try {
            if (isLocal) {
                isLong = isLongImage(createLocalFileData(gsonData));
            } else {
                isLong = isLongImage(createFileData(gsonData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isLong;
    }

    /**
     * Local URIs are sniffed by content through the application context; if that throws, the URI
     * string is checked as a path instead. Other URIs are checked only when their string is an
     * absolute path; all remaining cases give false.
     */
    public static boolean isGIF(Uri uri) {
        if (uri == null) {
            return false;
        } else {
            if (BTUriUtils.isLocalUri(uri)) {
                try {
                    return fundamental.getimagefomat(LifeApplication.instance, uri) == fundamental.T_GIF;
                } catch (Exception e) {
                    e.printStackTrace();
                    return isGIF(uri.toString());
                }
            } else {
                if (uri.toString().startsWith("/")) {
                    return isGIF(uri.toString());
                }
            }
        }
        return false;
    }

    public static boolean isGIF(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return false;
        } else if (localPath.startsWith("{")) {
            return false;
        } else {
            boolean isGif = false;
            // Absolute paths are judged only by content, and only when the file exists and is
            // non-empty; a missing file gives false.
            if (localPath.startsWith("/")) {
                File file = new File(localPath);
                if (file.exists() && file.length() > 0) {
                    try {
                        isGif = fundamental.getimagefomat(localPath) == fundamental.T_GIF;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Non-absolute strings are judged by extension: 'photo.GIF' matches
                // case-insensitively, while a name without a dot leaves suffix null and gives
                // false.
                String suffix = null;
                int position = localPath.lastIndexOf(".");
                if (position != -1) {
                    suffix = localPath.substring(position);
                }
                isGif = ".gif".equalsIgnoreCase(suffix);
            }

            return isGif;
        }
    }

    /**
     * Checks in a fixed order: url first, then uri, then gsonData. The first non-empty source
     * decides, so a set url hides the other fields.
     */
    public static boolean isGIF(FileItem item) {
        if (item == null) {
            return false;
        }
        if (!TextUtils.isEmpty(item.url)) {
            return isGIF(item.url);
        }
        if (item.uri != null) {
            return isGIF(item.uri);
        }
        if (TextUtils.isEmpty(item.gsonData)) return false;
        // Plain path strings in gsonData are answered directly. JSON strings return false here,
        // then are parsed and cached the same way as in isLongImage(FileItem).
        if (isGIF(item.gsonData)) return true;

        boolean isGif = false;
        if (item.local) {
            try {
                if (item.fileData == null) {
                    item.fileData = createLocalFileData(item.gsonData);
                }
                isGif = isGIF((LocalFileData) item.fileData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (item.fileData == null) {
                    item.fileData = createFileData(item.gsonData);
                }
                isGif = isGIF((FileData) item.fileData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isGif;
    }

    public static boolean isHeif(int qbbType) {
        return qbbType == 1010;
    }

    public static boolean isGIF(FileData data) {
        // For server data only file type 1004 counts as GIF; local data is instead sniffed through
        // its existing file path.
        return data != null && data.getFileType() != null && data.getFileType().intValue() == 1004;
    }

    public static boolean isGIF(LocalFileData data) {
        if (data == null) return false;

        return isGIF(data.getExistFilePath());
    }

    /**
     * The range is inclusive, so both 2000 and 3000 count as video.
     */
    public static boolean isVideo(int qbbType) {
        return qbbType >= 2000 &&
                qbbType <= 3000;
    }

    public static boolean isBmp(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        boolean isBmp = false;
        File file = new File(localPath);
        // Unlike isGIF, a missing or empty file at any path, absolute or not, falls back to the
        // extension check.
        if (file.exists() && file.length() > 0) {
            try {
                isBmp = fundamental.getimagefomat(localPath) == fundamental.T_BMP;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String suffix = null;
            int position = localPath.lastIndexOf(".");
            if (position != -1) {
                suffix = localPath.substring(position);
            }
            isBmp = ".bmp".equalsIgnoreCase(suffix);
        }

        return isBmp;
    }

    /**
     * Returns {width, height}. When the string does not parse to FileData, it is measured as an
     * image path instead; a missing width or height stays 0.
     */
    public static int[] getFileSize(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        int[] size = new int[2];
        FileData fileData = createFileData(data);
        if (fileData != null) {
            if (fileData.getHeight() != null) {
                size[1] = fileData.getHeight();
            }
            if (fileData.getWidth() != null) {
                size[0] = fileData.getWidth();
            }
        } else {
            size = BitmapUtils.getImageSize(data, false);
        }
        return size;
    }

    /**
     * True means invalid: a GIF, or a photo with either side too small. Empty or unparsable input
     * gives false. Example: with shortSide 600 and longSide 1000, an 800x900 photo fails because
     * 900 < 1000.
     */
    public static boolean checkPhotoSizeInvalid(String data, int shortSide, int longSide) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        FileData fileData = createFileData(data);
        if (fileData == null) {
            return false;
        }
        if (isGIF(fileData)) {
            return true;
        }
        int width = 0;
        int height = 0;
        if (fileData.getWidth() != null) {
            width = fileData.getWidth();
        }
        if (fileData.getHeight() != null) {
            height = fileData.getHeight();
        }
        return Math.max(width, height) < longSide || Math.min(width, height) < shortSide;
    }

    /**
     * Same rule as the String overload, applied to data that is already parsed.
     */
    public static boolean checkPhotoSizeInvalid(FileData fileData, int shortSide, int longSide) {
        if (fileData == null) {
            return false;
        }
        if (isGIF(fileData)) {
            return true;
        }
        int width = 0;
        int height = 0;
        if (fileData.getWidth() != null) {
            width = fileData.getWidth();
        }
        if (fileData.getHeight() != null) {
            height = fileData.getHeight();
        }
        return Math.max(width, height) < longSide || Math.min(width, height) < shortSide;
    }

    public static boolean checkPhotoRatioInvalid(String data, float ratio) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        FileData fileData = createFileData(data);
        if (fileData == null) {
            return false;
        }
        if (isGIF(fileData)) {
            return true;
        }
        int width = 0;
        int height = 0;
        if (fileData.getWidth() != null) {
            width = fileData.getWidth();
        }
        if (fileData.getHeight() != null) {
            height = fileData.getHeight();
        }
        // Compares long side over short side. Example: a 600x1800 photo with ratio 2.5 gives 3.0,
        // so it is invalid.
        return Math.max(width, height) / (Math.min(width, height) * 1.0f) > ratio;
    }

    /**
     * 已知展示宽度而且知道图片本身的比例场景下，展示时调整View高度
     *
     * @param defaultRatio 图片本身比例，例如高/宽
     */
    public static void adjustFileItemHeightWithFixWidth(FileItem item, int displayWidth, float defaultRatio) {
        // && binds tighter than ||, so the item is left alone only when both display sides are
        // already set; if either side is 0, the size is recomputed.
        if (item == null || item.displayHeight != 0 && item.displayWidth != 0) {
            return;
        }
        if (!TextUtils.isEmpty(item.gsonData)) {
            FileData fileData = FileDataUtils.createFileData(item.gsonData);
            // The passed ratio is only a fallback: the parsed width and height win, then any size
            // parsed from the url. Example: displayWidth 300 on a 600x900 image gives ratio 1.5
            // and displayHeight 450.
            if (fileData != null && fileData.getWidth() != null && fileData.getHeight() != null && fileData.getWidth() != 0) {
                defaultRatio = fileData.getHeight() / (fileData.getWidth() * 1.0f);
            }
        } else {
            int[] size = BTUriUtils.parseWidthAndHeight(item.url);
            if (size != null && size.length >= 2) {
                // Index 0 is taken as width and index 1 as height.
                defaultRatio = size[1] / (size[0] * 1.0f);
            }
        }
        item.displayWidth = displayWidth;
        // The cast truncates, so 301 * 1.5 = 451.5 becomes 451.
        item.displayHeight = (int) (displayWidth * defaultRatio);
    }

    /**
     * 已知展示高度而且知道图片本身的比例场景下，展示时调整View宽度
     *
     * @param defaultRatio  图片本身比例，例如宽/高
     */
    public static void adjustFileItemWidthWithFixHeight(FileItem item, int displayHeight, float defaultRatio) {
        // Mirror of the width case: the ratio is width over height and the height is fixed.
        // Example: height 200 on a 900x600 image gives width 300.
        if (item == null || item.displayHeight != 0 && item.displayWidth != 0) {
            return;
        }
        if (!TextUtils.isEmpty(item.gsonData)) {
            FileData fileData = FileDataUtils.createFileData(item.gsonData);
            if (fileData != null && fileData.getWidth() != null && fileData.getHeight() != null && fileData.getHeight() != 0) {
                defaultRatio = fileData.getWidth() / (fileData.getHeight() * 1.0f);
            }
        } else {
            int[] size = BTUriUtils.parseWidthAndHeight(item.url);
            if (size != null && size.length >= 2) {
                defaultRatio = size[0] / (size[1] * 1.0f);
            }
        }
        item.displayHeight = displayHeight;
        item.displayWidth = (int) (displayHeight * defaultRatio);
    }

    /**
     * 已知FileItem实体的展示尺寸，展示时调整View尺寸
     */
    public static void adjustViewSizeWithFileItem(View view, FileItem item) {
        if (view == null || item == null) {
            return;
        }
        // Nothing happens until both display sides are set, so one of the adjust methods must run
        // first.
        if (item.displayHeight == 0 || item.displayWidth == 0) return;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view without layout params gets new ones, which are replaced by the display size
            // below when they differ.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // setLayoutParams is called only on a change, which avoids a needless layout request when
        // the size is already right.
        if (lp.width != item.displayWidth || lp.height != item.displayHeight) {
            lp.width = item.displayWidth;
            lp.height = item.displayHeight;
            view.setLayoutParams(lp);
        }
    }
}
