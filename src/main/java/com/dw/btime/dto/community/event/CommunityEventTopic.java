/*
 * Holds one community event topic as a plain bean: id and status, three dates, many display
 * strings (several named as URLs), counters, ad-tracking data, sharing and post-template settings,
 * and a nested template sample. Every field is private and has a getter and setter that read or
 * write it directly. None of them checks, converts or derives anything, so the object is only as
 * consistent as whatever fills it. All fields are wrapper or reference types, so any may be null
 * when a producer leaves it unset, and readers must check before unboxing.
 */
package com.dw.btime.dto.community.event;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.community.TemplateSampleInfo;

import java.util.Date;
import java.util.List;

/**
 * Inherits from BaseObject. No constructor is declared, so a new instance starts with every field
 * declared here set to null.
 */
public class CommunityEventTopic extends BaseObject {
    /**
     * Boxed Long, so an unset id is null. Compare ids with equals, because == on Long compares
     * object references for values outside the small cached range.
     */
    private Long tid;
    /**
     * Status and the other Integer codes in this class (type, action, canShare, needDes,
     * shareReport, templateType) are raw numbers. No enum or constant set here limits them, so
     * their meaning lives with the code that reads them.
     */
    private Integer status;
    /**
     * publishTime, startTime and endTime are set independently, and nothing checks that start
     * precedes end or that any of them is present. Date is mutable and the getters return the
     * stored instance, so changing a returned Date changes this topic.
     */
    private Date publishTime;
    private Date startTime;
    private Date endTime;
    private String title;
    private String des;
    private String picture;
    private String detailUrl;
    private Integer type;
    /**
     * postNum and hot are Integer counters. Null means not filled rather than zero, so unboxing
     * either without a check throws NullPointerException.
     */
    private Integer postNum;
    private Integer hot;
    private String secret;
    private String timeDes;
    private String extDes;
    /**
     * Three-state flag: null, TRUE or FALSE. Boolean.TRUE.equals(getHasJoin()) treats null as
     * false without risking an unboxing exception.
     */
    private Boolean hasJoin;
    private String actionUrl;
    private String dissDes;
    private String dissUrl;
    private String innerUrl;
    private String banner;
    private Integer eventOrder;
    private String shareUrl;
    private String h5Suffix;
    private String h5EndUrl;
    private Integer action;
    /**
     * Tracking data can sit here in three forms: this list, the trackApiIds string and the
     * deprecated trackApiListJson string. Each has its own setter and none updates the others, so
     * a producer that fills one must also fill any other form its readers rely on.
     */
    private List<AdTrackApi> trackApiList;
    private String trackApiIds;
    private String extInfo;
    /**
     * The annotation covers only the field. Its getter and setter further down are not deprecated,
     * so calls to them raise no deprecation warning.
     */
    @Deprecated
    private String trackApiListJson;
    /**
     * adWatermarkList and adWatermark are stored separately, and neither is derived from the
     * other.
     */
    private List<String> adWatermarkList;
    private String adWatermark;
    private String topicLabel;

    private String sharePic;
    private Integer canShare;
    private String detailDes;
    private String postTemplate;
    private Integer templateType;
    private Long pasterGid;

    private Integer needDes;
    private Long tagID;

    private Integer shareReport;
    /**
     * Stored by reference, and getBbStoryTemplateSampleInfo hands back that same object, so edits
     * made through it show up in this topic.
     */
    private TemplateSampleInfo bbStoryTemplateSampleInfo;

    public TemplateSampleInfo getBbStoryTemplateSampleInfo() {
        return bbStoryTemplateSampleInfo;
    }

    public void setBbStoryTemplateSampleInfo(TemplateSampleInfo bbStoryTemplateSampleInfo) {
        this.bbStoryTemplateSampleInfo = bbStoryTemplateSampleInfo;
    }

    public Long getPasterGid() {
        return pasterGid;
    }

    public void setPasterGid(Long pasterGid) {
        this.pasterGid = pasterGid;
    }



    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public Integer getCanShare() {
        return canShare;
    }

    public void setCanShare(Integer canShare) {
        this.canShare = canShare;
    }

    public String getDetailDes() {
        return detailDes;
    }

    public void setDetailDes(String detailDes) {
        this.detailDes = detailDes;
    }

    public String getPostTemplate() {
        return postTemplate;
    }

    public void setPostTemplate(String postTemplate) {
        this.postTemplate = postTemplate;
    }

    public Integer getTemplateType() {
        return templateType;
    }

    public void setTemplateType(Integer templateType) {
        this.templateType = templateType;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }
    public Long getTid() {
        return tid;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public Integer getStatus() {
        return status;
    }
    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }
    public Date getPublishTime() {
        return publishTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public Date getStartTime() {
        return startTime;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    public Date getEndTime() {
        return endTime;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setDes(String des) {
        this.des = des;
    }
    public String getDes() {
        return des;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }
    public String getPicture() {
        return picture;
    }
    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
    public String getDetailUrl() {
        return detailUrl;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public Integer getType() {
        return type;
    }
    public void setAction(Integer action) {
        this.action = action;
    }
    public Integer getAction() {
        return action;
    }
    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }
    public Integer getPostNum() {
        return postNum;
    }
    public void setHot(Integer hot) {
        this.hot = hot;
    }
    public Integer getHot() {
        return hot;
    }
    public void setSecret(String secret) {
        this.secret = secret;
    }
    public String getSecret() {
        return secret;
    }
    public void setTimeDes(String timeDes) {
        this.timeDes = timeDes;
    }
    public String getTimeDes() {
        return timeDes;
    }
    public void setExtDes(String extDes) {
        this.extDes = extDes;
    }
    public String getExtDes() {
        return extDes;
    }
    public void setHasJoin(Boolean hasJoin) {
        this.hasJoin = hasJoin;
    }
    public Boolean getHasJoin() {
        return hasJoin;
    }
    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
    public String getActionUrl() {
        return actionUrl;
    }
    public void setDissDes(String dissDes) {
        this.dissDes = dissDes;
    }
    public String getDissDes() {
        return dissDes;
    }
    public void setDissUrl(String dissUrl) {
        this.dissUrl = dissUrl;
    }
    public String getDissUrl() {
        return dissUrl;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
    public Integer getEventOrder() {
        return eventOrder;
    }

    public void setEventOrder(Integer eventOrder) {
        this.eventOrder = eventOrder;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public String getH5Suffix() {
        return h5Suffix;
    }

    public void setH5Suffix(String h5Suffix) {
        this.h5Suffix = h5Suffix;
    }

    public String getH5EndUrl() {
        return h5EndUrl;
    }

    public void setH5EndUrl(String h5EndUrl) {
        this.h5EndUrl = h5EndUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * alters this topic. It is null until setTrackApiList is called.
     */
    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public String getTrackApiIds() {
        return trackApiIds;
    }

    public void setTrackApiIds(String trackApiIds) {
        this.trackApiIds = trackApiIds;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getTrackApiListJson() {
        return trackApiListJson;
    }

    public void setTrackApiListJson(String trackApiListJson) {
        this.trackApiListJson = trackApiListJson;
    }

    public String getAdWatermark() {
        return adWatermark;
    }

    public void setAdWatermark(String adWatermark) {
        this.adWatermark = adWatermark;
    }

    public List<String> getAdWatermarkList() {
        return adWatermarkList;
    }

    public void setAdWatermarkList(List<String> adWatermarkList) {
        this.adWatermarkList = adWatermarkList;
    }

    public String getTopicLabel() {
        return topicLabel;
    }

    public void setTopicLabel(String topicLabel) {
        this.topicLabel = topicLabel;
    }

    public Integer getNeedDes() {
        return needDes;
    }

    public void setNeedDes(Integer needDes) {
        this.needDes = needDes;
    }

    /**
     * Because the accessor names end in a capital ID, JavaBeans introspection derives the property
     * name tagID, which matches the field. Renaming either accessor changes the name that
     * bean-based tools see.
     */
    public Long getTagID() {
        return tagID;
    }

    public void setTagID(Long tagID) {
        this.tagID = tagID;
    }

    public Integer getShareReport() {
        return shareReport;
    }

    public void setShareReport(Integer shareReport) {
        this.shareReport = shareReport;
    }
}
