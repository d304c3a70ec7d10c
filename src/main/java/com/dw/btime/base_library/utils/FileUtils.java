/*
 * Extends the core FileUtils with media-type lookup by extension, audio suffix parsing, copying a
 * LocalFileData's source file to its target path, and deletion. Deletion never removes a file in
 * place: each file or folder is first renamed to a path under FileConfig.getDeleteFilePath() named
 * by the current time in milliseconds, and that renamed path is then deleted.
 */
package com.dw.btime.base_library.utils;

import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;

import java.io.File;

public class FileUtils extends com.dw.core.utils.FileUtils {

    /**
     * Lower-cases the extension from getFileType and maps it with getMediaTypeByExt; an empty path
     * gives 0.
     */
    public static int getMediaType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        String ext = getFileType(filePath);
        if (ext != null) {
            ext = ext.toLowerCase();
        }
        return getMediaTypeByExt(ext);
    }

    /**
     * Returns whether the rename succeeded, not whether the delete did; a null, empty or
     * nonexistent path returns false.
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        if (filePath == null || filePath.equals("")) {
            return result;
        }
        final File file = new File(filePath);
        if (file.exists()) {
            try {
                final File to = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                result = file.renameTo(to);
                to.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null-safe wrapper that discards the result.
     */
    public static void deleteFile(LocalFileData file) {
        if (file != null) {
            deleteFile(file.getFilePath());
        }
    }

    // 0: 其他, 1: 图片, 3: 视频, 2: 音频
    public static int getMediaTypeByExt(String ext) {
        // Extensions are compared with their leading dot, ignoring case. Example: ".JPG" gives 1,
        // ".m4v" gives 3, ".aac" gives 2, and "jpg" without the dot gives 0.
        int lft = 0;
        if (TextUtils.isEmpty(ext)) {
            return lft;
        }
        if (".jpg".equalsIgnoreCase(ext)
                || ".bmp".equalsIgnoreCase(ext)
                || ".png".equalsIgnoreCase(ext)
                || ".gif".equalsIgnoreCase(ext)
                || ".jpeg".equalsIgnoreCase(ext)
                || ".webp".equalsIgnoreCase(ext)
                || ".heic".equalsIgnoreCase(ext)) {
            lft = 1;
        } else if (".mp4".equalsIgnoreCase(ext)
                || ".3gpp".equalsIgnoreCase(ext)
                || ".3gp".equalsIgnoreCase(ext)
                || ".3gpp2".equalsIgnoreCase(ext)
                || ".ext-mp4".equalsIgnoreCase(ext)
                || ".MOV".equalsIgnoreCase(ext)
                || ".mov".equalsIgnoreCase(ext)
                || ".3g2".equalsIgnoreCase(ext)
                || ".m4v".equalsIgnoreCase(ext)) {
            lft = 3;
        } else if (".mp3".equalsIgnoreCase(ext)
                || ".m4a".equalsIgnoreCase(ext)
                || ".aac".equalsIgnoreCase(ext)
                || ".amr".equalsIgnoreCase(ext)
        ) {
            lft = 2;
        }
        return lft;
    }

    public static String getAudioType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Takes the suffix from the last dot and cuts any query part. Example: "voice.amr?t=5"
        // gives ".amr"; a path with no dot gives null.
        int index = filePath.lastIndexOf(".");
        String attrExt = null;
        if (index != -1) {
            attrExt = filePath.substring(index);
        }

        if (attrExt == null) {
            return null;
        }
        index = attrExt.indexOf("?");
        if (index != -1) {
            attrExt = attrExt.substring(0, index);
        }
        return attrExt;
    }

    public static void copyFile(LocalFileData data) {
        if (data == null) return;
        String filepath = data.getFilePath();
        String srcFilepath = data.getSrcFilePath();
        if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(srcFilepath)) return;
        // The target's parent folders are created first so the copy has somewhere to write.
        String parentPath = getParentFilePath(filepath);
        File f = new File(parentPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            File src = new File(srcFilepath);
            if (!src.exists()) return;
            File ftar = new File(filepath);
            // Copies when the target is missing, or when the source is non-empty and the sizes
            // differ. Example: a 10-byte source over an 8-byte target copies; an empty source
            // never replaces an existing target; equal sizes skip the copy.
            if (!ftar.exists()) {
                copyFile(src, ftar);
            } else if (src.length() > 0 && ftar.length() != src.length()) {
                copyFile(src, ftar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a folder tree depth first; for a plain file or a nonexistent path it does nothing.
     */
    public static void deleteFolder(final File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            try {
                File[] list = f.listFiles();
                if (list != null) {
                    for (int i = 0; i < list.length; ++i) {
                        if (list[i].isDirectory()) {
                            deleteFolder(list[i]);
                        } else {
                            final File tmp = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                            list[i].renameTo(tmp);
                            tmp.delete();
                        }
                    }
                }
                // The folder itself goes last, after its contents have been moved out.
                final File tmp = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                f.renameTo(tmp);
                tmp.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
