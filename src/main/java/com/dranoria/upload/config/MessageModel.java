/*
 * Carries one upload-service event as a plain mutable bean: each field is written through its
 * setter and read back through its getter, with no checks, defaults or derived values. Nothing
 * ties the fields together, so start, requestType and success can be set in any mix, and readers
 * depend on whoever filled the object. Fields never set keep the Java defaults of 0, false or
 * null, and a reader cannot tell those apart from a real zero.
 */
package com.dranoria.upload.config;

/**
 * A message of the upload service for BroadcastManager: the start of a request (start), the
 * outcome of a request (requestType 0) or the result of a task (requestType -1).
 */
public class MessageModel {
    //开始请求的消息
    private boolean start;

    //0 请求消息, -1 任务结果
    private int requestType;

    /**
     * Kept as a long with no uniqueness check here, so any value the sender chooses is passed
     * through unchanged.
     */
    private long requestId;

    //请求地址
    private String name;

    //文件路径
    private String path;

    //1 图片, 2 视频, 3 音频
    private int fileType;

    /**
     * httpcode and rc are separate ints, and one left unset reads as 0.
     */
    private int httpcode;

    private int rc;

    private String errorMsg;

    /**
     * A long, so sizes past the int range are held without overflow; nothing here fixes its unit.
     */
    private long dataSize;

    private long taskId;

    private boolean success;

    private String fileExt;

    private int errorCode;

    private String uploadTag;

    /**
     * Stored as given: this class measures no time and fixes no unit.
     */
    private long costTime;

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getHttpcode() {
        return httpcode;
    }

    public void setHttpcode(int httpcode) {
        this.httpcode = httpcode;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getUploadTag() {
        return uploadTag;
    }

    public void setUploadTag(String uploadTag) {
        this.uploadTag = uploadTag;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }
}
