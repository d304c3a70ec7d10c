/*
 * Progress of one upload group: its files' block counts under a group and module id.
 */
package com.dw.btime.config.upload.progress;

import java.util.List;

/**
 * 组进度信息，一个组包含多个文件的进度
 */
public class FileGroupProgress {

    public List<FileProgress> fileProgressList;

    public long groupId;

    public long moduleId;

}
