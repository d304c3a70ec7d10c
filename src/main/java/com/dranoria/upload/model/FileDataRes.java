package com.dranoria.upload.model;

/**
 * Answer that carries the uploaded file's record.
 */
public class FileDataRes extends CommonRes {
    private FileData fileData;

    public FileData getFileData() {
        return fileData;
    }

    public void setFileData(FileData fileData) {
        this.fileData = fileData;
    }
}
