/*
 * Static shortcuts into the shared ImageUrlImpl instance for URL and cache-path lookups, plus a
 * call that asks FarmMgr to refresh its file configuration.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;

public class DWImageUrlUtil {
    /**
     * These are the same marker strings that buildUrls writes into slot 2 of its result.
     */
    public static final String LARGER = "larger";
    public static final String SMALLER = "smaller";
    public static final String RIGHT = "right";
    private static ImageUrlImpl imageUrlImpl = ImageUrlImpl.getInstance();

    public static String[] getFileUrl(FileData data) {
        return imageUrlImpl.getFileUrl(data);
    }

    public static String[] getFitInImageUrl(FileData data, int width, int height, boolean isQuality,
                                            boolean isforceNormal) {
        return imageUrlImpl.getFitInImageUrl(data, width, height, isQuality, isforceNormal);
    }

    public static String[] getFitinImageUrl(FileData data, int width, int height, boolean isQuality) {
        return imageUrlImpl.getFitInImageUrl(data, width, height, isQuality, false);
    }

    /**
     * A 0x0 box keeps the target size at 0, so this always asks for the original file and can fall
     * back only to a smaller cached variant.
     */
    public static String[] getLargeImageUrl(FileData data) {
        return getFitinImageUrl(data, 0, 0, false);
    }

    public static void getFileConfig() {
        FarmMgr.getInstance().updateFileConfig();
    }
}
