/*
 * Holds one activity record as a mutable carrier: identity and owner fields, three Date values,
 * boxed type, privacy, local and status codes, counters, like and comment data, share text, and
 * the nested item and comment lists. Every field is a boxed or reference type that stays null
 * until its setter runs. Each accessor only reads or writes its own field, so nothing here keeps
 * the counters in step with the lists. toLogString is the one method with logic: it builds a
 * single-line summary for logs.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class Activity extends BaseObject {

	private static final long serialVersionUID = 7497514599279908965L;
	/**
	 * Every field below is boxed, so an unset one reads as null. Unboxing one, for example int n =
	 * getItemNum(), throws NullPointerException until the matching setter has run.
	 */
	private Long actid;
	private Long owner;
	private String secret;
	private Date updateTime;
	private Date createTime;
	private Date actiTime;
	private String des;
	private Integer type;
	private Integer privacy;
	private Integer local;
	private Integer status;
	private String visible;
	private Long bid;
	private String ownerName;
	/**
	 * itemNum and commentNum are stored values that this class never derives from itemList or
	 * commentList, so a caller that changes a list must also set the count.
	 */
	private Integer itemNum;
	private Integer commentNum;
	private Boolean hasLike;
	private List<QuickLike> likeList;
	private String likeItems;
	private Integer retryCount;
	private Integer isEdit;
	private Boolean forbidEdit;
	private Integer componentUploadState;
	
	private String shareTitle;
	private String shareDesc;
	private String shareUrl;
	private String shareMomentsTitle;
	private List<ActivityItem> itemList;
	private List<Comment> commentList;
	private Boolean isPublishEnd;
	
	private List<Long> syncBids;
	
    public String getInnerUrl() {
		return innerUrl;
	}

	public void setInnerUrl(String innerUrl) {
		this.innerUrl = innerUrl;
	}

	private String innerUrl;
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public Integer getPrivacy() {
		return privacy;
	}

	public Integer getLocal() {
		return local;
	}

	/**
	 * Returns the stored list itself rather than a copy, so adding to the result changes this
	 * activity's list.
	 */
	public List<ActivityItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<ActivityItem> itemList) {
		this.itemList = itemList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
	}

	public void setLocal(Integer local) {
		this.local = local;
	}

	public Long getActid() {
		return actid;
	}

	public void setActid(Long id) {
		this.actid = id;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getActiTime() {
		return actiTime;
	}

	public void setActiTime(Date actiTime) {
		this.actiTime = actiTime;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getOwner() {
		return owner;
	}

	public void setOwner(Long owner) {
		this.owner = owner;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public Integer getItemNum() {
		return itemNum;
	}

	public void setItemNum(Integer itemNum) {
		this.itemNum = itemNum;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	/**
	 * This pair is named getBID/setBID rather than getBid. Under the JavaBeans naming rule, a
	 * getter-based tool sees a property called BID, not bid, so keep that in mind before renaming.
	 */
	public Long getBID() {
		return bid;
	}

	public void setBID(Long bid) {
		this.bid = bid;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return status;
	}

	private Boolean hasPhoto;
	private Boolean hasVideo;
	private Boolean hasAudio;
	public void setHasPhoto(Boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public Boolean getHasPhoto() {
		return hasPhoto;
	}

	public void setHasVideo(Boolean hasVideo) {
		this.hasVideo = hasVideo;
	}


	public Boolean getHasVideo() {
		return hasVideo;
	}

	public void setHasAudio(Boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public Boolean getHasAudio() {
		return hasAudio;
	}
	
	private Boolean firstTime;
	
	public void setFirstTime(Boolean firstTime) {
		this.firstTime = firstTime;
	}
	
	/**
	 * This getter uses the is prefix with a boxed Boolean, which the JavaBeans rule accepts only
	 * for primitive boolean. Getter-based tools therefore do not list firstTime as a readable
	 * property, and the result can also be null.
	 */
	public Boolean isFirstTime() {
		return firstTime;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getVisible() {
		return visible;
	}

	public void setLikeList(List<QuickLike> likeList) {
		this.likeList = likeList;
	}

	public List<QuickLike> getLikeList() {
		return likeList;
	}

	public void setHasLike(Boolean hasLike) {
		this.hasLike = hasLike;
	}

	public Boolean getHasLike() {
		return hasLike;
	}

	public void setLikeItems(String likeItems) {
		this.likeItems = likeItems;
	}

	public String getLikeItems() {
		return likeItems;
	}
	
	public Integer getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}

	public Integer getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(Integer isEdit) {
		this.isEdit = isEdit;
	}
	
	public Boolean getForbidEdit() {
		return forbidEdit;
	}

	public void setForbidEdit(Boolean forbidEdit) {
		this.forbidEdit = forbidEdit;
	}

	public void setIsPublishEnd(Boolean isPublishEnd) {
		this.isPublishEnd = isPublishEnd;
	}

	public Boolean getIsPublishEnd() {
		return isPublishEnd;
	}
	
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareTitle() {
		return shareTitle;
	}


	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareMomentsTitle() {
		return shareMomentsTitle;
	}

	public void setShareMomentsTitle(String shareMomentsTitle) {
		this.shareMomentsTitle = shareMomentsTitle;
	}
	
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
		sb.append("actId: ").append(actid).append("; local: "
				).append(local).append("; bid:").append(bid)
		.append("; retryCount:").append(retryCount)
		.append("; itemList size: ").append(itemList != null ? itemList.size() : 0)
		.append(" ");
		// The size printed above counts null entries, but this loop skips them, so the number of
		// @-wrapped items can be smaller than that size.
		if (this.itemList != null && !itemList.isEmpty()) {
			for (ActivityItem item : this.itemList) {
				if (item != null) {
					sb.append("@");
					sb.append(item.toString());
					sb.append("@");
				}
			}
		}
		return sb.toString();
	}

	public Integer getComponentUploadState() {
		return componentUploadState;
	}

	public void setComponentUploadState(Integer componentUploadState) {
		this.componentUploadState = componentUploadState;
	}

	public List<Long> getSyncBids() {
		return syncBids;
	}

	public void setSyncBids(List<Long> syncBids) {
		this.syncBids = syncBids;
	}

}
