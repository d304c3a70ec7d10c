/*
 * Shared constants: the square output size for video-photo composition and the download cache
 * folder name.
 */
package com.dranoria.videoedit.base;

public class VEConfig {
    /**视频图片合成输出长宽*/
    public static final int PHOTO_OUTPUT_HEIGHT = 4096;
    public static final int PHOTO_OUTPUT_WIDTH  = 4096;

    /** 下载的缓存文件夹 */
    public static String DOWNLOAD_CACHE = "bp_download";
}
