package com.dw.btime.module.baopai;

import android.content.Context;

import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.dao.FilterDao;
import com.dw.btime.module.baopai.dao.StickerCategoryDao;
import com.dw.btime.module.baopai.dao.StickerItemDao;
import com.dw.btime.module.baopai.dao.StickerRecommendCategoryDao;
import com.dw.btime.module.baopai.dao.StickerRecommendItemDao;
import com.dw.btime.module.baopai.dao.StickerSeriesDao;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Entry points of the photo edit (baopai) module: context holder, native library loading and
 * data reset.
 */
public class BaoPaiModule {

    private static WeakReference<Context> contextRef;

    /**
     * Keeps the application context, so the reference outlives any screen.
     */
    public static void init(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Returns null before init() has been called.
     */
    public static Context getContext() {
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        }
        return null;
    }

    /**
     * Loads the photo engine's native libraries, in dependency order.
     */
    public static void loadSo() {
        System.loadLibrary("btplatform");
        System.loadLibrary("tffundamental");
        System.loadLibrary("vecommon");
        System.loadLibrary("veutility");
        System.loadLibrary("verender");
        System.loadLibrary("vebaopai");
    }

    /**
     * On logout: clears the module's tables (filters, stickers) and its downloaded files.
     */
    public static void deleteAll() {
        FilterDao.Instance().deleteAll();
        StickerCategoryDao.Instance().deleteAll();
        StickerSeriesDao.Instance().deleteAll();
        StickerItemDao.Instance().deleteAll();
        StickerRecommendCategoryDao.Instance().deleteAll();
        StickerRecommendItemDao.Instance().deleteAll();
        FileUtils.deleteFolder(BPConfig.getDownloadCacheDir());
        FileUtils.deleteFolder(new File(BPConfig.FILTER_DIR));
        FileUtils.deleteFolder(new File(BPConfig.STICKER_DIR));
    }
}
