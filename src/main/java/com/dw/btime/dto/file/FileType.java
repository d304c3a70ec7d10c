/*
 * Pairs an Integer fileType code with two extension strings, ext and thumbExt. All three are
 * stored as given, so whether an extension has a leading dot, or is null, depends on the sender.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class FileType implements Serializable {
    private static final long serialVersionUID = 3863411678639898736L;

    private String ext;
    private Integer fileType;
    private String thumbExt;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getThumbExt() {
        return thumbExt;
    }

    public void setThumbExt(String thumbExt) {
        this.thumbExt = thumbExt;
    }
}
