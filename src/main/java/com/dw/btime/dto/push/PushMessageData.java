/*
 * Carries the payload of one push message: a type, sound, vibration and light ids, an action code,
 * unread counters, message text, user and group ids, and fields for how the notification is shown.
 * It is a plain bean built on BaseObject, and each field is set and read through its own accessor
 * pair with no checks or conversion. Every numeric field is boxed, so a value that was never set
 * stays null rather than zero.
 */
package com.dw.btime.dto.push;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PushMessageData extends BaseObject {
    /**
     * This is the only type constant declared here, and it is 0, so a type that was never set
     * reads back as null rather than as this value.
     */
    public static final int TYPE_NOTIFICATION = 0;

    private Integer type;
    private Integer soundId;
    private Integer vibrateId;
    private Integer lightId;
    /**
     * The setter stores any Integer; nothing here limits it to the IPush PUSH_ACTION_ values 0 to
     * 4.
     */
    private Integer action;
    /**
     * These eight counters line up by name with the eight IPush PUSH_TYPE_ constants, and each may
     * be null when the payload omits it.
     */
    private Integer unreadMsg;
    private Integer unreadNotifi;
    private Integer unreadNews;
    private Integer unreadForum;
    private Integer unreadLib;
    private Integer unreadCommunity;
    private Integer unreadMaimai;
    private Integer unreadIm;
    private String msgText;
    private Integer msgType;
    /**
     * uid and gid are Long while groupType is Integer; unboxing any of them while it is null
     * throws NullPointerException.
     */
    private Long uid;
    private Long gid;
    private Integer groupType;

    //通知栏展示的字段
    private String  qbb6Url;
    /**
     * These display fields sit under the notification-bar comment with qbb6Url, and their setters
     * keep whatever string or list they are given.
     */
    private Integer pushStyle;
    private Integer source;
    private String title;
    private String des;
    private String smallPicture;
    private String largePicture;
    private String url;
    /**
     * The setter stores the caller's list reference rather than a copy, so later changes to that
     * list show through getMenuItems().
     */
    private List<GuideMenuItem> menuItems;

    /**
     * The accessors for msgType, msgText, unreadMsg, unreadNotifi, unreadNews and uid are final
     * and cannot be overridden by a subclass; the remaining accessors can be.
     */
    public final Integer getMsgType() {
        return msgType;
    }

    public final void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public final String getMsgText() {
        return msgText;
    }

    public final void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public final Integer getUnreadMsg() {
        return unreadMsg;
    }

    public final void setUnreadMsg(Integer unreadMsg) {
        this.unreadMsg = unreadMsg;
    }

    public final Integer getUnreadNotifi() {
        return unreadNotifi;
    }

    public final void setUnreadNotifi(Integer unreadNotifi) {
        this.unreadNotifi = unreadNotifi;
    }

    public final Integer getUnreadNews() {
        return unreadNews;
    }

    public final void setUnreadNews(Integer unreadNews) {
        this.unreadNews = unreadNews;
    }

    public final Long getUid() {
        return uid;
    }

    public final void setUid(Long uid) {
        this.uid = uid;
    }

    public void setUnreadForum(Integer unreadForum) {
        this.unreadForum = unreadForum;
    }

    public Integer getUnreadForum() {
        return unreadForum;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Returns null when no type was set, not TYPE_NOTIFICATION, even though that constant is 0.
     */
    public Integer getType() {
        return type;
    }

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }

    public Integer getSoundId() {
        return soundId;
    }

    public void setVibrateId(Integer vibrateId) {
        this.vibrateId = vibrateId;
    }

    public Integer getVibrateId() {
        return vibrateId;
    }

    public void setLightId(Integer lightId) {
        this.lightId = lightId;
    }

    public Integer getLightId() {
        return lightId;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Integer getAction() {
        return action;
    }

    public void setUnreadLib(Integer unreadLib) {
        this.unreadLib = unreadLib;
    }

    public Integer getUnreadLib() {
        return unreadLib;
    }

    public Integer getUnreadCommunity() {
        return unreadCommunity;
    }

    public void setUnreadCommunity(Integer unreadCommunity) {
        this.unreadCommunity = unreadCommunity;
    }

    public Integer getUnreadMaimai() {
        return unreadMaimai;
    }

    public void setUnreadMaimai(Integer unreadMaimai) {
        this.unreadMaimai = unreadMaimai;
    }

    public Integer getUnreadIm() {
        return unreadIm;
    }

    public void setUnreadIm(Integer unreadIm) {
        this.unreadIm = unreadIm;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public Integer getPushStyle() {
        return pushStyle;
    }

    public void setPushStyle(Integer pushStyle) {
        this.pushStyle = pushStyle;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getSmallPicture() {
        return smallPicture;
    }

    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    public String getLargePicture() {
        return largePicture;
    }

    public void setLargePicture(String largePicture) {
        this.largePicture = largePicture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<GuideMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<GuideMenuItem> menuItems) {
        this.menuItems = menuItems;
    }
}
