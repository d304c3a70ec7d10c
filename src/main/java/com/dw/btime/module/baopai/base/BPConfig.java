package com.dw.btime.module.baopai.base;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.core.utils.MD5Digest;

import java.io.File;

/**
 * Sizes and folders of the photo edit module. The folders sit in the app's photo edit cache
 * folder (or the module context's cache folder when the file config isn't set up).
 */
public class BPConfig {

    /**
     * Diameter in pixels of the handles on the crop frame; the frame is this much bigger than the
     * image. Set by the edit screen from its density.
     */
    public static int CROP_CIRCLE_DIAMETER = 28;

    public static final String ROOT_DIR;
    public static final String FILTER_DIR;
    public static final String STICKER_DIR;
    private static final String DOWNLOAD_DIR;
    private static final String OUTPUT_DIR;

    static {
        String root = FileConfig.getPhotoEditCacheDir();
        if (TextUtils.isEmpty(root)) {
            Context context = BaoPaiModule.getContext();
            root = context != null ? new File(context.getCacheDir(), "photoEdit").getAbsolutePath() : "photoEdit";
        }
        ROOT_DIR = root;
        FILTER_DIR = new File(root, "filter").getAbsolutePath();
        STICKER_DIR = new File(root, "sticker").getAbsolutePath();
        DOWNLOAD_DIR = new File(root, "download").getAbsolutePath();
        OUTPUT_DIR = new File(root, "output").getAbsolutePath();
    }

    public static File getDownloadCacheDir() {
        File dir = new File(DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return where the download of this url is kept: the md5 of the url, with the url's extension
     */
    public static File getDownloadCacheFile(String url) {
        String name = MD5Digest.MD5Encode(url == null ? "" : url);
        if (url != null) {
            int slash = url.lastIndexOf('/');
            int dot = url.lastIndexOf('.');
            int query = url.indexOf('?', Math.max(dot, 0));
            if (dot > slash && dot >= 0) {
                String ext = query > dot ? url.substring(dot, query) : url.substring(dot);
                if (ext.length() <= 5) {
                    name += ext;
                }
            }
        }
        return new File(getDownloadCacheDir(), name);
    }

    /**
     * @return a new file for an edited photo (its folder may not exist yet)
     */
    public static File makeOutputFile() {
        return new File(OUTPUT_DIR, MediaStoreMgr.getImageFileName());
    }
}
