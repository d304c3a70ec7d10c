package com.dw.btime.config.upload;

/**
 * The sequence runs DONE 0, WAITING 1, UPLOADING 2, FAILED 3; UPLOAD_DONE 10 and ERROR -3 are set
 * apart.
 */
public class UploadStatus {
    //task or local upload status

    /**
     * 创建完成状态
     */
    public static final int DONE = 0;

    /**
     * 准备状态
     */
    public static final int WAITING = DONE + 1;

    /**
     * 上传中
     */
    public static final int UPLOADING = WAITING + 1;

    /**
     * 失败状态
     */
    public static final int FAILED = UPLOADING + 1;

    public static final int UPLOAD_DONE = 10;
    public static final int ERROR = -3;
}
