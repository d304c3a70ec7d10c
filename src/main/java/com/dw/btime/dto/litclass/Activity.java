/*
 * Holds one activity entry: ids, owner, timing, text, media flags, privacy and counts, plus its
 * comments, items and quick likes as nested lists. Each accessor only reads or replaces one field,
 * with no checks, so counts such as commentNum and itemNum are kept apart from commentList and
 * itemList, and nothing here makes them agree. It extends BaseObject and declares no
 * serialVersionUID of its own.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class Activity extends BaseObject {
    /**
     * actiTime, createTime and updateTime are raw Long values, not Dates, so callers convert them
     * themselves.
     */
    private Long actiTime;
    /**
     * actid, cid and owner are boxed Long ids, so compare them with equals, since == on Long tests
     * identity outside the small cached range.
     */
    private Long actid;
    private Long cid;
    /**
     * commentList is stored by reference, so later changes to the list passed to setCommentList
     * show up through getCommentList.
     */
    private List<Comment> commentList;
    /**
     * commentNum is set on its own and is not derived from commentList, so a list of 3 comments
     * can sit beside a commentNum of 10 if that is what was set.
     */
    private Integer commentNum;
    private Long createTime;
    private String des;
    /**
     * hasAudio, hasPhoto and hasVideo are boxed Booleans, so if (a.getHasPhoto()) throws
     * NullPointerException when the value is null, while Boolean.TRUE.equals does not.
     */
    private Boolean hasAudio;
    private Boolean hasPhoto;
    private Boolean hasVideo;
    private String innerUrl;
    /**
     * isEdit is an Integer code, not a Boolean.
     */
    private Integer isEdit;
    private List<ActivityItem> itemList;
    /**
     * itemNum, like commentNum, is independent of the size of itemList.
     */
    private Integer itemNum;
    /**
     * likeItems is a single String kept apart from likeList, and nothing here keeps the two in
     * step.
     */
    private String likeItems;
    private List<QuickLike> likeList;
    private Integer local;
    private Long owner;
    private String ownerName;
    private Integer privacy;
    /**
     * retryCount is a boxed Integer with no bound here, and incrementing it when null throws
     * NullPointerException.
     */
    private Integer retryCount;
    private String secret;
    private String shareUrl;
    private Long updateTime;
    /**
     * visible is a String while privacy is an Integer code, and neither is checked against the
     * other.
     */
    private String visible;
    /**
     * hasNotice and hasPraise follow the same boxed Boolean rule as the media flags.
     */
    private Boolean hasNotice;
    private Boolean hasPraise;
    private Integer ownerType;

    public Long getActiTime() {
        return actiTime;
    }

    public void setActiTime(Long actiTime) {
        this.actiTime = actiTime;
    }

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

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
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

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }

    public List<ActivityItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ActivityItem> itemList) {
        this.itemList = itemList;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public String getLikeItems() {
        return likeItems;
    }

    public void setLikeItems(String likeItems) {
        this.likeItems = likeItems;
    }

    public List<QuickLike> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<QuickLike> likeList) {
        this.likeList = likeList;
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

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public Boolean getHasNotice() {
        return hasNotice;
    }

    public void setHasNotice(Boolean hasNotice) {
        this.hasNotice = hasNotice;
    }

    public Boolean getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(Boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }
}
