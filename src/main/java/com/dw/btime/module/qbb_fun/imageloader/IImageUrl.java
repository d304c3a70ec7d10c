/*
 * Contract for building remote URLs and local cache paths for files; the arrays it returns hold a
 * remote URL first and a local path second. The three constants are the markers written into slot
 * 2 of fit-in results.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileType;

public interface IImageUrl {
    String LARGER = "larger";
    String SMALLER = "smaller";
    String RIGHT = "right";

    String findSmallerCachedUrl(FileData file, int width, int height);

    String getFileUrl(long fid, String secret, FileType ft, int size, boolean isQuality, boolean isforceNormal);

    String[] getFileUrl(FileData file);

    String[] getFitInImageUrl(FileData file, int width, int height, boolean isQuality, boolean isforceNormal);

    String[] getFitinImageUrl(FileData file, int width, int height, boolean isQuality);

    String[] getMaxCacheSizeImageUrl(FileData file);
}
