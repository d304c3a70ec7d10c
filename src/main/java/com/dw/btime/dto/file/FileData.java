/*
 * Describes one stored file as the server reports it: ids for the file and its original, type,
 * size, pixel dimensions and duration, farm number, secret, status, upload tag and times, GPS
 * text, and an optional FileExtInfo with face and location details. It only holds values;
 * FileDataRes wraps one instance as a response.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class FileData implements Serializable {
    private static final long serialVersionUID = 6476959369789975200L;

    private Integer duration;
    /**
     * extInfo nests DetectInfo and LocationInfo, and any level may be null. A chained call such as
     * getExtInfo().getLocationInfo() needs a null check at each step.
     */
    private FileExtInfo extInfo;
    private Integer farm;
    private Long fid;
    private Integer fileType;
    /**
     * gpsInfo is a raw string kept apart from the Double latitude and longitude in extInfo's
     * LocationInfo; this class does not keep the two in step.
     */
    private String gpsInfo;
    private Integer height;
    /**
     * orgFid is a separate id from fid; nothing here links or checks the two.
     */
    private Long orgFid;
    private Date origTime;
    private String secret;
    /**
     * size is a Long, so sizes above 2147483647 bytes, which an Integer could not hold, fit here.
     */
    private Long size;
    private Integer status;
    private String uploadTag;
    private Date uploadTime;
    private Integer width;

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public FileExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(FileExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public Integer getFarm() {
        return farm;
    }

    public void setFarm(Integer farm) {
        this.farm = farm;
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getOrgFid() {
        return orgFid;
    }

    public void setOrgFid(Long orgFid) {
        this.orgFid = orgFid;
    }

    public Date getOrigTime() {
        return origTime;
    }

    public void setOrigTime(Date origTime) {
        this.origTime = origTime;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUploadTag() {
        return uploadTag;
    }

    public void setUploadTag(String uploadTag) {
        this.uploadTag = uploadTag;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
