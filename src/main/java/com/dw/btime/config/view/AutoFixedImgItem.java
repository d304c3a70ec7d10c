/*
 * Serializable image record holding local URI, date, size and dimensions, plus cloud URL, share
 * flag, file data and path.
 */
package com.dw.btime.config.view;

import com.dw.btime.dto.file.FileData;

import java.io.Serializable;

public class AutoFixedImgItem implements Serializable {
    public String fileUri;
    public long dateTaken;
    public int width;
    public int height;
    public long size;

    public boolean isCloud = false;
    public String url;

    public boolean isShare = false;
    public FileData fileData;
    public String path;
}
