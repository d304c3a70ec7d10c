/*
 * Adds app error codes to IErrorCode. Positive values mark handling and type errors. Negative
 * values mark upload failures, grouped by hundreds: -2xx for copying and clipping, -300 for temp
 * files, -4xx for paths and files, and -500 and -600 for the rest.
 */
package com.dw.btime.engine;

import com.dw.core.utils.IErrorCode;

public class ErrorCode extends IErrorCode {
    //处理错误
    public static final int HANDLE_ERROR = 110;
    //类型错误
    public static final int TYPE_ERROR = 120;

    //拷贝视频文件出错
    public static final int UPLOAD_COPY_VIDEO_FILE_ERROR = -210;
    //拷贝图片文件出错
    public static final int UPLOAD_COPY_IMG_FILE_ERROR = -200;

    //错误码:临时文件创建失败
    public static final int UPLOAD_ERROR_TEMP_CREATE_FAILED = -300;
    //拷贝文件出错
    public static final int UPLOAD_COPY_ERROR = -199;


    //视频不支持
    public static final int UPLOAD_VIDEO_NOT_SUPPORT = -500;
    //文件不存在
    public static final int UPLOAD_ERROR_FILE_NOT_EXIST = -404;
    //拷贝图片出错导致的oom
    public static final int UPLOAD_COPY_IMG_OOM = -202;
    //文件路径为空
    public static final int UPLOAD_ERROR_FILE_PATH_EMPTY = -405;
    /**
     * Part of the -4xx group, next to the missing-file and empty-path codes.
     */
    public static final int UPLOAD_MEMORY_NO_FILE = -406;
    public static final int UPLOAD_MEMORY_IO_EXCEPTION = -600;

    //拷贝并压缩图片文件出错
    public static final int UPLOAD_COPY_AND_CLIP_IMG_FILE_ERROR = -201;
    //拷贝并压缩视频文件出错
    public static final int UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR = -211;
}
