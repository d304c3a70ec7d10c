/*
 * Holds one event topic as a plain data object: private fields, each with a getter that returns it
 * and a setter that overwrites it, with no validation, defaults or derived values. Nothing here
 * links one field to another. Related groups stay consistent only if callers set them together:
 * the tracking list, id string and JSON string; the watermark and watermark list; and the paster
 * group id and group object. Numeric and flag fields use wrapper types, so an unset field reads as
 * null rather than zero or false.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.EventPasterGroup;

import java.util.Date;
import java.util.List;

/**
 * Every field below is private and reached only through its own accessor pair, and no method here
 * reads any other field.
 */
public class EventTopic extends BaseObject {
    private Long tid;
    private Integer status;
    /**
     * publishTime, startTime and endTime are mutable Date objects stored and returned by
     * reference. A caller that changes a returned Date therefore changes this topic too, and no
     * check keeps startTime before endTime.
     */
    private Date publishTime;
    private Date startTime;
    private Date endTime;
    private String title;
    private String des;
    private String picture;
    private String banner;
    private String detailUrl;
    private Integer type;
    private Integer  action;
    private Integer postNum;
    private Integer eventOrder;
    private String topicLabel;
    /**
     * setTags keeps the very list reference it is given, so later changes by the caller show up
     * here. A null passed in stays null rather than becoming an empty list.
     */
    private List<EventTopicTag> tags; //话题标签的列表
    private Integer hot;
    private String secret;
    private Integer shareReport;

    /**
     * location and organizer are separate objects from the text in extDes, and setting one does
     * not update the other.
     */
    private EventLocation location;
    private EventOrganizer organizer;
    private String timeDes; //时间描述
    private String extDes;//地址或者主办方描述
    /**
     * hasJoin is a Boolean, so a topic built without it returns null, and unboxing that into a
     * boolean throws NullPointerException.
     */
    private Boolean hasJoin;
    private String actionUrl;

    private String dissDes;
    private String dissUrl;
    private Integer templateType;//活动的模板类型
    private String postTemplate;//模板内容

    private String shareUrl;

    private String innerUrl;
    private String h5Suffix;
    private String h5EndUrl;

    private String extInfo;//后台配置的扩展参数
    /**
     * trackApiList, trackApiIds and trackApiListJson are three independent fields. No code here
     * converts between them, so each must be filled on its own.
     */
    private List<AdTrackApi> trackApiList;
    private String adWatermark;
    /**
     * adWatermarkList is independent of adWatermark, and the class never derives one from the
     * other.
     */
    private List<String> adWatermarkList;
    private Integer canShare;
    private String detailDes;
    private String sharePic;
    private Long tagID;//配置 动态 关联到的 活动
    /**
     * Nothing in this class limits needDes to the three values listed, so any Integer, including
     * null, is accepted.
     */
    private Integer needDes;//0 H5发送参赛动态时，需要从H5获取话题描述（立即参赛跳转H5，动态发送带话题描述） 1H5（立即参赛跳转H5，动态不带话题描述，需要用户手动输入话题描述） 2原生，App跳转service/talk/participateContest
    private EventMVTemplateInfo bbStoryTemplateSampleInfo;

    /**
     * The annotation is on the field only, and the getTrackApiListJson and setTrackApiListJson
     * methods carry none, so calls to them raise no deprecation warning.
     */
    @Deprecated
    private String trackApiListJson;
    private String trackApiIds;
    /**
     * pasterGid and eventPasterGroup are set separately, so the id need not match the group object
     * unless the caller keeps them aligned.
     */
    private Long pasterGid;
    private EventPasterGroup eventPasterGroup;

    public EventMVTemplateInfo getBbStoryTemplateSampleInfo() {
        return bbStoryTemplateSampleInfo;
    }

    public void setBbStoryTemplateSampleInfo(EventMVTemplateInfo bbStoryTemplateSampleInfo) {
        this.bbStoryTemplateSampleInfo = bbStoryTemplateSampleInfo;
    }

    public EventPasterGroup getEventPasterGroup() {
        return eventPasterGroup;
    }

    public void setEventPasterGroup(EventPasterGroup eventPasterGroup) {
        this.eventPasterGroup = eventPasterGroup;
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

    public void setTags(List<EventTopicTag> tags) {
        this.tags = tags;
    }

    public List<EventTopicTag> getTags() {
        return tags;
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

    public void setLocation(EventLocation location) {
        this.location = location;
    }

    public EventLocation getLocation() {
        return location;
    }

    public void setOrganizer(EventOrganizer organizer) {
        this.organizer = organizer;
    }

    public EventOrganizer getOrganizer() {
        return organizer;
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
     * Returns the stored list itself rather than a copy, so adding to or removing from the result
     * alters this topic.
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

    public Long getTagID() {
        return tagID;
    }

    public void setTagID(Long tagID) {
        this.tagID = tagID;
    }

    public Integer getShareReport() {
        return shareReport;
    }

    /**
     * Like the other Integer fields, shareReport accepts null and any value, with no range
     * enforced.
     */
    public void setShareReport(Integer shareReport) {
        this.shareReport = shareReport;
    }
}
