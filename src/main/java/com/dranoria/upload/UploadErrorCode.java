package com.dranoria.upload;

/**
 * Upload failure codes. All are negative ints, grouped by the hundreds digit by stage. Keep every
 * value distinct, because callers compare plain ints and two constants sharing a value could not
 * be told apart.
 */
public class UploadErrorCode {
    public static final int UPLOAD_UNKNOWN_ERROR = -101;

    public static final int UPLOAD_COPY_IMG_FILE_ERROR = -200;

    public static final int UPLOAD_COPY_AND_CLIP_IMG_FILE_ERROR = -201;

    public static final int UPLOAD_COPY_IMG_OOM = -202;

    public static final int UPLOAD_COMPRESS_IMG_ERROR = -203;

    /** 视频 -210表示拷贝,裁剪等操作正常,uri转文件报错 -211表示通用的异常 **/
    public static final int UPLOAD_COPY_VIDEO_FILE_ERROR = -210;

    public static final int UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR = -211;

    public static final int UPLOAD_COPY_VIDEO_FILE_ERROR_NOT_RETURN = -602;

    public static final long DELTA_TIME_FID = 2505600000L;

    public static final int UPLOAD_HOST_NOT_GET = -666;

    //upload init config error
    public static final int DOWNLOAD_CONFIG_ERROR = -604;

    //create dir failed
    public static final int UPLOAD_ERROR_CREATE_DIR_FAILED = -300;

    //file not exist
    public static final int UPLOAD_ERROR_FILE_NOT_EXIST = -404;

    //file is dir
    public static final int UPLOAD_ERROR_FILE_IS_DIR = -405;

    //file block not exist
    public static final int UPLOAD_ERROR_FILE_BLOCK_NOT_EXIST = -501;

    //file split error
    public static final int UPLOAD_ERROR_FILE_SPLIT_ERROR = -502;

    //assemble exception
    public static final int UPLOAD_ERROR_ASSEMBLE = -503;

    //unsupport video format
    public static final int UPLOAD_VIDEO_NOT_SUPPORT = -500;

    //get fid failed
    public static final int UPLOAD_VIDEO_REQUEST_FID_ERROR = -600;


    //request file upload error
    public static final int UPLOAD_VIDEO_REQUEST_FILE_UPLOAD_ERROR = -605;

    //request end error
    public static final int UPLOAD_VIDEO_REQUEST_END_ERROR = -606;

    //download file error
    public static final int DOWNLOAD_FILE_ERROR = -603;

    //file upload block crash
    public static final int UPLOAD_ERROR_IMAGE_CRASH = -701;

    /**
     * Video counterpart of UPLOAD_ERROR_IMAGE_CRASH (-701), for a crash during block upload.
     */
    public static final int UPLOAD_ERROR_VIDEO_CRASH = -702;

    public static final int UPLOAD_NEED_CHANGE_HOST = -610;
}
