/*
 * Holds the client configuration values a response can carry: upload block size, default language,
 * photo and video limits, bitrate and photo config lists, relationship codes, button groups,
 * display intervals and channel lists. It extends CommonRes, so these values travel alongside
 * whatever fields that class defines. Every field is a wrapper type or a list, so each starts as
 * null and stays null until its setter is called. The getters and setters only store and return
 * references, with no checks, defaults or copying.
 */
package com.dw.btime.dto.commons;

import com.dw.btime.dto.baby.RelationshipCode;

import java.util.ArrayList;
import java.util.List;

public class ClientConfigRes extends CommonRes {
    /**
     * Java serialization uses this number as the class version; changing it makes copies written
     * under the old number unreadable.
     */
    private static final long serialVersionUID = 4117691427633366170L;

    /**
     * There is no default here, so an unset value reads as null. Check for null before unboxing to
     * int, or a NullPointerException is thrown; the same holds for every Integer and Long field
     * below.
     */
    private Integer fileBlockSize;
    private Integer defaultLanguage;
    private List<ClientPhotoConfigData> photoConfigDatas;
    private List<ClientVideoBitrateData> videoBitrateList;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList and a plain
     * List must be copied into one first.
     */
    private ArrayList<RelationshipCode> relationShipCodes;
    private Integer maxVideoDuration;
    /**
     * The only limit held as Long; the other photo and video limits are Integer.
     */
    private Long maxPhotoSize;
    private Integer maxPhotoWidth;
    private Integer maxVideoSoftBitrate;
    private Integer maxVideoRecordBitrate;
    private Integer videoProfile;
    /**
     * The field name starts with a lower-case i, so its accessors are getiOSAppSchemaList and
     * setiOSAppSchemaList, with the i kept lower-case.
     */
    private List<String> iOSAppSchemaList;
    private Integer httpUrlConnection;
    private List<SelfButtonGroupDTO> buttonGroupDTOS;
    private Integer aistoryWRWaitTime;
    private Integer maxCommunityVideoDuration;
    private String  cloudPrintUrl;
    /**
     * This and the two other interval fields are Long, while the other numeric settings are
     * Integer.
     */
    private Long startPageShowInterval;
    private Long overlayShowInterval;
    private List<Integer> androidFeedsChannels;
    private List<Integer> supportSenderList;
    private Long overlayRequestInterval;

    /**
     * Has no access modifier, unlike the other fields, so code in this package can read or write
     * it directly as well as through getVideoCRF and setVideoCRF.
     */
    Integer videoCRF;

    public void setFileBlockSize(Integer fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public Integer getFileBlockSize() {
        return fileBlockSize;
    }

    public Integer getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(Integer defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * response; every list getter here works the same way.
     */
    public List<ClientPhotoConfigData> getPhotoConfigDatas() {
        return photoConfigDatas;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are seen through the
     * getter.
     */
    public void setPhotoConfigDatas(List<ClientPhotoConfigData> photoConfigDatas) {
        this.photoConfigDatas = photoConfigDatas;
    }

    public void setVideoBitrateList(List<ClientVideoBitrateData> videoBitrateList) {
        this.videoBitrateList = videoBitrateList;
    }

    public List<ClientVideoBitrateData> getVideoBitrateList() {
        return videoBitrateList;
    }

    public void setRelationShipCodes(ArrayList<RelationshipCode> relationShipCodes) {
        this.relationShipCodes = relationShipCodes;
    }

    /**
     * Returns the ArrayList type, so callers get ArrayList methods without a cast.
     */
    public ArrayList<RelationshipCode> getRelationShipCodes() {
        return relationShipCodes;
    }

    public void setMaxPhotoWidth(Integer maxPhotoWidth) {
        this.maxPhotoWidth = maxPhotoWidth;
    }

    public Integer getMaxPhotoWidth() {
        return maxPhotoWidth;
    }
    public void setMaxVideoDuration(Integer maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
    }

    public Integer getMaxVideoDuration() {
        return maxVideoDuration;
    }

	/**
	 * Takes a Long, so a caller passing an int literal needs a long suffix such as 1024L, or an
	 * explicit cast.
	 */
	public void setMaxPhotoSize(Long maxPhotoSize) {
		this.maxPhotoSize = maxPhotoSize;
	}

	public Long getMaxPhotoSize() {
		return maxPhotoSize;
	}

	public void setMaxVideoSoftBitrate(Integer maxVideoSoftBitrate) {
		this.maxVideoSoftBitrate = maxVideoSoftBitrate;
	}

	public Integer getMaxVideoSoftBitrate() {
		return maxVideoSoftBitrate;
	}

	public Integer getMaxVideoRecordBitrate() {
		return maxVideoRecordBitrate;
	}

	public void setMaxVideoRecordBitrate(Integer maxVideoRecordBitrate) {
		this.maxVideoRecordBitrate = maxVideoRecordBitrate;
	}

	/**
	 * The only accessor pair for a package-visible field; reads through it and direct field reads
	 * return the same value.
	 */
	public Integer getVideoCRF() {
		return videoCRF;
	}

	public void setVideoCRF(Integer videoCRF) {
		this.videoCRF = videoCRF;
	}

	public List<String> getiOSAppSchemaList() {
		return iOSAppSchemaList;
	}

	public void setiOSAppSchemaList(List<String> iOSAppSchemaList) {
		this.iOSAppSchemaList = iOSAppSchemaList;
	}

    public Integer getHttpUrlConnection() {
        return httpUrlConnection;
    }

    public void setHttpUrlConnection(Integer httpUrlConnection) {
        this.httpUrlConnection = httpUrlConnection;
    }

    public Integer getVideoProfile() {
        return videoProfile;
    }

    public void setVideoProfile(Integer videoProfile) {
        this.videoProfile = videoProfile;
    }

    public List<SelfButtonGroupDTO> getButtonGroupDTOS() {
        return buttonGroupDTOS;
    }

    public void setButtonGroupDTOS(List<SelfButtonGroupDTO> buttonGroupDTOS) {
        this.buttonGroupDTOS = buttonGroupDTOS;
    }

    public Integer getMaxCommunityVideoDuration() {
        return maxCommunityVideoDuration;
    }

    public void setMaxCommunityVideoDuration(Integer maxCommunityVideoDuration) {
        this.maxCommunityVideoDuration = maxCommunityVideoDuration;
    }

    public String getCloudPrintUrl() {
        return cloudPrintUrl;
    }

    public void setCloudPrintUrl(String cloudPrintUrl) {
        this.cloudPrintUrl = cloudPrintUrl;
    }

    public Integer getAistoryWRWaitTime() {
        return aistoryWRWaitTime;
    }

    public void setAistoryWRWaitTime(Integer aistoryWRWaitTime) {
        this.aistoryWRWaitTime = aistoryWRWaitTime;
    }

    public Long getStartPageShowInterval() {
        return startPageShowInterval;
    }

    public void setStartPageShowInterval(Long startPageShowInterval) {
        this.startPageShowInterval = startPageShowInterval;
    }

    public Long getOverlayShowInterval() {
        return overlayShowInterval;
    }

    public void setOverlayShowInterval(Long overlayShowInterval) {
        this.overlayShowInterval = overlayShowInterval;
    }

    /**
     * Null until setAndroidFeedsChannels is called; an empty list and null are different states to
     * a reader.
     */
    public List<Integer> getAndroidFeedsChannels() {
        return androidFeedsChannels;
    }

    public void setAndroidFeedsChannels(List<Integer> androidFeedsChannels) {
        this.androidFeedsChannels = androidFeedsChannels;
    }

    public List<Integer> getSupportSenderList() {
        return supportSenderList;
    }

    public void setSupportSenderList(List<Integer> supportSenderList) {
        this.supportSenderList = supportSenderList;
    }

    /**
     * Unboxing a null result to long throws a NullPointerException, so callers should check for
     * null first.
     */
    public Long getOverlayRequestInterval() {
        return overlayRequestInterval;
    }

    public void setOverlayRequestInterval(Long overlayRequestInterval) {
        this.overlayRequestInterval = overlayRequestInterval;
    }
}
