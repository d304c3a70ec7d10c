/*
 * Holds the mutable metadata for one local media file as it is prepared and uploaded. This covers
 * the compressed upload path, a temporary upload path and the source path with their MD5s, local
 * and cloud keys, retry counters and a status code. It also holds video trim and position values
 * and the quality choice. The nested constant classes give the int codes meant for the videoMode
 * and status fields, though no setter checks them. Most accessors only read or write one field.
 * The exceptions are getExistFilePath, which checks the disk, isOriQuality, which combines two
 * fields, and the pid/aid pair, which alias actid.
 */
package com.dw.btime.base_library.config;

import android.text.TextUtils;

import java.io.File;

public class LocalFileData {
    /**
     * Codes of the same int type as the videoMode field; setVideoMode accepts any Integer, so
     * nothing here keeps the field within these six values.
     */
    public static class VideoMode {
        public static final int MODE_CAPTURE = 1;
        public static final int MODE_GALLERY = 2;
        public static final int MODE_BAOPAI = 3;
        public static final int MODE_VIDEO_IM = 4;
        public static final int MODE_VIDEO_COMMUNITY = 5;
        public static final int MODE_VIDEO_BBSTORY = 6;
    }
    /**
     * Codes of the same int type as the status field; this class does not enforce any order of
     * transitions between them, and the numbers 0 to 7 are not compared as a sequence anywhere in
     * it.
     */
    public static class FileUploadStatus {
        public static final int BTFS_WAITTING = 0;
        public static final int BTFS_CREATED = 1;
        public static final int BTFS_UPLOADING = 2;
        public static final int BTFS_UPLOADED = 3;
        public static final int BTFS_FAILED = 4;
        public static final int BTFS_CALLING_UPLOADED = 5;
        public static final int BTFS_RESIZED = 6;
        public static final int BTFS_RESIZING = 7;
    }
    /**
     * A primitive long, so an unset bid reads as 0, while the boxed fields below read as null
     * until set.
     */
    private long bid;
    //视频在活动中的对应Id，活动的fid
    private Long actid;
    /**
     * Boxed types let each of these fields stay null when unknown, so callers that unbox a
     * getter's result must check for null first.
     */
    private Integer width;
    private Integer height;
    private Integer duration;
    private String farm;
    //上传文件路径，通常是压缩后的文件地址
    private String filePath;
    /**
     * Exposed through getUploadTempPath and setUploadTempPath, whose names differ from this
     * field's.
     */
    private String uploadTmpPath;
    //上传文件的md5
    private String filePathMD5;
    /**
     * Used by getExistFilePath as the fallback when filePath is empty or no longer on disk.
     */
    private String srcFilePath;
    private String srcPathMD5;

    //本地路径key
    private String secret;
    //本地路径key
    private String oriSecret;
    //云端路径key
    private Long fid;
    //云端路径key
    private Long oriFid;
    private Integer fileType;
    private Integer uploadRetries;
    private Integer uploadRetriesInAll;
    private Integer downTryCount;
    private Integer status;
    private String serverHost;
    private String oriFiledata;
    /**
     * A primitive false by default; its setter is named setIsActivity.
     */
    private boolean isActivity;

    private Integer videoMode;
    private Integer videoTrimScroll;
    private Integer videoTrimRight;
    private Integer videoTrimLeft;
    private Integer videoEndPos;
    private Integer videoStartPos;
    private String  actType;
    private Integer videoThumbPos;

    private Integer actItemType;

    //云端预览url
    private String cloudUrl;
    //是否需要水印
    private Boolean needwatermark;
    private String adWaterMark;

    private Integer itemIndex;

    private Integer loadState;

    /**
     * Together with qualityType this decides isOriQuality; either one alone can make it true.
     */
    private Boolean selectOri;
    private Integer qualityType;

    private String fileUri;

    private Long dateTaken;

    public Integer getActItemType() {
        return actItemType;
    }

    public void setActItemType(Integer actItemType) {
        this.actItemType = actItemType;
    }

    public String getFilePathMD5() {
        return filePathMD5;
    }

    public void setFilePathMD5(String filePathMD5) {
        this.filePathMD5 = filePathMD5;
    }

    public String getSrcPathMD5() {
        return srcPathMD5;
    }

    public void setSrcPathMD5(String srcPathMD5) {
        this.srcPathMD5 = srcPathMD5;
    }

    public Integer getVideoThumbPos() {
        return videoThumbPos;
    }

    public void setVideoThumbPos(Integer videoThumbPos) {
        this.videoThumbPos = videoThumbPos;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public String getActType() {
        return actType;
    }

    public boolean isActivity() {
        return isActivity;
    }

    public void setIsActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public Integer getDownTryCount() {
        return downTryCount;
    }

    public void setDownTryCount(Integer downTryCount) {
        this.downTryCount = downTryCount;
    }

    public String getOriFiledata() {
        return oriFiledata;
    }

    public void setOriFiledata(String oriFiledata) {
        this.oriFiledata = oriFiledata;
    }

    public Integer getVideoTrimScroll() {
        return videoTrimScroll;
    }

    public void setVideoTrimScroll(Integer videoTrimScroll) {
        this.videoTrimScroll = videoTrimScroll;
    }

    public Integer getVideoTrimRight() {
        return videoTrimRight;
    }

    public void setVideoTrimRight(Integer videoTrimRight) {
        this.videoTrimRight = videoTrimRight;
    }

    public Integer getVideoTrimLeft() {
        return videoTrimLeft;
    }

    public void setVideoTrimLeft(Integer videoTrimLeft) {
        this.videoTrimLeft = videoTrimLeft;
    }

    public Integer getVideoEndPos() {
        return videoEndPos;
    }

    public void setVideoEndPos(Integer videoEndPos) {
        this.videoEndPos = videoEndPos;
    }

    public Integer getVideoStartPos() {
        return videoStartPos;
    }

    public void setVideoStartPos(Integer videoStartPos) {
        this.videoStartPos = videoStartPos;
    }

    public Integer getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(Integer videoMode) {
        this.videoMode = videoMode;
    }

    public Integer getUploadRetriesInAll() {
        return uploadRetriesInAll;
    }

    public void setUploadRetriesInAll(Integer uploadRetriesInAll) {
        this.uploadRetriesInAll = uploadRetriesInAll;
    }

    public String getOriSecret() {
        return oriSecret;
    }

    public void setOriSecret(String oriSecret) {
        this.oriSecret = oriSecret;
    }

    public Long getOriFid() {
        return oriFid;
    }

    public void setOriFid(Long oriFid) {
        this.oriFid = oriFid;
    }

    public String getUploadTempPath() {
        return uploadTmpPath;
    }

    public void setUploadTempPath(String uploadTmpPath) {
        this.uploadTmpPath = uploadTmpPath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Does a file-system check on every call. It returns filePath only when that path is non-empty
     * and the file exists; otherwise it returns srcFilePath without checking it, which may be null
     * or missing. Example: if filePath is a compressed file that has since been deleted, the call
     * returns the source path instead.
     */
    public String getExistFilePath() {
        if(!TextUtils.isEmpty(filePath)&&new File(filePath).exists()){
            return filePath;
        }
        return srcFilePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public Integer getUploadRetries() {
        return uploadRetries;
    }

    public void setUploadRetries(Integer uploadRetries) {
        this.uploadRetries = uploadRetries;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Integer getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(Integer itemIndex) {
        this.itemIndex = itemIndex;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getFarm() {
        return farm;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    /**
     * pid, aid and actid all read and write the same actid field. Setting any one of them
     * overwrites the others: after setPid(5) then setAid(9), getPid returns 9.
     */
    public void setPid(Long pid) {
        this.setActid(pid);
    }
    public Long getPid() {
        return this.getActid();
    }
    public void setAid(Long aid) {
        this.setActid(aid);
    }
    public Long getAid() {
        return this.getActid();
    }



    public Boolean getNeedwatermark() {
        return needwatermark;
    }

    public void setNeedwatermark(Boolean needwatermark) {
        this.needwatermark = needwatermark;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public Integer getLoadState() {
        return loadState;
    }

    public void setLoadState(Integer loadState) {
        this.loadState = loadState;
    }

    public String getAdWaterMark() {
        return adWaterMark;
    }

    public void setAdWaterMark(String adWaterMark) {
        this.adWaterMark = adWaterMark;
    }

    public Boolean getSelectOri() {
        return selectOri;
    }

    public void setSelectOri(Boolean selectOri) {
        this.selectOri = selectOri;
    }

    public Integer getQualityType() {
        return qualityType;
    }

    public void setQualityType(Integer qualityType) {
        this.qualityType = qualityType;
    }

    /**
     * The null checks keep the Boolean and Integer from being unboxed while null. Example:
     * selectOri null with qualityType 3 gives true; selectOri false with qualityType 2 gives
     * false; both null gives false.
     */
    public boolean isOriQuality() {
        return (selectOri!=null && selectOri)
                || (qualityType!=null && qualityType == 3);
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public Long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(Long dateTaken) {
        this.dateTaken = dateTaken;
    }

    @Override
    public String toString() {
        // Prints only the paths, fid, actid and itemIndex; unset fields appear as the text null.
        return "srcPath: " + srcFilePath + " @ filePath: " + filePath + " @ uploadPath: " + uploadTmpPath + " @ fid: " + fid + " @ actId: " + actid + " @ index: " + itemIndex;
    }
}
