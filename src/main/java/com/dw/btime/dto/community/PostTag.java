/*
 * Data carrier for a post tag that groups display text and images, counters, links, share and
 * ad-tracking data, a time window, a paster group and styling colours. It holds state only: every
 * method is a getter or setter with no checks, so nulls, empty lists and out-of-order dates pass
 * through unchanged. Five counters are transient, which splits the fields into those that are
 * persisted and those kept only in memory. style is declared apart from the other fields, and its
 * setter takes a primitive int.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.EventPasterGroup;

import java.util.Date;
import java.util.List;

public class PostTag extends BaseObject {
    private Integer associationType;
    /**
     * Every reference field here starts null, and boxed numbers such as tid, readNum and talkNum
     * stay null until set, so callers that unbox them must check first.
     */
    private Long tid;
    private String title;
    private String md5;
    private String icon;
    private String cover;
    private String des;
    private String subDes;
    /**
     * The setter stores the given list reference, so later changes to that list show through
     * getAttachItems.
     */
    private List<PostTagAttachItem> attachItems;
    private Integer thumbType;
    private Long readNum;
    private Long talkNum;
    /**
     * url and innerUrl are independent strings; neither getter falls back to the other when its
     * own value is null.
     */
    private String url;
    private String innerUrl;
    private Integer type;//类型
    /**
     * These five counters are transient, so Java serialization and any serializer that honours the
     * modifier skip them, and after a round trip they come back null rather than with their old
     * values.
     */
    private transient Integer postCount;
    private transient Integer order;//排序值
    private transient Integer postNum;
    private transient Integer commentNum;
    private transient Integer likeNum;
    private List<AdTrackApi> trackApiList;//广告监测链接
    private PostTagShareItem shareItem;//分享内容

    /**
     * shareUrl is kept beside shareItem with no link between them; setting one leaves the other
     * unchanged.
     */
    private String shareUrl;

    private String readDes;//阅读描述
    private String talkDes;//讨论描述

    private PostTagClock postTagClock;//打卡内容描述

    /**
     * startTime and endTime are independent; nothing here requires startTime to come before
     * endTime, or either of them to be set.
     */
    private Date startTime;
    private Date endTime;

    /**
     * eventPasterGroup and pasterGid are set separately, and nothing here keeps them in step.
     */
    private EventPasterGroup eventPasterGroup;
    private Long pasterGid;

    private String subsidiaryTag;


    /**
     * Returns the boxed style, which is null until setStyle is called; unboxing that null throws
     * NullPointerException.
     */
    public Integer getStyle() {
        return style;
    }

    /**
     * Takes a primitive int that is autoboxed, so this setter can never put null back; for
     * example, setStyle(2) stores Integer 2.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * The field is declared after its accessors, which Java allows; field position has no effect
     * on access.
     */
    private Integer style;
    private String backColor;
    private String buttonColor;
    private String darkButtonColor;
    /**
     * This is the only field of type TemplateSampleInfo, and it stays null when no template data
     * was set.
     */
    private TemplateSampleInfo bbStoryTemplateSampleInfo;


    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getDarkButtonColor() {
        return darkButtonColor;
    }

    public void setDarkButtonColor(String darkButtonColor) {
        this.darkButtonColor = darkButtonColor;
    }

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

    public EventPasterGroup getEventPasterGroup() {
        return eventPasterGroup;
    }

    public void setEventPasterGroup(EventPasterGroup eventPasterGroup) {
        this.eventPasterGroup = eventPasterGroup;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public List<PostTagAttachItem> getAttachItems() {
        return attachItems;
    }

    public void setAttachItems(List<PostTagAttachItem> attachItems) {
        this.attachItems = attachItems;
    }

    public Integer getThumbType() {
        return thumbType;
    }

    public void setThumbType(Integer thumbType) {
        this.thumbType = thumbType;
    }

    public Long getReadNum() {
        return readNum;
    }

    public void setReadNum(Long readNum) {
        this.readNum = readNum;
    }

    public Long getTalkNum() {
        return talkNum;
    }

    public void setTalkNum(Long talkNum) {
        this.talkNum = talkNum;
    }

    public String getSubDes() {
        return subDes;
    }

    public void setSubDes(String subDes) {
        this.subDes = subDes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getPostCount() {
        return postCount;
    }

    public void setPostCount(Integer postCount) {
        this.postCount = postCount;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getPostNum() {
        return postNum;
    }

    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public PostTagShareItem getShareItem() {
        return shareItem;
    }

    public void setShareItem(PostTagShareItem shareItem) {
        this.shareItem = shareItem;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getReadDes() {
        return readDes;
    }

    public void setReadDes(String readDes) {
        this.readDes = readDes;
    }

    public String getTalkDes() {
        return talkDes;
    }

    public void setTalkDes(String talkDes) {
        this.talkDes = talkDes;
    }

    public PostTagClock getPostTagClock() {
        return postTagClock;
    }

    public void setPostTagClock(PostTagClock postTagClock) {
        this.postTagClock = postTagClock;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getSubsidiaryTag() {
        return subsidiaryTag;
    }

    public void setSubsidiaryTag(String subsidiaryTag) {
        this.subsidiaryTag = subsidiaryTag;
    }

}
