/*
 * Total and uploaded block counts for one tagged file.
 */
package com.dw.btime.config.upload.progress;

/**
 * 文件上传进度
 */
public class FileProgress {
    public String fileTag;
    public long totalBlocks;
    public long uploadedBlocks;
}
