/*
 * Holds one homework submission as a serializable value: ids, owner fields, a description, the
 * list of submitted items, and summary fields such as item count, media flags and submit type.
 * Every field is a nullable wrapper, String, Date or List behind a plain getter and setter, none
 * doing more than read or assign.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HomeWorkSubmitData implements Serializable {
    private Long actid;
    private Long cid;
    private Date createTime;
    private String des;
    private Long hid;
    /**
     * An Integer rather than a Boolean; the getter getIsEdit makes JavaBeans tools name the
     * property isEdit.
     */
    private Integer isEdit;
    /**
     * The list is kept by reference, so adding items after setItemList changes the submission
     * without updating itemNum or the has flags.
     */
    private List<HomeWorkSubmitDataItem> itemList;
    /**
     * An Integer, not a Boolean, and this class gives no meaning to its values.
     */
    private Integer local;
    private Long owner;
    private String ownerAvatar;
    private String ownerName;
    /**
     * A nullable Integer; computing retryCount plus one while it is unset throws
     * NullPointerException on unboxing.
     */
    private Integer retryCount;
    private Long sid;
    private Date updateTime;
    /**
     * hasAudio, hasPhoto and hasVideo are stored flags, not computed from itemList, and each can
     * be null as well as true or false.
     */
    private Boolean hasAudio;
    private Boolean hasPhoto;
    private Boolean hasVideo;
    /**
     * Not tied to the size of itemList; for example, a list of three items can sit beside an
     * itemNum of null or zero until the caller sets it.
     */
    private Integer itemNum;
    private Integer submitType;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getHid() {
        return hid;
    }

    public void setHid(Long hid) {
        this.hid = hid;
    }

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }

    public List<HomeWorkSubmitDataItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<HomeWorkSubmitDataItem> itemList) {
        this.itemList = itemList;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public Boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public Integer getSubmitType() {
        return submitType;
    }

    public void setSubmitType(Integer submitType) {
        this.submitType = submitType;
    }
}
