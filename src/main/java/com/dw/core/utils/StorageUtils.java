/*
 * Reports free and total bytes for external and internal storage through StatFs, treating
 * unmounted external storage as 0 bytes free.
 */
package com.dw.core.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间
 */
public class StorageUtils {

    /**
     * 可用空间低于此值（字节）视为存满
     */
    public static final long MIN_AVAILABLE_SIZE = 20L * 1024 * 1024;

    public static boolean isSDCardValid() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储可用字节数，不可用时 0
     */
    public static long getSDAvailableStore() {
        if (!isSDCardValid()) {
            return 0;
        }
        return getAvailable(Environment.getExternalStorageDirectory());
    }

    public static boolean checkSDCardFull() {
        // The threshold is 20 × 1024 × 1024 = 20,971,520 bytes; unmounted storage reports 0, so it
        // also counts as full.
        return getSDAvailableStore() < MIN_AVAILABLE_SIZE;
    }

    /**
     * 内部存储总字节数
     */
    public static long getRomTotalSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Block count times block size in long arithmetic; a StatFs failure is printed and
            // gives 0.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static long getAvailable(File dir) {
        if (dir == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            // Counts only the blocks available to the app; if StatFs throws, File.getUsableSpace
            // gives the answer instead.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            return dir.getUsableSpace();
        }
    }
}
