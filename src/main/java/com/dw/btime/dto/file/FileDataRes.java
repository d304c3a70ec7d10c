package com.dw.btime.dto.file;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the FileData request.
 * Fields the server leaves out stay null.
 */
public class FileDataRes extends CommonRes {
    private static final long serialVersionUID = 2366350661380912692L;

    private FileData fileData;

    public FileData getFileData() {
        return fileData;
    }

    public void setFileData(FileData fileData) {
        this.fileData = fileData;
    }
}
