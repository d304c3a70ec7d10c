package com.dranoria.upload.config;

/**
 * A stored upload task as reported to UploadManage.EndCallback: its tag, the file data json the
 * server returned, the uploaded path and the task status.
 */
public class UploadResult {
    private String tag;
    private String fileData;
    private String uploadPath;
    private int status;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFileData() {
        return fileData;
    }

    public void setFileData(String fileData) {
        this.fileData = fileData;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
